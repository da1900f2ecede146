/*
 * Lists the current customer's pest-control entries, kept through BekaempfungDao in the local
 * store, and lets the user add, edit and delete them with dialogs. The ArrayAdapter is filled once
 * from getAllText for globals.currentCustomer's ID, and each change is applied first to the DAO
 * and then to the adapter. Adding and editing are blocked with a toast when the host
 * ActiveMeetingActivity's getFinishWithHT() returns true, while deleting by long press is not
 * checked against it. New entries are prefixed with the current time and may carry a duration in
 * minutes, whereas edits store the text exactly as typed. GetInstance() exposes the last fragment
 * that created its view.
 */
package com.melrerix.wabeandroid.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrerix.wabeandroid.ActiveMeetingActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.helper.db.BekaempfungDao;
import com.melrerix.wabeandroid.helper.db.BekaempfungEntity;
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BekaempfungFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BekaempfungFragment extends Fragment {


    /**
     * Bundle keys that newInstance and onCreate must agree on.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    private String mParam1;
    private String mParam2;
    /**
     * Overwritten with the dialog input each time OK is pressed, so they hold the last values
     * entered across dialogs.
     */
    private String TextBekaempfung = "";
    private String minutes = "";

    /**
     * Static and set in onCreateView, so it is null until a view has been created and then refers
     * to the latest fragment that created one.
     */
    private static BekaempfungFragment instance;

    ListView listView;

    public BekaempfungFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BekaempfungFragment.
     */
    public static BekaempfungFragment newInstance(String param1, String param2) {
        BekaempfungFragment fragment = new BekaempfungFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned on every view creation, so a recreated fragment replaces the earlier one here.
        instance = this;
        View view = inflater.inflate(R.layout.fragment_bekaempfung, container, false);
        listView = view.findViewById(R.id.listview_bekaempfung);

        FloatingActionButton addBekaempfung = view.findViewById(R.id.floatingActionButton_activeMeeting_addBekaempfung);

        // Declared final so the anonymous dialog listeners below can capture it.
        final BekaempfungDao bekaempfungDao = globals.currentLocalStore.bekaempfungDao();
        // globals.currentCustomer must be non-null here, since getId is called on it; the
        // adapter's add and remove calls below change the rows shown without reloading from the
        // DAO.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.custom_listview_item, bekaempfungDao.getAllText(globals.currentCustomer.getId()));
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                bekaempfungDao.deleteByPosition(pos);
                                adapter.remove((String)adapter.getItem(pos));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.removePestControl).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();

                // Returning true consumes the long press, so the click handler below does not also
                // open the edit dialog.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Same guard as the add button: with getFinishWithHT() true only a short toast
                // appears.
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LinearLayout l1 = new LinearLayout(getActivity());
                    l1.setOrientation(l1.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7);


                    final EditText inputTextBekaempfung = new EditText(getActivity());
                    inputTextBekaempfung.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTextBekaempfung.setGravity(Gravity.CENTER);
                    inputTextBekaempfung.setSingleLine(false);
                    inputTextBekaempfung.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
                    inputTextBekaempfung.setHeight(500);
                    // Pre-filled with the full stored text, including any time prefix and minutes
                    // added when the entry was created, and the edit replaces all of it.
                    inputTextBekaempfung.setText((String)adapter.getItem(position));

                    TextView b = new TextView(getActivity());
                    b.setText(R.string.editPestControl);
                    b.setTextSize(18);

                    l1.addView(b, lp);
                    l1.addView(inputTextBekaempfung, lp);

                    builder.setView(l1);
                    builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextBekaempfung = inputTextBekaempfung.getText().toString();
                            // Empty input leaves the stored entry and the list unchanged and only
                            // shows a toast.
                            if(!TextBekaempfung.isEmpty()){
                                String newBekaempfung = TextBekaempfung;
                                // An edit is a delete by position followed by a fresh insert for
                                // the current customer; the adapter then removes the old text and
                                // appends the new one, so an edited entry moves to the end of the
                                // shown list, e.g. editing the first of three entries shows it
                                // third afterwards.
                                bekaempfungDao.deleteByPosition(position);
                                bekaempfungDao.insert(new BekaempfungEntity(globals.currentCustomer.getId(),newBekaempfung));
                                adapter.remove((String)adapter.getItem(position));
                                adapter.add(TextBekaempfung);
                            }
                            else {
                                Toast.makeText(getActivity(), R.string.textCannotBeEmpty, Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
                }
            }
        });
        addBekaempfung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LinearLayout l = new LinearLayout(getActivity());
                    l.setOrientation(l.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7);


                    final EditText inputTextBekaempfung = new EditText(getActivity());
                    inputTextBekaempfung.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTextBekaempfung.setGravity(Gravity.CENTER);
                    inputTextBekaempfung.setSingleLine(false);
                    inputTextBekaempfung.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
                    // 300 px here, against 500 in the edit dialog, leaving room for the minutes
                    // field below it.
                    inputTextBekaempfung.setHeight(300);

                    final EditText inputMinutes = new EditText(getActivity());
                    // The number input type brings up a digit keyboard; the value is only appended
                    // as text and never parsed, so an empty field simply omits the duration.
                    inputMinutes.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputMinutes.setGravity(Gravity.CENTER);
                    inputMinutes.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));

                    // An empty TextView added without layout params, acting as a gap between the
                    // text field and the minutes label.
                    TextView text = new TextView(getActivity());
                    TextView minutesText = new TextView(getActivity());
                    minutesText.setText(R.string.durationInMinutes);
                    minutesText.setTextSize(18);

                    TextView b = new TextView(getActivity());
                    b.setText(R.string.addPestControl);
                    b.setTextSize(18);

                    l.addView(b, lp);
                    l.addView(inputTextBekaempfung, lp);
                    l.addView(text);
                    l.addView(minutesText,lp);
                    l.addView(inputMinutes,lp);


                    builder.setView(l);
                    builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Time of saving in 24-hour hours and minutes, in the device's default
                            // time zone; a save at 14:05 prefixes "14:05 ".
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date resultdate = new Date();
                            String currentTime = sdf.format(resultdate);
                            TextBekaempfung = inputTextBekaempfung.getText().toString();
                            minutes = inputMinutes.getText().toString();
                            // Only the description is required; minutes typed without any text are
                            // dropped along with the toast.
                            if(!TextBekaempfung.isEmpty()){
                                // Example: text "Spray" with minutes "30" at 14:05 becomes "14:05
                                // Spray", then "14:05 Spray   30 " followed by the shortMinutes
                                // string; with minutes left empty it stays "14:05 Spray".
                                String newBekaempfung = currentTime + " " + TextBekaempfung;
                                if(!minutes.isEmpty()){
                                    newBekaempfung = newBekaempfung + "   " + minutes + " " + getString(R.string.shortMinutes);
                                    // Both branches insert the entry for the current customer and
                                    // append it to the end of the shown list; they differ only in
                                    // the text built above.
                                    bekaempfungDao.insert(new BekaempfungEntity(globals.currentCustomer.getId(),newBekaempfung));
                                    adapter.add(newBekaempfung);
                                }
                                else {
                                    bekaempfungDao.insert(new BekaempfungEntity(globals.currentCustomer.getId(),newBekaempfung));
                                    adapter.add(newBekaempfung);
                                }
                            }
                            else {
                                Toast.makeText(getActivity(), R.string.textCannotBeEmpty, Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                else
                    {
                        Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
                    }


            }
        });

        return view;
    }
    /**
     * Returns the fragment from the latest onCreateView, or null if none has run yet.
     */
    public static  BekaempfungFragment GetInstance(){
        return instance;
    }

}
