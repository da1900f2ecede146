package com.melrerix.wabeandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.adapter.traphistoryAdapter;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * TrapActivity display the trap information file, with current and historic data for a chosen trap
 */
public class TrapActivity extends AppCompatActivity implements traphistoryAdapter.ItemClickListener{

    //Variables to display data in the activity
    List<trap> trapHistory;
    /**
     * Replaced each time a history load finishes.
     */
    traphistoryAdapter adapterTrapHistory;
    /**
     * Filled asynchronously by the history load. It stays empty until then and is also shown in
     * every history dialog.
     */
    String installEmp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trap);

        //Get the recyclerview and set the LayoutManager for the list
        RecyclerView recyclerView = findViewById(R.id.recyclerViewTrapHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //Get all activity views
        final TextView trapNameTextview = findViewById(R.id.textview_trapInfo_trapName);
        final TextView trapIDTextview = findViewById(R.id.textview_trapInfo_trapID);
        final TextView trapTypeTextview = findViewById(R.id.textview_trapInfo_trapType);
        final TextView trapDecoyTextview = findViewById(R.id.textview_trapInfo_trapDecoy);
        final TextView trapActiveIngredientTextview = findViewById(R.id.textview_trapInfo_activeIngredient);
        final TextView trapBaitQuantityTextview = findViewById(R.id.textview_trapInfo_baitQuantity);
        final TextView trapDecoyFraTextview = findViewById(R.id.textview_trapInfo_trapDecoyFra);
        final TextView trapStateTextview = findViewById(R.id.textview_trapInfo_trapState);
        final TextView trapBefallTextview = findViewById(R.id.textview_trapInfo_trapBefall);
        final TextView trapGewartetAmTextview = findViewById(R.id.textview_trapInfo_trapGewartetAm);
        final TextView trapInstallFromTextview = findViewById(R.id.textview_trapInfo_trapInstallFrom);
        final TextView trapInstallDateTextview = findViewById(R.id.textview_trapInfo_trapInstallDate);
        final TextView trapLocationTextview = findViewById(R.id.textview_trapInfo_trapLocation);
        final TextView additionalLocationTextview = findViewById(R.id.textview_trapInfo_additionalLocation);
        final ImageView trapQrCodeIcon = findViewById(R.id.button_qrCode_trapInfo);

        //Set the text for the views with the values which are saved in the selected trap
        //The trap, which has the ID which was passed through the intent, is loaded from the global trap list
        final Intent intent = getIntent();
        //Bundle which extracts the trap ID from the intent
        Bundle extras = intent.getExtras();
        // Kept only when the intent carries no extras.
        String trapID = "loading fail";
        // if the ID is sent from the Intent-call, set the trapID variable to the sent ID
        if (extras != null) {
            trapID = extras.getString("TrapID");
        }

        // Every view below reads from this object, so the lookup must yield a trap for the given
        // ID.
        final trap currentTrap = new trapDataService().LoadFullTrap(trapID, globals.currentTrapList);

        // The name without its number is what matches the animal list entries.
        String selectedTrapName = currentTrap.getTrapNameWithoutNumber();
        String typeFra = "";

        //Search for the trap name which has the same name as the current trap and extract typeFra
        for (int i = 0; i < globals.currentAnimalLists.size(); i++) {
            if (selectedTrapName.equals(globals.currentAnimalLists.get(i).getName())) {
                typeFra = (globals.currentAnimalLists.get(i).getTypeFra());
            }
        }

        //Create the decoy quantity string, so that it displays the quantity and a corresponding shortform of the unit after it
        if (typeFra.equals("St")) {
            trapDecoyFraTextview.setText(currentTrap.getDecoyFra() + " " + getString(R.string.shortPieces));
        }
        else if (typeFra.equals("%")){
            trapDecoyFraTextview.setText(currentTrap.getDecoyFra() + " %");
        }
        else if (typeFra.equals("Gramm")){
            trapDecoyFraTextview.setText(currentTrap.getDecoyFra() + " " + getString(R.string.baitQuantityShortGrams));
        } else {
            trapDecoyFraTextview.setText(currentTrap.getDecoyFra());
        }

        // On this one realtime instance, traps named with "UV" or "Fliege", or of type "TMS",
        // always show pieces. This must stay after the unit chain because it overrides it.
        if (globals.currentLoginUser.getInstanceRealtime().equals("https://instance-one.example/")) {
            if (currentTrap.getTrapName().contains("UV") || currentTrap.getTrapName().contains("Fliege") || currentTrap.getType().equals("TMS")) {
                trapDecoyFraTextview.setText(currentTrap.getDecoyFra() + " " + getString(R.string.shortPieces));
            }
        }

        // A green icon marks a trap that already has a code. Null and empty both count as none.
        if (currentTrap.getQrCode() != null && !currentTrap.getQrCode().equals("")) {
            trapQrCodeIcon.setBackgroundResource(R.drawable.background_green);
        }

        trapNameTextview.setText(currentTrap.getTrapName());
        trapIDTextview.setText(currentTrap.getID());
        trapTypeTextview.setText(currentTrap.getType());

        //If the trap has no decoy, leave the decoy-name and -activeIngredient string empty
        if (currentTrap.getDecoy() != null){
            // Parts are joined with single spaces, so a null part appears as the text "null".
            trapDecoyTextview.setText(currentTrap.getDecoy().getTox_nontox() + " " + currentTrap.getDecoy().getName() + " " + currentTrap.getDecoy().getType());
            trapActiveIngredientTextview.setText(currentTrap.getDecoy().getSubstance());
        } else {
            trapDecoyTextview.setText("");
            trapActiveIngredientTextview.setText("");
        }

        //DecoyGramm and Quantity of pieces are separated by a "/" sign, depending if any or both values are available
        String quantityText = "";
        // With grams 20 and pieces 3, the result is "20 <grams abbr> / 3 <pieces abbr>". With only
        // one value there is no slash, and with neither the text is empty.
        if (currentTrap.getDecoyGrams() != null && !currentTrap.getDecoyGrams().equals("")){
            quantityText = currentTrap.getDecoyGrams() + " " + getString(R.string.baitQuantityShortGrams);
        }
        if ((currentTrap.getDecoyGrams() != null && !currentTrap.getDecoyGrams().equals("")) && (currentTrap.getDecoyPieces() != null && !currentTrap.getDecoyPieces().equals(""))) {
            quantityText += " / ";
        }
        if (currentTrap.getDecoyPieces() != null && !currentTrap.getDecoyPieces().equals("")) {
            quantityText += currentTrap.getDecoyPieces() + " " + getString(R.string.shortPieces);
        }
        trapBaitQuantityTextview.setText(quantityText);

        //Display the trap data from the date  when the last trap change happened and when it was installed
        trapStateTextview.setText(currentTrap.getStatus());
        trapBefallTextview.setText(currentTrap.getBefall());

        Date lastChange = currentTrap.getLastChange();
        Date install = currentTrap.getInstall();

        // Day, month and four-digit year, separated by slashes. Both dates must be non-null,
        // because format throws on null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String lastChangeString = simpleDateFormat.format(lastChange);
        String installDateString = simpleDateFormat.format(install);

        trapGewartetAmTextview.setText(lastChangeString);
        trapInstallDateTextview.setText(installDateString);

        trapLocationTextview.setText(currentTrap.getPlanID());
        additionalLocationTextview.setText(currentTrap.getPlace());


        //Get the values from the trap history and get the data from the snapshots
        globals.currentDatabase.getReference("trapHistory").child(currentTrap.getcustomerID()).child(currentTrap.getID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<trap> trapHist = new ArrayList<>();

                        // all nodes are traps so we add all traps to ArrayList
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // Each child node is mapped onto the trap class.
                            trap historyEntry = snapshot.getValue(trap.class);
                            trapHist.add(historyEntry);
                        }
                        //Display the employee string by getting the installation string in the trap history list with all first- and lastname
                        for (int i = 0; i < trapHist.size(); i++){
                            if (trapHist.get(i).getStrLastChange().equals("Installation")){
                                installEmp = trapHist.get(i).getEmployee().getFirstname() + " " + trapHist.get(i).getEmployee().getLastname();
                            }
                        }
                        trapInstallFromTextview.setText(installEmp);

                        trapHistory = trapHist;
                        //Reverse values to display latest value at the top
                        Collections.reverse(trapHistory);

                        // set up the RecyclerView
                        adapterTrapHistory = new traphistoryAdapter(TrapActivity.this, trapHistory);
                        adapterTrapHistory.setClickListener(TrapActivity.this);
                        recyclerView.setAdapter(adapterTrapHistory);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TrapActivity.this, R.string.errorWhileLoadingTrapHist, Toast.LENGTH_SHORT).show();
                    }
                });

        //Start the QR-Code scanner, which gives the user the ability to link a code to the chosen trap
        trapQrCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If the trap already has a QR-Code, ask whether it should be overwritten
                if (currentTrap.getQrCode() != null && !currentTrap.getQrCode().equals("")) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens the scanner. The neutral button just
                            // closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (currentTrap.getID() != null) {
                                    //Save the trapID into the intent and start QrActivity
                                    Intent intent = new Intent(TrapActivity.this, QrActivity.class);
                                    // Passing TrapID puts QrActivity into linking mode for this
                                    // trap.
                                    intent.putExtra("TrapID", currentTrap.getID());
                                    TrapActivity.this.startActivity(intent);
                                } else {
                                    Toast.makeText(TrapActivity.this, R.string.errorNoIDAvailable, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(TrapActivity.this);
                    builder.setMessage(R.string.overwriteORcode)
                            .setPositiveButton(R.string.yes, dialogClickListener)
                            .setNeutralButton(R.string.cancel, dialogClickListener)
                            .show();
                } else {
                    if (currentTrap.getID() != null) {
                        //Save the trapID into the intent and start QrActivity
                        Intent intent = new Intent(TrapActivity.this, QrActivity.class);
                        intent.putExtra("TrapID", currentTrap.getID());
                        TrapActivity.this.startActivity(intent);
                    } else {
                        Toast.makeText(TrapActivity.this, R.string.errorNoIDAvailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Listener which is called if a item of the trap_history recyclerview is clicked. Calls the dialog which display all information
     * of the current trap history value.
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(TrapActivity.this);
        // The layout is inflated by the dialog, so its views are looked up on the dialog, not on
        // the activity.
        mBuilder.setView(R.layout.traphistory_dialog);
        mBuilder.setPositiveButton(R.string.button_groundplan_back_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = mBuilder.create();
        // Views given through setView exist only once the dialog is shown, so every lookup below
        // follows show().
        dialog.show();

        TextView trapNameTextview = dialog.findViewById(R.id.textview_trapInfo_trapName_histroyDialog);
        TextView trapIDTextview = dialog.findViewById(R.id.textview_trapInfo_trapID_histroyDialog);
        TextView trapTypeTextview = dialog.findViewById(R.id.textview_trapInfo_trapType_histroyDialog);
        TextView trapDecoyTextview = dialog.findViewById(R.id.textview_trapInfo_trapDecoy_histroyDialog);
        TextView trapActiveIngredientTextview = dialog.findViewById(R.id.textview_trapInfo_trapActiveIngredient_histroyDialog);
        TextView trapBaitQuantityTextview = dialog.findViewById(R.id.textview_trapInfo_trapBaitQuantity_histroyDialog);
        TextView trapDecoyFraTextview = dialog.findViewById(R.id.textview_trapInfo_trapDecoyFra_histroyDialog);
        TextView trapStateTextview = dialog.findViewById(R.id.textview_trapInfo_trapState_histroyDialog);
        TextView trapBefallTextview = dialog.findViewById(R.id.textview_trapInfo_trapBefall_histroyDialog);
        TextView trapGewartetAmTextview = dialog.findViewById(R.id.textview_trapInfo_trapGewartetAm_histroyDialog);
        TextView trapInstallFromTextview = dialog.findViewById(R.id.textview_trapInfo_trapInstallFrom_histroyDialog);
        TextView trapInstallDateTextview = dialog.findViewById(R.id.textview_trapInfo_trapInstallDate_histroyDialog);
        TextView trapLocationTextview = dialog.findViewById(R.id.textview_trapInfo_trapLocation_histroyDialog);
        TextView additionalLocationTextview = dialog.findViewById(R.id.textview_trapInfo_additionalLocation_histroyDialog);

        // Reached only through the adapter, which exists only after trapHistory has been loaded.
        String selectedTrapName = trapHistory.get(position).getTrapNameWithoutNumber();
        String typeFra = "";

        // Same unit lookup as for the current trap, but using the history entry's name.
        for (int i = 0; i < globals.currentAnimalLists.size(); i++) {
            if (selectedTrapName.equals(globals.currentAnimalLists.get(i).getName())) {
                typeFra = (globals.currentAnimalLists.get(i).getTypeFra());
            }
        }

        //Append the unit shortform matching typeFra to the decoy quantity
        if (typeFra.equals("St")) {
            trapDecoyFraTextview.setText(trapHistory.get(position).getDecoyFra() + " " + getString(R.string.shortPieces));
        }
        else if (typeFra.equals("%")){
            trapDecoyFraTextview.setText(trapHistory.get(position).getDecoyFra() + " %");
        }
        else if (typeFra.equals("Gramm")){
            trapDecoyFraTextview.setText(trapHistory.get(position).getDecoyFra() + " " + getString(R.string.baitQuantityShortGrams));
        } else {
            trapDecoyFraTextview.setText(trapHistory.get(position).getDecoyFra());
        }

        // The same instance-specific pieces override as in onCreate, applied after the unit chain.
        if (globals.currentLoginUser.getInstanceRealtime().equals("https://instance-one.example/")) {
            if (trapHistory.get(position).getTrapName().contains("UV") || trapHistory.get(position).getTrapName().contains("Fliege") || trapHistory.get(position).getType().equals("TMS")) {
                trapDecoyFraTextview.setText(trapHistory.get(position).getDecoyFra() + " " + getString(R.string.shortPieces));
            }
        }

        trapNameTextview.setText(trapHistory.get(position).getTrapName());
        trapIDTextview.setText(trapHistory.get(position).getID());
        trapTypeTextview.setText(trapHistory.get(position).getType());

        if (trapHistory.get(position).getDecoy() != null) {
            trapDecoyTextview.setText(trapHistory.get(position).getDecoy().getTox_nontox() + " " + trapHistory.get(position).getDecoy().getName() + " " + trapHistory.get(position).getDecoy().getType());
            trapActiveIngredientTextview.setText(trapHistory.get(position).getDecoy().getSubstance());
        }
        else{
            trapDecoyTextview.setText("");
            trapActiveIngredientTextview.setText("");
        }

        String quantityText = "";
        if (trapHistory.get(position).getDecoyGrams() != null && !trapHistory.get(position).getDecoyGrams().equals("")){
            quantityText = trapHistory.get(position).getDecoyGrams() + " " + getString(R.string.baitQuantityShortGrams);
        }
        // Same slash rule as the current trap: a slash appears only when both grams and pieces are
        // present.
        if ((trapHistory.get(position).getDecoyGrams() != null && !trapHistory.get(position).getDecoyGrams().equals(""))
                && (trapHistory.get(position).getDecoyPieces() != null && !trapHistory.get(position).getDecoyPieces().equals(""))) {
            quantityText += " / ";
        }
        if (trapHistory.get(position).getDecoyPieces() != null && !trapHistory.get(position).getDecoyPieces().equals("")) {
            quantityText += trapHistory.get(position).getDecoyPieces() + " " + getString(R.string.shortPieces);
        }
        trapBaitQuantityTextview.setText(quantityText);

        trapStateTextview.setText(trapHistory.get(position).getStatus());
        trapBefallTextview.setText(trapHistory.get(position).getBefall());

        //Get the same employee string as for the current trap, since the dialog represents
        //the same trap screen as for the current trap but only with the historical values
        Date lastChange = trapHistory.get(position).getLastChange();
        Date install = trapHistory.get(position).getInstall();

        // Same format and the same non-null precondition as in onCreate.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String lastChangeString = simpleDateFormat.format(lastChange);
        String installDateString = simpleDateFormat.format(install);

        trapGewartetAmTextview.setText(lastChangeString);
        // This is the installer from the history load, not from this entry, so every dialog shows
        // the same name.
        trapInstallFromTextview.setText(installEmp);
        trapInstallDateTextview.setText(installDateString);

        trapLocationTextview.setText(trapHistory.get(position).getPlanID());
        additionalLocationTextview.setText(trapHistory.get(position).getPlace());
    }
}
