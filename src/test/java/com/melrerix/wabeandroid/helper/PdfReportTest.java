/*
 * Builds protocol.pdf with pdfCreator from fixed visit data and checks the file by reading it back
 * with OpenPDF. Two things are inspected: the extracted text of all pages with whitespace
 * collapsed, and a count of image objects per page. setUp fills the globals the creator reads: the
 * customer list, logo, extra meeting users, animal lists and login user. Each report call sets all
 * nine report switches on or all off before writing the file. The tests cover which sections the
 * settings remove, signatures and images, a photo that cannot be read, and the infestation
 * overview counts.
 */
package com.melrerix.wabeandroid.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.address;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.user;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/** The report's rules, through pdfCreator with the data FinishFragment hands it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance per test, so this starts at zero and adds up over every report
     * call in that test.
     */
    private int imagesShown;

    @Before
    public void setUp() {
        customer c = new customer();
        c.setId("C1");
        c.setName("Bäckerei Korn");
        c.setAddress(new address("Deutschland", "12345", "Musterstadt", "Hauptstraße", "1"));
        globals.currentCustomerList = new ArrayList<>(Arrays.asList(c));
        globals.companyLogoBase64 = "";
        globals.additionalUserListMeeting = new ArrayList<>();
        globals.currentAnimalLists = new ArrayList<>();
        globals.currentLoginUser = new user("", "https://tenant.example/");
    }

    private static trap trap(String name, String decoyFra) {
        // decoyFra is the value the overview reads to decide whether a trap counts as infested.
        return new trap(name, "Monitoring", null, "#FF0000", null, name.toLowerCase(), decoyFra, null, "Aktiv", "", new Date(), new Date(), "", "0", "0", "0", "");
    }

    private static ArrayList<String> list(String... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    private String report(boolean sectionsOn, trap... traps) throws IOException {
        // Empty signature paths stand for a report without signatures.
        return report(sectionsOn, "", "", traps);
    }

    private String report(boolean sectionsOn, String customerSignature, String employeeSignature, trap... traps) throws IOException {
        boolean b = sectionsOn;
        // All nine section switches take the same value.
        globals.currentReportSettings = new reportSettings(b, b, b, b, b, b, b, b, b);
        new pdfCreator(ctx).createPDF(ctx.getFilesDir(), customerSignature, employeeSignature, "Max Muster", "Bäckerei Korn", "C1", "17.12.2026", "10:00", "00:30", "10:30",
                list("Köder ausgelegt"), list("Lieferschein 4711"), list("Hygiene besprochen"), list("Tor schließen"),
                new ArrayList<>(Arrays.asList(traps)), new ArrayList<>(Arrays.asList(new action("1", "Spalt abdichten", "Offen", "16-12-2026", "C1"))), "Lager sauber");
        // pdfCreator writes protocol.pdf into the directory passed as its first argument, and the
        // reader opens it from there.
        PdfReader reader = new PdfReader(new File(ctx.getFilesDir(), "protocol.pdf").getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
            // Each image placed on a page is one entry in its XObject resources; a page without
            // images has no such dictionary, which counts as zero.
            PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            imagesShown += images == null ? 0 : images.size();
        }
        // Collapsing whitespace lets assertions match text that the extractor splits over several
        // lines.
        return text.toString().replaceAll("\\s+", " ");
    }

    @Test
    public void sectionsAreLeftOutWhenTheirSettingIsOff() throws IOException {
        trap box = trap("Box1", "0");
        box.getDataChangeDescription().addAll(Arrays.asList("Anmerkung", "Anpassung Köderfraß"));
        String on = report(true, box);
        // the report leaves the adjustment out; the trap keeps its tags for the history
        assertEquals(Arrays.asList("Anmerkung", "Anpassung Köderfraß"), box.getDataChangeDescription());
        String off = report(false, trap("Box1", "0"));
        // Every heading and entry listed must appear with the sections on and be absent with them
        // off.
        for (String part : new String[]{ctx.getString(R.string.start), "Bäckerei Korn", ctx.getString(R.string.reportOverviewMonitoring), "Box1",
                ctx.getString(R.string.tab2_active_meeting), "Köder ausgelegt", ctx.getString(R.string.tab3_active_meeting), "Lieferschein 4711",
                ctx.getString(R.string.tab4_active_meeting), "Hygiene besprochen", ctx.getString(R.string.tab5_active_meeting), "Spalt abdichten",
                ctx.getString(R.string.tab6_active_meeting), "Tor schließen"}) {
            assertTrue(part, on.contains(part));
            assertFalse(part, off.contains(part));
        }
        // The closing text is printed even with every section off.
        assertTrue(off.contains("Lager sauber"));
    }

    // Signatures as FinishFragment.saveBitmap writes them, a trap photo and the company logo.
    @Test
    public void imagesAndSignaturesArePrinted() throws IOException {
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Images 0 and 1 serve as the customer and employee signatures; image 2 serves as both
            // the trap photo and the logo.
            paths[i] = ctx.getFilesDir() + "/image" + i + ".jpg";
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // The logo global holds a data URL wrapping the JPEG bytes in base64.
        globals.companyLogoBase64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(paths[2])));
        trap box = trap("Box1", "0");
        box.getPhotosPath().add(paths[2]);

        String text = report(true, paths[0], paths[1], box);

        // Cells of one row come out of the extraction without a space between them.
        assertTrue(text, text.contains(ctx.getString(R.string.SignatureCustomer) + ctx.getString(R.string.signatureemployee) + " Bäckerei KornMax Muster"));
        // Two signatures, the trap photo and the logo make four image objects across all pages.
        assertEquals(4, imagesShown);
    }

    // FinishFragment uploads protocol.pdf if one exists, so a report that fails leaves none.
    @Test
    public void aMissingPhotoLeavesNoReport() {
        trap box = trap("Box1", "0");
        box.getPhotosPath().add(ctx.getFilesDir() + "/missing.jpg");
        // The unreadable photo makes createPDF throw IOException, and the partly written file must
        // not remain afterwards.
        assertThrows(IOException.class, () -> report(true, box));
        assertFalse(new File(ctx.getFilesDir(), "protocol.pdf").exists());
    }

    @Test
    public void overviewCountsInfestedTrapsPerType() throws IOException {
        // Any value other than exactly "0" counts as infested, "0.0" too.
        String text = report(true, trap("Box1", "0"), trap("Box2", "5"), trap("UV1", "0"), trap("Box3", "0.0"));
        // The spaces around each label match the collapsed text.
        String infested = " " + ctx.getString(R.string.trapinfestation) + " ";
        String checked = " " + ctx.getString(R.string.monitoringOverviewCheckt) + ": ";
        // Four traps are checked, and two count as infested: Box2 with 5 and Box3 with 0.0.
        assertTrue(text, text.contains(ctx.getString(R.string.reportTotalTraps) + infested + "2" + checked + "4"));
        // Box1, Box2 and Box3 form the Box type, with 2 of 3 infested; UV1 alone forms UV, with 0
        // of 1.
        assertTrue(text, text.contains("Box" + infested + "2" + checked + "3"));
        assertTrue(text, text.contains("UV" + infested + "0" + checked + "1"));
    }
}
