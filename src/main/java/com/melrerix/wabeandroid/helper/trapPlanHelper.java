/*
 * Turns trap records into pins for a trap plan image and groups traps by name or type. Each pin
 * builder keeps only traps whose status is exactly "Aktiv" and whose plan ID equals the given
 * plan. For each kept trap it builds a tinted pin bitmap sized by globals.trapPinSize, takes the
 * pin number from the digits in the trap name and the position from the trap's x and y strings. An
 * active trap at "0","0" gets a default position that is written back into the trap object, and
 * this happens before the plan filter, so traps on other plans are changed too. The grouping
 * helpers compare names with all digits removed and return distinct types or names in the order
 * they are first seen.
 */
package com.melrerix.wabeandroid.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapPin;

import java.util.ArrayList;

public class trapPlanHelper {

    /**
     * A vector drawable of 24 by 24 px with trapPinSize 1.5 becomes a 36 by 36 bitmap; the int
     * casts truncate, so 25 px gives 37. An empty color falls back to white; a non-empty string
     * that Color.parseColor cannot read throws IllegalArgumentException.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, String color) {
        int colCode = ContextCompat.getColor(context, R.color.white);
        if(colorIsValid(color)){
            colCode = Color.parseColor(color);
        }

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Wrapping lets setTint work on older API levels.
        drawable = DrawableCompat.wrap(drawable);
        drawable.setTint(colCode);
        float intrinsicWidth = drawable.getIntrinsicWidth();
        float intrinsicHeight = drawable.getIntrinsicHeight();


        intrinsicWidth = (int) (intrinsicWidth * globals.trapPinSize);
        intrinsicHeight = (int) (intrinsicHeight * globals.trapPinSize);

        Bitmap bitmap = Bitmap.createBitmap((int) intrinsicWidth, (int) intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Only rejects the empty string; null throws a NullPointerException and a malformed color
     * passes.
     */
    public boolean colorIsValid(String val){
        return !val.isEmpty();
    }

    public ArrayList<trapPin> getTrapPins(Context context, ArrayList<trap> traps, String sortName) {

        ArrayList<trapPin> pins = new ArrayList<>();
        if (!traps.isEmpty()) {
            for (int i = 0; i < traps.size(); i++) {
                if (traps.get(i).getStatus().equals("Aktiv")) {
                    // Traps with no position are spread along y = 400 by their index in the whole
                    // list: index 2 goes to (530, 400).
                    if(traps.get(i).getX().equals("0") && traps.get(i).getY().equals("0")){
                        traps.get(i).setX(Integer.toString(500+i*15));
                        traps.get(i).setY(Integer.toString(400));
                    }


                    String trapName = traps.get(i).getTrapName();
                    // All digit runs are joined and leading zeros stay, so "Box 007" gives "007"
                    // and "A1B2" gives "12", while a name without digits gives "0".
                    String trapNumber = trapName.replaceAll("\\D+","");
                    if(trapNumber.isEmpty()){
                        trapNumber = "0";
                    }
                    if (sortName.equals(traps.get(i).getPlanID())) {
                        // Float.parseFloat throws a NumberFormatException if x or y is not
                        // numeric.
                        pins.add(new trapPin(new PointF(Float.parseFloat(traps.get(i).getX()), Float.parseFloat(traps.get(i).getY())), getBitmapFromVectorDrawable(context, R.drawable.pindefault, traps.get(i).getColor()), trapNumber, traps.get(i).getID(), traps.get(i).getDecoyFra()));
                    }
                }
            }
        }

        return pins;
    }

    /**
     * Same as getTrapPins, but it also keeps only traps whose name without digits equals trapName
     * exactly.
     */
    public ArrayList<trapPin> getTrapPinsWithName(Context context, ArrayList<trap> traps, String sortName, String trapName) {
        ArrayList<trapPin> pins = new ArrayList<>();
        if (!traps.isEmpty()) {
            for (int i = 0; i < traps.size(); i++) {
                if (traps.get(i).getStatus().equals("Aktiv")) {
                    if(traps.get(i).getX().equals("0") && traps.get(i).getY().equals("0")){
                        traps.get(i).setX(Integer.toString(500+i*15));
                        traps.get(i).setY(Integer.toString(400));
                    }

                    String trapNumber = traps.get(i).getTrapName();
                    trapNumber = trapNumber.replaceAll("\\D+","");
                    if(trapNumber.isEmpty()){
                        trapNumber = "0";
                    }

                    String filterTrapName = traps.get(i).getTrapName();
                    // The name is not trimmed, so "Box 1" becomes "Box " with a trailing space,
                    // and trapName must include that space to match.
                    filterTrapName = filterTrapName.replaceAll("\\d","");

                    if (sortName.equals(traps.get(i).getPlanID()) && filterTrapName.equals(trapName)) {
                        pins.add(new trapPin(new PointF(Float.parseFloat(traps.get(i).getX()), Float.parseFloat(traps.get(i).getY())), getBitmapFromVectorDrawable(context, R.drawable.pindefault, traps.get(i).getColor()), trapNumber, traps.get(i).getID(), traps.get(i).getDecoyFra()));
                    }
                }
            }
        }

        return pins;
    }

    /**
     * Same as getTrapPinsWithName, but it also keeps only traps whose type equals sortTrapType.
     */
    public ArrayList<trapPin> getTrapPinsWithNameAndTrapType(Context context, ArrayList<trap> traps, String sortName, String trapName, String sortTrapType) {
        ArrayList<trapPin> pins = new ArrayList<>();
        if (!traps.isEmpty()) {
            for (int i = 0; i < traps.size(); i++) {
                if (traps.get(i).getStatus().equals("Aktiv")) {
                    if(traps.get(i).getX().equals("0") && traps.get(i).getY().equals("0")){
                        traps.get(i).setX(Integer.toString(500+i*15));
                        traps.get(i).setY(Integer.toString(400));
                    }

                    String trapNumber = traps.get(i).getTrapName();
                    trapNumber = trapNumber.replaceAll("\\D+","");
                    if(trapNumber.isEmpty()){
                        trapNumber = "0";
                    }

                    String filterTrapName = traps.get(i).getTrapName();
                    filterTrapName = filterTrapName.replaceAll("\\d","");

                    if (sortName.equals(traps.get(i).getPlanID()) && (filterTrapName.equals(trapName) && traps.get(i).getType().equals(sortTrapType))) {
                        pins.add(new trapPin(new PointF(Float.parseFloat(traps.get(i).getX()), Float.parseFloat(traps.get(i).getY())), getBitmapFromVectorDrawable(context, R.drawable.pindefault, traps.get(i).getColor()), trapNumber, traps.get(i).getID(), traps.get(i).getDecoyFra()));
                    }
                }
            }
        }

        return pins;
    }

    /**
     * Returns traps of any status whose name without digits equals trapName; unlike the helpers
     * below, a null list throws.
     */
    public ArrayList<trap> getTrapsOfOneType(ArrayList<trap> traps, String trapName){
        ArrayList<trap> filterTraps = new ArrayList<>();

        if(!traps.isEmpty()){
            for (int i = 0; i < traps.size(); i++) {
                String filterTrapName = traps.get(i).getTrapName();
                filterTrapName = filterTrapName.replaceAll("\\d","");
                if(filterTrapName.equals(trapName)){
                    filterTraps.add(traps.get(i));
                }
            }
        }
        return filterTraps;
    }

    /**
     * Returns the distinct types of the traps whose name without digits equals trapName, in
     * first-seen order; a null or empty list gives an empty result.
     */
    public ArrayList<String> getTrapsOfOneTypeAndFilterTrapTypes(ArrayList<trap> traps, String trapName){
        ArrayList<trap> filterTraps = new ArrayList<>();
        ArrayList<String> filterTrapTypes = new ArrayList<>();

        if(traps != null)
        if(!traps.isEmpty()){
            for (int i = 0; i < traps.size(); i++) {
                String filterTrapName = traps.get(i).getTrapName();
                filterTrapName = filterTrapName.replaceAll("\\d","");
                if(filterTrapName.equals(trapName)){
                    filterTraps.add(traps.get(i));
                }
            }

            if(!filterTraps.isEmpty()){
                filterTrapTypes.add(filterTraps.get(0).getType());

                // Starting again at index 0 is harmless, because contains skips the type already
                // added.
                for (int i = 0; i < filterTraps.size(); i++) {
                    if(!filterTrapTypes.contains(filterTraps.get(i).getType())){
                        filterTrapTypes.add(filterTraps.get(i).getType());
                    }
                }
            }
        }
        return filterTrapTypes;
    }

    // you get an ArrayList of different trapTypes
    public ArrayList<String> getDifferentTrapTypes(ArrayList<trap> traps){
        ArrayList<String> differentTrapTypes = new ArrayList<>();

        if(traps != null)
        if(!traps.isEmpty()){
            if(traps != null)
            if(!traps.isEmpty()){
                differentTrapTypes.add(traps.get(0).getType());
                for (int i = 0; i < traps.size(); i++) {
                    if(!differentTrapTypes.contains(traps.get(i).getType())){
                        differentTrapTypes.add(traps.get(i).getType());
                    }
                }
            }
        }
        return differentTrapTypes;
    }

    // you get an ArrayList of different trapNames
    public ArrayList<String> getDifferentTrapNames(ArrayList<trap> traps){
        ArrayList<String> differentTrapNames = new ArrayList<>();

        if(traps != null)
        if(!traps.isEmpty()){
            differentTrapNames.add(traps.get(0).getTrapName().replaceAll("\\d",""));
            for (int i = 0; i < traps.size(); i++) {
                String filterTrapName = traps.get(i).getTrapName();
                filterTrapName = filterTrapName.replaceAll("\\d","");
                if (!differentTrapNames.contains(filterTrapName)) {
                    differentTrapNames.add(filterTrapName);
                }
            }
        }

        return differentTrapNames;
    }
}
