package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows PDF file names; pdfNames is the visible list that filter() edits in place, and
 * pdfNamesCopy is the full list it rebuilds from.
 */
public class meetingHistoryAdapter extends RecyclerView.Adapter<meetingHistoryAdapter.ViewHolder> {
    private List<String> pdfNames;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<String> pdfNamesCopy;

    public meetingHistoryAdapter(Context context, List<String> pdfNames){
        this.pdfNames = pdfNames;
        this.mInflater = LayoutInflater.from(context);
        // The snapshot is taken once here, so names the caller adds to its list later are dropped
        // by the next filter() call.
        this.pdfNamesCopy = new ArrayList<String>();
        pdfNamesCopy.addAll(pdfNames);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_meetinghistory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String currentPdfFile = pdfNames.get(position);
        // File names must be at least 27 characters long, or substring throws; the date is
        // characters 8 to 17 and the shown name is characters 19 to 26.
        String date = currentPdfFile.substring(8, 18);
        String pdfName = currentPdfFile.substring(19, 27);

        holder.getPdfName().setText(pdfName);
        holder.getPdfDate().setText(date);
    }

    @Override
    public int getItemCount() {
        return pdfNames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView PdfName;
        private final TextView PdfDate;
        LinearLayout layout;

        ViewHolder(View itemView){
            super(itemView);
            PdfName = itemView.findViewById(R.id.textview_pdfName);
            PdfDate = itemView.findViewById(R.id.textview_pdfDate);
            layout = itemView.findViewById(R.id.linearlayoutMeetingHistoryCard);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public TextView getPdfName(){ return this.PdfName; }

        public TextView getPdfDate(){ return this.PdfDate; }
    }

    /**
     * The position refers to the current filtered list, not to pdfNamesCopy.
     */
    public String getPdfID(int id){
        return pdfNames.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Keeps pdfNames as an in-order subset of pdfNamesCopy, walking both lists together. Matching
     * names missing at the current position are inserted, and names that no longer match are
     * removed. An empty text matches every name and restores the full list.
     */
    public void filter(String text){

        text = text.toLowerCase();

        int position = 0;

        for(int copyPosition = 0; copyPosition < pdfNamesCopy.size(); copyPosition++){

            // check if the the text is similar to the actual one -> add the the copy
            String name = pdfNamesCopy.get(copyPosition);

            if(name.toLowerCase().contains(text)){
                // we have a occurence of the filter word
                // check if the element is the same like the one in pdfNames
                // if not -> add the position
                //  it is the same -> check if the order ist still the same

                if(position < pdfNames.size()){

                    String name2 = pdfNames.get(position);
                    if(!name.equals(name2)){
                        pdfNames.add(position, name);
                        notifyItemInserted(position);
                    }
                } else {
                    // if the position is beyond the size of the array - we can also just add this element
                    pdfNames.add(position, name);
                    notifyItemInserted(position);
                }
                position++;

            } else {
                // if the on position is exact like the copyPosition -> it is exactly like the copy
                // if it is exacly like the copy -> we have to remove this items since it is not needed
                // if not -> we have a diff sign that we match the word, so we dont have to do anthing
                if(position < pdfNames.size()) {
                    String name2 = pdfNames.get(position);
                    // If the name here differs, this copy entry was already filtered out, so
                    // nothing is removed.
                    if(name.equals(name2)){
                        // remove and notify
                        pdfNames.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            }



        }
    }

}
