/*
 * Shows a list of bitmaps, each with a name, as RecyclerView rows, and passes taps and long
 * presses on a row to a single listener. The constructor keeps both caller lists by reference, and
 * position i binds image i with name i. Each ViewHolder registers itself for both kinds of click
 * on its row and forwards them with its adapter position.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.R;

import java.util.ArrayList;

public class groundplanAdapter extends RecyclerView.Adapter<groundplanAdapter.ViewHolder> {

    /**
     * Paired with photoNameList by index. Its size sets the row count, so the name list needs at
     * least as many entries.
     */
    private ArrayList<Bitmap> photoArray;
    private ArrayList<String> photoNameList;
    private LayoutInflater mInflater;
    private groundplanAdapter.ItemClickListener mClickListener;

    // data is passed into the constructor
    public groundplanAdapter(Context context, ArrayList<Bitmap> data, ArrayList<String> photoNameList) {
        this.photoArray = data;
        this.mInflater = LayoutInflater.from(context);
        this.photoNameList = photoNameList;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public groundplanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_groundplan, parent, false);
        return new groundplanAdapter.ViewHolder(view);
    }

    // sets the image and its name for each row
    @Override
    public void onBindViewHolder(@NonNull groundplanAdapter.ViewHolder holder, int position) {
        holder.getImageView().setImageBitmap(photoArray.get(position));
        holder.getTextView().setText((photoNameList.get(position)));
    }



    // total number of rows
    @Override
    public int getItemCount() {
        return photoArray.size();
    }



    // allows clicks events to be caught
    public void setClickListener(groundplanAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView imageView;
        private final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageViewCustomerPlans);

            textView = itemView.findViewById(R.id.textview_grundplan_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Taps are ignored when no listener is set. The position passed on may be
            // RecyclerView.NO_POSITION during layout changes.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if(mClickListener != null) mClickListener.onItemLongClick(view,getAdapterPosition());
            // Returning true consumes the long press, so no click is reported after it, even when
            // no listener is set.
            return true;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
