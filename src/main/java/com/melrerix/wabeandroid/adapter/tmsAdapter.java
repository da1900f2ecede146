/*
 * Lists traps in a RecyclerView, one row per trap, showing its name, its location and a status
 * text chosen from a numeric status code. The constructor keeps the caller's list as the shown
 * list, plus a separate snapshot from which filter rebuilds the shown list by location. Row taps
 * go to an ItemClickListener with the adapter position, and getTrapSerialNumber lets the caller
 * read the tapped trap's serial number.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.traplinked;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class tmsAdapter extends RecyclerView.Adapter<tmsAdapter.ViewHolder> {

    /**
     * The shown list; it is the caller's list itself, so filter changes the caller's list too.
     */
    private List<traplinked> trapData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mcon;
    /**
     * Snapshot taken at construction, read by filter and never changed.
     */
    private List<traplinked> trapDataCopy;

    public tmsAdapter(Context context, List<traplinked> data) {
        this.trapData = data;
        this.mInflater = LayoutInflater.from(context);
        //making a copy of the data list for search
        trapDataCopy = new ArrayList<>();
        trapDataCopy.addAll(data);
        mcon = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public tmsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_tms_trap, parent, false);
        return new tmsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {




        //TMS TRAP INCOMES
        if(trapData.get(position).getName() != null){
            // A null name or location shows a placeholder string instead.
            holder.getTrapName().setText(trapData.get(position).getName());
        } else {
            holder.getTrapName().setText(R.string.TMSnoName);
        }

        if(trapData.get(position).getLocation() != null){
            holder.getLocation().setText(trapData.get(position).getLocation());
        } else {
            holder.getLocation().setText(R.string.TMSnoLocation);
        }

        // Codes 0 to 11 each map to one string, and any other code keeps the no-status text.
        // Example: 4 shows the low-battery string, while 12 shows the no-status text.
        String statusString=mcon.getString(R.string.TMSnoStatus);
        switch (trapData.get(position).getStatus()) {
            case 0:
                statusString = mcon.getString(R.string.TMSinactive);
                break;
            case 1:
                statusString = mcon.getString(R.string.TMSactive);
                break;
            case 2:
                statusString = mcon.getString(R.string.TMSfailed);
                break;
            case 3:
                statusString =  mcon.getString(R.string.TMStriggered);
                break;
            case 4:
                statusString =  mcon.getString(R.string.TMSlowBattery);
                break;
            case 5:
                statusString =  mcon.getString(R.string.TMSlocationModeActive);
                break;
            case 6:
                statusString =  mcon.getString(R.string.TMSunstableWiFiConnection);
                break;
            case 7:
                statusString = mcon.getString(R.string.TMSmildInfestation);
                break;
            case 8:
                statusString =  mcon.getString(R.string.TMSsevereInfestation);
                break;
            case 9:
                statusString = mcon.getString(R.string.TMSfalseTriggering);
                break;
            case 10:
                statusString =  mcon.getString(R.string.TMSactivityAlert);
                break;
            case 11:
                statusString =  mcon.getString(R.string.TMSactivityCritical);
                break;
        }
        holder.getTrapStatus().setText(statusString);

        // Every row gets the same background color, whatever its status.
        int mycolor = Color.parseColor("#eb4034");
        holder.layout.setBackgroundColor(mycolor);




    }


    // total number of rows
    @Override
    public int getItemCount() {
        return trapData.size();
    }

    /**
     * Reads the shown, possibly filtered list, so a position from onItemClick matches the row on
     * screen.
     */
    public String getTrapSerialNumber(int id) {
        return trapData.get(id).getSerial_number();
    }



    // allows clicks events to be caught
    public void setClickListener(tmsAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }



    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final private TextView trapName;
        final private TextView location;
        final private TextView trapStatus;
        CardView cardView;
        LinearLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            trapName = itemView.findViewById(R.id.textview_FallenID_tms);
            location = itemView.findViewById(R.id.location_tms);
            trapStatus = itemView.findViewById(R.id.textview_trap_status_tms);
            cardView = itemView.findViewById(R.id.card_view_trap_tms);
            layout = itemView.findViewById(R.id.linearlayoutTrap_tms);
            // The whole row is the tap target; onClick passes its adapter position to the
            // listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until setClickListener has been called.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public TextView getTrapName() {
            return trapName;
        }

        public TextView getLocation() {
            return location;
        }

        public TextView getTrapStatus() {
            return trapStatus;
        }
    }

    //Methode um alle Fallen nach Standort zu filtern
    public void filter(String search){
        // The search is lowercased once, and each location is lowercased before the contains
        // check, so matching ignores case; an empty search matches every trap and restores the
        // full list.
        search = search.toLowerCase();
        int counter=0;
        // This is the same in-place merge as taskAdapter.filter, with counter as the position in
        // trapData. Rows are compared by location text, so the shown list must stay an in-order
        // subset of the snapshot. A trap without a location matches only the empty search.
        for(int i=0; i<trapDataCopy.size();i++){
            traplinked t = trapDataCopy.get(i);
            // A null location becomes empty text, so contains is never called on null.
            String locationCopy=t.getLocation() == null ? "" : t.getLocation().toLowerCase();
            if(locationCopy.contains(search)){
                if(counter<trapData.size()){
                    traplinked tO=trapData.get(counter);
                    // Objects.equals lets rows with null locations be compared without failing.
                    if(!Objects.equals(t.getLocation(), tO.getLocation())){
                        trapData.add(counter,t);
                        notifyItemInserted(counter);
                    }
                }
                else{
                    trapData.add(counter,t);
                    notifyItemInserted(counter);
                }
                counter++;
            }
            else{
                if(counter<trapData.size()){
                    traplinked tO=trapData.get(counter);
                    if(Objects.equals(t.getLocation(), tO.getLocation())){
                        trapData.remove(counter);
                        notifyItemRemoved(counter);
                    }
                }
            }
        }
    }

}
