/*
 * Builds a PDF inspection report for one customer visit with the iText layout API, writing it as
 * protocol.pdf. createPDF is the only entry point: it reads the section switches and shared lists
 * from globals, then adds the sections in a fixed order. That order is title and logo, protocol
 * table, customer table, closing notes, trap monitoring, the tab text lists, open actions, and
 * signatures. Page header and footer handlers are registered on the PdfDocument before any content
 * is added. translateTrapDescription maps stored trap change tags to localized strings for the
 * monitoring section.
 */
package com.melrerix.wabeandroid.helper;

import android.content.Context;

import com.itextpdf.io.font.constants.StandardFonts;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.dataService.customerDataService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds an Android Context so every label in the report comes from string resources in the device
 * language; the instance keeps no other state between calls.
 */
public class pdfCreator {

    /**
     * Used for getString lookups throughout createPDF and translateTrapDescription, and handed to
     * pdfFooter.
     */
    private Context context;

    public pdfCreator(Context context){

        this.context = context;
    }

    /**
     * Writes protocol.pdf into the directory pdfFile and replaces any earlier report there.
     * customerPath and agentPath are signature image paths, and an empty string means that
     * signature is left out. Each entry of tab2List, tab3List, tab4List and tab6List becomes one
     * paragraph. Every exception is printed and the partial file is deleted, so a caller finds a
     * protocol.pdf only when the report is complete.
     */
    public void createPDF(File pdfFile, String customerPath, String agentPath, String empName, String customerName, String customerID, String meetingDate, String startTime, String meetingPeriod, String finishTime, ArrayList<String> tab2List, ArrayList<String> tab3List, ArrayList<String> tab4List, ArrayList<String> tab6List, ArrayList<trap> FinalTrapList, ArrayList<action> FinalactionList, String finishNotes){

        // Loaded once up front, although only the customer info table reads it (name and full
        // address).
        customer currentCustomer = new customerDataService().LoadFullCustomer(customerID, globals.currentCustomerList);


        // Six point widths for the per-trap table, in cell order: name/status, ID, location, bait,
        // count, finish time. The third entry is raised to 170 when the protocol info is hidden.
        // In that case no finish time cell is added, so each trap row fills only five cells.
        float[] pointColumnWidths = {50f, 4f, 115f, 200f, 75f, 5f};

        // The report always has the fixed name protocol.pdf inside the given directory, so a new
        // report overwrites the previous one.
        File file = new File(pdfFile,  "/protocol.pdf");


        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The try-with-resources closes the writer even when building fails. The catch blocks
        // below then remove the half-written file.
        try(PdfWriter pdfWriter = new PdfWriter(file)){
            PdfDocument pdfDocument = new PdfDocument(pdfWriter);
            // Immediate flushing is switched off, so pages stay in memory until document.close()
            // writes them out.
            Document document = new Document(pdfDocument, PageSize.A4, false);

            // Both handlers are attached before the first element is added, so the first page
            // already receives its header and footer events.
            pdfFooter pageFooter = new pdfFooter(context, document);
            pdfDocument.addEventHandler(PdfDocumentEvent.START_PAGE, new pdfHeader(document));
            pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, pageFooter);

            // The outer paragraph groups a blank line, the centered heading and the optional logo,
            // so they are laid out together with one bottom margin.
            Paragraph paragraph = new Paragraph();
            addEmptyLine(paragraph, 1);
            Paragraph heading = new Paragraph(context.getString(R.string.inspectionReport)).setFont(PdfFontFactory.createFont(StandardFonts.HELVETICA_BOLD)).setFontSize(24f).setFontColor(ColorConstants.BLACK).setTextAlignment(TextAlignment.CENTER);
            paragraph.add(heading);

            // The logo is drawn only when the report settings allow it and a logo string is
            // present.
            if(globals.currentReportSettings.isShowLogo() && !globals.companyLogoBase64.equals("")){

                // The stored logo string is split on commas and only the second part is decoded as
                // Base64 image bytes. A string without a comma makes parts[1] throw, which the
                // generic catch turns into a deleted file.
                String[] parts = globals.companyLogoBase64.split(",");

                byte[] data = Base64.getDecoder().decode(parts[1]);

                Image img = new Image(ImageDataFactory.create(data));
                img.setMaxHeight(115f);
                img.setMaxWidth(115f);
                // The fixed position is in points from the bottom-left corner. On an A4 page (595
                // x 842 points) this puts the logo near the top right, independent of the
                // paragraph flow.
                img.setFixedPosition(410f, 740f);
                paragraph.add(img);
            }

            addEmptyLine(paragraph, 1);
            paragraph.setMarginBottom(30f);
            document.add(paragraph);

            // One 1-point border is shared by all outer edges of the protocol table. Each cell
            // enables only its own left/right/top/bottom sides, so the four rows together draw a
            // single box.
            SolidBorder protocollBorder = new SolidBorder(1);

            if(globals.currentReportSettings.isShowProtocollInfo()) {
                // Two columns: labels or start/duration on the left, values or end/date on the
                // right, filled row by row in addCell order.
                Table protocollTable = new Table(2).useAllAvailableWidth();

                protocollTable.setMarginTop(0);
                protocollTable.setMarginBottom(5);

                protocollTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.start) + ": " + startTime))
                        .setBorder(Border.NO_BORDER).setBorderLeft(protocollBorder).setBorderTop(protocollBorder).setWidth(120f));
                protocollTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.theEnd) + ": " + finishTime))
                        .setBorder(Border.NO_BORDER).setBorderRight(protocollBorder).setBorderTop(protocollBorder));
                // Unlike the other cells, no ": " separator is inserted between the duration label
                // and meetingPeriod.
                protocollTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.duration) + meetingPeriod))
                        .setBorder(Border.NO_BORDER).setBorderLeft(protocollBorder).setWidth(140f));
                protocollTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.textview_card_action_date) + ": " + meetingDate))
                        .setBorder(Border.NO_BORDER).setBorderRight(protocollBorder));

                // Starts with the reporting employee and appends each additional meeting user
                // after ", ". For example, empName "A" with extra users "B" and "C" gives "A, B,
                // C".
                String informedEmployees = empName;

                for (int i = 0; i < globals.additionalUserListMeeting.size(); i++) {
                    informedEmployees = informedEmployees + ", " + globals.additionalUserListMeeting.get(i);
                }

                protocollTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.emp)))
                        .setBorder(Border.NO_BORDER).setBorderLeft(protocollBorder).setBorderBottom(protocollBorder).setWidth(140f));
                protocollTable.addCell(new Cell()
                        .add(new Paragraph(informedEmployees))
                        .setBorder(Border.NO_BORDER).setBorderRight(protocollBorder).setBorderBottom(protocollBorder));

                document.add(protocollTable);
            }

            SolidBorder infoBorder = new SolidBorder(1);

            // The customer table uses the same left/right/top/bottom border pattern as the
            // protocol table to form one boxed block.
            if(globals.currentReportSettings.isShowCutomerInfo()) {
                Table infoTable = new Table(2).useAllAvailableWidth();

                infoTable.setMarginTop(5);
                infoTable.setMarginBottom(15);

                infoTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.tab1_customer)))
                        .setBorder(Border.NO_BORDER).setBorderLeft(infoBorder).setBorderTop(infoBorder).setWidth(140f));
                infoTable.addCell(new Cell()
                        .add(new Paragraph(currentCustomer.getName()))
                        .setBorder(Border.NO_BORDER).setBorderRight(infoBorder).setBorderTop(infoBorder));
                infoTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.tab2_customerAddress)))
                        .setBorder(Border.NO_BORDER).setBorderLeft(infoBorder).setWidth(140f));
                infoTable.addCell(new Cell()
                        .add(new Paragraph(currentCustomer.getAddress().getFullAddressString()))
                        .setBorder(Border.NO_BORDER).setBorderRight(infoBorder));
                // The report ID is the customer ID followed directly by today's date as eight
                // digits (ddMMyyyy), with no separator. Two reports for the same customer on the
                // same day therefore get the same ID.
                SimpleDateFormat formatterReportID = new SimpleDateFormat("ddMMyyyy");
                infoTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.reportCustomerID) + ": " + customerID))
                        .setBorder(Border.NO_BORDER).setBorderLeft(infoBorder).setBorderBottom(infoBorder).setWidth(140f));
                infoTable.addCell(new Cell()
                        .add(new Paragraph(context.getString(R.string.reportID) + customerID + formatterReportID.format(new Date())))
                        .setBorder(Border.NO_BORDER).setBorderRight(infoBorder).setBorderBottom(infoBorder));

                document.add(infoTable);

            }

            // The closing notes are written only when non-empty, so an empty note leaves no label
            // behind.
            if(!finishNotes.isEmpty()){
                Paragraph locationnotes = new Paragraph();
                locationnotes.add(context.getString(R.string.finishNote) + " " + finishNotes);
                locationnotes.setMarginBottom(15);
                document.add(locationnotes);
            }

            if(globals.currentReportSettings.isShowMonitoring()) {

                // Group names are the trap names with every digit removed. The result is passed
                // through utility.distinctByKey keyed on the name itself, then sorted. The same
                // list drives both the overview counts and the per-group detail sections below, so
                // both follow the same group order.
                List<String> sortedTrapNames = FinalTrapList
                        .stream()
                        .map(trap::getTrapName)
                        .map(name -> name.replaceAll("\\d",""))
                        .filter(utility.distinctByKey(p-> p))
                        .sorted()
                        .collect(Collectors.toList());


                // The overview heading and table are skipped entirely when no traps were recorded.
                // The detail heading below is still printed.
                if(!FinalTrapList.isEmpty()) {
                    Paragraph monitoringOverview = new Paragraph();
                    monitoringOverview.add(context.getString(R.string.reportOverviewMonitoring));
                    monitoringOverview.setFontSize(18f);
                    monitoringOverview.setMarginTop(16);
                    document.add(monitoringOverview);

                    // An empty float[5] gives five columns with auto layout. The totals cell comes
                    // first and one cell per trap group follows, wrapping onto a new row after
                    // every fifth cell.
                    Table monitoringOverviewTable = new Table(new float[5]).setAutoLayout().useAllAvailableWidth();
                    monitoringOverviewTable.setMarginTop(5);
                    monitoringOverviewTable.setMarginBottom(5);

                    int numberOfTrapsInfested = 0;
                    int numberOfTraps = 0;
                    // numberOfTraps ends equal to FinalTrapList.size(). A trap counts as infested
                    // when its decoy value is anything other than the string "0". For example,
                    // decoy values "0", "2", "0" give 1 infested out of 3 checked.
                    for(int i = 0; i< FinalTrapList.size(); i++){
                        numberOfTraps++;

                        if(!FinalTrapList.get(i).getDecoyFra().equals("0")){
                            numberOfTrapsInfested++;
                        }
                    }

                    monitoringOverviewTable.addCell(new Cell()
                            .add(new Paragraph(utility.coalesce(context.getString(R.string.reportTotalTraps) + "\n" + context.getString(R.string.trapinfestation) + " " + numberOfTrapsInfested + "\n" + context.getString(R.string.monitoringOverviewCheckt) + ": " + numberOfTraps, "")))
                            .setBold()
                            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

                    // Per group, a trap is counted when getTrapNameWithoutNumber matches the group
                    // name. The infestation test is the same "not "0"" rule as the totals.
                    for(String trapName: sortedTrapNames){
                        int numberOfSpecificTrapsInfested = 0;
                        int numberOfSpecificTraps = 0;

                        for(int i = 0; i< FinalTrapList.size(); i++){
                            if(trapName.equals(FinalTrapList.get(i).getTrapNameWithoutNumber())){
                                numberOfSpecificTraps++;
                                if(!FinalTrapList.get(i).getDecoyFra().equals("0")){
                                    numberOfSpecificTrapsInfested++;
                                }
                            }

                        }

                        monitoringOverviewTable.addCell(new Cell()
                                .add(new Paragraph(utility.coalesce( trapName + "\n" + context.getString(R.string.trapinfestation) + " " + numberOfSpecificTrapsInfested + "\n" + context.getString(R.string.monitoringOverviewCheckt)+ ": " + numberOfSpecificTraps, "")))
                                .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));

                    }

                    document.add(monitoringOverviewTable);
                }

                Paragraph meetingMonitoring = new Paragraph();
                meetingMonitoring.add(context.getString(R.string.tab1_active_meeting));
                meetingMonitoring.setFontSize(18f);
                meetingMonitoring.setMarginTop(16);
                document.add(meetingMonitoring);

                if(!FinalTrapList.isEmpty()) {

                    // This width change stays on the shared array for the rest of the call, which
                    // is correct because the protocol setting cannot change during it.
                    if(!globals.currentReportSettings.isShowProtocollInfo()){
                        pointColumnWidths[2] = 170f;
                    }

                    // Each group starts with a blank paragraph and a bold group name, then lists
                    // its traps in their order in FinalTrapList.
                    for(String trapName: sortedTrapNames){

                        document.add(new Paragraph("\n"));
                        document.add(new Paragraph(trapName).setFont(PdfFontFactory.createFont(StandardFonts.HELVETICA_BOLD)));


                        List<trap> trapListFilteredByType = new ArrayList<>();

                        for(int i = 0; i< FinalTrapList.size(); i++){

                            if(trapName.equals(FinalTrapList.get(i).getTrapNameWithoutNumber())){
                                trapListFilteredByType.add(FinalTrapList.get(i));
                            }
                        }

                        for(trap specificTrap: trapListFilteredByType){

                            String mass = "";
                            String legend = "";
                            String massForCount = "";
                            // The unit and legend come from the animal list entry whose name
                            // equals the group name. The loop does not break, so if several
                            // entries match, the last one wins; if none match, both stay empty.
                            for(int i = 0; i< globals.currentAnimalLists.size(); i++){
                                if(trapName.equals(globals.currentAnimalLists.get(i).getName())){
                                   mass = globals.currentAnimalLists.get(i).getTypeFra();
                                   legend = globals.currentAnimalLists.get(i).getLegende();
                                }
                            }

                            // The count label depends on the unit. "St" gives the pieces label.
                            // "%" gives the infestation label for names containing "UV" or
                            // "Fliege" and the bait consumption label otherwise. "Gramm" gives
                            // bait consumption, and any other unit, including none, gives "-".
                            if(mass.equals("St")){
                                massForCount = context.getString(R.string.reportNumberOfPieces);
                            }else if(mass.equals("%")){
                                if(specificTrap.getTrapName().contains("UV") || specificTrap.getTrapName().contains("Fliege") ){
                                    massForCount = context.getString(R.string.trapinfestation);
                                }else {
                                    massForCount = context.getString(R.string.reportBaitConsumption);
                                }
                            }else if(mass.equals("Gramm")){
                                massForCount = context.getString(R.string.reportBaitConsumption);
                            }else {
                                massForCount = "-";
                            }

                            // For logins on one particular realtime instance, UV and "Fliege"
                            // traps and traps of type "TMS" always show the pieces label. This
                            // overrides the unit-based choice above.
                            if(globals.currentLoginUser.getInstanceRealtime().equals("https://realtime-instance.example/")){
                                if(specificTrap.getTrapName().contains("UV") || specificTrap.getTrapName().contains("Fliege") || specificTrap.getType().equals("TMS")){
                                    massForCount = context.getString(R.string.reportNumberOfPieces);
                                }
                            }


                            Table pointTable = new Table(pointColumnWidths);
                            // The trap's RGB triple colours its name and status text, so the
                            // status is readable by colour as well.
                            int[] RGB = specificTrap.getRGB();

                            DeviceRgb color = new DeviceRgb(RGB[0], RGB[1], RGB[2]);

                            // Fixed light red and light green backgrounds mark the count cell as
                            // infested or clean.
                            DeviceRgb mfkroseCustom = new DeviceRgb(250,185,196);
                            DeviceRgb mfkgruenCustom = new DeviceRgb(185,250,196);

                            pointTable.addCell(new Cell().add(new Paragraph(specificTrap.getTrapName() + "\n" + specificTrap.getStatus()).setFontColor(color)).setBorder(Border.NO_BORDER));
                            pointTable.addCell(new Cell().add(new Paragraph(context.getString(R.string.trapid) + "\n" + specificTrap.getID())).setBorder(Border.NO_BORDER));
                            pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(context.getString(R.string.reportLocation) + "\n" + specificTrap.getPlanID(), "")))
                                    .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));



                            // The bait line is built as "substance grams g / pieces pcs", with
                            // each part only if present. For example, substance "S", grams "20"
                            // and pieces "2" give "S 20 g-label / 2 pcs-label". The " / " appears
                            // only when both grams and pieces are set.
                            if(specificTrap.getDecoy() != null) {
                                String ecoWeight = "";
                                if(specificTrap.getDecoy().getSubstance() != null && !specificTrap.getDecoy().getSubstance().equals("")){
                                    ecoWeight = specificTrap.getDecoy().getSubstance() + " ";
                                }

                                if(specificTrap.getDecoyGrams() != null && !specificTrap.getDecoyGrams().equals("")){
                                    ecoWeight = ecoWeight + specificTrap.getDecoyGrams() + " " + context.getString(R.string.baitQuantityShortGrams);
                                }

                                if(specificTrap.getDecoyGrams() != null && (!specificTrap.getDecoyGrams().equals("") && (specificTrap.getDecoyPieces() != null && !specificTrap.getDecoyPieces().equals("") )) ){
                                    ecoWeight = ecoWeight + " / ";
                                }

                                if(specificTrap.getDecoyPieces() != null && !specificTrap.getDecoyPieces().equals(""))
                                {
                                    ecoWeight = ecoWeight + specificTrap.getDecoyPieces() + " " + context.getString(R.string.shortPieces);
                                }

                                if(ecoWeight.equals("")){
                                    ecoWeight = "";
                                }

                                // Name, type and registration number are joined with spaces and
                                // form the second line of the bait cell.
                                String substanceAndAmount = specificTrap.getDecoy().getName() + " " + specificTrap.getDecoy().getType() + " " + specificTrap.getDecoy().getRegistrationNumber();

                                // The match is case-sensitive and searches the whole joined text.
                                // Only text without "tox" gets the tox/non-tox value appended in
                                // parentheses.
                                if(substanceAndAmount.contains("tox")){
                                    pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(context.getString(R.string.reportBait) + "\n" + substanceAndAmount + "\n" + ecoWeight, ""))).setBorder(Border.NO_BORDER)
                                            .setTextAlignment(TextAlignment.CENTER));
                                }else {
                                    pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(context.getString(R.string.reportBait) + "\n" + substanceAndAmount + " (" + specificTrap.getDecoy().getTox_nontox() + ")" + "\n" + ecoWeight, ""))).setBorder(Border.NO_BORDER)
                                            .setTextAlignment(TextAlignment.CENTER));
                                }
                            }else {
                                // Traps without a bait object still fill the bait column with the
                                // default text, which keeps the row at the expected cell count.
                                pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(context.getString(R.string.reportBait) + "\n" + context.getString(R.string.reportBaitDefault), "")))
                                        .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));
                            }

                            // The count cell shows the decoy value with the unit appended, e.g.
                            // "5" and "%" give "5%". It is red unless the value is exactly "0".
                            if (!specificTrap.getDecoyFra().equals("0"))
                            {
                                pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(massForCount + "\n" + specificTrap.getDecoyFra() + mass, "")).setBackgroundColor(mfkroseCustom)).setBorder(Border.NO_BORDER));
                            }
                            else
                            {
                                pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(massForCount + "\n" + specificTrap.getDecoyFra() + mass, "")).setBackgroundColor(mfkgruenCustom)).setBorder(Border.NO_BORDER));
                            }

                            // The sixth cell, the trap's finish time, appears only with protocol
                            // info on, which is why column three is widened when it is off.
                            if(globals.currentReportSettings.isShowProtocollInfo()) {
                                pointTable.addCell(new Cell().add(new Paragraph(utility.coalesce(context.getString(R.string.reportTrapTime) + "\n" + specificTrap.getFinishTime(), ""))).setBorder(Border.NO_BORDER));
                            }
                            document.add(pointTable);


                            // Traps without change tags get a single line saying the trap was
                            // checked.
                            if (!specificTrap.getDataChangeDescription().isEmpty()) {
                                // The tags are left out of a copy, so the trap keeps all of them
                                // for its history entry.
                                ArrayList<String> tags = new ArrayList<>(specificTrap.getDataChangeDescription());
                                //Anpassungen von Stückzahl und Köderfraß werden nicht im Bericht aufgeführt
                                if (tags.contains("Anpassung Stückzahl")) {
                                    // Adjustments to piece count and bait consumption are dropped
                                    // before translation, so they never reach the report text.
                                    tags.remove("Anpassung Stückzahl");
                                }

                                if (tags.contains("Anpassung Köderfraß")) {
                                    tags.remove("Anpassung Köderfraß");
                                }

                                //Damit Befall und Anmerkung in einem Absatz stehen wird es manuell geschrieben
                                if (tags.contains("Anmerkung")) {
                                    // The note tag is removed and replaced by the trap's note
                                    // text, placed after the translated tags in the same
                                    // paragraph.
                                    tags.remove("Anmerkung");

                                    ArrayList<String> translatedTags = translateTrapDescription(tags);

                                    // If the trap has no note text, only the remaining tags are
                                    // printed, and nothing is printed when none are left.
                                    if (!specificTrap.getBefall().isEmpty()) {
                                        if (!translatedTags.isEmpty()) {

                                            document.add(new Paragraph(String.join(" / ", translatedTags) + " / " + context.getString(R.string.finishNote) + " " + specificTrap.getBefall()));
                                        } else {
                                            document.add(new Paragraph(context.getString(R.string.finishNote) + " " + specificTrap.getBefall()));

                                        }
                                    } else {
                                        if (!translatedTags.isEmpty()) {
                                            document.add(new Paragraph(String.join(" / ", translatedTags)));
                                        }
                                    }
                                } else {
                                    ArrayList<String> translatedTags = translateTrapDescription(tags);
                                    document.add(new Paragraph(String.join(" / ", translatedTags)));
                                }
                            } else {
                                document.add(new Paragraph(context.getString(R.string.trapCheck) + "."));
                            }

                            // The legend is printed unless it is empty or equals the fixed
                            // no-legend text stored in the animal list.
                            if (!legend.isEmpty() && !legend.equals("Keine Legende vorhanden")) {
                                document.add(new Paragraph(context.getString(R.string.legend) + ": " + legend));
                            }

                            // A one-time remark is printed in bold after the legend, when set.
                            if (specificTrap.getOneTimeDescription() != null && !specificTrap.getOneTimeDescription().equals("")) {
                                //Eine Beschreibung für einmalige Bemerkungn
                                document.add(new Paragraph(context.getString(R.string.pdfReportNotice) + ": " + specificTrap.getOneTimeDescription()).setBold());
                            }

                            // Photos are read from file paths and placed three per row. Each is
                            // limited to 200 x 200 points so that three fit across the page width.
                            if (!specificTrap.getPhotosPath().isEmpty()) {
                                float[] fotoColumnWidth = new float[3];
                                Table fotoTable = new Table(fotoColumnWidth).useAllAvailableWidth();

                                fotoTable.setMarginTop(5);
                                fotoTable.setMarginBottom(5);

                                for (int j = 0; j < specificTrap.getPhotosPath().size(); j++) {
                                    ImageData data = ImageDataFactory.create(specificTrap.getPhotosPath().get(j));
                                    Image img = new Image(data);
                                    img.setMaxHeight(200f);
                                    img.setMaxWidth(200f);
                                    fotoTable.addCell(new Cell().add(img).setBorder(Border.NO_BORDER));
                                }
                                document.add(fotoTable);
                            }


                            // A one-column table whose only cell has just a bottom border draws a
                            // horizontal rule separating one trap from the next.
                            float[] horizontalLines = new float[1];
                            document.add(new Table(horizontalLines).useAllAvailableWidth().addCell(new Cell().add(new Paragraph("")).setBorder(Border.NO_BORDER).setBorderBottom(infoBorder).setMarginBottom(5)));

                        }

                    }
                }

            }

            // Each of the following text sections prints its heading whenever its setting is on,
            // even with an empty list. Each list entry becomes its own paragraph.
            if(globals.currentReportSettings.isShowControl()) {
                Paragraph tab2Header = new Paragraph();
                tab2Header.add(context.getString(R.string.tab2_active_meeting));
                tab2Header.setFontSize(18f);
                tab2Header.setMarginTop(40);
                document.add(tab2Header);

                if(!tab2List.isEmpty()) {
                    for(int i = 0;i< tab2List.size(); i++){
                        document.add(new Paragraph(tab2List.get(i)));
                    }
                }
            }

            if(globals.currentReportSettings.isShowDelivery()){
                Paragraph tab3Header = new Paragraph();
                tab3Header.add(context.getString(R.string.tab3_active_meeting));
                tab3Header.setFontSize(18f);
                tab3Header.setMarginTop(40);
                document.add(tab3Header);

                if(!tab3List.isEmpty()) {
                    for(int i = 0;i< tab3List.size(); i++){
                        document.add(new Paragraph(tab3List.get(i)));
                    }
                }
            }

            if(globals.currentReportSettings.isShowMeeting()){
                Paragraph tab4Header = new Paragraph();
                tab4Header.add(context.getString(R.string.tab4_active_meeting));
                tab4Header.setFontSize(18f);
                tab4Header.setMarginTop(40);
                document.add(tab4Header);

                if(!tab4List.isEmpty()) {
                    for (int i = 0; i < tab4List.size(); i++) {
                        document.add(new Paragraph(tab4List.get(i)));
                    }
                }
            }

            if(globals.currentReportSettings.isShowMeasures()) {
                Paragraph tab5Header = new Paragraph();
                tab5Header.add(context.getString(R.string.tab5_active_meeting));
                tab5Header.setFontSize(18f);
                tab5Header.setMarginTop(40);
                document.add(tab5Header);


                // Only actions with status "Offen" are considered, and they are printed in bold.
                if (!FinalactionList.isEmpty()) {

                    for (action currentAction : FinalactionList) {

                        if (currentAction.getStatus().equals("Offen")) {

                            // Action dates are parsed as dd-MM-yyyy but the meeting date as
                            // dd.MM.yyyy. A string in any other format throws ParseException,
                            // which the generic catch handles by deleting the file.
                            String actionDate = currentAction.getDate();
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            Date date = simpleDateFormat1.parse(actionDate);
                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd");
                            // yyyyMMdd integers keep calendar order, because the year digits
                            // outweigh the month and the month outweighs the day. The sign of
                            // their difference therefore tells which day is earlier.
                            int actionDayNumber = Integer.valueOf(simpleDateFormat2.format(date));

                            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("dd.MM.yyyy");
                            Date meetingDay = simpleDateFormat3.parse(meetingDate);
                            int meetingDayNumber = Integer.valueOf(simpleDateFormat2.format(meetingDay));

                            int diff = meetingDayNumber - actionDayNumber;

                            // An open action is listed only when it is due on or before the
                            // meeting day. The same day gives diff 0 and is listed; a future
                            // action gives a negative diff and is skipped.
                            if (diff >= 0) {
                                document.add(new Paragraph(currentAction.getDate() + ": " + currentAction.getStatus() + " -> " + currentAction.getDescription()).setBold());
                            }
                        }
                    }
                }
            }

            if(globals.currentReportSettings.isShowOthers()) {
                Paragraph tab6Header = new Paragraph();
                tab6Header.add(context.getString(R.string.tab6_active_meeting));
                tab6Header.setFontSize(18f);
                tab6Header.setMarginTop(40);
                document.add(tab6Header);


                if (!tab6List.isEmpty()) {
                    for (int i = 0; i < tab6List.size(); i++) {
                        document.add(new Paragraph(tab6List.get(i)));
                    }
                }
            }

            // Exactly one of the three signature branches runs for each non-empty combination of
            // paths. When both paths are empty, no signature block is written.
            if(!customerPath.isEmpty() && !agentPath.isEmpty()){
                float [] fotoColumnWidth = new float[2];
                // Two columns filled as three rows: labels, the two signature images (each at most
                // 200 x 200), then the customer and employee names beneath them.
                Table pictureTable = new Table(fotoColumnWidth).useAllAvailableWidth();
                pictureTable.setMarginTop(15);
                pictureTable.setMarginBottom(15);

                pictureTable.addCell(new Cell().add(new Paragraph(context.getString(R.string.SignatureCustomer))).setBorder(Border.NO_BORDER));
                pictureTable.addCell(new Cell().add(new Paragraph(context.getString(R.string.signatureemployee))).setBorder(Border.NO_BORDER));

                ImageData data = ImageDataFactory.create(customerPath);
                Image img = new Image(data);
                img.setMaxHeight(200f);
                img.setMaxWidth(200f);
                pictureTable.addCell(new Cell().add(img).setBorder(Border.NO_BORDER));

                ImageData dataEmp = ImageDataFactory.create(agentPath);
                Image imgEmp = new Image(dataEmp);
                imgEmp.setMaxHeight(200f);
                imgEmp.setMaxWidth(200f);
                pictureTable.addCell(new Cell().add(imgEmp).setBorder(Border.NO_BORDER));

                pictureTable.addCell(new Cell().add(new Paragraph(customerName)).setBorder(Border.NO_BORDER));
                pictureTable.addCell(new Cell().add(new Paragraph(empName)).setBorder(Border.NO_BORDER));
                document.add(pictureTable);

            }

            // Only the employee signature exists, so a one-column table stacks label, image and
            // name.
            if(customerPath.isEmpty() && !agentPath.isEmpty()){
                float [] fotoColumnWidth = new float[1];
                Table pictureTable = new Table(fotoColumnWidth).useAllAvailableWidth();
                pictureTable.setMarginTop(15);
                pictureTable.setMarginBottom(15);

                pictureTable.addCell(new Cell().add(new Paragraph(context.getString(R.string.signatureemployee))).setBorder(Border.NO_BORDER));

                ImageData dataEmp = ImageDataFactory.create(agentPath);
                Image imgEmp = new Image(dataEmp);
                imgEmp.setMaxHeight(200f);
                imgEmp.setMaxWidth(200f);
                pictureTable.addCell(new Cell().add(imgEmp).setBorder(Border.NO_BORDER));

                pictureTable.addCell(new Cell().add(new Paragraph(empName)).setBorder(Border.NO_BORDER));

                document.add(pictureTable);

            }

            // Only the customer signature exists, so the same one-column layout is used with the
            // customer label and name.
            if(!customerPath.isEmpty() && agentPath.isEmpty()){
                float [] fotoColumnWidth = new float[1];
                Table pictureTable = new Table(fotoColumnWidth).useAllAvailableWidth();
                pictureTable.setMarginTop(15);
                pictureTable.setMarginBottom(15);

                pictureTable.addCell(new Cell().add(new Paragraph(context.getString(R.string.SignatureCustomer))).setBorder(Border.NO_BORDER));
                ImageData data = ImageDataFactory.create(customerPath);
                Image img = new Image(data);
                img.setMaxHeight(200f);
                img.setMaxWidth(200f);

                pictureTable.addCell(new Cell().add(img).setBorder(Border.NO_BORDER));
                pictureTable.addCell(new Cell().add(new Paragraph(customerName)).setBorder(Border.NO_BORDER));
                document.add(pictureTable);
            }

            // Closing the Document finishes layout, closes the PdfDocument and writes the buffered
            // pages to the file.
            document.close();
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            file.delete();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            file.delete();
        } catch(Exception exception){
            exception.printStackTrace();
            file.delete();
        }
    }

    /**
     * Each requested line is a nested paragraph holding a single space, which takes one line of
     * height. An empty paragraph might not reserve that height.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Returns one entry per input tag in the same order. Known German tag texts are replaced by
     * their localized resource strings, and any unknown tag is passed through unchanged.
     */
    public ArrayList<String> translateTrapDescription(ArrayList<String> tags){

        ArrayList<String> stringList = new ArrayList<>();

        for (String s : tags)
        {
            switch (s)
            {
                case "Standort verändert":
                    stringList.add(context.getString(R.string.trapLocationChange));
                    break;
                case "Status geändert":
                    stringList.add(context.getString(R.string.trapChangeState));
                    break;
                case "Falle kontrolliert":
                    stringList.add(context.getString(R.string.trapCheck));
                    break;
                case "Anpassung Köderfraß":
                    stringList.add(context.getString(R.string.trapModBait));
                    break;
                case "Ködertausch":
                    stringList.add(context.getString(R.string.trapBaitSwap));
                    break;
                // When called from createPDF, the note tag and both adjustment tags have already
                // been removed. These cases only take effect for other callers.
                case "Anmerkung":
                    stringList.add(context.getString(R.string.trapNote));
                    break;
                case "Anpassung Stückzahl":
                    stringList.add(context.getString(R.string.trapModPieces));
                    break;
                case "Foto hinzugefügt":
                    stringList.add(context.getString(R.string.trapAddPic));
                    break;
                case "Installation":
                    stringList.add(context.getString(R.string.trapInstallation));
                    break;
                case "Köder erneuert":
                    stringList.add(context.getString(R.string.trapBaitRenewed));
                    break;
                // Unmatched tags are kept verbatim so that custom or new tags still appear in the
                // report.
                default:
                    stringList.add(s);
                    break;
            }
        }

        return stringList;
    }

}
