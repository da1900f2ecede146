/*
 * Robolectric tests for the daily report screen and the car logbook it writes to. Each test signs
 * in with AppState.signedIn and opens DayliReportActivity with the EmpID extra through open. It
 * then clicks views, fills the latest AlertDialog's EditTexts in the order they appear, and
 * presses its buttons. Results are read back through AppState.read at
 * daylireports/<emp>/<yyyyMMdd> and cars/<id>. The field a holds the last opened activity, and the
 * click, text and row helpers act on it, so open must run before them. Every action idles the main
 * looper so database callbacks, toasts and dialogs settle before the assertions.
 */
package com.melrerix.wabeandroid;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageMetadata;
import com.melrerix.wabeandroid.adapter.reportEntryAdapter;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.carLogBookEntry;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.data.dayliReportEntry;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Daily report and car logbook (J49-J57), opened as MainActivity opens it: extra EmpID, demo data. */
@RunWith(RobolectricTestRunner.class)
public class DayliReportActivityTest {
    /**
     * The signed-in demo employee's id, used both as the EmpID extra and as the report path
     * segment.
     */
    private static final String EMP = AppState.UID;
    /**
     * The key of today's report, in the same yyyyMMdd form the report paths use.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * Set by open; every view helper reads from it.
     */
    private DayliReportActivity a;

    @Before
    public void signedIn() {
        // Runs before each test, so each test starts from the signed-in demo state.
        AppState.signedIn();
    }

    // J49: the employee's car is shown and, with no report for today, the start-of-day dialog opens.
    @Test
    public void j49_opensOnTheEmployeesCarAndOffersToStartTheDay() {
        open(EMP);
        assertEquals("VW Caddy / M-WB 101 / KM: 48.262", text(R.id.dayliReport_selectCar));
        // Checked with startsWith because the title goes on past the string resource.
        assertTrue(title(dialog()).startsWith(s(R.string.noDayliAvailableV1)));
    }

    @Test
    public void j49_anEmployeeWithoutCarMustTakeOne() {
        open("lKs8Wq4Mz1GtR3nF");
        AlertDialog d = dialog();
        assertEquals(s(R.string.pleaseTakeCar), title(d));
        // The dialog cannot be cancelled, so an employee without a car has to choose one.
        assertFalse(shadowOf(d).isCancelable());
        // Position 2 of the car list picks car 3, which then lists this employee as its only user.
        pick(d, 2);
        assertEquals(Collections.singletonList("lKs8Wq4Mz1GtR3nF"), car("3").getEmpIdList());
        assertEquals("Opel Combo / M-WB 303 / KM: 23.004", text(R.id.dayliReport_selectCar));
    }

    @Test
    public void j49_withoutCarsEveryControlIsDisabled() {
        // All cars are removed before opening, so the screen loads with none.
        globals.currentDatabase.getReference("cars").removeValue();
        open(EMP);
        assertTrue(ShadowToast.showedToast(s(R.string.noCarAvailable)));
        for (int id : new int[]{R.id.button_dayliReport_clock_in, R.id.button_dayliReport_clock_out, R.id.button_dayliReport_sick,
                R.id.button_dayliReport_addNewEntry, R.id.button_dayliReport_doc_visit, R.id.dayliReport_selectCar, R.id.checkBox_dayli_noDriver}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
    }

    // J50
    @Test
    public void j50_clockInWritesTheDayAndTheCarsMileage() {
        open(EMP);
        // The start-of-day dialog is already showing after open, so clockIn fills its first field
        // and confirms.
        clockIn("48300");
        dayliReport r = day(today);
        assertEquals(1, r.getReportEntries().size());
        assertEquals("Tag gestartet", r.getReportEntries().get(0).getDescription());
        assertEquals("Einstempeln", r.getReportEntries().get(0).getType());
        // After clock-in, clockIn is true, clockOut is false, and the employee drives.
        assertTrue(r.getClockIn() && !r.getClockOut() && r.getDriver());
        assertEquals(48300, r.getKmStart());
        assertEquals(48300, car("1").getCurrentKm());
        assertTrue(ShadowToast.showedToast(s(R.string.dayHasBeenStarted)));

        // A second clock-in on the same day only shows a toast.
        click(R.id.button_dayliReport_clock_in);
        assertEquals(s(R.string.DayHasAlreadyStarted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockInBelowTheCarsMileageKeepsTheCarsMileageAndStartsNoDay() {
        open(EMP);
        // A mileage of 100 is below the car's 48262, so it is rejected and neither the car nor a
        // report is written.
        clockIn("100");
        assertTrue(ShadowToast.showedToast(s(R.string.newMileageOldMileage)));
        assertEquals(48262, car("1").getCurrentKm());
        assertNull(day(today));
        // Opening the dialog again and retrying with the same low mileage still writes no report.
        click(R.id.button_dayliReport_clock_in);
        clockIn("100");
        assertNull(day(today));
    }

    @Test
    public void clockInAsPassengerStoresNoMileage() {
        open(EMP);
        AlertDialog d = dialog();
        // The first CheckBox in the start-of-day dialog marks the employee as a passenger, so the
        // day starts without any mileage entry.
        views(d.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        ok(d, BUTTON_POSITIVE);
        assertFalse(day(today).getDriver());
        assertTrue(((CheckBox) a.findViewById(R.id.checkBox_dayli_noDriver)).isChecked());
        assertEquals(48262, car("1").getCurrentKm());
    }

    // J51, with the durations stored in minutes
    @Test
    public void j51_manualEntryAndDoctorsVisitStoreTheirDurations() {
        open(EMP);
        // A mileage equal to the car's current 48262 is accepted; only lower values are rejected.
        clockIn("48262");
        entry(R.id.button_dayliReport_addNewEntry, "08:15", "10:40", "Lager aufräumen");
        assertEquals(s(R.string.newEntryCreated), ShadowToast.getTextOfLatestToast());
        entry(R.id.button_dayliReport_doc_visit, "11:00", "12:30");
        assertEquals(s(R.string.docVisitCreated), ShadowToast.getTextOfLatestToast());

        dayliReportEntry manual = find(day(today), "Lager aufräumen");
        // Durations are stored as whole minutes in text: 08:15 to 10:40 is 2 h 25 min, which is
        // 145.
        assertEquals("145", manual.getDuration());
        assertEquals("Manuell erstellt von Max Mustermann", manual.getType());
        dayliReportEntry doc = find(day(today), "Arztbesuch");
        // 11:00 to 12:30 gives 90 minutes.
        assertEquals("90", doc.getDuration());
        assertEquals("Arztbesuch", doc.getType());
    }

    @Test
    public void entriesNeedAnOpenDayAllFieldsAndAnEndAfterTheStart() {
        open(EMP);
        // Adding an entry before clock-in is refused.
        click(R.id.button_dayliReport_addNewEntry);
        assertEquals(s(R.string.dayNotStarted), ShadowToast.getTextOfLatestToast());
        clockIn("48262");
        // Each case below shows the first failing check as a toast and stores nothing.
        entry(R.id.button_dayliReport_addNewEntry, "08:00", "09:00", "");
        assertEquals(s(R.string.description) + " " + s(R.string.mustBeFilledOut), ShadowToast.getTextOfLatestToast());
        entry(R.id.button_dayliReport_doc_visit, "", "09:00");
        assertEquals(s(R.string.starttime) + " " + s(R.string.mustBeFilledOut), ShadowToast.getTextOfLatestToast());
        entry(R.id.button_dayliReport_addNewEntry, "09:00", "08:30", "Büro");
        assertEquals(s(R.string.endAfterStart), ShadowToast.getTextOfLatestToast());
        // Equal start and end times are also rejected, so the end must be strictly later.
        entry(R.id.button_dayliReport_doc_visit, "09:00", "09:00");
        assertEquals(s(R.string.endAfterStart), ShadowToast.getTextOfLatestToast());
        // Only the clock-in entry is left after all the rejected attempts.
        assertEquals(1, day(today).getReportEntries().size());
    }

    @Test
    public void durationsAreWholeMinutesOfTheSpanUnderADay() {
        DayliReportActivity activity = open(EMP);
        // Date(0) is the epoch; 31,500,000 ms is 525 minutes, that is 8 h 45 min.
        Date eight = new Date(0);
        assertEquals(525, activity.getDifferenceInMin(eight, new Date(31_500_000L)));
        // Swapped arguments give a negative result, so the sign follows the order of the
        // arguments.
        assertEquals(-525, activity.getDifferenceInMin(new Date(31_500_000L), eight));
        // Adding a full day plus 59 seconds still yields 525: whole days are dropped and leftover
        // seconds are truncated.
        assertEquals(525, activity.getDifferenceInMin(eight, new Date(86_400_000L + 31_500_000L + 59_000L)));
    }

    // J52
    @Test
    public void j52_sickForTheWholeDay() {
        open(EMP);
        // The neutral button closes the start-of-day dialog without clocking in.
        ok(dialog(), BUTTON_NEUTRAL);
        click(R.id.button_dayliReport_sick);
        // Without clock-in, the sick button offers a sick notice for the whole day.
        assertEquals(s(R.string.sickReportForEntireDay), title(dialog()));
        ok(dialog(), BUTTON_POSITIVE);
        dayliReport r = day(today);
        assertEquals(s(R.string.onlySick), r.getStatus());
        // A whole sick day sets both clockIn and clockOut and marks the employee as not driving,
        // which disables clock-in.
        assertTrue(r.getClockIn() && r.getClockOut() && !r.getDriver());
        assertEquals("Krank ganztägig", r.getReportEntries().get(0).getDescription());
        assertTrue(ShadowToast.showedToast(s(R.string.sickNoticeCreated)));
        assertFalse(a.findViewById(R.id.button_dayliReport_clock_in).isEnabled());
    }

    @Test
    public void sickForTheRestOfAnOpenDayEndsIt() {
        open(EMP);
        clockIn("48262");
        click(R.id.button_dayliReport_sick);
        // After clock-in, the sick button offers a notice for the rest of the day instead.
        assertEquals(s(R.string.sickRestOfTheDay), title(dialog()));
        ok(dialog(), BUTTON_POSITIVE);
        dayliReport r = day(today);
        assertTrue(r.getClockOut());
        assertFalse(r.getEndTime().isEmpty());
        assertNotNull(find(r, "Krankmeldung restlicher Tag"));
        assertTrue(ShadowToast.showedToast(s(R.string.dayEndedSick)));
        // Ending the day as sick shows both the sick toast and the toast that the day has already
        // ended.
        assertTrue(ShadowToast.showedToast(s(R.string.dayAlreadyEnded)));
    }

    @Test
    public void missingFlagsAreReportedAndChangeNothing() {
        // Today's report is written with the last two Boolean flags null, which the screen treats
        // as corrupt data.
        writeToday(new dayliReport(today, "", "07:30", "", "0", "Aktiv", new ArrayList<>(Collections.singletonList("1")),
                entries("07:30", "07:30"), 48262, 0, 0, 0, EMP, true, null, null));
        open(EMP);
        click(R.id.button_dayliReport_sick);
        assertEquals(s(R.string.corruptData), ShadowToast.getTextOfLatestToast());

        // Only clockOut is restored, in the database directly; with the remaining flag still null,
        // clock-out is refused and neither report nor car changes.
        globals.currentDatabase.getReference("daylireports/" + EMP + "/" + today + "/clockOut").setValue(false);
        idle();
        click(R.id.button_dayliReport_clock_out);
        field(dialog(), 0).setText("48300");
        ok(dialog(), BUTTON_POSITIVE);
        assertEquals(s(R.string.dataErrorCannotEndDay), ShadowToast.getTextOfLatestToast());
        assertFalse(day(today).getClockOut());
        assertEquals(48262, car("1").getCurrentKm());
    }

    // J53: clock in, two entries, a doctor's visit, clock out
    @Test
    public void j53_aFullDayEndsWithSumsALogbookEntryAndTheCarsMileage() {
        open(EMP);
        clockIn("48300");
        entry(R.id.button_dayliReport_addNewEntry, "08:15", "10:40", "Lager aufräumen");
        entry(R.id.button_dayliReport_addNewEntry, "13:00", "13:30", "Büro");
        entry(R.id.button_dayliReport_doc_visit, "11:00", "12:30");

        click(R.id.button_dayliReport_clock_out);
        assertEquals(s(R.string.reallyEndDay), title(dialog()));
        // 48290 is below the start mileage of 48300, so clock-out is refused and the day stays
        // open.
        field(dialog(), 0).setText("48290");
        ok(dialog(), BUTTON_POSITIVE);
        assertEquals(s(R.string.newMileageOldMileage), ShadowToast.getTextOfLatestToast());
        assertFalse(day(today).getClockOut());

        click(R.id.button_dayliReport_clock_out);
        // 48420 is accepted, giving 48420 minus 48300, which is 120 km driven.
        field(dialog(), 0).setText("48420");
        ok(dialog(), BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(s(R.string.dayHasEnded)));

        dayliReport r = day(today);
        // Five entries in all: clock-in, two manual entries, the doctor's visit and clock-out.
        assertEquals(5, r.getReportEntries().size());
        assertEquals("Ausstempeln", find(r, "Tag beendet").getType());
        assertTrue(r.getClockOut());
        assertEquals(48420, r.getKmEnd());
        assertEquals(120, r.getKmDriven());
        // The day's duration is the whole minutes from the start time to the end time, stored as
        // text.
        assertEquals(String.valueOf(Duration.between(LocalTime.parse(r.getStartTime()), LocalTime.parse(r.getEndTime())).toMinutes()), r.getDuration());

        car c = car("1");
        assertEquals(48420, c.getCurrentKm());
        // The new logbook entry sits at index 2, with id "2", today's date and the report key.
        carLogBookEntry log = c.getLogBook().get(2);
        assertEquals(Arrays.asList("2", new SimpleDateFormat("dd-MM-yyyy").format(new Date()), today, "Max Mustermann", EMP),
                Arrays.asList(log.getId(), log.getDate(), log.getReportId(), log.getEmpName(), log.getEmpId()));
        assertEquals(Arrays.asList(48300, 48420, 120), Arrays.asList(log.getKmStart(), log.getKmEnd(), log.getKmDriven()));
        assertTrue(text(R.id.dayliReport_dailySum).startsWith(s(R.string.dayliReportDailySum) + "\n"));
        // After the day has ended, no more entries can be added.
        assertFalse(a.findViewById(R.id.button_dayliReport_addNewEntry).isEnabled());
    }

    // The daily sum runs from the earliest start to the end of the entry that starts last.
    @Test
    public void dailySumSpansTheEntriesInTimeOrder() {
        // The entries are stored out of order: 16:10, then 07:30, then 08:15 to 09:40. The sum
        // runs from the earliest start, 07:30, to the end of the latest-starting entry, 16:10,
        // which gives 8 h 40 min.
        ArrayList<dayliReportEntry> list = entries("16:10", "16:10");
        list.addAll(entries("07:30", "07:30"));
        list.addAll(entries("08:15", "09:40"));
        writeToday(new dayliReport(today, "", "07:30", "", "0", "Aktiv", new ArrayList<>(), list, 0, 0, 0, 0, EMP, true, false, true));
        open(EMP);
        assertEquals(s(R.string.dayliReportDailySum) + "\n8 Std. 40 Min.", text(R.id.dayliReport_dailySum));
        // Row 0 shows 07:30, so the rows are sorted by start time.
        assertEquals(s(R.string.from) + "\n07:30", rowText(0, R.id.textview_dayliReportEntry_startTime));
    }

    // J54
    @Test
    public void j54_changingTheCarHandsOverTheMileageAndWritesTheOldCarsLogbook() {
        open(EMP);
        clockIn("48262");
        click(R.id.dayliReport_selectCar);
        // Position 0 is the car already in use, so choosing it only shows a toast.
        pick(dialog(), 0);
        assertEquals(s(R.string.carAlreadySelected), ShadowToast.getTextOfLatestToast());

        click(R.id.dayliReport_selectCar);
        pick(dialog(), 2);
        // The handover mileage closes the old car's use: 48400 minus 48262 is 138 km, written to
        // its logbook and to the report.
        field(dialog(), 0).setText("48400");
        ok(dialog(), BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(s(R.string.changeCar)));

        car old = car("1");
        // The old car's employee list is cleared to null, and the new car lists only this
        // employee.
        assertNull(old.getEmpIdList());
        assertEquals(48400, old.getCurrentKm());
        carLogBookEntry log = old.getLogBook().get(2);
        assertEquals(Arrays.asList(48262, 48400, 138), Arrays.asList(log.getKmStart(), log.getKmEnd(), log.getKmDriven()));
        assertEquals(Collections.singletonList(EMP), car("3").getEmpIdList());
        dayliReport r = day(today);
        assertEquals(138, r.getKmDriven());
        assertEquals(Arrays.asList("1", "3"), r.getCarIds());
        assertEquals("Opel Combo / M-WB 303 / KM: 23.004", text(R.id.dayliReport_selectCar));
    }

    // J55
    @Test
    public void j55_switchingToPassengerAndBackToDriver() {
        open(EMP);
        CheckBox noDriver = a.findViewById(R.id.checkBox_dayli_noDriver);
        // Switching to passenger before clock-in is refused.
        click(R.id.checkBox_dayli_noDriver);
        assertEquals(s(R.string.dayNotStarted), ShadowToast.getTextOfLatestToast());
        clockIn("48262");

        click(R.id.checkBox_dayli_noDriver);
        // Switching to passenger asks for the end mileage: 48300 minus 48262 is 38 km for the
        // report and for the car's logbook entry at index 2.
        field(dialog(), 0).setText("48300");
        ok(dialog(), BUTTON_POSITIVE);
        dayliReport r = day(today);
        assertFalse(r.getDriver());
        assertEquals(Arrays.asList(48300, 38), Arrays.asList(r.getKmEnd(), r.getKmDriven()));
        assertEquals(38, car("1").getLogBook().get(2).getKmDriven());
        assertEquals(48300, car("1").getCurrentKm());

        click(R.id.checkBox_dayli_noDriver);
        // Switching back to driver asks for a new start mileage, which becomes both the report's
        // kmStart and the car's mileage.
        field(dialog(), 0).setText("48350");
        ok(dialog(), BUTTON_POSITIVE);
        r = day(today);
        assertTrue(r.getDriver());
        assertEquals(48350, r.getKmStart());
        assertEquals(48350, car("1").getCurrentKm());
        assertFalse(noDriver.isChecked());

        click(R.id.checkBox_dayli_noDriver);
        // The neutral button cancels the switch, so the checkbox and the driver flag stay as they
        // were.
        ok(dialog(), BUTTON_NEUTRAL);
        assertFalse(noDriver.isChecked());
        assertTrue(day(today).getDriver());
    }

    // J56: the demo employee's past day, moved to yesterday so that it is one step back
    @Test
    public void j56_pastDaysAreShownReadOnly() {
        // Moves the stored past report to yesterday, so one step back lands on it.
        pastDayYesterday();
        open(EMP);
        ok(dialog(), BUTTON_NEUTRAL);
        click(R.id.button_dalyReport_back);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(daysAgo(1)), text(R.id.dayliReport_date));
        // Yesterday's report has three rows, and its sum is 7 h 45 min.
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("Nachkontrolle", rowText(1, R.id.textview_dayliReportEntry_Description));
        assertEquals(s(R.string.dayliReportDailySum) + "\n7 Std. 45 Min.", text(R.id.dayliReport_dailySum));
        assertFalse(a.findViewById(R.id.button_dayliReport_clock_in).isEnabled());
        assertTrue(a.findViewById(R.id.button_dalyReport_next).isEnabled());
        // a car change brings no start-of-day dialog over the past day
        int shown = ShadowDialog.getShownDialogs().size();
        globals.currentDatabase.getReference("cars/2/currentKm").setValue(61000);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The day before yesterday has no report, since pastDayYesterday removed all others, so a
        // placeholder row and "---" are shown.
        click(R.id.button_dalyReport_back);
        assertEquals(s(R.string.noDayliEntryAvailable), rowText(0, R.id.textview_dayliReportEntry_Description));
        assertEquals(s(R.string.dayliReportDailySum) + "\n---", text(R.id.dayliReport_dailySum));

        // Two steps forward returns to today, where next is disabled and clock-in is enabled
        // again.
        click(R.id.button_dalyReport_next);
        click(R.id.button_dalyReport_next);
        assertFalse(a.findViewById(R.id.button_dalyReport_next).isEnabled());
        assertTrue(a.findViewById(R.id.button_dayliReport_clock_in).isEnabled());
    }

    // J56: a row holder that showed a deleted entry shows the next entries' own headers and names;
    // the customer search takes deleted entries and entries without a name
    @Test
    public void j56_aRecycledRowShowsItsOwnEntryAndTheSearchTakesDeletedEntries() {
        dayliReportEntry named = new dayliReportEntry("1", "08:00", "09:00", "60", "Monitoring", "Kundentermin", "#ffffff", "3", "Lagerhalle Krämer GmbH", "", "", "notModified");
        dayliReportEntry unnamed = new dayliReportEntry("2", "09:00", "10:00", "60", "Monitoring", "Kundentermin", "#ffffff", "4", null, "", "", "notModified");
        // The list holds a null entry, which stands for a deleted entry, followed by a named and
        // an unnamed customer entry.
        reportEntryAdapter adapter = new reportEntryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(null, named, unnamed)));
        reportEntryAdapter.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The same holder is bound first to the null entry and then to the named one; the headers
        // must become visible again after the null bind.
        adapter.onBindViewHolder(h, 0);
        adapter.onBindViewHolder(h, 1);
        assertEquals(View.VISIBLE, h.getLayoutHeaderOne().getVisibility());
        assertEquals(View.VISIBLE, h.getLayoutHeaderThree().getVisibility());
        adapter.onBindViewHolder(h, 2);
        // A null customer name is shown as empty text.
        assertEquals("", h.getCusName().getText().toString());
        // Lower-case "krämer" leaves one item; an empty filter brings back all three, the null
        // entry included.
        adapter.filter("krämer");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());
    }

    // J57
    @Test
    public void j57_anEntryOpensItsCustomerAndItsReport() throws Exception {
        String path = pastDayYesterday();
        // Uploads placeholder PDF bytes at the entry's report path so that the report button can
        // download them.
        globals.currentStorage.getReference().child(path).putBytes("%PDF-1.4".getBytes(), new StorageMetadata.Builder().build());
        open(EMP);
        ok(dialog(), BUTTON_NEUTRAL);
        click(R.id.button_dalyReport_back);
        // Row 0 has no customer, so its customer button is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.button_dayliReportEntry_goToCus).getVisibility());

        row(1).findViewById(R.id.button_dayliReportEntry_goToCus).performClick();
        Intent customer = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        // The customer button starts CustomerActivity with the entry's customer id in the
        // CustomerID extra.
        assertEquals("3", customer.getStringExtra("CustomerID"));

        row(1).findViewById(R.id.button_dayliReportEntry_goToReport).performClick();
        idle();
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("/p1_local1.pdf", pdf.getStringExtra("filePath"));
        // The report is downloaded into the app's files directory and opened in PdfViewActivity by
        // its path.
        assertTrue(new File(a.getFilesDir(), "p1_local1.pdf").isFile());

        globals.currentStorage.getReference().child(path).delete();
        // Once the stored file is deleted, the button shows the path with an error toast and
        // starts nothing.
        row(1).findViewById(R.id.button_dayliReportEntry_goToReport).performClick();
        idle();
        assertEquals(path + " " + s(R.string.fileCouldNotLoad), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- helpers

    private DayliReportActivity open(String emp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayliReportActivity.class).putExtra("EmpID", emp);
        // Building with setup runs create, start and resume, and the idle after it lets the
        // database listeners deliver.
        a = Robolectric.buildActivity(DayliReportActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private void clockIn(String km) {
        AlertDialog d = dialog();
        field(d, 0).setText(km);
        ok(d, BUTTON_POSITIVE);
    }

    /**
     * Values fill the dialog's EditTexts in the order they appear; fields past the last value are
     * left unchanged.
     */
    private void entry(int button, String... values) {
        click(button);
        AlertDialog d = dialog();
        for (int i = 0; i < values.length; i++) {
            field(d, i).setText(values[i]);
        }
        ok(d, BUTTON_POSITIVE);
    }

    /** Copies the demo employee's report of 15-12-2026 to yesterday; returns its report's storage path. */
    private String pastDayYesterday() {
        dayliReport past = AppState.read("daylireports/" + EMP + "/20261215", dayliReport.class);
        // Removes all of the employee's reports, so only yesterday's copy exists afterwards.
        globals.currentDatabase.getReference("daylireports/" + EMP).removeValue();
        globals.currentDatabase.getReference("daylireports/" + EMP + "/" + new SimpleDateFormat("yyyyMMdd").format(daysAgo(1))).setValue(past);
        // The entry at index 1 of the past report carries the report storage path.
        return past.getReportEntries().get(1).getReportPath();
    }

    private void writeToday(dayliReport r) {
        globals.currentDatabase.getReference("daylireports/" + EMP + "/" + today).setValue(r);
    }

    private static ArrayList<dayliReportEntry> entries(String start, String end) {
        // A single clock-in entry with the given start and end, used to build test reports.
        return new ArrayList<>(Collections.singletonList(new dayliReportEntry("0", start, end, "0", "x", "Einstempeln", "#ffffff", "", "", "", "", "notModified")));
    }

    private static dayliReportEntry find(dayliReport r, String description) {
        for (dayliReportEntry e : r.getReportEntries()) {
            if (e.getDescription().equals(description)) return e;
        }
        return null;
    }

    private static Date daysAgo(int n) {
        Calendar cal = Calendar.getInstance();
        // A negative add on Calendar.DATE steps back n days, crossing month and year boundaries
        // correctly.
        cal.add(Calendar.DATE, -n);
        return cal.getTime();
    }

    private dayliReport day(String key) {
        // Returns null when no report exists for the key, which the tests assert directly.
        return AppState.read("daylireports/" + EMP + "/" + key, dayliReport.class);
    }

    private car car(String id) {
        return AppState.read("cars/" + id, car.class);
    }

    private RecyclerView rows() {
        RecyclerView rv = a.findViewById(R.id.recyclerView_DayliReport);
        // A detached RecyclerView binds no rows until it is measured and laid out; a 4000 px
        // height lets every row bind.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private View row(int position) {
        // Throws on a position with no bound row, because the holder lookup returns null.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog d) {
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void ok(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static void pick(AlertDialog d, int position) {
        // The list item click is sent without a view; the position is used as the id as well.
        d.getListView().performItemClick(null, position, position);
        idle();
    }

    private static EditText field(AlertDialog d, int index) {
        // EditTexts are indexed in depth-first order, the same order in which the dialog lays them
        // out.
        return views(d.getWindow().getDecorView(), EditText.class).get(index);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Walks the view tree pre-order, checking the root before its children, so matches come
        // back in layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
