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
import com.melrerix.wabeandroid.helper.db.BesprechungDao;
import com.melrerix.wabeandroid.helper.db.BesprechungEntity;
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Meeting tab 3: lists the discussion entries of globals.currentCustomer, stored through
 * BesprechungDao. Entries can be added, edited and deleted; adding and editing are refused while the
 * ActiveMeetingActivity host reports getFinishWithHT() as true.
 */
public class BesprechungFragment extends Fragment {

    private String TextBesprechung = "";

    /**
     * Holds the fragment whose view was created most recently; GetInstance returns null until
     * onCreateView has run once.
     */
    private static BesprechungFragment instance;

    ListView listView;

    public BesprechungFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_besprechung, container, false);
        listView = (ListView)view.findViewById(R.id.listview_besprechung);

        FloatingActionButton addBesprechung = (FloatingActionButton) view.findViewById(R.id.floatingActionButton_activeMeeting_addBesprechung);

        final BesprechungDao besprechungDao = globals.currentLocalStore.besprechungDao();
        // Adapter positions are passed straight to deleteByPosition, as in BekaempfungFragment.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.custom_listview_item, besprechungDao.getAllText(globals.currentCustomer.getId()));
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
                                besprechungDao.deleteByPosition(pos);
                                adapter.remove((String)adapter.getItem(pos));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.meeting_removeDiscussion).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();

                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LinearLayout l1 = new LinearLayout(getActivity());
                    l1.setOrientation(l1.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7);


                    final EditText inputTextBesprechung = new EditText(getActivity());
                    inputTextBesprechung.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTextBesprechung.setGravity(Gravity.CENTER);
                    inputTextBesprechung.setSingleLine(false);
                    inputTextBesprechung.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
                    inputTextBesprechung.setHeight(500);
                    inputTextBesprechung.setText((String)adapter.getItem(position));

                    TextView b = new TextView(getActivity());
                    b.setText(R.string.meeting_editDiscussion);
                    b.setTextSize(18);

                    l1.addView(b, lp);
                    l1.addView(inputTextBesprechung, lp);

                    builder.setView(l1);
                    builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextBesprechung = inputTextBesprechung.getText().toString();
                            if(!TextBesprechung.isEmpty()){
                                String newBesprechung = TextBesprechung;
                                // An edit is a delete at the same position followed by a fresh
                                // insert, so the edited entry moves to the end of the list.
                                besprechungDao.deleteByPosition(position);
                                besprechungDao.insert(new BesprechungEntity(globals.currentCustomer.getId(),newBesprechung));
                                adapter.remove((String)adapter.getItem(position));
                                adapter.add(TextBesprechung);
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
        addBesprechung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LinearLayout l = new LinearLayout(getActivity());
                    l.setOrientation(l.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7);


                    final EditText inputTextBesprechung = new EditText(getActivity());
                    inputTextBesprechung.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTextBesprechung.setGravity(Gravity.CENTER);
                    inputTextBesprechung.setSingleLine(false);
                    inputTextBesprechung.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
                    inputTextBesprechung.setHeight(500);

                    TextView b = new TextView(getActivity());
                    b.setText(R.string.meeting_addDiscussion);
                    b.setTextSize(18);

                    l.addView(b, lp);
                    l.addView(inputTextBesprechung, lp);

                    builder.setView(l);
                    builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is prefixed with the current 24-hour time, e.g. "14:05 text".
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date resultdate = new Date();
                            String currentTime = sdf.format(resultdate);
                            TextBesprechung = inputTextBesprechung.getText().toString();
                            if(!TextBesprechung.isEmpty()){
                                String newBesprechung = currentTime + " " + TextBesprechung;
                                besprechungDao.insert(new BesprechungEntity(globals.currentCustomer.getId(),newBesprechung));
                                adapter.add(newBesprechung);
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
     * Returns the fragment whose view was created most recently, or null before the first
     * onCreateView.
     */
    public static  BesprechungFragment GetInstance(){
        return instance;
    }

}
