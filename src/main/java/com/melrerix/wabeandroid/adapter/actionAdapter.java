/*
 * Shows a list of action objects as RecyclerView rows with a description, a creation date, a
 * status toggle and a background coloured by status. Binding reads the list the caller passed in,
 * and the toggle listener writes the toggle state back into those same action objects. Each toggle
 * change recounts the actions whose status is "Offen" and reports that count to the hosting
 * ActiveMeetingActivity as its badge. Taps on a row or its toggle go to the optional
 * ItemClickListener together with the adapter position.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.ActiveMeetingActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.action;

import java.util.ArrayList;
import java.util.List;

public class actionAdapter extends RecyclerView.Adapter<actionAdapter.ViewHolder> {

    private List<action> actionData;
    private List<action> actionDataCopy;
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    private Context mcon;



    // data is passed into the constructor
    public actionAdapter(Context context, List<action> data) {
        // The caller's list is kept as is, so later changes to it show up here after the adapter
        // is notified.
        this.actionData = data;
        this.mInflater = LayoutInflater.from(context);
        // A second list holding the same action references in their order at construction time;
        // later changes to the caller's list do not reach it.
        this.actionDataCopy = new ArrayList<>();
        this.actionDataCopy.addAll(data);
        // The context is also cast to ActiveMeetingActivity in the toggle listener, so the adapter
        // must be created with that activity as its context.
        this.mcon = context;


    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_action, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the row views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.getActionDescription().setText(this.actionData.get(position).getDescription());
        holder.getDate().setText(mcon.getString(R.string.createdOn) + " " + this.actionData.get(position).getDate());

        action currentAction = this.actionData.get(position);
        String actionID = currentAction.getId();


        // Status is matched exactly against "Offen", and getStatus() must not return null. Both
        // texts are set as the toggle listener sets them, so a recycled holder shows this row's.
        if(currentAction.getStatus().equals("Offen")) {
            holder.getStatus().setTextOff(mcon.getString(R.string.toggleButton_Monitoring_statusoff));
            holder.getStatus().setTextOn(mcon.getString(R.string.toggleButton_Monitoring_statusoff));
        }else {
            holder.getStatus().setTextOff(mcon.getString(R.string.toggleButton_Monitoring_statuson));
            holder.getStatus().setTextOn(mcon.getString(R.string.toggleButton_Monitoring_statuson));
        }

        // The old listener is removed before setChecked. Otherwise, on a recycled holder, the
        // state set for this row would fire the listener of the row bound before and write into
        // that action.
        holder.status.setOnCheckedChangeListener(null);
        holder.status.setChecked(currentAction.getStatusChange());

        // Colour depends only on getStatus, red for "Offen" and green otherwise; the toggle
        // listener keeps the same rule.
        if(actionData.get(position).getStatus().equals("Offen")){
            holder.layoutAction.setBackgroundColor(Color.parseColor("#db674d"));
        }else{
            holder.layoutAction.setBackgroundColor(Color.parseColor("#57d13f"));
        }

        holder.status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The action is found by the id captured at bind time, not by position. With
                // duplicate ids, each matching action is updated and the badge is recomputed once
                // per match.
                for (int i = 0; i < actionData.size(); i++) {
                    if (actionData.get(i).getId().equals(actionID)) {

                        actionData.get(i).setStatusChange(isChecked);

                        // Only the text for the new checked state is refreshed. The status string
                        // is the same on both sides, and the colour still follows the action's
                        // status, not the toggle.
                        if (isChecked) {
                            if (actionData.get(i).getStatus().equals("Offen")) {
                                holder.getStatus().setTextOn(mcon.getString(R.string.toggleButton_Monitoring_statusoff));
                                holder.layoutAction.setBackgroundColor(Color.parseColor("#db674d"));
                            } else {
                                holder.getStatus().setTextOn(mcon.getString(R.string.toggleButton_Monitoring_statuson));
                                holder.layoutAction.setBackgroundColor(Color.parseColor("#57d13f"));
                            }
                        } else {
                            if (actionData.get(i).getStatus().equals("Offen")) {
                                holder.getStatus().setTextOff(mcon.getString(R.string.toggleButton_Monitoring_statusoff));
                                holder.layoutAction.setBackgroundColor(Color.parseColor("#db674d"));
                            } else {
                                holder.getStatus().setTextOff(mcon.getString(R.string.toggleButton_Monitoring_statuson));
                                holder.layoutAction.setBackgroundColor(Color.parseColor("#57d13f"));
                            }
                        }

                        // The count uses getStatus, not the toggled flag, so a toggle alone never
                        // changes it. For example, three actions with two "Offen" give a badge of
                        // 2 either way.
                        int openActions = 0;
                        if (actionData != null) {
                            for (action a : actionData) {
                                //Count the offen actions
                                if (a.getStatus().equals("Offen")) {
                                    openActions++;
                                }
                            }
                        }
                        //ActionTabbadgeUpdate
                        ((ActiveMeetingActivity) mcon).setActionBadge(openActions);

                    }
                }
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return actionData.size();
    }


    /**
     * Takes a list index, not an id, and throws for an index outside the list.
     */
    public String getActionID(int id){
        return actionData.get(id).getId();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView actionDescription;
        private final TextView date;
        private final ToggleButton status;
        LinearLayout layoutAction;


        ViewHolder(View itemView) {
            super(itemView);
            actionDescription = itemView.findViewById(R.id.textview_card_action_description);
            date = itemView.findViewById(R.id.textview_card_action_date);
            status = itemView.findViewById(R.id.toggleButton_Monitoring_status);
            layoutAction = itemView.findViewById(R.id.layout_action_color);

            // The toggle and the whole row both forward clicks. A toggle tap therefore fires the
            // checked-change listener and also onItemClick, with the button as its view.
            status.setOnClickListener(this);
            itemView.setOnClickListener(this);




        }



        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while the holder is waiting for
            // layout, and it is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        //Bind Components
        public TextView getActionDescription() {
            return actionDescription;
        }
        public TextView getDate() {
            return date;
        }
        public ToggleButton getStatus() { return status;}



    }

    // allows clicks events to be caught
    public void setClickListener(actionAdapter.ItemClickListener itemClickListener) {
        // Can be set at any time, since each click reads the field. While it is null, row and
        // toggle clicks are ignored.
        this.mClickListener = itemClickListener;
    }

    // callback to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
