package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.QrActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.trap;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists traps as cards with a QR button. filter() edits the shown list in place, checking it
 * against a full snapshot.
 */
public class trapAdapter extends RecyclerView.Adapter<trapAdapter.ViewHolder> {

    private List<trap> trapData;
    private List<trap> trapDataCopy;

    private LayoutInflater mInflater;
    private trapAdapter.ItemClickListener mClickListener;
    private Context mcon;

    // data is passed into the constructor
    public trapAdapter(Context context, List<trap> trapData) {

        // The caller's own list is kept, not a copy, so filter() inserts into and removes from
        // that same list.
        this.trapData = trapData;
        this.mInflater = LayoutInflater.from(context);
        this.mcon = context;

        //Wird für die Suche gebraucht
        trapDataCopy = new ArrayList<>();
        // The snapshot is taken once, here. Traps added to the caller's list later are not
        // searched by filter().
        trapDataCopy.addAll(trapData);
    }

    // inflates the row layout from xml when needed
    @Override
    public trapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_trap, parent, false);
        return new trapAdapter.ViewHolder(view);
    }

    // Hauptmethode in der das Aussehen festgelegt wird
    @Override
    public void onBindViewHolder(trapAdapter.ViewHolder holder, int position) {

        final trap objIncome = trapData.get(position);

        holder.getTrapName().setText(objIncome.getTrapName());
        if (objIncome.getDecoy() != null) {
            holder.getTox_nontox().setText(objIncome.getDecoy().getTox_nontox());
        } else {
            holder.getTox_nontox().setText("");
        }
        holder.getTrapStatus().setText(objIncome.getStatus());

        // Only values containing "#" are parsed. Color.parseColor throws IllegalArgumentException
        // on a malformed string such as "#12". Any other value leaves the row without a background,
        // as inflated.
        if (objIncome.getColor().contains("#")) {
            holder.layout.setBackgroundColor(Color.parseColor(objIncome.getColor()));
        } else {
            holder.layout.setBackground(null);
        }

        /* Weist darauf hin, dass bereits ein Qrcode bei der jeweiligen Falle hinzugefügt wurde */

        //Dabei zu beachten sind die Entsprechenden Buttons und Bilder, die nicht zu verwechseln sind.
        //Entsprechend ist bei diesem Button ein Hintergrund mit hinzugefügt worden, das entsprechend
        //grün gefärbt wird, wenn bereits ein Qrcode für die jeweilige Falle hinzugefügt wurde.
        if (objIncome.getQrCode() != null && !objIncome.getQrCode().equals("")) {
            // A green background marks that a QR code is already stored. Any non-empty code
            // counts.
            holder.qr_scan.setBackgroundResource(R.drawable.background_green);
        } else {
            holder.qr_scan.setBackgroundResource(R.drawable.background);
        }

        holder.qr_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Testet, ob ein Qrcode bereits hinzugefügt ist, und lässt in diesem Fall einen Dialog anzeigen
                if (objIncome.getQrCode() != null && !objIncome.getQrCode().equals("")) {
                    // Both branches open QrActivity with the "TrapID" extra. When a code exists,
                    // the user must confirm first because a new scan replaces it.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Yes button clicked

                                    if ((objIncome.getID() != null)) {
                                        Intent i = new Intent(mcon, QrActivity.class);
                                        i.putExtra("TrapID", objIncome.getID());
                                        mcon.startActivity(i);
                                    } else {
                                        //Falle hat noch keine ID
                                        Toast.makeText(mcon, R.string.errorNoIDAvailable, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Cancel only closes the dialog; nothing is scanned.
                                case DialogInterface.BUTTON_NEUTRAL:
                                    // Cancel button clicked
                                    // do nothing
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(mcon).setMessage(R.string.overwriteORcode)
                            .setPositiveButton(R.string.yes, dialogClickListener).setNeutralButton(R.string.cancel, dialogClickListener)
                            .show();
                } else {
                    //Das bedeutet, hier ist noch kein Qrcode hinzugefügt worden
                    if ((objIncome.getID() != null)) {
                        // This starts QrActivity the same way as the confirmed path, without
                        // asking, because there is nothing to overwrite.
                        Intent i = new Intent(mcon, QrActivity.class);
                        i.putExtra("TrapID", objIncome.getID());
                        mcon.startActivity(i);
                    } else {
                        //Falle hat noch keine ID
                        Toast.makeText(mcon, R.string.errorNoIDAvailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return trapData.size();
    }

    /**
     * The index refers to the currently filtered list, matching the positions passed to
     * ItemClickListener.
     */
    public String getTrapID(int id) {
        return trapData.get(id).getID();
    }

    // stores and recycles views as they are scrolled off screen
    //Bereich für die Anzeige der Daten auf die Seite
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView trapName;
        private final TextView tox_nontox;
        private final TextView trapStatus;
        CardView cardView;
        LinearLayout layout;
        private final ImageView qr_scan;

        ViewHolder(View itemView) {
            super(itemView);
            trapName = itemView.findViewById(R.id.textview_FallenID);
            tox_nontox = itemView.findViewById(R.id.textview_tox_nontox);
            trapStatus = itemView.findViewById(R.id.textview_trap_status);
            cardView = itemView.findViewById(R.id.card_view_trap);
            layout = itemView.findViewById(R.id.linearlayoutTrap);
            qr_scan = itemView.findViewById(R.id.button_scan_qr_code_trap);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) once the row is no longer
            // in the adapter, so listeners should check for it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        public TextView getTrapName() {
            return trapName;
        }

        public TextView getTox_nontox() {
            return tox_nontox;
        }

        public TextView getTrapStatus() {
            return trapStatus;
        }
    }

    // allows clicks events to be caught
    public void setClickListener(trapAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Walks the full snapshot in order and aligns trapData with it; count is the next position in
     * trapData. This assumes trapData keeps the snapshot's order, and entries are matched by name
     * only. Example: snapshot [Ab, Bc, Ca], text "a". Ab stays (count 1). Bc equals trapData[1]
     * and is removed, with count staying 1. Ca then matches trapData[1], and count becomes 2.
     */
    public void filter(String text) {
        // Both sides are lowercased, so matching ignores case. An empty text matches every trap
        // and restores the full list.
        String filterText = text.toLowerCase();
        int count = 0;
        //Die vollständige Liste durchgehen
        for (int i = 0; i < trapDataCopy.size(); i++) {
            trap tmp = trapDataCopy.get(i);

            //Wenn Eintrag enthalten ist
            if (tmp.getTrapName().toLowerCase().contains(filterText)) {
                if (count < trapData.size()) {
                    // Prüfen, ob der Eintrag bereits an dieser Stelle steht
                    trap tmp2 = trapData.get(count);
                    // A different name here means the match was filtered out earlier, so it is put
                    // back at this position. Example: trapData [A, C], snapshot [A, B, C], so B is
                    // inserted at 1.
                    if (!tmp.getTrapName().equals(tmp2.getTrapName())) {
                        trapData.add(count, tmp);
                        notifyItemInserted(count);
                        count++;
                    } else {
                        count++;
                    }
                } else {
                    //Eintrag wird am Ende der Liste angefügt
                    trapData.add(count, tmp);
                    notifyItemInserted(count);
                    count++;
                }
            } else {
                // wenn der Eintrag nicht enthalten ist und der akuelle index nicht groesser ist als die Liste
                if (count < trapData.size()) {
                    trap tmp2 = trapData.get(count);
                    if (tmp.getTrapName().equals(tmp2.getTrapName())) {
                        // count is not advanced after a removal because the next entry has shifted
                        // into this position.
                        trapData.remove(count);
                        notifyItemRemoved(count);
                    }
                }
            }
        }
    }
}
