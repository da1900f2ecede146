package com.melrerix.wabeandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.io.IOException;
import java.util.ArrayList;

/**
 * QrActivity displays an activity which allows the user to scan a trap QR-Code and
 * saves the QR-Code string in the chosen trap file
 */
public class QrActivity extends AppCompatActivity{

    /**
     * Built anew on every onResume, together with the camera source.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * The one surface callback; each onResume replaces it. surfaceReady tells whether its surface
     * exists.
     */
    private SurfaceHolder.Callback surfaceCallback;
    private boolean surfaceReady = false;
    /**
     * Request code sent with the camera permission request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    TextView txtBarcodeValue;
    SurfaceView surfaceView;
    /**
     * Starts empty and is replaced in onCreate by the global trap list itself, not a copy.
     */
    private ArrayList<trap> resList = new ArrayList<>();
    boolean trapFound = false;
    /**
     * Holds the traps whose stored code matches a scan. The search runs only while this is empty.
     * A match leads straight to TrapActivity, so an unmatched scan leaves it empty for the next
     * frame.
     */
    ArrayList<trap> matchingTraps = new ArrayList<>();
    /**
     * Set when the scanned code is already on a trap, so that scan is not written to the trap.
     * Each scan in linking mode starts it again at false.
     */
    boolean codeInUsage = false;
    /**
     * This marker selects scan-to-open mode. An intent carrying TrapID switches the scanner into
     * linking mode for that trap.
     */
    String trapID = "noTrapId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            trapID = extras.getString("TrapID");
        }

        // Same list object as globals.currentTrapList, so the null and empty checks on the global
        // also guard resList.
        resList = globals.currentTrapList;

        initViews();
    }

    private void initViews(){
        //Get the textview, so that the read value of a QR code can be printed out on the screen
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        //Get the surfaceview through which the QR-Code scanner responds
        surfaceView = findViewById(R.id.surfaceView);
    }

    /**
     * Set up the BarcodeDetector and CameraSource, so that the QR-Code can be scanned
     * Receive detected QR-Codes by using the Processor
     */
    private void initialiseDetectorsAndSources() {
        //Set up the detector to capture all formats
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        //Set up camera that will detect and capture the QR-Code where the autoFocus function is enabled
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // The camera can only draw once the surface exists, so starting is deferred to
        // surfaceCreated.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                try {
                    //Check if permission to use the camera is given, if not request permission
                    //Then start QR-Code detection process
                    if (ActivityCompat.checkSelfPermission(QrActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        // Without the permission nothing is started here. Detection begins in
                        // onResume once access is granted.
                        ActivityCompat.requestPermissions(QrActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                //If surfaceview is destroyed stop cameraSource from detecting a QR-Code
                cameraSource.stop();
            }
        };
        surfaceView.getHolder().addCallback(surfaceCallback);

        //Capture a QR-Code using the Processor
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Runs when the detector's processor is released.
                Toast.makeText(getApplicationContext(), R.string.barcodeScannerHasBeenStopped, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first entry is read. Other codes in the same frame are ignored.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0){
                    // Detections arrive off the UI thread, so view and activity work is posted to
                    // it. Several frames can post before finish() takes effect.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                            //Get the QR-Code content from the first detected value
                            String scannedCode = barcodes.valueAt(0).rawValue;

                            //If no specific trap has been selected and the QR-Code is linked to a trap, open the corresponding trap info page
                            if (trapID.equals("noTrapId")){
                                // With no trap list loaded, a scan in open mode shows nothing at
                                // all.
                                if (globals.currentTrapList != null && globals.currentTrapList.size() != 0) {
                                    //Search for the trap which has the current scanned QR-Code
                                    if (matchingTraps.isEmpty()){
                                        for (int i = 0; i < resList.size(); i++) {
                                            if (resList.get(i).getQrCode() != null && resList.get(i).getQrCode().equals(scannedCode)) {
                                                matchingTraps.add(resList.get(i));
                                                trapFound = true;
                                            }
                                        }
                                    }

                                    //Open the trap info activity for the corresponding trap
                                    if (matchingTraps.size() != 0 && trapFound) {
                                        Intent intent = new Intent(QrActivity.this, TrapActivity.class);
                                        // If several traps carry the same code, the first one in
                                        // list order is opened.
                                        intent.putExtra("TrapID", matchingTraps.get(0).getID());
                                        startActivity(intent);

                                        trapFound = false;
                                        // Closing the scanner means Back from TrapActivity does
                                        // not return to a running camera.
                                        QrActivity.this.finish();
                                    } else {
                                      // The scanner keeps running, so the user can simply aim at
                                      // another code.
                                      txtBarcodeValue.setText(getString(R.string.noValidCode) + ": " + scannedCode);
                                    }
                                }
                            } else {
                                //Save QR-Code in trap that was passed through the intent and check if this particular QRCode is already linked to a different trap, if yes show that trap's ID and name
                                codeInUsage = false;
                                if (globals.currentTrapList != null && globals.currentTrapList.size() != 0) {
                                    // The loop does not stop at a match. With several matches, the
                                    // message for the last one stays on screen.
                                    for (int i = 0; i < resList.size(); i++) {
                                        if (resList.get(i).getQrCode() != null && resList.get(i).getQrCode().equals(scannedCode)) {
                                            // The code belongs to a different trap, so its ID and
                                            // name are shown instead of saving.
                                            if (!resList.get(i).getID().equals(trapID)) {
                                                txtBarcodeValue.setText(getString(R.string.QRcodeAllreadyUsedFor) + " " + resList.get(i).getID() + " / " + resList.get(i).getTrapName());
                                                codeInUsage = true;
                                            } else {
                                                //If this QR code has already been saved to this trap, return a message that this code has already been used
                                                txtBarcodeValue.setText(R.string.QRcodeAllreadyUsed);
                                                codeInUsage = true;
                                            }
                                        }
                                    }
                                }
                                //If the qr-code is not linked to another trap, write the QR-Code to the chosen trap
                                if (!codeInUsage) {
                                    // Reached only when no trap in the list carries this code. The
                                    // scanned string replaces any code the trap had.
                                    trapDataService dataservice = new trapDataService();
                                    trap writeTrap = dataservice.LoadFullTrap(trapID, globals.currentTrapList);
                                    writeTrap.setQrCode(scannedCode);
                                    dataservice.writeTrap(writeTrap);
                                    Toast.makeText(QrActivity.this, R.string.QRcodeSaved, Toast.LENGTH_SHORT).show();
                                    QrActivity.this.finish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is freed whenever the activity leaves the foreground. onResume builds fresh
        // detector and camera objects.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start as well as after every pause, pairing with the release in onPause.
        initialiseDetectorsAndSources();
        // A pause that keeps the surface, such as the permission dialog, brings no new
        // surfaceCreated, so the new camera starts here.
        if (surfaceReady && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            surfaceCallback.surfaceCreated(surfaceView.getHolder());
        }
    }
}
