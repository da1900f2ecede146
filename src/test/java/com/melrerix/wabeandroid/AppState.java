/*
 * Puts the app's static globals into the state of a signed-in user by reading them from the
 * Firebase database and storage, and offers blocking reads so tests can check what the app wrote.
 * Each read registers a single-value listener, then pumps the main looper through idleUntil until
 * the callback has run; it fails after 10 s, and a cancelled read fails the test at once. signedIn
 * must run first, because read, children, traps and stored go through the database and storage
 * instances it sets. editText finds dialog name fields, and cameraSees points the camera at a QR
 * image through a system property.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.vision.CameraSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrerix.wabeandroid.data.animal;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.user;
import com.melrerix.wabeandroid.helper.globals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support: the demo tenant signed in as Max, as the start screens leave the app. */
final class AppState {
    /**
     * The key of the signed-in user's nodes under users/, employees/ and tasks/.
     */
    static final String UID = "mAx7Kp2Qs9LdT4wZ";

    private AppState() {
    }

    /** Fresh demo data, and the globals the start screens fill for the signed-in technician. */
    static void signedIn() {
        // Clears the provider cache before any activity of this test asks FileProvider for a URI.
        forgetFileProviderRoots();
        // Removes a QR image set by cameraSees in an earlier test.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
        // The user record is read from the default database instance, because currentDatabase is
        // not set yet; that is why value takes the database as a parameter.
        globals.currentLoginUser = value(FirebaseDatabase.getInstance(), "users/" + UID, user.class);
        // The user record names the database and storage instances. All later reads go to those
        // instances, so this line must come before read and children are used.
        globals.currentDatabase = FirebaseDatabase.getInstance(globals.currentLoginUser.getInstanceRealtime());
        globals.currentStorage = FirebaseStorage.getInstance(globals.currentLoginUser.getInstanceStorage());
        globals.currentUser = read("employees/" + UID, employee.class);
        globals.currentCustomerList = children("customers", customer.class);
        globals.currentDecoyList = children("decoy", decoy.class);
        globals.currentAnimalLists = children("animal", animal.class);
        globals.currentTrapTyps = children("traptype", String.class);
        globals.currentTaskList = children("tasks/" + UID, task.class);
        // Resets the values that screens fill later. CustomerFileTest.open waits for
        // trapPlanIsLoaded to become true again.
        globals.trapPinSize = 1;
        globals.currentTrapList = null;
        globals.trapPlanNames = null;
        globals.trapPlanNamesSuffix = null;
        globals.currentCustomerTrapPlanList = null;
        globals.trapPlanIsLoaded = false;
    }

    /** FileProvider keeps the first app's folders in a static cache; each test has an app of its own. */
    private static void forgetFileProviderRoots() {
        try {
            // Reaches the private static cache by its field name. If the field is absent,
            // getDeclaredField throws NoSuchFieldException, which surfaces as an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The traps of one customer, as the customer screen loads them. */
    static ArrayList<trap> traps(String customerId) {
        // Traps are stored under the ID of their customer.
        return children("traps/" + customerId, trap.class);
    }

    static <T> T read(String path, Class<T> type) {
        return value(globals.currentDatabase, path, type);
    }

    private static <T> T value(FirebaseDatabase db, String path, Class<T> type) {
        // The callback runs on the main looper, so the value is collected here and read after
        // idleUntil.
        List<T> out = new ArrayList<>();
        // getValue gives null for a path without data. Adding that null still makes the list
        // non-empty, so a missing node returns null instead of timing out.
        db.getReference(path).addListenerForSingleValueEvent(listener(s -> out.add(s.getValue(type))));
        idleUntil(() -> !out.isEmpty());
        return out.get(0);
    }

    static <T> ArrayList<T> children(String path, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        // A separate flag marks completion, because a path with no children leaves the list empty
        // even after the callback has run.
        boolean[] done = {false};
        globals.currentDatabase.getReference(path).addListenerForSingleValueEvent(listener(s -> {
            for (DataSnapshot child : s.getChildren()) {
                out.add(child.getValue(type));
            }
            done[0] = true;
        }));
        idleUntil(() -> done[0]);
        return out;
    }

    private static ValueEventListener listener(java.util.function.Consumer<DataSnapshot> onData) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read fails the test with the database error text.
                fail(error.toString());
            }
        };
    }

    /** Runs the main looper (and lets other threads work) until the condition holds, for at most 10 s. */
    static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the looper clock does not move while the loop
        // waits.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs everything due on the main looper, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                // The short sleep gives background threads time to deliver results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first text field in a view tree, e.g. the name field of a dialog. */
    static EditText editText(View view) {
        // Searches depth-first in child order and returns null if the tree holds no EditText;
        // callers then fail on the null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bytes of a file in the storage stand-in, or null if there is none. */
    static byte[] stored(String path) {
        // One-element arrays serve as writable holders for the lambdas.
        Object[] out = {null};
        boolean[] done = {false};
        // Long.MAX_VALUE lifts the size limit of getBytes. A failure, such as a missing file, ends
        // the wait with null as the result.
        globals.currentStorage.getReference().child(path).getBytes(Long.MAX_VALUE)
                .addOnSuccessListener(bytes -> { out[0] = bytes; done[0] = true; })
                .addOnFailureListener(e -> done[0] = true);
        idleUntil(() -> done[0]);
        return (byte[]) out[0];
    }

    /** Points the camera stand-in at a PNG of a QR code, made with ZXing's own encoder. */
    static void cameraSees(String code) throws Exception {
        // Encodes the text as a 240 × 240 module matrix, the same size as the bitmap filled below.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set modules become opaque black and all others opaque white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property holds the image path until the next signedIn clears it.
        System.setProperty(CameraSource.IMAGE_PROPERTY, file.getPath());
    }
}
