/*
 * Checks how ChartXMLReader parses chart XML into a chart type, titles, per-series points and
 * colours for a given locale and reading direction. The first test turns the revenue element of
 * the sample charts file into a string and reads it. The other tests pass literal XML to cover
 * date and time axes and the defaults for missing attributes. The last test checks that input
 * which cannot be read is refused with IOException.
 */
package com.branerix.gwtui.server.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.stub.ChartField;
import com.branerix.gwtui.server.chart.ChartGenerator.ChartType;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The chart XML of a chart field (as the ERP LN stand-in answers it) read.
 */
public class ChartXMLReaderTest {

    /**
     * ChartXMLReader takes XML text, so the element is serialised without a declaration; the
     * relative path resolves against the working directory, which must be the module folder.
     */
    private static String standInChart() throws Exception {
        Element chart = ChartField.chartData(Paths.get("../stubs/erpln-server/sample-data/webui/charts.xml"), "revenue");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter xml = new StringWriter();
        transformer.transform(new DOMSource(chart), new StreamResult(xml));
        return xml.toString();
    }

    @Test
    public void readsTitlesSeriesAndColours() throws Exception {
        ChartXMLReader reader = new ChartXMLReader(standInChart(), Locale.GERMAN, false);
        assertEquals(ChartType.BAR, reader.getType());
        assertEquals(ChartGenerator.DataType.STRING, reader.getXType());
        assertFalse(reader.getXTypeIsDateOrTime());
        assertEquals("Revenue and costs", reader.getTitle());
        assertEquals("First quarter", reader.getSubtitle());
        assertEquals("Month", reader.getXTitle());
        assertEquals("Amount", reader.getYTitle());
        assertEquals(Locale.GERMAN, reader.getLocale());
        assertEquals(2, reader.getSeriesSize());
        assertEquals("Costs", reader.getChartData(1).m_title);
        assertFalse(reader.getChartData(0).getShowAsLine());
        assertTrue(reader.getChartData(1).getShowAsLine());
        assertEquals(4, reader.getChartData(0).size());
        // A point comes back as a pair of strings, X first and then Y, in the form written in the
        // XML and not reformatted for the German locale.
        assertArrayEquals(new String[] { "Jan", "120.5" }, reader.getChartData(0).getData(0));
        // The expected paints are the COLOR values of the two series, in series order.
        assertArrayEquals(new Paint[] { new Color(0x336699), new Color(0x993333) }, reader.getSeriesPaint());

        // right to left
        ChartXMLReader bidi = new ChartXMLReader(standInChart(), Locale.GERMAN, true);
        // With the right-to-left flag set, the points of a series are expected in reverse, so
        // index 0 holds the last month.
        assertArrayEquals(new String[] { "Apr", "110" }, bidi.getChartData(0).getData(0));
    }

    @Test
    public void datesTimesAndDefaults() throws Exception {
        // Lowercase TYPE and XTYPE values here and the uppercase TIME below both work, so these
        // values are matched without regard to case.
        ChartXMLReader dates = new ChartXMLReader("<CHARTDATA NAME='c' TYPE='line' XTYPE='date'>"
            + "<SERIES TITLE='s' COLOR='#000000'><POINT X='2026-03-01' Y='1'/><POINT X='2026-03-02' Y='2'/></SERIES>"
            + "<SERIES TITLE='t'><POINT X='2026-03-01' Y='3'/><POINT X='2026-03-02' Y='4'/></SERIES></CHARTDATA>",
            Locale.ENGLISH, false);
        assertEquals(ChartType.LINE, dates.getType());
        assertTrue(dates.getXTypeIsDate());
        assertEquals(1772323200000L, dates.getChartData(0).getDateOrTime(0).getTime()); // 2026-03-01 UTC
        assertEquals(0, dates.getSeriesPaint().length); // not every series coloured: the default colours
        // A missing SUBTITLE attribute reads as null, not as an empty string.
        assertEquals(null, dates.getSubtitle());

        // No TYPE attribute, so the type falls back to BAR.
        ChartXMLReader times = new ChartXMLReader("<CHARTDATA XTYPE='TIME'><SERIES TITLE='s'>"
            + "<POINT X='2026-03-01T10:15:30' Y='1'/></SERIES></CHARTDATA>", Locale.ENGLISH, false);
        assertEquals(ChartType.BAR, times.getType());
        assertTrue(times.getXTypeIsDateOrTime());
        assertFalse(times.getXTypeIsDate());
        // The expected value is parsed in the JVM default time zone, so the reader must read time
        // values in that same zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-01 10:15:30"),
            times.getChartData(0).getDateOrTime(0));
    }

    @Test
    public void chartWithoutSeriesOrNotXmlRefused() {
        // Both an element without SERIES and text that is not XML must raise IOException; fail is
        // reached only if the constructor returns.
        for (String xml : new String[] { "<CHARTDATA NAME='empty' TYPE='PIE'/>", "no xml" }) {
            try {
                new ChartXMLReader(xml, Locale.ENGLISH, false);
                fail("read: " + xml);
            } catch (IOException e) {
                // expected
            }
        }
    }
}
