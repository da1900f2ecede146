/*
 * Keeps the current customer's free-text notes in a list, backed by a DAO from the global local
 * store. Tapping the floating button adds a note prefixed with the current HH:mm time, tapping a
 * row edits it and a long press deletes it, each through a dialog. Every change goes to both the
 * DAO and the ArrayAdapter, so the visible list follows the store. Adding and editing are refused
 * while the hosting ActiveMeetingActivity reports getFinishWithHT as true. Deleting is not gated
 * this way. A static field exposes the most recently created view's fragment through GetInstance
 * and is cleared in onDestroy.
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
import com.melrerix.wabeandroid.helper.db.SonstigesDao;
import com.melrerix.wabeandroid.helper.db.SonstigesEntity;
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SonstigesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView listView;

    private String mParam1;
    private String mParam2;
    /**
     * Holds the text of the last confirmed dialog; the add and edit dialogs share it.
     */
    private String TextSonstiges="";
    /**
     * Set on each onCreateView and cleared only by the fragment it points to.
     */
    private static SonstigesFragment instance;
    public SonstigesFragment() {
        // Required empty public constructor
    }

    public static SonstigesFragment newInstance(String param1, String param2) {
        SonstigesFragment fragment = new SonstigesFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        instance = this;
        View view = inflater.inflate(R.layout.fragment_sonstiges, container, false);

        listView = view.findViewById(R.id.listview_sonstiges);
        FloatingActionButton fab = view.findViewById(R.id.floatingActionButton_activeMeeting_addSonstiges);
        // Each read and write in this fragment goes through this DAO from
        // globals.currentLocalStore.
        final SonstigesDao sonstigesDao = globals.currentLocalStore.sonstigesDao();
        // Filled once, with the notes of the current customer's ID. The adapter is raw, so every
        // getItem result is cast to String.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.custom_listview_item,sonstigesDao.getAllText(globals.currentCustomer.getId()));
         listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // One listener serves both dialog buttons; which tells them apart, and only the
                // positive button changes anything.
                DialogInterface.OnClickListener DialogListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                sonstigesDao.deleteByPosition(pos);
                                // ArrayAdapter.remove drops the first equal string, so with
                                // duplicate texts the earliest copy goes.
                                adapter.remove((String)adapter.getItem(pos));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.removeNote).setPositiveButton(R.string.yes, DialogListener)
                        .setNegativeButton(R.string.no, DialogListener).show();

                // Returning true consumes the long press, so no item click fires with it.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The cast requires that this fragment is hosted by ActiveMeetingActivity.
                if (!((ActiveMeetingActivity) getActivity()).getFinishWithHT()) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    lp.setMargins(25, 20, 25, 7);
                    final EditText besprechungInput = new EditText(getActivity());
                    besprechungInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    besprechungInput.setGravity(Gravity.CENTER);
                    besprechungInput.setSingleLine(false);
                    besprechungInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                    // The height is in pixels.
                    besprechungInput.setHeight(500);
                    // Pre-filled with the note's current text, which is the text the note is
                    // replaced with if it is left unchanged.
                    besprechungInput.setText((String)adapter.getItem(position));

                    TextView beschrTextView = new TextView(getActivity());
                    beschrTextView.setText(R.string.editNote);
                    beschrTextView.setTextSize(18);
                    linearLayout.addView(beschrTextView, lp);

                    linearLayout.addView(besprechungInput, lp);

                    alert.setView(linearLayout);

                    alert.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            TextSonstiges = besprechungInput.getText().toString();

                            // Empty text is rejected with a toast, and the stored note stays as it
                            // was.
                            if (!TextSonstiges.isEmpty())
                            {
                                String note = TextSonstiges;
                                // An edit is a delete at this position followed by an insert. The
                                // adapter likewise removes the old text and appends the new one,
                                // so notes A, B, C with B edited show as A, C, B'.
                                sonstigesDao.deleteByPosition(position);
                                sonstigesDao.insert(new SonstigesEntity( globals.currentCustomer.getId(),note));
                                adapter.remove((String)adapter.getItem(position));
                                adapter.add(TextSonstiges);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), R.string.textCannotBeEmpty, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Closes the dialog without touching the store or the list.
                            dialog.cancel();

                        }
                    });
                    alert.show();


                }
                else
                {
                    Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActiveMeetingActivity) getActivity()).getFinishWithHT())
                {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    lp.setMargins(25, 20, 25, 7);
                    final EditText terminInput = new EditText(getActivity());
                    terminInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    terminInput.setGravity(Gravity.CENTER);
                    terminInput.setSingleLine(false);
                    terminInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                    terminInput.setHeight(500);

                    TextView beschrTermin = new TextView(getActivity());
                    beschrTermin.setText(R.string.addNote);
                    beschrTermin.setTextSize(18);
                    linearLayout.addView(beschrTermin,lp);

                    linearLayout.addView(terminInput,lp);

                    alert.setView(linearLayout);


                    alert.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Uses a 24-hour clock in the device's default time zone, so a note
                            // typed at 14:05 as "Call back" is stored as "14:05 Call back".
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            String currentTime = sdf.format(new Date());
                            // This path has no empty check, so blank input is stored as just the
                            // time and a space.
                            TextSonstiges = terminInput.getText().toString();

                            String note = currentTime + " " + TextSonstiges;

                            // Stored first, then appended to the end of the adapter.
                            sonstigesDao.insert(new SonstigesEntity( globals.currentCustomer.getId(),note));
                            adapter.add(note);
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.cancel();

                        }
                    });
                    alert.show();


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
     * Returns the fragment from the latest onCreateView, or null if no view has been created yet
     * or that fragment has been destroyed.
     */
    public static SonstigesFragment GetInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field must not keep a destroyed fragment, its views and its activity.
        if (instance == this) {
            // The identity check leaves the field alone if a newer fragment has already replaced
            // it in onCreateView.
            instance = null;
        }
    }
}
