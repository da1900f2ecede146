/*
 * Lists the meeting protocol files stored in Firebase Storage under "protocol/<customerID>", shows
 * them newest first in a RecyclerView and lets the user open one. onCreate starts an asynchronous
 * listAll. On success it sorts the file names with NameSorter and hands them to a new adapter,
 * which the search field then filters. Tapping an item asks for confirmation, downloads the file
 * to a fixed name in the app files directory and opens PdfViewActivity on it. A progress dialog
 * covers the listing and each download, and it is dismissed on both success and failure.
 */
package com.melrerix.wabeandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.melrerix.wabeandroid.adapter.meetingHistoryAdapter;
import com.melrerix.wabeandroid.helper.globals;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * activity to call a meeting protocol
 */
public class MeetingHistoryActivity extends AppCompatActivity implements meetingHistoryAdapter.ItemClickListener {

    /**
     * File names returned by the listing, kept in sorted order; item positions index into this
     * list.
     */
    ArrayList<String> pdfNames;

    /**
     * Shared by the listing and every download. Each show replaces the reference, so a later
     * dismiss acts on the latest dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * This screen's adapter. It stays null until the listing succeeds, which is why the filter
     * call is null-checked.
     */
    meetingHistoryAdapter meetingHistoryAdapter;

    /**
     * Used when no extras are passed; it then becomes part of the storage path.
     */
    String customerID = "loading fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_history);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            customerID = extras.getString("CustomerID");
        }

        pdfNames = new ArrayList<>();

        SearchView searchView = findViewById(R.id.searchViewMeetingHistory);
        searchView.setQueryHint(getString(R.string.meetingHistSearchDate));

        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recyclerViewMeetingHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Returning false leaves submit handling to the SearchView default, since
                // filtering happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                if(MeetingHistoryActivity.this.meetingHistoryAdapter != null){
                    MeetingHistoryActivity.this.meetingHistoryAdapter.filter(queryText);
                }
                return true;
            }

        });

        // Shown before the request starts and closed in both listeners below.
        progressDialog = ProgressDialog.show(MeetingHistoryActivity.this, getString(R.string.pleaseWait),getString(R.string.loadingData));

        globals.currentStorage.getReference().child("protocol/" + customerID).listAll()
                .addOnSuccessListener (new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        for (StorageReference prefix : listResult.getPrefixes()) {

                        }

                        // Only file entries are collected; the listing's prefixes are not added.
                        for (StorageReference item : listResult.getItems()) {
                            pdfNames.add(item.getName());
                        }

                        // NameSorter expects each name to hold a date at fixed character
                        // positions.
                        pdfNames.sort(new NameSorter());

                        // The adapter is created only here, after a successful listing, which is
                        // why the query listener checks it for null.
                        meetingHistoryAdapter = new meetingHistoryAdapter(MeetingHistoryActivity.this, pdfNames);
                        meetingHistoryAdapter.setClickListener(MeetingHistoryActivity.this);
                        recyclerView.setAdapter(meetingHistoryAdapter);
                        meetingHistoryAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the list stays empty and no adapter is set.
                        progressDialog.dismiss();
                        // Uh-oh, an error occurred!
                        Toast.makeText(MeetingHistoryActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                    }
                });
    }

//download file to open on openitemclick
    @Override
    public void onItemClick(View view, int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: //YES
                        progressDialog = ProgressDialog.show(MeetingHistoryActivity.this, getString(R.string.pleaseWait),getString(R.string.loadingData));

                        StorageReference storageRef = globals.currentStorage.getReference();
                        // Builds the full object path from the customer folder and the chosen
                        // name.
                        final StorageReference pathReference = storageRef.child("protocol/" + customerID + "/"  + pdfNames.get(position));

                        // Local file you want to create
                        File rootPath = MeetingHistoryActivity.this.getBaseContext().getFilesDir();
                        // Every download writes to this same local file, replacing the previous
                        // protocol.
                        final File localFile = new File(rootPath,"/p1_local1.pdf");

                        // Download directly from StorageReference
                        pathReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Successfully downloaded data to local file
                                if(localFile.exists()){
                                    Intent intent = new Intent(MeetingHistoryActivity.this, PdfViewActivity.class);
                                    // The viewer receives the same fixed name used for the local
                                    // file, not an absolute path.
                                    intent.putExtra("filePath", "/p1_local1.pdf");
                                    startActivity(intent);
                                }

                                progressDialog.dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                progressDialog.dismiss();
                                // The toast includes the name of the file that could not be
                                // loaded.
                                Toast.makeText(MeetingHistoryActivity.this,pdfNames.get(position) + " " + getString(R.string.fileCouldNotLoad),Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //negativ
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.downloadMeetingReportV1) + " " + pdfNames.get(position) + " " + getString(R.string.downloadMeetingReportV2))
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    //To sort the names of the file by date, newest first
    public class NameSorter implements Comparator<String> {
        /**
         * Builds a key from characters 14–17, then 11–12, then 8–9. When a name carries a
         * dd.MM.yyyy date starting at index 8, this puts "yyyy", "MM" and "dd" together as
         * "yyyyMMdd". Comparing second against first sorts in descending order, so later dates
         * come first. A name shorter than 18 characters makes substring throw
         * StringIndexOutOfBoundsException.
         */
        public int compare(String first, String second) {
            String str1 = first.substring(14,18) + first.substring(11,13) + first.substring(8,10);
            String str2 = second.substring(14,18) + second.substring(11,13) + second.substring(8,10);

            return str2.compareToIgnoreCase(str1);
        }
    }
}
