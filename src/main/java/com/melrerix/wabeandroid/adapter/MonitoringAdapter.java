/*
 * Shows each trap of a monitoring run as a RecyclerView row and lets the user edit that trap
 * through dialogs opened from the row: infestation note, decoy, bait consumption and quantity,
 * renewal, status, one-time description and position on a floor plan. Most edits find the trap by
 * ID in trapDataFinal, change it there and add a marker string to its data change description
 * list, at most once per marker; the description and bait-quantity dialogs write straight into the
 * bound trap instead. trapData is the list on screen, trapDataCopy keeps every trap in its first
 * order so filter can put rows back, and trapDataFinal starts as the same list object as trapData.
 * The position dialog keeps its plan index, pin coordinates and plan ID in adapter fields shared
 * by all rows, and reads plan images and names from globals.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.TrapActivity;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapPlanHelper;

import java.util.ArrayList;

/**
 * Rows are recycled, so onBindViewHolder sets every widget from the trap again and installs fresh
 * listeners on each bind; nothing from a row's earlier binding may be relied on.
 */
public class MonitoringAdapter extends RecyclerView.Adapter<MonitoringAdapter.ViewHolder> {

    /**
     * The list on screen and the one getItemCount and the ViewHolder click handler read; filter
     * inserts into it and removes from it in place.
     */
    private ArrayList<trap> trapData;
    /**
     * A separate ArrayList holding the constructor's traps in their first order; filter walks it
     * as the master order to decide which rows belong in trapData and where.
     */
    private ArrayList<trap> trapDataCopy;

    /**
     * The list edits are written to, found by trap ID. The constructor makes it the same object as
     * trapData, so until setTrapData or setTrapDataFinal replaces one of them, a trap that filter
     * removes from the screen is also missing from this list until filter inserts it again.
     */
    private ArrayList<trap> trapDataFinal;

    private LayoutInflater mInflater;
    /**
     * Must be set through setClickListener before a photo button is pressed, since the ViewHolder
     * calls it without a null check.
     */
    private ItemClickListener mClickListener;

    /**
     * Index into globals.currentCustomerTrapPlanList and the matching globals.trapPlanNames for
     * the plan shown in the position dialog. It belongs to the adapter, not to a row, so it keeps
     * its value from one dialog to the next and setIndex can set it from outside.
     */
    int index = 0;
    /**
     * Pin coordinates in plan image pixels, as Float.toString text. "0" means no pin is placed;
     * the save button of the position dialog writes nothing while either is "0", and every plan or
     * filter change sets both back to "0".
     */
    String x = "0";
    String y = "0";
    /**
     * Name of the plan the pin was placed on, taken from globals.trapPlanNames at index during the
     * long press; plan and filter changes reset it to an empty string.
     */
    String planID = "0";

    /**
     * Context for string resources, display metrics and starting TrapActivity.
     */
    private Context mcon;

    /**
     * The passed list becomes both trapData and trapDataFinal, and its elements are copied into
     * the new trapDataCopy.
     */
    public MonitoringAdapter(Context context, ArrayList<trap> data) {
        this.trapData = data;
        this.mInflater = LayoutInflater.from(context);
        trapDataCopy = new ArrayList<trap>();
        // addAll copies element references, so all three lists share the same trap objects; only
        // which traps each list holds can differ.
        trapDataCopy.addAll(data);
        trapDataFinal = data;
        this.mcon = context;

    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_monitoring, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Captured by the listeners below. Some of them write to this object directly, others look
        // up the entry with the same ID in trapDataFinal.
        final trap trapItem = trapData.get(position);

        // With the full-description setting on, the edit button and its placeholder are hidden and
        // the row shows the one-time description, or "---" when it is null or empty; the dialog is
        // then opened by tapping the text, which forwards to the hidden button through
        // callOnClick. With the setting off, the description area is hidden instead.
        if (globals.currentMonitoringSettings.isShowBigFuckingDescription() == true) {
            holder.editDescription.setEnabled(false);
            holder.editDescription.setVisibility(View.GONE);
            holder.placeholderMonitoringDescription.setVisibility(View.GONE);
            if (trapItem.getOneTimeDescription() != null && !trapItem.getOneTimeDescription().equals("")) {
                holder.monitoringDescription.setText(trapItem.getOneTimeDescription());
            } else {
                holder.monitoringDescription.setText("---");
            }
        } else {
            holder.descriptionLayout.setVisibility(View.GONE);
            holder.monitoringDescription.setEnabled(false);
            holder.monitoringDescription.setVisibility(View.GONE);
        }


        // Picks the unit for the bait consumption value from the animal list entry whose name
        // equals the trap name without its number. If several entries match, the last one wins;
        // with no match the unit stays empty and the value is shown without a suffix.
        String trapname = trapItem.getTrapNameWithoutNumber();
        String decoyFraUnit="";
        for (int i =0; i<globals.currentAnimalLists.size();i++){
            if (trapname.equals(globals.currentAnimalLists.get(i).getName())){
                decoyFraUnit=globals.currentAnimalLists.get(i).getTypeFra();
            }
        }
        // Effectively final copy so the anonymous listeners below can read the unit.
        String finalDecoyFraUnit = decoyFraUnit;

        // Label is the trap name, then the decoy's tox/nontox value in parentheses, then the type
        // only when it is "TMS", then the new-order text for new traps. For example, name "K12",
        // value "tox" and type "TMS" give "K12 (tox) TMS". Without a decoy the label is the name
        // followed by the no-bait text, whether the trap is new or not.
        if(trapItem.getNewTrap()==true){
            if(trapItem.getDecoy()!=null) {
                if (trapItem.getType().equals("TMS")){
                    holder.getTrapName().setText(trapItem.getTrapName() +" (" + trapItem.getDecoy().getTox_nontox() +") "+ trapItem.getType() + " " + mcon.getString(R.string.newOrder));
                } else {
                    holder.getTrapName().setText(trapItem.getTrapName() +" (" + trapItem.getDecoy().getTox_nontox() +") " + mcon.getString(R.string.newOrder));
                }

            }
            else {
                holder.getTrapName().setText(trapItem.getTrapName() + mcon.getString(R.string.noBaitAvailable));
            }
        } else {
            if(trapItem.getDecoy()!=null) {
                if (trapItem.getType().equals("TMS")){
                    holder.getTrapName().setText(trapItem.getTrapName() +" (" + trapItem.getDecoy().getTox_nontox() +") " + trapItem.getType());
                } else {
                    holder.getTrapName().setText(trapItem.getTrapName() +" (" + trapItem.getDecoy().getTox_nontox() +")");
                }

            }
            else {
                holder.getTrapName().setText(trapItem.getTrapName() + mcon.getString(R.string.noBaitAvailable));
            }
        }

        // Shows the decoy type after the decoy-change label; without a decoy or decoy type the
        // text is cleared, so a recycled row keeps no old text.
        if(trapItem.getDecoy() != null && trapItem.getDecoy().getType() != null){
            holder.getDecoyChangeTextview().setText(mcon.getString(R.string.decoychange_textview_monitoring) + " "+trapItem.getDecoy().getType());
        } else {
            holder.getDecoyChangeTextview().setText("");
        }
        // Appends the unit to the stored value: "St" adds the short pieces text, "%" adds " %",
        // "Gramm" adds the short grams text, anything else shows the value alone. For example a
        // value of "20" with unit "%" reads "20 %".
        if(decoyFraUnit.equals("St")){
            holder.getDecoyFra().setText(trapItem.getDecoyFra() + " " +mcon.getString(R.string.shortPieces));
        }
        else if(decoyFraUnit.equals("%")){
            holder.getDecoyFra().setText(trapItem.getDecoyFra() +" %");
        }
        else if(decoyFraUnit.equals("Gramm")){
            holder.getDecoyFra().setText(trapItem.getDecoyFra() +" " +mcon.getString(R.string.baitQuantityShortGrams));
        }
        else {
            holder.getDecoyFra().setText(trapItem.getDecoyFra());
        }
        // On this instance, UV, fly and TMS traps are always counted in pieces
        if (globals.currentLoginUser.getInstanceRealtime().equals("https://rtdb-instance.example/")){
            // Name matching is by substring, so any trap name containing "UV" or "Fliege"
            // qualifies, and this text replaces whatever the unit branch above set.
            if ( trapItem.getTrapName().contains("UV") || trapItem.getTrapName().contains("Fliege") || trapItem.getType().equals("TMS")){

                holder.getDecoyFra().setText(trapItem.getDecoyFra() +" " +mcon.getString(R.string.shortPieces));
            }
        }

        // Short name of the decoy, or empty when the trap has none.
        if (trapItem.getDecoy() != null) {
            holder.getDecoyName().setText(trapItem.getDecoy().getShortName());
        } else {
            holder.getDecoyName().setText("");
        }


        // Infestation note as stored; an empty string shows nothing.
        holder.getBefall().setText(trapItem.getBefall());

        // Only values containing '#' are passed to Color.parseColor; anything else leaves the
        // row without a background, as inflated.
        if (trapItem.getColor().contains("#")) {
            holder.layout.setBackgroundColor(Color.parseColor(trapItem.getColor()));
        } else {
            holder.layout.setBackground(null);
        }
        // Captured by the listeners to find this trap in trapDataFinal by ID, which works even if
        // trapDataFinal holds different objects than trapData.
        final String trapId = trapItem.getID();


        // Both texts show the stored status, as the status listener sets them.
        holder.getStatus().setTextOff(trapItem.getStatus());
        holder.getStatus().setTextOn(trapItem.getStatus());

        // Listeners are removed before setChecked restores the states of a recycled row; otherwise
        // setChecked would fire the listeners of the row's earlier binding and write change
        // markers into a different trap.
        holder.decoyChange.setOnCheckedChangeListener(null);
        holder.status.setOnCheckedChangeListener(null);
        holder.checkBoxTrap.setOnCheckedChangeListener(null);
        // Selection, decoy renewal and status change flags all come from the trap, so scrolling
        // keeps what the user toggled.
        holder.checkBoxTrap.setChecked(trapItem.isSelected());
        holder.decoyChange.setChecked(trapItem.getDecoyChange());
        holder.status.setChecked(trapItem.getStatusChange());

        // Since both toggle texts were just set to the stored status, the text equals the status
        // in either checked state; a status of "Aktiv" gets one tint and any other status the
        // other.
        if(holder.status.getText().equals("Aktiv")){
            holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#008f18")));
        }
        else{
            holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#eb4034")));
        }

        // Opens a list of infestation options. The list starts with "----" followed by
        // globals.currentVariousMonitoringOptions, so index 0 is always the clearing entry.
        holder.befall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                builder.setTitle(mcon.getString(R.string.variousOptions) + ":");

                final ArrayList<String> befallArt = new ArrayList<>();
                befallArt.add("----");

                for (String befallartVL : globals.currentVariousMonitoringOptions) {
                    befallArt.add(befallartVL);
                }

                // The multichoice row layout only sets the look; with setAdapter a tap calls the
                // listener below with the tapped index.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(v.getRootView().getContext(), android.R.layout.select_dialog_multichoice, befallArt);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The row shows the picked text, "----" included, while the stored value
                        // for "----" is an empty string.
                        holder.getBefall().setText(befallArt.get(which));
                        // Every entry with this ID is updated; if trapDataFinal holds none, only
                        // the row text changes.
                        for(int i = 0; i < trapDataFinal.size(); i++){
                            if (trapDataFinal.get(i).getID().equals(trapId)) {

                                if(befallArt.get(which).equals("----")){
                                    trapDataFinal.get(i).setBefall("");
                                } else {
                                    trapDataFinal.get(i).setBefall(befallArt.get(which));
                                }
                                // The list returned by the getter is changed and set back; the
                                // contains check keeps the "Anmerkung" marker to one copy however
                                // often the option is changed.
                                ArrayList<String> dataChangeDescription = trapDataFinal.get(i).getDataChangeDescription();
                                if (!dataChangeDescription.contains("Anmerkung")){
                                    dataChangeDescription.add("Anmerkung");
                                    trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


        // Opens the decoy picker. Entries are built from globals.currentDecoyList in the same
        // order, so the tapped index is also the index of the decoy in that list.
        holder.decoyName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                builder.setTitle(R.string.selectBait);

                final ArrayList<String> decoyList = new ArrayList<>();
                for (int y = 0; y < globals.currentDecoyList.size(); y++){
                    decoyList.add(globals.currentDecoyList.get(y).getName() + " "+ globals.currentDecoyList.get(y).getType());
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getRootView().getContext(), android.R.layout.select_dialog_multichoice, decoyList);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Row texts are updated first from the picked decoy; the data changes
                        // follow inside the ID loop.
                        holder.getDecoyName().setText(globals.currentDecoyList.get(which).getShortName());
                        holder.getDecoyChangeTextview().setText(mcon.getString(R.string.decoychange_textview_monitoring) + " " + globals.currentDecoyList.get(which).getType());

                        for(int i = 0; i < trapDataFinal.size(); i++){
                            if (trapDataFinal.get(i).getID().equals(trapId)) {

                                trapDataService trapDataService = new trapDataService();
                                // The trap's info from globals.originalCusTrapInfo gives the decoy
                                // before this session, so choosing that decoy again can take back
                                // the change entry instead of adding one.
                                trapInfo originalTrapInfo = trapDataService.LoadTrapInfo(trapItem.getID(), globals.originalCusTrapInfo);
                                String oldDecoyName = originalTrapInfo.getDecoyName();
                                // Built as decoy name, a space and decoy type, the same form as
                                // the picker entries, to compare with the original name.
                                String newDecoyName = globals.currentDecoyList.get(which).getName()+" "+globals.currentDecoyList.get(which).getType();

                                trapDataFinal.get(i).setDecoy(globals.currentDecoyList.get(which));
                                // The label is rebuilt from the updated entry; unlike
                                // onBindViewHolder, this label never carries the new-order text.
                                if (trapDataFinal.get(i).getType().equals("TMS")){
                                    if(trapDataFinal.get(i).getDecoy() != null) {
                                        holder.getTrapName().setText(trapDataFinal.get(i).getTrapName() + " (" + trapDataFinal.get(i).getDecoy().getTox_nontox() +") " + trapDataFinal.get(i).getType());
                                    } else {
                                        holder.getTrapName().setText(trapDataFinal.get(i).getTrapName() + " " + trapDataFinal.get(i).getType());
                                    }
                                } else {
                                    if(trapDataFinal.get(i).getDecoy() != null) {
                                        holder.getTrapName().setText(trapDataFinal.get(i).getTrapName() +" (" + trapDataFinal.get(i).getDecoy().getTox_nontox() +")");
                                    } else {
                                        holder.getTrapName().setText(trapDataFinal.get(i).getTrapName());
                                    }
                                }
                                // pos keeps the index of the last entry containing the
                                // bait-type-change text; 999 is only a start value and is used
                                // only when containsString is true.
                                int pos = 999;
                                boolean containsString = false;
                                ArrayList<String> dataChangeDescription = trapDataFinal.get(i).getDataChangeDescription();
                                for (int z = 0; z < dataChangeDescription.size(); z++) {
                                    if (dataChangeDescription.get(z).contains(mcon.getString(R.string.trapChangedBaitType))) {
                                        containsString = true;
                                        pos = z;
                                    }
                                }
                                // Four cases: an existing entry and a different decoy replace the
                                // entry with a new from-to text; an existing entry and the
                                // original decoy remove it; no entry and a different decoy add
                                // one; no entry and the original decoy change nothing. So picking
                                // decoy B on a trap that started with A adds one from-A-to-B
                                // entry, and picking A again afterwards removes the entry,
                                // provided the from-to text contains the bait-type-change text
                                // checked above.
                                if (containsString) {
                                    if (!oldDecoyName.equals(newDecoyName)) {
                                        dataChangeDescription.remove(pos);
                                        dataChangeDescription.add(mcon.getString(R.string.changeBaitTypeFromToV1) +" " + oldDecoyName + " " + mcon.getString(R.string.changeBaitTypeFromToV2) + " " + newDecoyName);
                                        trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                                    } else {
                                        dataChangeDescription.remove(pos);
                                        trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                                    }
                                } else {
                                    if (!oldDecoyName.equals(newDecoyName)) {
                                        dataChangeDescription.add(mcon.getString(R.string.changeBaitTypeFromToV1) +" " + oldDecoyName + " " + mcon.getString(R.string.changeBaitTypeFromToV2) + " " + newDecoyName);
                                        trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);

                                    }
                                }
                            }
                        }

                        dialog.dismiss();
                        // With decoy amounts enabled and a decoy marked "tox", the bait quantity
                        // dialog opens straight away through the long click listener of the
                        // decoy-change text.
                        if (globals.currentMonitoringSettings.isShowDecoyAmount() == true){
                            if (trapItem.getDecoy().getTox_nontox() != null){
                                if (trapItem.getDecoy().getTox_nontox().equals("tox") ){
                                    holder.decoyChangeTextview.performLongClick();
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        // Tapping the full description opens the same dialog as the edit button; callOnClick runs
        // that listener even while the button is hidden.
        holder.monitoringDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.editDescription.callOnClick();
            }
        });
        // Builds a dialog with two multi-line fields, the one-time comment and the place, filled
        // with the stored values. OK writes both into trapItem itself, not into trapDataFinal, and
        // adds no change marker.
        holder.editDescription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());

                LinearLayout llParameter;

                llParameter = new LinearLayout(v.getRootView().getContext());
                llParameter.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams defaultParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, not dp, so spacing changes with screen density.
                defaultParam.setMargins(25, 20, 25, 7);

                LinearLayout.LayoutParams richtwertParamsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                richtwertParamsHeader.setMargins(25, 0, 25, 7);

                final EditText etOneTimeLocationComment = new EditText(v.getRootView().getContext());
                etOneTimeLocationComment.setInputType(InputType.TYPE_CLASS_TEXT);
                etOneTimeLocationComment.setGravity(Gravity.CENTER);
                etOneTimeLocationComment.setSingleLine(false);
                etOneTimeLocationComment.setBackground(ResourcesCompat.getDrawable(v.getRootView().getResources(), R.drawable.background, null));
                etOneTimeLocationComment.setHeight(300);

                final EditText etOneTimeLocationDescription = new EditText(v.getRootView().getContext());
                etOneTimeLocationDescription.setInputType(InputType.TYPE_CLASS_TEXT);
                etOneTimeLocationDescription.setGravity(Gravity.CENTER);
                etOneTimeLocationDescription.setSingleLine(false);
                etOneTimeLocationDescription.setBackground(ResourcesCompat.getDrawable(v.getRootView().getResources(), R.drawable.background, null));
                etOneTimeLocationDescription.setHeight(300);

                // The place field is filled only when the stored place is not empty; otherwise it
                // stays blank.
                if(!trapItem.getPlace().equals("")){
                    etOneTimeLocationDescription.setText(trapItem.getPlace());
                }
                if (trapItem.getOneTimeDescription() != null && !trapItem.getOneTimeDescription().equals("")){
                    etOneTimeLocationComment.setText(trapItem.getOneTimeDescription());
                    // Opening the dialog also refreshes the row with the stored description, so
                    // the row matches the field before anything is edited.
                    holder.monitoringDescription.setText(trapItem.getOneTimeDescription());
                }


                TextView tvCommentTitle = new TextView(v.getRootView().getContext());

                TextView tvLocationTitle = new TextView(v.getRootView().getContext());

                TextView tvLocationInfo = new TextView(v.getRootView().getContext());
                tvLocationInfo.setText(R.string.oneTimeCommentLocationInfo);
                tvLocationInfo.setTextSize(18);

                TextView tvCurrentLocationDescription = new TextView(v.getRootView().getContext());
                tvCurrentLocationDescription.setText(R.string.onTimeCommentLocationHeader);
                tvCurrentLocationDescription.setTextSize(14);

                TextView tvOneTimeCurrentLocationComment = new TextView(v.getRootView().getContext());
                tvOneTimeCurrentLocationComment.setText(R.string.finishNote);
                tvOneTimeCurrentLocationComment.setTextSize(18);

                TextView tvCurrentComment = new TextView(v.getRootView().getContext());
                tvCurrentComment.setText(R.string.onTimeCommentCommentHeader);
                tvCurrentComment.setTextSize(14);

                // Order in the dialog: finish-note heading, comment label, comment field, then an
                // empty TextView as spacer, location info, place label and place field.
                llParameter.addView(tvOneTimeCurrentLocationComment, defaultParam);
                llParameter.addView(tvCurrentComment, richtwertParamsHeader);
                llParameter.addView(etOneTimeLocationComment, defaultParam);

                llParameter.addView(tvLocationTitle);
                llParameter.addView(tvLocationInfo, defaultParam);
                llParameter.addView(tvCurrentLocationDescription, richtwertParamsHeader);
                llParameter.addView(etOneTimeLocationDescription, defaultParam);


                builder.setView(llParameter);

                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String oneTimeLocationComment = etOneTimeLocationComment.getText().toString();
                        String oneTimeLocationDescription = etOneTimeLocationDescription.getText().toString();

                        if (oneTimeLocationComment == null) oneTimeLocationComment = "";
                        if (oneTimeLocationDescription == null) oneTimeLocationDescription = "";


                        // Values are stored as typed; an empty comment clears the one-time
                        // description.
                        trapItem.setOneTimeDescription(oneTimeLocationComment);
                        trapItem.setPlace(oneTimeLocationDescription);

                        // Same "---" text as onBindViewHolder uses for an empty description, so
                        // the row looks the same after a rebind.
                        if(oneTimeLocationComment.equals("")){
                            holder.monitoringDescription.setText("---");
                        }
                        else {
                            holder.monitoringDescription.setText(oneTimeLocationComment);
                        }
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                // Not cancelable by back or outside touch, so the dialog closes only through OK or
                // cancel and typed text is not lost by a stray tap.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // Opens a full-screen dialog showing a floor plan in a PinView. A long press places a pin
        // and enables save; forward and back switch plans; trap type buttons filter the pins
        // shown. Save writes the pin position and plan into the trapDataFinal entry and into the
        // trap from globals.currentTrapList, stores that trap and updates the plan's metadata.
        holder.changePosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                builder.setTitle(R.string.longpressToPlacePin);

                builder.setView(R.layout.add_trap_to_plan_dialog);

                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        for(int i2 = 0; i2 < trapDataFinal.size(); i2++){
                            if (trapDataFinal.get(i2).getID().equals(trapId)) {
                                // Both "0" means no pin was placed since the dialog opened or
                                // since the last plan or filter change.
                                if (!x.equals("0") && !y.equals("0")){
                                    trapDataFinal.get(i2).setX(x);
                                    trapDataFinal.get(i2).setY(y);
                                    trapDataFinal.get(i2).setPlanID(planID);

                                    trapDataService trapDataService2 = new trapDataService();
                                    // The full trap from globals.currentTrapList is a separate
                                    // object from the list entry, so it gets the same X, Y and
                                    // plan ID before writeTrap stores it.
                                    trap trapNew2 = trapDataService2.LoadFullTrap(trapItem.getID(), globals.currentTrapList);
                                    trapNew2.setX(x);
                                    trapNew2.setY(y);
                                    trapNew2.setPlanID(planID);
                                    trapDataService2.writeTrap(trapNew2);

                                    customerDataService customerDataService = new customerDataService();
                                    // Records on the customer's plan that it changed, with the
                                    // current user's full name.
                                    customerDataService.updatePlanMeta(trapItem.getcustomerID(), planID, v.getRootView().getContext(), globals.currentUser.getFullName());

                                    // The "Standort verändert" marker is added once, however often
                                    // the trap is moved.
                                    ArrayList<String> dataChangeDescription = trapDataFinal.get(i2).getDataChangeDescription();
                                    if (!dataChangeDescription.contains("Standort verändert")){
                                        dataChangeDescription.add("Standort verändert");
                                        trapDataFinal.get(i2).setDataChangeDescription(dataChangeDescription);
                                    }

                                    dialog.cancel();
                                    Toast.makeText(v.getRootView().getContext(), R.string.trapWasMoved, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(v.getRootView().getContext(), R.string.pinMustBeSet, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // The dialog is shown before its views are looked up, because findViewById and
                // getButton only find the content and buttons once the dialog is created and
                // shown.
                AlertDialog dialog = builder.create();
                dialog.show();

                DisplayMetrics displayMetrics = mcon.getResources().getDisplayMetrics();

                // Minimum height of 90 percent of the screen: on a screen 2000 pixels high the
                // layout is at least 1800 pixels high.
                int dialogHeigth = (int) (displayMetrics.heightPixels * 0.9);

                LinearLayout layout = dialog.findViewById(R.id.lila_plan_dialog);
                layout.setMinimumHeight(dialogHeigth);

                final LinearLayout layoutTrapTypeButtons = dialog.findViewById(R.id.linearlayoutTrapTypeButtons);
                // Hidden by default; shown only when there are trap types and the customer has
                // plan names.
                layoutTrapTypeButtons.setVisibility(View.GONE);

                final Button btnForward = dialog.findViewById(R.id.button_groundplan_forward_dialog);
                final Button btnBack = dialog.findViewById(R.id.button_groundplan_back_dialog);
                final PinView pinImageView = dialog.findViewById(R.id.subSamplingView_addTrap_dialog);

                final TextView tvPlanName = dialog.findViewById(R.id.textView_groundplan_name_dialog);

                final Button okay = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Save stays disabled until a long press places a pin, and every plan or filter
                // change disables it again.
                okay.setEnabled(false);

                customerDataService customerDataService = new customerDataService();
                trapDataService tds = new trapDataService();
                customer currentCustomer = customerDataService.LoadFullCustomer(trapItem.getcustomerID(), globals.currentCustomerList);
                trapPlanHelper tph = new trapPlanHelper();
                // The customer's traps whose pins are drawn on each plan.
                final ArrayList<trap> cusTrapData = tds.LoadCustomerTrap();

                String currentTrapType = trapItem.getTrapName().replaceAll("\\d","");

                ArrayList<String> allTrapTypes = tph.getDifferentTrapNames(cusTrapData);

                // One filter button per trap type, plus an "all" button when there are several types
                if (allTrapTypes != null && !allTrapTypes.isEmpty()) {
                    if (currentCustomer.getTrapPlanNames() != null && !currentCustomer.getTrapPlanNames().isEmpty() ) {
                        layoutTrapTypeButtons.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        linLayoutParam.setMargins(10, 0, 5, 0);

                        // An "all" button with id 0 is added only when there is more than one trap
                        // type; each button is then looked up in the dialog by its id to attach
                        // the listener.
                        if (allTrapTypes.size() > 1){
                            Button btnAllTypes= new Button(v.getRootView().getContext());
                            btnAllTypes.setId(0);
                            final int buttonId = btnAllTypes.getId();
                            btnAllTypes.setText(R.string.all);
                            layoutTrapTypeButtons.addView(btnAllTypes, linLayoutParam);
                            final Button filterButton = dialog.findViewById(buttonId);
                            filterButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // A filter change clears the pin and its stored position and
                                    // disables save, then reloads the pins while keeping scale and
                                    // center so the plan does not jump.
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";

                                    okay.setEnabled(false);

                                    float miScale = pinImageView.getScale();
                                    PointF center = pinImageView.getCenter();
                                    // Shows the pins of every trap type on the plan at the current
                                    // index.
                                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                                    pinImageView.setScaleAndCenter(miScale, center);
                                }
                            });
                        }

                        // Type buttons get ids 1 to n so they do not share id 0 with the "all"
                        // button; button i1 stands for type i1-1.
                        for (int i1 = 1; i1 <= allTrapTypes.size(); i1++) {
                            Button btnTrapType= new Button(v.getRootView().getContext());
                            btnTrapType.setId(i1);
                            final String typeName = allTrapTypes.get(i1-1);
                            final int buttonId = btnTrapType.getId();
                            btnTrapType.setText(allTrapTypes.get(i1-1));
                            layoutTrapTypeButtons.addView(btnTrapType, linLayoutParam);
                            final Button filterButton = dialog.findViewById(buttonId);
                            filterButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";

                                    okay.setEnabled(false);

                                    float miScale = pinImageView.getScale();
                                    PointF center = pinImageView.getCenter();

                                    // Shows only the pins whose trap name matches this button's
                                    // type on the current plan.
                                    pinImageView.setTrapPinList(tph.getTrapPinsWithName(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index), typeName));
                                    pinImageView.setScaleAndCenter(miScale, center);
                                }
                            });
                        }
                    }
                }

                // Chooses the plan whose name equals the trap's plan ID. If none matches, index
                // keeps its value from the last dialog or setIndex. The loop runs over the plan
                // image list but reads names from globals.trapPlanNames, so both lists are paired
                // by position: with names ["EG", "OG"] and plan ID "OG", index becomes 1, back
                // stays enabled and forward is disabled.
                if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty()) {
                    if (currentCustomer.getTrapPlanNames() != null && !currentCustomer.getTrapPlanNames().isEmpty()){
                        for (int i = 0; i < globals.currentCustomerTrapPlanList.size(); i++){
                            if(trapItem.getPlanID().equals(globals.trapPlanNames.get(i))){
                                index = i;
                            }
                        }
                        pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

                        pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                        tvPlanName.setText(globals.trapPlanNames.get(index));

                        // The navigation buttons start disabled at the first and last plan, and
                        // forward also when there is only one plan name.
                        if (index == 0 ){
                            btnBack.setEnabled(false);
                        }

                        if (index == globals.currentCustomerTrapPlanList.size()-1){
                            btnForward.setEnabled(false);
                        }

                        if (globals.trapPlanNames.size() == 1){
                            btnForward.setEnabled(false);
                        }

                    } else {
                        // The customer has no plan names: a default drawable is shown with the
                        // pins for plan "0", and both navigation buttons are disabled.
                        pinImageView.setImage(ImageSource.resource(R.drawable.grundplan));
                        pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, "0"));
                        tvPlanName.setText(R.string.noPlanAvailable);
                        btnForward.setEnabled(false);
                        btnBack.setEnabled(false);
                    }
                } else {
                    // No plan images are loaded at all: same fallback as when the customer has no
                    // plan names.
                    pinImageView.setImage(ImageSource.resource(R.drawable.grundplan));
                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, "0"));
                    tvPlanName.setText(R.string.noPlanAvailable);
                    btnForward.setEnabled(false);
                    btnBack.setEnabled(false);
                }


                // Only a long press sets a pin, so normal taps and drags are left for panning and
                // zooming the plan.
                final GestureDetector gestureDetector = new GestureDetector(v.getRootView().getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {

                        // Until the plan image is loaded, screen points cannot be converted to
                        // image coordinates, so the user only gets a message.
                        if (pinImageView.isReady()) {
                            PointF sCoord = pinImageView.viewToSourceCoord(e.getX(), e.getY());

                            PointF imageCoords = new PointF();
                            imageCoords.set(sCoord.x, sCoord.y);

                            // Stored in image pixels, so the position does not depend on the
                            // current zoom or scroll.
                            x = Float.toString(sCoord.x);
                            y = Float.toString(sCoord.y);

                            // The pin belongs to whichever plan is shown at the moment of the
                            // press.
                            planID = globals.trapPlanNames.get(index);

                            // The pin label keeps only the digits of the trap name: "K12" gives
                            // "12", and a name without digits such as "UV" gives "0".
                            String trapname = trapItem.getTrapName().replaceAll("\\D+","");

                            if (trapname.isEmpty()) trapname = "0";

                            pinImageView.setPin(imageCoords, tph.getBitmapFromVectorDrawable(v.getRootView().getContext(), R.drawable.pindefault, trapItem.getColor()), trapname);
                            okay.setEnabled(true);
                        }
                        else {
                            Toast.makeText(v.getRootView().getContext(), R.string.pinCannotBeSet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // When the detector reports an event as not consumed, false is returned and
                // PinView's own touch handling still pans and zooms.
                pinImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return gestureDetector.onTouchEvent(motionEvent);
                    }
                });
                btnForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Works only when globals.trapPlanIsLoaded is true. Index is raised first
                        // and then corrected. With one plan the step is undone. Reaching the last
                        // plan disables forward and loads it; going past the last clamps the index
                        // without reloading; otherwise the next plan is loaded. With three plans
                        // at index 1, one press gives index 2, shows plan 2 and disables forward.
                        if(globals.trapPlanIsLoaded == true){
                            btnBack.setEnabled(true);
                            index = index + 1;
                            if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty()) {
                                if(globals.currentCustomerTrapPlanList.size() == 1){
                                    index = index- 1;
                                    return;
                                }
                                if (index == globals.currentCustomerTrapPlanList.size()-1 ){
                                    btnForward.setEnabled(false);

                                    // Switching plans clears the pin and its stored position,
                                    // because the coordinates belonged to the plan shown before.
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";

                                    okay.setEnabled(false);
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                                    tvPlanName.setText(globals.trapPlanNames.get(index));


                                } else if(index > (globals.currentCustomerTrapPlanList.size()-1)) {
                                    // Clamps back to the last plan; the plan already on screen
                                    // stays as it is.
                                    index = globals.currentCustomerTrapPlanList.size()-1;
                                    btnForward.setEnabled(false);

                                }else {
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";
                                    okay.setEnabled(false);
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                                    tvPlanName.setText(globals.trapPlanNames.get(index));
                                }
                            } else {
                                // Without plan images the step is undone so index stays valid.
                                index = index -1;
                            }
                        } else {
                            Toast.makeText(v.getRootView().getContext(), R.string.loadData, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of forward. Index is lowered first; reaching 0 disables back and
                        // loads the first plan, going to -1 clamps to 0 without reloading,
                        // otherwise the previous plan is loaded. From index 1, one press shows
                        // plan 0 and disables back.
                        if(globals.trapPlanIsLoaded == true){
                            btnForward.setEnabled(true);
                            index = index - 1;
                            if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty()) {


                                if(globals.currentCustomerTrapPlanList.size() == 1){
                                    index = index + 1;
                                    return;
                                }
                                if (index == 0 ){
                                    btnBack.setEnabled(false);
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

                                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                                    tvPlanName.setText(globals.trapPlanNames.get(index));

                                } else if(index == -1) {
                                    index = 0;
                                    btnBack.setEnabled(false);
                                }else {
                                    // Back stays enabled here because plans with a lower index
                                    // remain.
                                    btnBack.setEnabled(true);
                                    pinImageView.clearPin();
                                    x = "0";
                                    y = "0";
                                    planID = "";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(tph.getTrapPins(v.getRootView().getContext(),cusTrapData, globals.trapPlanNames.get(index)));
                                    tvPlanName.setText(globals.trapPlanNames.get(index));
                                }
                            } else {
                                index = index+1;
                            }
                        }else {
                            Toast.makeText(v.getRootView().getContext(), R.string.loadData, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });


        // Opens a list of bait consumption values chosen by unit: "St" lists 0 to 1000 in steps of
        // 1 (1001 entries), "%" lists 0 to 100 in steps of 5 (21 entries), "Gramm" lists 0 to 1000
        // in steps of 5 (201 entries), any other unit lists 0 to 1000 in steps of 1.
        holder.decoyFra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                final ArrayList<String> decoyPercent = new ArrayList<>();

                if(finalDecoyFraUnit.equals("St")){
                    builder.setTitle(mcon.getString(R.string.piece) + ":");
                    for(int y = 0; y <= 1000; y++){
                        decoyPercent.add(Integer.toString(y));
                    }
                }else if(finalDecoyFraUnit.equals("%")){
                    // Under the "%" unit, UV and fly traps get the quantity title, all others the
                    // consumption title.
                    if (trapItem.getTrapName().contains("UV") || trapItem.getTrapName().contains("Fliege")){
                        builder.setTitle(mcon.getString(R.string.quantiyInPercentage) + " %:");
                    } else {
                        builder.setTitle(mcon.getString(R.string.baitConsumtionIn) + " %:");
                    }

                    for(int y = 0; y <= 100; y +=5){
                        decoyPercent.add(Integer.toString(y));
                    }
                }
                else if(finalDecoyFraUnit.equals("Gramm")){
                    builder.setTitle(mcon.getString(R.string.baitConsumtionIn) + " "+ mcon.getString(R.string.baitQuantityShortGrams) + ":");
                    for(int z = 0; z <= 1000; z +=5){
                        decoyPercent.add(Integer.toString(z));
                    }
                } else {
                    builder.setTitle(mcon.getString(R.string.reportBaitConsumption));
                    for(int y = 0; y <= 1000; y++){
                        decoyPercent.add(Integer.toString(y));
                    }
                }

                // On the one realtime instance compared here, UV, fly and TMS traps get the pieces
                // title; the value list built above stays as it is.
                if (globals.currentLoginUser.getInstanceRealtime().equals("https://rtdb-instance.example/") && (trapItem.getTrapName().contains("UV") || trapItem.getTrapName().contains("Fliege") || trapItem.getType().equals("TMS"))){
                    builder.setTitle(mcon.getString(R.string.piece) + ":");
                    if(decoyPercent.isEmpty()){
                        for(int y = 0; y <= 1000; y++){
                            decoyPercent.add(Integer.toString(y));
                        }
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getRootView().getContext(), android.R.layout.select_dialog_multichoice, decoyPercent);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The legend button opens a second dialog with the legend of the animal list entry
                // whose name equals the trap name with its digits removed, so "K12" looks up "K".
                // Slashes in the legend become line breaks; with no match the no-legend text with
                // "!" is shown.
                builder.setNeutralButton(R.string.legend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String trapName = trapItem.getTrapName();
                        String typeName = trapName.replaceAll("\\d","");
                        String Alertname;
                        if(trapItem.getDecoy() != null){
                            // Title shows the trap name and, on a second line, the tox/nontox
                            // value and type, or only the type when there is no decoy.
                            Alertname = trapName +  "\n(" + trapItem.getDecoy().getTox_nontox() + ") " + trapItem.getType();
                        } else {
                            Alertname = trapName +  "\n" + trapItem.getType();
                        }

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getRootView().getContext());
                        builder1.setTitle(mcon.getString(R.string.legendFor) + " " + Alertname);
                        builder1.setNegativeButton(R.string.button_groundplan_back_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        String legend = mcon.getString(R.string.noLegendAvailable) + "!";
                        for (int i1 = 0; i1 < globals.currentAnimalLists.size(); i1++){
                            if(globals.currentAnimalLists.get(i1).getName().equals(typeName)){
                                legend = globals.currentAnimalLists.get(i1).getLegende();
                                legend = legend.replace("/", "\n");
                            }
                        }
                        builder1.setMessage(legend);
                        builder1.create().show();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // An unknown unit is logged as a bait consumption change, like "%" and
                        // "Gramm", so its value is written into trapDataFinal too.
                        String changeDescription = "";
                        // The row shows the picked value with the unit suffix, while only the bare
                        // value is stored. For example unit "%" and tapped index 4 give "20 %" on
                        // the row, "20" in the trap and the marker "Anpassung Köderfraß".
                        if(finalDecoyFraUnit.equals("St")){
                            holder.getDecoyFra().setText((decoyPercent.get(which)) +" "+ mcon.getString(R.string.shortPieces));
                            changeDescription = "Anpassung Stückzahl";
                        } else if(finalDecoyFraUnit.equals("%")){
                            holder.getDecoyFra().setText((decoyPercent.get(which)) +" %");
                            changeDescription = "Anpassung Köderfraß";
                        }
                        else if(finalDecoyFraUnit.equals("Gramm")){
                            holder.getDecoyFra().setText((decoyPercent.get(which)) +" " + mcon.getString(R.string.baitQuantityShortGrams));
                            changeDescription = "Anpassung Köderfraß";
                        }
                        else{
                            holder.getDecoyFra().setText((decoyPercent.get(which)));
                            changeDescription = "Anpassung Köderfraß";
                        }
                        // On that same realtime instance, UV, fly and TMS traps are logged as a
                        // piece count change and shown with the pieces suffix, whatever their
                        // unit.
                        if (globals.currentLoginUser.getInstanceRealtime().equals("https://rtdb-instance.example/")){
                            if ( trapItem.getTrapName().contains("UV") || trapItem.getTrapName().contains("Fliege") || trapItem.getType().equals("TMS")){
                                changeDescription = "Anpassung Stückzahl";
                                holder.getDecoyFra().setText(decoyPercent.get(which) +" " +mcon.getString(R.string.shortPieces));
                            }
                        }

                        if (!changeDescription.isEmpty()){
                            // The bare value goes into the decoy consumption of every entry with
                            // this ID; the marker is added only once.
                            for(int i = 0; i < trapDataFinal.size(); i++){
                                if (trapDataFinal.get(i).getID().equals(trapId)) {
                                    trapDataFinal.get(i).setDecoyFra(decoyPercent.get(which));
                                    ArrayList<String> dataChangeDescription = trapDataFinal.get(i).getDataChangeDescription();
                                    if (!dataChangeDescription.contains(changeDescription)){
                                        dataChangeDescription.add(changeDescription);
                                        trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                                    }
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();


                // The window is resized after show to 80 percent of screen width and 70 percent of
                // height: a 1080 by 2000 pixel screen gives 864 by 1400.
                DisplayMetrics displayMetrics = mcon.getResources().getDisplayMetrics();

                int dialogWidth = (int) (displayMetrics.widthPixels*0.8);
                int dialogHeigth = (int) (displayMetrics.heightPixels*0.7);

                dialog.getWindow().setLayout(dialogWidth, dialogHeigth);
            }
        });



        // Opens a dialog with pieces and grams fields filled with the stored values. Besides a
        // real long press it also opens through performLongClick after a tox decoy is picked or
        // the decoy-renewal toggle is switched on.
        holder.decoyChangeTextview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                // A trap without a decoy is named with the "no bait" text instead of the decoy.
                builder.setTitle(mcon.getString(R.string.baitQuantityFor) + " " + trapItem.getTrapName() + (trapItem.getDecoy() != null ? " (" + trapItem.getDecoy().getName() +")" : mcon.getString(R.string.noBaitAvailable)) + " " + mcon.getString(R.string.baitQuantitychange));


                LinearLayout llParameter;

                llParameter = new LinearLayout(view.getRootView().getContext());
                llParameter.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams defaultParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                defaultParam.setMargins(25, 20, 25, 7);

                LinearLayout.LayoutParams defaultParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                defaultParam2.setMargins(25, 0, 25, 7);

                final EditText etDecoyPieces = new EditText(view.getRootView().getContext());
                // Plain text input, so any text is accepted and stored as typed, not only numbers.
                etDecoyPieces.setInputType(InputType.TYPE_CLASS_TEXT);
                etDecoyPieces.setGravity(Gravity.CENTER);
                etDecoyPieces.setSingleLine(false);
                etDecoyPieces.setBackground(ResourcesCompat.getDrawable(view.getRootView().getResources(), R.drawable.background, null));
                etDecoyPieces.setHeight(150);

                final EditText etDecoyGram = new EditText(view.getRootView().getContext());
                etDecoyGram.setInputType(InputType.TYPE_CLASS_TEXT);
                etDecoyGram.setGravity(Gravity.CENTER);
                etDecoyGram.setSingleLine(false);
                etDecoyGram.setBackground(ResourcesCompat.getDrawable(view.getRootView().getResources(), R.drawable.background, null));
                etDecoyGram.setHeight(150);

                if(trapItem.getDecoyPieces() != null && !trapItem.getDecoyPieces().equals("")){
                    etDecoyPieces.setText(trapItem.getDecoyPieces());
                }
                if(trapItem.getDecoyGrams() != null && !trapItem.getDecoyGrams().equals("")){
                    etDecoyGram.setText(trapItem.getDecoyGrams());
                }


                TextView tvStart = new TextView(view.getRootView().getContext());

                TextView tvEnd = new TextView(view.getRootView().getContext());

                TextView tvKoederStk = new TextView(view.getRootView().getContext());
                tvKoederStk.setText(mcon.getString(R.string.addtrap_decoyQuantityStueck) + ":");
                tvKoederStk.setTextSize(18);

                TextView tvKoederMg = new TextView(view.getRootView().getContext());
                tvKoederMg.setText(mcon.getString(R.string.addtrap_decoyQuantityMG) + ":");
                tvKoederMg.setTextSize(18);


                llParameter.addView(tvStart);
                llParameter.addView(tvKoederStk, defaultParam);
                llParameter.addView(etDecoyPieces, defaultParam);

                llParameter.addView(tvEnd);
                llParameter.addView(tvKoederMg, defaultParam);
                llParameter.addView(etDecoyGram, defaultParam);


                builder.setView(llParameter);

                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String decoyPieces = etDecoyPieces.getText().toString();
                        String decoyGrams = etDecoyGram.getText().toString();

                        if(decoyPieces == null) decoyPieces = "";
                        if(decoyGrams == null) decoyGrams = "";

                        // Both values go straight into trapItem, not into trapDataFinal, and no
                        // change marker is added.
                        trapItem.setDecoyPieces(decoyPieces);
                        trapItem.setDecoyGrams(decoyGrams);
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // Not cancelable, so the user has to confirm or cancel explicitly.
                dialog.setCancelable(false);
                dialog.show();

                // Returns false, so the long click is reported as not handled to the view and to
                // callers of performLongClick.
                return false;
            }
        });

        // Because onBindViewHolder removes listeners before restoring the checked state, this runs
        // only for toggles by the user. Switching on sets decoyChange and adds "Köder erneuert"
        // once; switching off removes that marker again.
        holder.decoyChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(int i = 0; i < trapDataFinal.size(); i++){
                    if (trapDataFinal.get(i).getID().equals(trapId)) {
                        trapDataFinal.get(i).setDecoyChange(isChecked);
                        ArrayList<String> dataChangeDescription = trapDataFinal.get(i).getDataChangeDescription();
                        if (isChecked){
                            if(!dataChangeDescription.contains("Köder erneuert")){
                                dataChangeDescription.add("Köder erneuert");
                                trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                            }
                            // With decoy amounts enabled and a decoy marked "tox", switching
                            // renewal on also opens the bait quantity dialog.
                            if (globals.currentMonitoringSettings.isShowDecoyAmount() == true){
                                if (trapItem.getDecoy() != null && trapItem.getDecoy().getTox_nontox() != null){
                                    if (trapItem.getDecoy().getTox_nontox().equals("tox") ){
                                        holder.decoyChangeTextview.performLongClick();
                                    }
                                }
                            }
                        } else {
                            if(dataChangeDescription.contains("Köder erneuert")){
                                dataChangeDescription.remove("Köder erneuert");
                                trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                            }
                        }
                    }
                }
            }
        });
        // Sets statusChange on the entry with this ID and tints the toggle again. The text for the
        // new state is set to the stored status, so the label stays the same and only the tint
        // depends on whether that status is "Aktiv".
        holder.status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(int i = 0; i < trapDataFinal.size(); i++){
                    if (trapDataFinal.get(i).getID().equals(trapId)) {
                        trapDataFinal.get(i).setStatusChange(isChecked);


                        if(isChecked){
                            holder.getStatus().setTextOn(trapDataFinal.get(i).getStatus());
                            if(holder.status.getTextOn().equals("Aktiv")){
                                holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#008f18")));
                            }
                            else{
                                holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#eb4034")));
                            }
                        }
                        else{
                            holder.getStatus().setTextOff(trapDataFinal.get(i).getStatus());
                            if(holder.status.getTextOff().equals("Aktiv")){
                                holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#008f18")));
                            }
                            else{
                                holder.getStatus().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#eb4034")));
                            }
                        }

                        ArrayList<String> dataChangeDescription = trapDataFinal.get(i).getDataChangeDescription();

                        // Checked adds "Status geändert" once; unchecked removes it, so toggling
                        // back leaves no marker.
                        if(isChecked){
                            if(!dataChangeDescription.contains("Status geändert")){
                                dataChangeDescription.add("Status geändert");
                                trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                            }
                        }
                        else{
                            if(dataChangeDescription.contains("Status geändert")){
                                dataChangeDescription.remove("Status geändert");
                                trapDataFinal.get(i).setDataChangeDescription(dataChangeDescription);
                            }
                        }
                    }
                }
            }
        });

        // Selection goes into the bound trap, which markAllTraps and unmarkAllTraps also change;
        // the checkbox shows it on the next bind.
        holder.checkBoxTrap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trapItem.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered list on screen, not trapDataCopy.
        return trapData.size();
    }


    /**
     * Looks up the row views once per inflated row. The click handler registered on five views
     * acts only on the edit and photo buttons; clicks on the checkbox and the two toggles match no
     * case, and their state changes are handled by the checked-change listeners set in
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView trapName;
        private final TextView decoyFra;
        private final TextView TV_decoyFra_unit;
        private final TextView decoyChangeTextview;
        private final CheckBox checkBoxTrap;
        private final ImageButton editTrap;
        private final ImageButton changePosition;
        private final ImageButton trapPhoto;
        private final ToggleButton decoyChange;
        private final ToggleButton status;
        private final TextView decoyName;
        private final TextView befall;
        private final TextView monitoringDescription;
        private final ImageButton editDescription;
        private final LinearLayout descriptionLayout;
        private final TextView placeholderMonitoringDescription;

        LinearLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            this.trapName = itemView.findViewById(R.id.textview_card_monitoring_trapname);
            this.decoyFra = itemView.findViewById(R.id.textview_card_monitoring_decoyFra);
            this.TV_decoyFra_unit = itemView.findViewById(R.id.textview_card_monitoring_decoyFra_unit);
            this.decoyChangeTextview = itemView.findViewById(R.id.decoychange_textview_monitoring);
            this.checkBoxTrap = itemView.findViewById(R.id.checkBox_Monitoring_Trap);
            this.editTrap = itemView.findViewById(R.id.button_Monitoring_EditTrap);
            this.changePosition = itemView.findViewById(R.id.button_Monitoring_changeTrapPosition);
            this.trapPhoto = itemView.findViewById(R.id.button_Monitoring_TrapPhoto);
            this.decoyChange = itemView.findViewById(R.id.toggleButton_Monitoring_Trap);
            this.status = itemView.findViewById(R.id.toggleButton_Monitoring_status);
            this.decoyName = itemView.findViewById(R.id.textview_card_monitoring_decoyName);
            this.befall = itemView.findViewById(R.id.textview_card_monitoring_befall);
            this.monitoringDescription = itemView.findViewById(R.id.textview_card_monitoring_descriptionFull);
            this.editDescription = itemView.findViewById(R.id.button_Monitoring_editDescription);
            this.descriptionLayout = itemView.findViewById(R.id.textview_card_monitoring_descriptionLinearLayout);
            this.placeholderMonitoringDescription = itemView.findViewById(R.id.tv_placeholderMonitoribngDescription);
            this.checkBoxTrap.setOnClickListener(this);
            this.editTrap.setOnClickListener(this);
            this.trapPhoto.setOnClickListener(this);
            this.decoyChange.setOnClickListener(this);
            this.status.setOnClickListener(this);

            layout = itemView.findViewById(R.id.linearlayoutTrapMonitoring);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.button_Monitoring_EditTrap:
                    // The trap is read from trapData at the layout position, and its ID is passed
                    // to TrapActivity under the extra "TrapID".
                    String trapID = trapData.get(getLayoutPosition()).getID();
                    mcon.startActivity(new Intent(mcon, TrapActivity.class).putExtra("TrapID", trapID));
                    break;
                case R.id.button_Monitoring_TrapPhoto:
                    // Passes the adapter position and the trap ID to the listener set through
                    // setClickListener.
                    mClickListener.onItemClick(view, getAdapterPosition(), trapData.get(getLayoutPosition()).getID());
                    break;
            }
        }

        public TextView getTrapName() {
            return trapName;
        }

        public TextView getDecoyFra() {
            return decoyFra;
        }
        public TextView getDecoyName() {
            return decoyName;
        }

        public TextView getBefall() {
            return befall;
        }

        public ToggleButton getStatus() {
            return status;
        }

        public TextView getDecoyChangeTextview() {
            return decoyChangeTextview;
        }

        public TextView getDecoyFra_unit_TV() { return TV_decoyFra_unit; }

        public ImageButton getChangePosition() {
            return changePosition;
        }
    }

    /**
     * Required before a photo button is pressed.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Receives the tapped view, its adapter position and the ID of the trap on that row.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, String trapID);
    }

    /**
     * Brings trapData into line with the traps in trapDataCopy whose name contains the text,
     * ignoring case, keeping their order. pos counts matches so far and so is where the next match
     * must sit in trapData. A match differing by name from the trap at pos is inserted there, or
     * appended past the end; a non-match with the same name as the trap at pos is removed. Copy
     * [A1, B1, A2] with text "a" removes B1 and gives [A1, A2]; an empty text then matches all and
     * puts B1 back at 1. Rows are compared by name, so traps with equal names count as the same
     * row.
     */
    public void filter(String text) {
        text = text.toLowerCase();

        int pos = 0;
        for (int i = 0; i < trapDataCopy.size(); i++) {
            trap current_trap = trapDataCopy.get(i);

            if (current_trap.getTrapName().toLowerCase().contains(text)) {
                if (pos<trapData.size()){
                    trap tempTrap = trapData.get(pos);
                    if(!current_trap.getTrapName().equals(tempTrap.getTrapName())){
                        trapData.add(pos, current_trap);
                        // Each insert and removal is reported on its own, so RecyclerView animates
                        // just the rows that changed.
                        notifyItemInserted(pos);
                    }
                }else {
                    trapData.add(pos, current_trap);
                    notifyItemInserted(pos);
                }
                pos++;
            }
            else {
                if (pos<trapData.size()){
                    trap tempTrap = trapData.get(pos);
                    if (current_trap.getTrapName().equals(tempTrap.getTrapName())){
                        trapData.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's own list object, so changes made by the caller show up in the adapter;
     * the same holds for the other getters.
     */
    public ArrayList<trap> getTrapDataCopy() {
        return trapDataCopy;
    }

    public void setTrapDataCopy(ArrayList<trap> trapDataCopy) {
        this.trapDataCopy = trapDataCopy;
    }

    public ArrayList<trap> getTrapData() {
        return trapData;
    }

    /**
     * Swaps the shown list without notifying, so the caller has to refresh the RecyclerView;
     * afterwards trapDataFinal no longer follows the displayed list.
     */
    public void setTrapData(ArrayList<trap> trapData) {
        this.trapData = trapData;
    }

    public ArrayList<trap> getTrapDataFinal() {
        return trapDataFinal;
    }

    /**
     * Sets where row edits are written; after this, filter no longer adds or removes traps in it.
     */
    public void setTrapDataFinal(ArrayList<trap> trapDataFinal) {
        this.trapDataFinal = trapDataFinal;
    }

    /**
     * Sets the finish time on every entry with the given ID; an unknown ID changes nothing.
     */
    public void updateTimeInTrapFinal(String id, String time){
        for (int i = 0; i < trapDataFinal.size(); i ++){
            if(id.equals(trapDataFinal.get(i).getID())){
                trapDataFinal.get(i).setFinishTime(time);
            }
        }
    }

    /**
     * Finds the trap with indexOf, which uses the trap's equals, and updates only the first match;
     * a trap not in the list changes nothing.
     */
    public void updateTimeInTrapFinalTest(trap traptoChange, String time){
        int pos = trapDataFinal.indexOf(traptoChange);
        if (pos != -1){
            trapDataFinal.get(pos).setFinishTime(time);
        }
    }

    /**
     * Removes the first equal trap from trapDataCopy only. trapData is not touched, and since
     * filter only walks trapDataCopy, filter never inserts this trap again.
     */
    public void removeSingleTrapFromTrapDataCopy(trap traptoremove){
        int pos = trapDataCopy.indexOf(traptoremove);
        if (pos != -1){
            trapDataCopy.remove(pos);
        }
    }

    /**
     * Replaces every entry in trapData with the same ID with the given object, without notifying;
     * while trapDataFinal is the same list, it changes there too.
     */
    public void updateSingleTrap(trap traptoUpdate){
        for (int i = 0; i < trapData.size(); i ++){
            if(traptoUpdate.getID().equals(trapData.get(i).getID())){
                trapData.set(i, traptoUpdate);

            }
        }
    }

    /**
     * Sets the plan shown the next time the position dialog opens for a trap whose plan ID matches
     * no plan name.
     */
    public void setIndex(int i){
        this.index = i;
    }

    /**
     * Marks only the traps currently in trapData, so traps hidden by filter keep their state;
     * nothing is notified, and checkboxes change on the next bind.
     */
    public void markAllTraps(){
        for (int i = 0; i < trapData.size(); i ++){
            trapData.get(i).setSelected(true);
        }
    }
    /**
     * Same scope as markAllTraps: only traps in trapData are cleared, and checkboxes change on the
     * next bind.
     */
    public void unmarkAllTraps(){
        for (int i = 0; i < trapData.size(); i ++){
            trapData.get(i).setSelected(false);
        }
    }
}
