/*
 * Shows a list of daily report entries and renders each one into header rows, translating the
 * stored German type and description texts into string resources. A null entry becomes a
 * placeholder row that reads "no entry available" when it is the list's only item and "entry
 * deleted" otherwise. On a data row, one button opens the customer screen and the other downloads
 * the report PDF from Firebase Storage into one fixed local file, then opens PdfViewActivity.
 * filter rebuilds the shown list in place from the snapshot taken in the constructor, matching on
 * customer name and sending insert and remove notifications as it goes.
 */
package com.melrerix.wabeandroid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melrerix.wabeandroid.CustomerActivity;
import com.melrerix.wabeandroid.PdfViewActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.dayliReportEntry;
import com.melrerix.wabeandroid.helper.globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class reportEntryAdapter extends RecyclerView.Adapter<reportEntryAdapter.ViewHolder> {
    /**
     * This holds the caller's list itself, not a copy, so filter's inserts and removals also
     * change the list the caller holds.
     */
    private List<dayliReportEntry> reportEntryData;
    /**
     * A snapshot taken once at construction. filter treats it as the full set and the order to
     * keep, so entries added to the caller's list later never come back after filtering.
     */
    private List<dayliReportEntry> reportEntryDataCopy;
    private LayoutInflater mInflater;
    /**
     * Set through setClickListener and may stay null. ViewHolder.onClick then ignores the click.
     */
    private reportEntryAdapter.ItemClickListener mClickListener;
    /**
     * Used to look up strings, start activities and show the progress dialog and toast.
     */
    private Context mcon;

    public reportEntryAdapter(Context context, List<dayliReportEntry> reportEntryData){
        this.reportEntryData = reportEntryData;
        this.mInflater = LayoutInflater.from(context);
        this.reportEntryDataCopy = new ArrayList<dayliReportEntry>();
        this.reportEntryDataCopy.addAll(reportEntryData);
        this.mcon = context;
    }

    @Override
    public reportEntryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_report_entry, parent, false);
        return new reportEntryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(reportEntryAdapter.ViewHolder holder, int position) {

        // get(position) runs before the size check. A null at index 0 of a one-item list is read
        // as "the list has no entries" rather than "this entry was deleted".
        if(reportEntryData.get(position) == null && reportEntryData.size() == 1){
            holder.getLayoutHeaderOne().setVisibility(View.GONE);
            holder.getLayoutHeaderTwo().setVisibility(View.GONE);
            holder.getLayoutHeaderThree().setVisibility(View.GONE);
            holder.getInfo().setVisibility(View.GONE);
            holder.getDescription().setText(R.string.noDayliEntryAvailable);
        } else if(reportEntryData != null && !reportEntryData.isEmpty() && reportEntryData.get(position) == null){
            holder.getLayoutHeaderOne().setVisibility(View.GONE);
            holder.getLayoutHeaderTwo().setVisibility(View.GONE);
            holder.getLayoutHeaderThree().setVisibility(View.GONE);
            holder.getInfo().setVisibility(View.GONE);
            holder.getDescription().setText(R.string.dayliEntryDeleted);

        } else {
            // we have data; the headers a placeholder row hid are shown again
            final dayliReportEntry objIncome = reportEntryData.get(position);
            holder.getLayoutHeaderOne().setVisibility(View.VISIBLE);
            holder.getLayoutHeaderThree().setVisibility(View.VISIBLE);
            holder.getInfo().setVisibility(View.VISIBLE);
            // we set start, endtime and the duration
            if(objIncome.getStartTime() != null) holder.getStartTime().setText(mcon.getString(R.string.from)+"\n"+objIncome.getStartTime());
            if(objIncome.getEndTime() != null) holder.getEndTime().setText(mcon.getString(R.string.to)+"\n"+objIncome.getEndTime());
            if(objIncome.getDuration() != null) holder.getDuration().setText(mcon.getString(R.string.duration)+"\n"+objIncome.getDuration()+" min");

            // The customer header is hidden only when the name is missing and the customer id is
            // exactly ""; otherwise it is shown, with an empty name when the name is missing.
            if(objIncome.getCustomerName() != null && !objIncome.getCustomerName().equals("")){
                holder.getLayoutHeaderTwo().setEnabled(true);
                holder.getLayoutHeaderTwo().setVisibility(View.VISIBLE);
                holder.getCusName().setText(objIncome.getCustomerName());
            } else if(objIncome.getCustomerId() != null && objIncome.getCustomerId().equals("")){
                holder.getLayoutHeaderTwo().setEnabled(false);
                holder.getLayoutHeaderTwo().setVisibility(View.GONE);
            } else {
                holder.getLayoutHeaderTwo().setEnabled(true);
                holder.getLayoutHeaderTwo().setVisibility(View.VISIBLE);
                holder.getCusName().setText("");
            }



            // translate the entry type
            if(objIncome.getType() != null) {

                // These are separate ifs, not else-ifs, so a type that matches none of them leaves
                // the type text unchanged. The exact matches exclude each other; only the
                // "contains" check could overlap with another.
                if (objIncome.getType().equals("Einstempeln")){
                    holder.getType().setText(R.string.clockIN);
                }

                if (objIncome.getType().equals("Ausstempeln")) {
                    holder.getType().setText(R.string.clockOut);
                }

                if (objIncome.getType().contains("Manuell erstellt von")){
                    // "Manuell erstellt von" is 20 characters and the following space is the 21st,
                    // so substring(21) keeps only the creator text after it. For example, "Manuell
                    // erstellt von X" shows the manually-created label followed by "X".
                    String name = objIncome.getType().substring(21);
                    holder.getType().setText(mcon.getString(R.string.manuallyCreated)+name);
                }

                if (objIncome.getType().equals("Arztbesuch")) {
                    holder.getType().setText(R.string.goToDoc);
                }

                if (objIncome.getType().equals("Krankmeldung")) {
                    holder.getType().setText(R.string.sick);
                }

                if (objIncome.getType().equals("Kundentermin")) {
                    holder.getType().setText(R.string.dayliCustomerMeeting);
                }

            }


            if(objIncome.getDescription() != null) {

                // The exact descriptions are checked first, so a composite text is only split when
                // it is none of these whole values.
                if (objIncome.getDescription().equals("Tag gestartet")) {
                    holder.getDescription().setText(mcon.getString(R.string.dayliEntryStartDay));
                } else if (objIncome.getDescription().equals("Tag beendet")) {
                    holder.getDescription().setText(mcon.getString(R.string.dayEnded));
                } else if (objIncome.getDescription().equals("Arztbesuch")) {
                    holder.getDescription().setText(mcon.getString(R.string.goToDoc));
                } else if (objIncome.getDescription().equals("Krank ganztägig")) {
                    holder.getDescription().setText(mcon.getString(R.string.sickAllDay));
                } else if (objIncome.getDescription().equals("Krankmeldung restlicher Tag")) {
                    holder.getDescription().setText(mcon.getString(R.string.sickNote));
                } else if (objIncome.getDescription().contains(" / ")) {

                    // split the description word
                    // compare work and exchang the word with the corresponding text
                    // put in arriraylist
                    // concatent the word
                    String[] array = objIncome.getDescription().split(" / ");
                    ArrayList<String> arrayList = new ArrayList<String>();

                    for (String s : array) {
                        switch (s) {
                            case "Maßnahme gesetzt":
                                arrayList.add(mcon.getString(R.string.finishSetAction));

                                break;
                            case "Monitoring":

                                arrayList.add(mcon.getString(R.string.tab1_active_meeting));

                                break;
                            case "Bekämpfung":

                                arrayList.add(mcon.getString(R.string.tab2_active_meeting));

                                break;
                            case "Lieferung":

                                arrayList.add(mcon.getString(R.string.tab3_active_meeting));

                                break;
                            case "Besprechung":

                                arrayList.add(mcon.getString(R.string.tab4_active_meeting));

                                break;
                            case "Befallsunabhängige Dauerbeköderung":

                                arrayList.add(mcon.getString(R.string.finishIndependentPermanantBaiting));

                                break;
                            case "Teil-Monitoring":
                                arrayList.add(mcon.getString(R.string.finishPartialMonitoring));
                                break;
                            case "Sonstiges":
                                arrayList.add(mcon.getString(R.string.tab6_active_meeting));
                                break;
                            default:
                                // Any part not listed above becomes this fixed German text rather
                                // than a string resource, so one unknown part does not drop the
                                // other translated parts.
                                arrayList.add("Keine Beschreibung vorhanden");
                        }
                    }

                    String finalString = "";

                    for (String s2 : arrayList) {
                        // The first non-empty piece is added without a separator and each later
                        // piece is prefixed with " / ", so there is no leading or trailing
                        // separator.
                        if (finalString.equals("")) {
                            finalString = finalString + s2;
                        } else {
                            finalString = finalString + " / " + s2;
                        }
                    }


                holder.getDescription().setText(finalString);

                } else {
                    // A description that is not a known whole value and has no " / " is shown as
                    // stored.
                    holder.getDescription().setText(objIncome.getDescription());
                }

            }

            // The button is hidden only when the id is exactly "". A null id still shows it, but
            // the click handler below does nothing for null.
            if(objIncome.getCustomerId() != null && objIncome.getCustomerId().equals("")){
                holder.goToCus.setEnabled(false);
                holder.goToCus.setVisibility(View.GONE);
            } else{
                holder.goToCus.setEnabled(true);
                holder.goToCus.setVisibility(View.VISIBLE);
            }

            // go to customer if the objects has a cusID
            holder.goToCus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(objIncome.getCustomerId() != null && !objIncome.getCustomerId().equals("")) {
                        Intent goToCustomer = new Intent(mcon, CustomerActivity.class);
                        goToCustomer.putExtra("CustomerID", objIncome.getCustomerId());
                        mcon.startActivity(goToCustomer);
                    }
                }
            });


            // Same rule as the customer button: only an exact "" hides it, while a null path
            // leaves it visible and inert.
            if(objIncome.getReportPath() != null && objIncome.getReportPath().equals("")){
                holder.goToReport.setEnabled(false);
                holder.goToReport.setVisibility(View.GONE);
            } else{
                holder.goToReport.setEnabled(true);
                holder.goToReport.setVisibility(View.VISIBLE);
            }

            // go to report -> get the report from the firebase storage and then open the object
            holder.goToReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(objIncome.getReportPath() != null && !objIncome.getReportPath().equals("")) {

                        // The dialog is dismissed in both the success and the failure callback, so
                        // a download that ends either way closes it.
                        final ProgressDialog progress = ProgressDialog.show(mcon, mcon.getString(R.string.pleaseWait), mcon.getString(R.string.protocolIsLoading));

                        // globals.currentStorage must already be set when the button is clicked,
                        // because getReference is called on it directly.
                        FirebaseStorage storage = globals.currentStorage;

                        StorageReference storageRef = storage.getReference().child(objIncome.getReportPath());
                        File dir = mcon.getFilesDir();
                        // Every report downloads to this same file name in the app's files
                        // directory, so each download overwrites the one before.
                        final File f = new File(dir, "/p1_local1.pdf");

                        storageRef.getFile(f).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                // go to pdf view activity and put the pdf path into it
                                if(f.exists()){
                                    Intent gotToPDfView = new Intent(mcon, PdfViewActivity.class);
                                    // Only the file name is passed, not the directory from
                                    // getFilesDir.
                                    gotToPDfView.putExtra("filePath", "/p1_local1.pdf");
                                    mcon.startActivity(gotToPDfView);
                                }

                                progress.dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                progress.dismiss();
                                // The toast shows the storage path followed by the could-not-load
                                // message.
                                Toast.makeText(mcon, objIncome.getReportPath()+" "+mcon.getString(R.string.fileCouldNotLoad), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });

        }



    }

    @Override
    public int getItemCount() {
        // Null placeholder entries count as rows too, so a list holding just one null gives one
        // row with the no-entry text.
        return reportEntryData.size();
    }

    /**
     * The listener is reached only through the two buttons, and only while a data bind has not yet
     * replaced their listeners. The item view itself is never registered.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Uses the same in-order rebuild as the meeting history filter, matched on customer name. A
     * deleted (null) entry or one without a customer name counts as the name "".
     */
    public void filter(String text){

        // Matching ignores case. An empty text matches every name, so filter("") brings back the
        // whole snapshot in its original order.
        text = text.toLowerCase();

        int position = 0;

        // position walks the shown list while copyPosition walks the snapshot, both moving forward
        // in the same order. For example, with the snapshot "Alpha","Beta","Gamma" fully shown,
        // filter("b") removes Alpha at 0, keeps Beta and moves position to 1, then removes Gamma
        // at 1, leaving only Beta.
        for(int copyPosition = 0; copyPosition < reportEntryDataCopy.size(); copyPosition++){

            // check if the the text is similar to the actual one -> add the the copy
            dayliReportEntry it = reportEntryDataCopy.get(copyPosition);

            // Through customerNameOf, null or nameless entries become "", so they match only an
            // empty filter text.
            if(customerNameOf(it).toLowerCase().contains(text)){
                // we have a occurence of the filter word
                // check if the element is the same like the one in reportEntryData
                // if not -> add the position
                //  it is the same -> check if the order ist still the same

                if(position < reportEntryData.size()){

                    dayliReportEntry it2 = reportEntryData.get(position);
                    // Rows are compared by customer name, not by object, so two different entries
                    // with the same name count as the same row here. A mismatch means the snapshot
                    // entry is missing at this position, so it is inserted before the current row.
                    if(!customerNameOf(it).equals(customerNameOf(it2))){
                        reportEntryData.add(position, it);
                        notifyItemInserted(position);
                    }
                } else {
                    // if the position is beyond the size of the array - we can also just add this element
                    reportEntryData.add(position, it);
                    // Continuing the example, filter("") on [Beta] inserts Alpha at 0 because the
                    // names differ, keeps Beta at 1, and then appends Gamma here because position
                    // 2 equals the list size.
                    notifyItemInserted(position);
                }
                // position moves forward only for kept or inserted rows, so it always points at
                // the next shown row that still has to be checked.
                position++;

            } else {
                // if the on position is exact like the copyPosition -> it is exactly like the copy
                // if it is exacly like the copy -> we have to remove this items since it is not needed
                // if not -> we have a diff sign that we match the word, so we dont have to do anthing
                if(position < reportEntryData.size()) {
                    dayliReportEntry it2 = reportEntryData.get(position);
                    // A non-matching snapshot entry is removed only if it is the row at this
                    // position. Otherwise it is already hidden, and position stays where it is.
                    if(customerNameOf(it).equals(customerNameOf(it2))){
                        // remove and notify
                        reportEntryData.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            }
        }
    }

    private static String customerNameOf(dayliReportEntry entry){
        // Returns "" for a deleted (null) entry or a missing name, so both string methods used on
        // the result in filter run on a non-null value.
        return entry == null || entry.getCustomerName() == null ? "" : entry.getCustomerName();
    }

    /**
     * onBindViewHolder reads goToCus and goToReport directly as fields, since the outer class can
     * reach the inner class's private members.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView endTime;
        private final TextView startTime;
        private final TextView duration;
        private final LinearLayout layoutHeaderOne;
        private final LinearLayout layoutHeaderTwo;
        private final LinearLayout layoutHeaderThree;
        private final TextView cusName;
        private final ImageButton goToCus;
        private final TextView type;
        private final ImageButton goToReport;
        private final TextView info;
        private final TextView description;


        ViewHolder(View itemView){
            super(itemView);
            endTime = itemView.findViewById(R.id.textview_dayliReportEntry_endTime);
            startTime = itemView.findViewById(R.id.textview_dayliReportEntry_startTime);
            duration = itemView.findViewById(R.id.textview_dayliReportEntry_Duration);
            layoutHeaderOne = itemView.findViewById(R.id.linearlayout_dayliReportEntry_Header);
            layoutHeaderTwo = itemView.findViewById(R.id.linearlayout_dayliReportEntry_Header2);
            layoutHeaderThree = itemView.findViewById(R.id.linearlayout_dayliReportEntry_Header3);
            cusName = itemView.findViewById(R.id.textview_dayliReportEntry_cusName);
            goToCus = itemView.findViewById(R.id.button_dayliReportEntry_goToCus);
            // This registration lasts only until the first data bind sets its own listener on this
            // button; the same holds for goToReport below.
            goToCus.setOnClickListener(this);
            type = itemView.findViewById(R.id.textview_dayliReportEntry_Type);
            goToReport = itemView.findViewById(R.id.button_dayliReportEntry_goToReport);
            goToReport.setOnClickListener(this);
            info = itemView.findViewById(R.id.tv_info_dayliReport);
            description = itemView.findViewById(R.id.textview_dayliReportEntry_Description);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder is being
            // removed, and the listener gets that value as it is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public TextView getEndTime() {
            return endTime;
        }

        public TextView getStartTime() {
            return startTime;
        }

        public TextView getDuration() {
            return duration;
        }

        public LinearLayout getLayoutHeaderOne() {
            return layoutHeaderOne;
        }

        public LinearLayout getLayoutHeaderTwo() {
            return layoutHeaderTwo;
        }

        public LinearLayout getLayoutHeaderThree() {
            return layoutHeaderThree;
        }

        public TextView getCusName() {
            return cusName;
        }

        public ImageButton getGoToCus() {
            return goToCus;
        }

        public TextView getType() {
            return type;
        }

        public ImageButton getGoToReport() {
            return goToReport;
        }

        public TextView getInfo() {
            return info;
        }

        public TextView getDescription() {
            return description;
        }
    }
}
