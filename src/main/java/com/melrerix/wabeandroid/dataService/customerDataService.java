/*
 * Keeps customer records in the Realtime Database and manages each customer's trap plan images in
 * Firebase Storage under "plan/<customerID>/". An upload compresses a bitmap to JPEG and tags it
 * with editor and version metadata, and updatePlanMeta later raises that version. The two download
 * methods fetch plan images asynchronously behind a progress dialog, and once every download has
 * finished they publish parallel lists of bitmaps, names and, in the suffix variant, file suffixes
 * into globals and set globals.trapPlanIsLoaded. updatePlanMeta finds a plan's suffix through
 * those parallel lists, so it depends on downloadPlanImageSuffix having completed first.
 */
package com.melrerix.wabeandroid.dataService;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.helper.globals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class customerDataService {

    public void writeCustomer(customer c) {

        try{
            // setValue replaces everything under customers/<id>, so the "address" child written by
            // addressDataService is replaced by whatever the customer object serialises to.
            globals.currentDatabase.getReference("customers").child(c.getId()).setValue(c);
            }catch (Exception ex){

        }
    }

    //deletes the customer: c
    public void deleteCustomer(customer c){

        try{
            // Removing the customer node also removes the address stored beneath it, but plan
            // images in Storage and records in other trees such as traps or tasks are not touched.
            globals.currentDatabase.getReference("customers").child(c.getId()).removeValue();
            }catch (Exception ex){

        }
    }

    //upload Trap Plan; File as JPEG to ST "plan/customerID/fileName"
    public void uploadPlanImage(String customerID, Bitmap planImage, String fileName, Context c, String empName) {

        try{
            // The object name is used exactly as given, so fileName has to carry its own suffix,
            // for example "hall.jpg". downloadPlanImage looks for name plus ".jpg", and
            // downloadPlanImageSuffix lists whatever names exist.
            StorageReference storageReference = globals.currentStorage.getReference().child("plan/" + customerID + "/" + fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, and the whole compressed image is held in
            // memory as one byte array before the upload starts.
            planImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // Create custom file metadata with editor and version number
            StorageMetadata metadata = new StorageMetadata.Builder()
                    .setCustomMetadata("changeFrom", empName)
                    .setCustomMetadata("versionNumber", "1")
                    .build();

            // Every upload sets versionNumber back to "1", even when it overwrites an existing
            // plan; only updatePlanMeta raises it. changeFrom records the employee name passed in.
            UploadTask uploadTask = storageReference.putBytes(data, metadata);
            // The outcome arrives asynchronously after uploadPlanImage has returned. A failure
            // shows a toast on the given Context, and a success does nothing further, so the
            // caller gets no result from the method itself.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // The plan was not saved, e.g. no network or no right to write.
                    Toast.makeText(c, R.string.errorWhileSaving, Toast.LENGTH_LONG).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                }
            });

        }catch (Exception ex){

        }
    }


    //updates the plan information
    public void updatePlanMeta(String customerID, String planName, Context c, String empName) {
        // A null globals.trapPlanNames, an empty list, or the "0" placeholder that the download
        // methods store when a customer has no plans all end the method without a request or a
        // message.
        if(globals.trapPlanNames != null) {
            if (globals.trapPlanNames.size() != 0 && !planName.equals("0")) {
                // globals.trapPlanNames and globals.trapPlanNamesSuffix are parallel lists filled
                // together by downloadPlanImageSuffix, so the same index yields the plan's suffix.
                // For example, name "hall" at index 2 with ".png" at index 2 addresses
                // plan/<customerID>/hall.png, and this holds only if both lists come from the same
                // run of that method.
                int planIndex = globals.trapPlanNames.indexOf(planName);
                String suffix = globals.trapPlanNamesSuffix.get(planIndex);

                StorageReference storageReference = globals.currentStorage.getReference().child("plan/" + customerID + "/" + planName + suffix);

                // The array lets the anonymous listener write a value through a captured,
                // effectively final reference.
                final String[] versionNumberResult = {"", "", ""};
                // getMetadata is asynchronous, so the version bump happens in its success listener
                // after updatePlanMeta has returned. If the file's metadata cannot be read, the
                // failure listener shows planNotAvailable instead.
                storageReference.getMetadata()
                        .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata metadata) {
                                // getCustomMetadata returns null when the key was never set on the
                                // file, and that case takes the else branch and starts the version
                                // at "1".
                                versionNumberResult[0] = metadata.getCustomMetadata("versionNumber");
                                if (versionNumberResult[0] != null) {
                                    // Worked example: a stored "3" is parsed, incremented and
                                    // written back as "4", together with changeFrom set to
                                    // empName.
                                    int versionNumber = Integer.parseInt(versionNumberResult[0]);
                                    versionNumber++;
                                    // Create custom file metadata with the increased version number
                                    StorageMetadata metadataUpdate = new StorageMetadata.Builder()
                                            .setCustomMetadata("changeFrom", empName)
                                            .setCustomMetadata("versionNumber", Integer.toString(versionNumber))
                                            .build();

                                    // Update metadata properties
                                    storageReference.updateMetadata(metadataUpdate)
                                            // Update successful.
                                            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                @Override
                                                public void onSuccess(StorageMetadata metadata) {
                                                    Toast.makeText(c, R.string.planHasBeenUpdated, Toast.LENGTH_LONG).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            // Uh-oh, an error occurred!
                                            Toast.makeText(c, R.string.updateError, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    // Create custom file metadata starting at version 1
                                    StorageMetadata metadataUpdate = new StorageMetadata.Builder()
                                            .setCustomMetadata("changeFrom", empName)
                                            .setCustomMetadata("versionNumber", "1")
                                            .build();

                                    // Update metadata properties
                                    storageReference.updateMetadata(metadataUpdate)
                                            // Update successful.
                                            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                @Override
                                                public void onSuccess(StorageMetadata metadata) {
                                                    Toast.makeText(c, R.string.planHasBeenUpdated, Toast.LENGTH_LONG).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            // Uh-oh, an error occurred!
                                            Toast.makeText(c, R.string.updateError, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // Uh-oh, an error occurred!
                                Toast.makeText(c, R.string.planNotAvailable, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }


    //Asynchronous download of the trap plan images (".jpg")
    //Stores the loaded images and their names in globals
    public void downloadPlanImage(String customerID, List<String> trapPlanNames, Context c){
        // The dialog is shown before the name list is checked. It is dismissed either at once in
        // the else branch for an empty list, or by the listener of the last download to finish.
        final ProgressDialog progress = ProgressDialog.show(c,c.getString(R.string.pleaseWait),c.getString(R.string.loadingPlans));
        // Results collect in these local lists and replace the globals only when every download
        // has finished.
        final ArrayList<Bitmap> trapPlans = new ArrayList<>();
        final List<String> planNames = new ArrayList<>();
        // Counts the finished downloads, failed ones too, so the last one to finish ends loading.
        final int[] finished = {0};
        // A null or empty name list skips all downloads and takes the else branch.
        if (trapPlanNames != null && !trapPlanNames.isEmpty()) {
            if (globals.currentCustomerTrapPlanList != null) {
                // The shared lists are emptied before any download starts, so code reading them
                // while loading sees no plans rather than their earlier contents.
                globals.currentCustomerTrapPlanList.clear();
            }
            if (globals.trapPlanNames != null) {
                globals.trapPlanNames.clear();
            }
            for (int z = 0; z < trapPlanNames.size(); z++) {
                // The object name is always the plan name plus ".jpg", so "hall" gives
                // plan/<customerID>/hall.jpg. Plans stored with another suffix are not found here,
                // and only downloadPlanImageSuffix picks them up.
                StorageReference pathReference = globals.currentStorage.getReference().child("plan/" + customerID + "/" + trapPlanNames.get(z) + ".jpg");
                final String name = trapPlanNames.get(z);
                // Copies the loop index into a final variable so the failure listener can name the
                // plan it was fetching.
                final int finalZ = z;
                // Long.MAX_VALUE as the maximum download size applies no size limit, and the whole
                // file is read into memory. Listeners added without an executor run on the main
                // thread, so the shared counter and lists are updated one callback at a time.
                pathReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // Entries are appended in completion order, not request order, so
                        // trapPlans and planNames stay paired index by index but may be ordered
                        // differently from trapPlanNames.
                        trapPlans.add(decodedByte);
                        planNames.add(name);
                        // Only the callback of the last download to finish publishes the lists
                        // and dismisses the dialog.
                        if (++finished[0] == trapPlanNames.size()) {
                            //stop progress bar
                                progress.dismiss();
                            //set plan as loaded
                            globals.trapPlanIsLoaded = true;
                            // Example with three names where one download fails: the counter
                            // reaches 3 on the last callback, whether it succeeded or failed, and
                            // the published lists hold the two plans that loaded.
                            globals.currentCustomerTrapPlanList = trapPlans;
                            globals.trapPlanNames = planNames;
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        // A failed download that finishes last also ends loading, so the dialog is
                        // closed and the plans loaded so far are published.
                        if (++finished[0] == trapPlanNames.size()) {
                            //stop progress bar
                            progress.dismiss();
                            //set plan as loaded
                            globals.trapPlanIsLoaded = true;
                            globals.currentCustomerTrapPlanList = trapPlans;
                            globals.trapPlanNames = planNames;
                        }
                        // The toast takes the plan's name from the caller's list by the captured
                        // index and appears for each failed plan, after any publishing above.
                        Toast.makeText(c, c.getString(R.string.errorLoadingOf) + " " + trapPlanNames.get(finalZ), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            //stop progress bar
            progress.dismiss();
            //set plan as loaded
            globals.trapPlanIsLoaded = true;
            Toast.makeText(c, R.string.noPlansAvailableCus, Toast.LENGTH_SHORT).show();
            //set trap plan name
            globals.trapPlanNames = new ArrayList<String>();
            // "0" is a placeholder name meaning no plans, and updatePlanMeta checks for it and
            // does nothing. globals.currentCustomerTrapPlanList is left as it was in this branch.
            globals.trapPlanNames.add("0");
        }
    }

    //Asynchronous download of all trap plan images of the customer with their suffix
    //Stores the loaded images, names and suffixes in globals
    public void downloadPlanImageSuffix(final String customerID, final List<String> trapPlanNames, final Context c){
        // Holds the full object names found in the customer's plan folder; these names drive the
        // downloads and give the target for the completion count.
        final List<String> planNamesSuffix = new ArrayList<>();
        StorageReference listRef = globals.currentStorage.getReference().child("plan/" + customerID);
        // display progress circle while loading trap plans
        final ProgressDialog progress = ProgressDialog.show(c,c.getString(R.string.pleaseWait),c.getString(R.string.loadingPlans));

        final ArrayList<Bitmap> trapPlans = new ArrayList<>();
        final List<String> planNames = new ArrayList<>();
        final List<String> planSuffixes = new ArrayList<>();
        // Counts the finished downloads, failed ones too, as in downloadPlanImage.
        final int[] finished = {0};
        // listAll returns the objects and sub-folders under plan/<customerID> in one result, and
        // the downloads start only inside its success listener.
        listRef.listAll()
                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    //make a list out of all attached files
                    @Override
                    public void onSuccess(ListResult listResult) {
                        for (StorageReference prefix : listResult.getPrefixes()) {
                            // All the prefixes under listRef.
                        }

                        // Only objects directly inside the folder are downloaded, and their names,
                        // suffix included, are collected in listing order.
                        for (StorageReference item : listResult.getItems()) {
                            // All the items under listRef.
                            planNamesSuffix.add(item.getName());
                        }
                        // planNamesSuffix is a local list and never null here, so only emptiness
                        // matters: an empty folder takes the else branch.
                        if (planNamesSuffix != null && !planNamesSuffix.isEmpty()) {
                            // As in downloadPlanImage, the shared lists, now including the suffix
                            // list, are emptied before downloading so readers do not see their
                            // earlier contents.
                            if (globals.currentCustomerTrapPlanList != null) {
                                globals.currentCustomerTrapPlanList.clear();
                            }
                            if (globals.trapPlanNames != null) {
                                globals.trapPlanNames.clear();
                            }
                            if (globals.trapPlanNamesSuffix != null) {
                                globals.trapPlanNamesSuffix.clear();
                            }
                            for (int z = 0; z < planNamesSuffix.size(); z++) {

                                StorageReference pathReference = globals.currentStorage.getReference().child("plan/" + customerID + "/" + planNamesSuffix.get(z));
                                final String name = planNamesSuffix.get(z);
                                // name and nameSuffix both start as the full file name and are cut
                                // apart below.
                                final String nameSuffix = planNamesSuffix.get(z);
                                // split the file name into name and suffix at the last dot
                                int nameEndIndex = name.lastIndexOf(".");
                                String name1 = name;
                                String nameSuffix1 = nameSuffix;
                                // The name is split at the last dot only when that dot comes after
                                // the first character, so "hall.v2.png" gives name "hall.v2" and
                                // suffix ".png". With no dot, or only a leading one as in ".png",
                                // nameEndIndex is -1 or 0 and both name and suffix keep the full
                                // file name.
                                if (nameEndIndex > 0) {
                                    nameSuffix1 = nameSuffix1.substring(nameEndIndex);
                                    name1 = name1.substring(0, nameEndIndex);
                                }
                                final String finalName = name1;
                                final String finalNameSuffix = nameSuffix1;
                                final int finalZ = z;
                                // The same download and threading rules apply as in
                                // downloadPlanImage: no size limit, listeners on the main thread,
                                // and results appended in completion order, so the three local
                                // lists stay paired index by index.
                                pathReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        trapPlans.add(decodedByte);
                                        planNames.add(finalName);
                                        planSuffixes.add(finalNameSuffix);
                                        // As in downloadPlanImage, the callback of the last
                                        // download to finish publishes the lists and dismisses
                                        // the dialog.
                                        if (++finished[0] == planNamesSuffix.size()) {
                                            //stop progress bar
                                                progress.dismiss();
                                            //set plan as loaded
                                            globals.trapPlanIsLoaded = true;
                                            // With every download finished, successful or not, the
                                            // three lists are published together; updatePlanMeta
                                            // depends on the name and suffix lists being paired
                                            // this way.
                                            globals.currentCustomerTrapPlanList = trapPlans;
                                            globals.trapPlanNames = planNames;
                                            globals.trapPlanNamesSuffix = planSuffixes;
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {

                                        if (++finished[0] == planNamesSuffix.size()) {
                                            //stop progress bar
                                                progress.dismiss();
                                            //set plan as loaded
                                            globals.trapPlanIsLoaded = true;
                                            globals.currentCustomerTrapPlanList = trapPlans;
                                            globals.trapPlanNames = planNames;
                                            globals.trapPlanNamesSuffix = planSuffixes;
                                        }
                                        // The toast shows the full file name, suffix included, of
                                        // the object that failed.
                                        Toast.makeText(c, c.getString(R.string.errorLoadingOf) + " " + planNamesSuffix.get(finalZ), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            //stop progress bar
                            progress.dismiss();
                            //set plan as loaded
                            globals.trapPlanIsLoaded = true;
                            // An empty folder stores the "0" placeholder in both the name list and
                            // the suffix list, so the two keep the same length, and updatePlanMeta
                            // treats "0" as no plan.
                            Toast.makeText(c, R.string.noPlansAvailableCus, Toast.LENGTH_SHORT).show();
                            //set trap plan name
                            globals.trapPlanNames = new ArrayList<String>();
                            globals.trapPlanNames.add("0");
                            globals.trapPlanNamesSuffix = new ArrayList<String>();
                            globals.trapPlanNamesSuffix.add("0");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed listing ends loading the same way as an empty folder, with the
                    // dialog dismissed, the loaded flag set and "0" placeholders stored, but with
                    // a different message.
                    @Override
                    public void onFailure(Exception e) {
                        // dismiss plan progress bar
                            progress.dismiss();
                        // plan load is finished
                        globals.trapPlanIsLoaded = true;
                        Toast.makeText(c, c.getString(R.string.errorWhileLoading)+"!", Toast.LENGTH_SHORT).show();
                        // set trap plan name
                        globals.trapPlanNames = new ArrayList<String>();
                        globals.trapPlanNames.add("0");
                        globals.trapPlanNamesSuffix = new ArrayList<String>();
                        globals.trapPlanNamesSuffix.add("0");
                    }
                });
    }

    //Load Customer with specific ID from the given ArrayList
    public customer LoadFullCustomer(String CustomerID,ArrayList<customer> allCustomer) {

        // A linear search returns the first customer whose id equals CustomerID. A null list or no
        // match returns null, so callers must check the result.
        if (allCustomer != null) {
            for (int i = 0; i < allCustomer.size(); i++) {

                if (allCustomer.get(i).getId().equals(CustomerID)) {
                    return allCustomer.get(i);
                }
            }
        }

        return null;
    }

}
