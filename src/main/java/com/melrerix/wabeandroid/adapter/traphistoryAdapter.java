/*
 * Shows trap history entries in a RecyclerView, one row per entry with the change date, the
 * recorded changes as localized text, and the employee's full name. The constructor keeps the
 * given list, onCreateViewHolder inflates a row layout, and onBindViewHolder fills a row from the
 * list entry at that position. Taps on a row go through the ViewHolder to the listener set with
 * setClickListener, together with the adapter position; without a listener they do nothing.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.trap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class traphistoryAdapter extends RecyclerView.Adapter<traphistoryAdapter.ViewHolder> {

    /**
     * Kept as passed in, not copied, so rows and the item count always read the caller's current
     * list.
     */
    private List<trap> traps;
    private LayoutInflater mInflater;
    private traphistoryAdapter.ItemClickListener mClickListener;
    private Context mcon;

    // data is passed into the constructor
    public traphistoryAdapter(Context context, List<trap> traps) {
        this.traps = traps;
        this.mInflater = LayoutInflater.from(context);
        this.mcon = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public traphistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_traphistory, parent, false);
        return new traphistoryAdapter.ViewHolder(view);
    }

    // Hauptmethode in der das Aussehen festgelegt wird
    @Override
    public void onBindViewHolder(traphistoryAdapter.ViewHolder holder, int position) {

        // SimpleDateFormat.format throws a NullPointerException on a null date, so every entry
        // needs a last-change date.
        final Date lastChange = traps.get(position).getLastChange();
        // Pattern gives two-digit day and month and a four-digit year separated by slashes, in the
        // device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String date = formatter.format(lastChange);
        holder.getTrapHistoryDate().setText(date);

        // A null or empty change string falls through to the fixed placeholder text instead.
        if (traps.get(position).getStrLastChange() != null && !traps.get(position).getStrLastChange().equals("")) {
            String str = traps.get(position).getStrLastChange();
            // The stored string holds one German change key per line; each key is matched exactly,
            // case included, and replaced by the app's string resource for it.
            String[] strarrBr = str.split("\n");

            ArrayList<String> strarrBr2 = new ArrayList<>();
            for (String changeKey : strarrBr) {
                switch (changeKey) {
                    case "Anmerkung":
                        strarrBr2.add(mcon.getString(R.string.trapNote));
                        break;
                    case "Installation":
                        strarrBr2.add(mcon.getString(R.string.trapInstallation));
                        break;
                    case "Ködertausch":
                        strarrBr2.add(mcon.getString(R.string.trapBaitSwap));
                        break;
                    case "Anpassung Köderfraß":
                        strarrBr2.add(mcon.getString(R.string.trapModBait));
                        break;
                    case "Köder erneuert":
                        strarrBr2.add(mcon.getString(R.string.trapBaitRenewed));
                        break;
                    case "Standort verändert":
                        strarrBr2.add(mcon.getString(R.string.trapLocationChange));
                        break;
                    case "Status geändert":
                        strarrBr2.add(mcon.getString(R.string.trapChangeState));
                        break;
                    case "Anpassung Stückzahl":
                        strarrBr2.add(mcon.getString(R.string.trapModPieces));
                        break;
                    case "Foto hinzugefügt":
                        strarrBr2.add(mcon.getString(R.string.trapAddPic));
                        break;
                    case "Falle kontrolliert":
                        strarrBr2.add(mcon.getString(R.string.trapCheck));
                        break;
                    // Any line that matches none of the ten keys, including an empty line caused
                    // by a leading or doubled newline, is shown as the changed-bait-type text.
                    default:
                        strarrBr2.add(mcon.getString(R.string.trapChangedBaitType));
                        break;
                }
            }

            // Joins the translated lines with a newline between them and none before the first, so
            // "Installation\nFoto hinzugefügt" becomes two lines of localized text.
            String changes = "";
            for (String change : strarrBr2) {
                if(changes.equals("")){
                    changes = changes + change;
                }else {
                    changes = changes + "\n" + change;
                }
            }

            holder.getTrapHistoryChangeTxt().setText(changes);
        } else {
            holder.getTrapHistoryChangeTxt().setText("Kein Eintrag");
        }

        //Mitarbeiter anzeigen
        holder.getTrapHistoryEmp().setText(traps.get(position).getEmployee().getFirstname() + " " + traps.get(position).getEmployee().getLastname());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return traps.size();
    }

    /**
     * The argument is a list position, not an ID; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getTrapID(int id) {
        return traps.get(id).getID();
    }

    // stores and recycles views as they are scrolled off screen
    //Bereich für die Anzeige der Daten auf die Seite
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView trapHistoryDate;
        private final TextView trapHistoryChangeTxt;
        private final TextView trapHistoryEmp;

        ViewHolder(View itemView) {
            super(itemView);
            trapHistoryDate = itemView.findViewById(R.id.textview_traphistory_date);
            trapHistoryChangeTxt = itemView.findViewById(R.id.textview_traphistory_changeTxt);
            trapHistoryEmp = itemView.findViewById(R.id.textview_traphistory_emp);
            // The whole row reacts to taps, not only its text fields.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out; the value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public TextView getTrapHistoryDate() {
            return trapHistoryDate;
        }

        public TextView getTrapHistoryChangeTxt() {
            return trapHistoryChangeTxt;
        }

        public TextView getTrapHistoryEmp() {
            return trapHistoryEmp;
        }
    }

    // allows clicks events to be caught
    public void setClickListener(traphistoryAdapter.ItemClickListener itemClickListener) {
        // Passing null stops row clicks from being reported.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * The position is the adapter position of the tapped row, suitable for getTrapID.
         */
        void onItemClick(View view, int position);
    }
}
