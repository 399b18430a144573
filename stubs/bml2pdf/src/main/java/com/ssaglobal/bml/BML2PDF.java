// Stands in for com.ssaglobal.bml.BML2PDF of the vendor's BML report library (no registry serves it):
// writes the text of a BML report file into a PDF, one report line per PDF line, through Apache PDFBox.
package com.ssaglobal.bml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class BML2PDF {

    private static final float FONT_SIZE = 9f;
    private static final float LEADING = 11f;
    private static final float MARGIN = 36f;

    private BML2PDF() {
    }

    /**
     * Converts the BML report in file bml into the PDF file pdf. A form feed in the report starts a new page;
     * the remaining arguments (page and font options of the vendor's converter) are not used by this replacement.
     */
    public static void convertBML2PDF(String bml, String pdf, boolean landscape, boolean duplex,
            String fontPath, String pageFormat, boolean verbose) throws IOException {
        String text = new String(Files.readAllBytes(new File(bml).toPath()), StandardCharsets.ISO_8859_1);
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
        try (PDDocument doc = new PDDocument()) {
            for (String page : text.split("\f", -1)) {
                writePage(doc, font, page.split("\r?\n", -1));
            }
            doc.save(new File(pdf));
        }
    }

    private static void writePage(PDDocument doc, PDType1Font font, String[] lines) throws IOException {
        PDPageContentStream cs = null;
        float y = 0;
        for (String line : lines) {
            if (cs == null || y < MARGIN) {
                if (cs != null) {
                    cs.endText();
                    cs.close();
                }
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                cs = new PDPageContentStream(doc, page);
                cs.beginText();
                cs.setFont(font, FONT_SIZE);
                cs.setLeading(LEADING);
                y = page.getMediaBox().getHeight() - MARGIN;
                cs.newLineAtOffset(MARGIN, y);
            }
            cs.showText(printable(line));
            cs.newLine();
            y -= LEADING;
        }
        cs.endText();
        cs.close();
    }

    /** Drops control characters (BML markup escapes) and replaces what the standard font can't show. */
    private static String printable(String line) {
        StringBuilder sb = new StringBuilder(line.length());
        for (char c : line.toCharArray()) {
            if (c == '\t') {
                sb.append("    ");
            } else if (c >= 0x20 && c != 0x7f && (c < 0x80 || c >= 0xa0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
