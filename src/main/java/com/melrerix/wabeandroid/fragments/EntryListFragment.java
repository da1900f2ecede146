/*
 * Each subclass only names its resources and implements the three storage methods; this class
 * builds the whole screen around them. onCreateView loads the current customer's texts once into
 * an ArrayAdapter. After that, every change is made twice: once in the store through
 * deleteByPosition or insert, and once by hand in the adapter, so the screen stays in step without
 * reloading. Editing and adding both go through showTextDialog. That method requires the host
 * activity to be an ActiveMeetingActivity, and globals.currentCustomer must be set before the view
 * is created.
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
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Meeting tabs 2 and 3 (delivery and discussion): lists the text entries of
 * globals.currentCustomer that the subclass keeps in Room. Entries can be added, edited and
 * deleted; adding and editing are refused while the ActiveMeetingActivity host reports
 * getFinishWithHT() as true.
 */
public abstract class EntryListFragment extends Fragment {

    /**
     * These resource ids come from the subclass constructor: the layout to inflate, the list view
     * and add button inside it, and the strings for the delete question and the edit and add
     * dialog titles.
     */
    private final int layout;
    private final int listViewId;
    private final int addButtonId;
    private final int removeMessage;
    private final int editTitle;
    private final int addTitle;

    /**
     * Set in onCreateView, so it is null until the view has been created.
     */
    ListView listView;

    /**
     * Package-private, so only subclasses in this package can pass their resource ids.
     */
    EntryListFragment(int layout, int listViewId, int addButtonId, int removeMessage, int editTitle, int addTitle) {
        this.layout = layout;
        this.listViewId = listViewId;
        this.addButtonId = addButtonId;
        this.removeMessage = removeMessage;
        this.editTitle = editTitle;
        this.addTitle = addTitle;
    }

    /**
     * The order of this list sets the positions the adapter hands to deleteByPosition.
     */
    abstract List<String> getAllText(String customerId);

    /**
     * pos is the index of the row as shown in the list.
     */
    abstract void deleteByPosition(int pos);

    /**
     * Stores text as a new entry of the customer; the adapter is updated separately by the caller.
     */
    abstract void insert(String customerId, String text);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(layout, container, false);
        listView = view.findViewById(listViewId);

        FloatingActionButton addEntry = view.findViewById(addButtonId);

        // Adapter positions are passed straight to deleteByPosition, as in BekaempfungFragment.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.custom_listview_item, getAllText(globals.currentCustomer.getId()));
        // The store is read only here; from now on the adapter is the copy shown on screen.
        listView.setAdapter(adapter);
        // A long press asks for confirmation before anything is deleted.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                deleteByPosition(pos);
                                // remove takes an object, so the item is first looked up at pos.
                                // With duplicate texts, the first equal string is the one removed
                                // from the adapter.
                                adapter.remove((String)adapter.getItem(pos));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(removeMessage).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();

                // Returning true consumes the long press, so the tap listener does not also open
                // the edit dialog.
                return true;
            }
        });
        // A tap opens the edit dialog prefilled with the entry's current text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                showTextDialog(editTitle, (String)adapter.getItem(position), new TextListener() {
                    @Override
                    public void onText(String text) {
                        // An edit is a delete at the same position followed by a fresh
                        // insert, so the edited entry moves to the end of the list.
                        deleteByPosition(position);
                        insert(globals.currentCustomer.getId(),text);
                        // The adapter still holds the old text at position, because the two store
                        // calls above do not touch it.
                        adapter.remove((String)adapter.getItem(position));
                        // Added at the end, matching where the fresh insert places the entry.
                        adapter.add(text);
                    }
                });
            }
        });
        addEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextDialog(addTitle, null, new TextListener() {
                    @Override
                    public void onText(String text) {
                        // The entry is prefixed with the current 24-hour time, e.g. "14:05 text".
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        String newEntry = sdf.format(new Date()) + " " + text;
                        // The store and the adapter receive the same prefixed string, so later
                        // edits and deletes see identical text.
                        insert(globals.currentCustomer.getId(),newEntry);
                        adapter.add(newEntry);
                    }
                });
            }
        });

        return view;
    }

    /**
     * Receives the dialog's text, which is only ever non-empty.
     */
    interface TextListener {
        void onText(String text);
    }

    /**
     * Asks for an entry's text (titled title, prefilled with initial when not null) and hands a
     * non-empty one to onText; refused while the host is back-dating (getFinishWithHT).
     */
    private void showTextDialog(int title, String initial, final TextListener onText) {
        // The cast throws if the host is not an ActiveMeetingActivity. The check runs before any
        // view is built, so no dialog opens while it is true.
        if(((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
            Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout l = new LinearLayout(getActivity());
        l.setOrientation(l.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels (25 left and right, 20 top, 7 bottom) and apply to both the
        // title and the input, since they share lp.
        lp.setMargins(25, 20, 25, 7);

        final EditText inputText = new EditText(getActivity());
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setGravity(Gravity.CENTER);
        // This must come after setInputType: the plain-text type alone makes the field
        // single-line, and this call turns it back into a multi-line field.
        inputText.setSingleLine(false);
        inputText.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
        // The height is in pixels, giving room for several lines of text.
        inputText.setHeight(500);
        // initial is null when adding, so the field starts empty.
        if(initial != null){
            inputText.setText(initial);
        }

        TextView b = new TextView(getActivity());
        b.setText(title);
        b.setTextSize(18);

        l.addView(b, lp);
        l.addView(inputText, lp);

        builder.setView(l);
        builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = inputText.getText().toString();
                // Only a truly empty string is refused; text made of spaces is passed on. Either
                // way the dialog closes when OK is pressed.
                if(!text.isEmpty()){
                    onText.onText(text);
                }
                else {
                    Toast.makeText(getActivity(), R.string.textCannotBeEmpty, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without calling onText.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
