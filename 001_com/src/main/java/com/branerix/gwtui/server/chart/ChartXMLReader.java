package com.branerix.gwtui.server.chart;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.chart.ChartGenerator.ChartType;
import com.branerix.gwtui.server.chart.ChartGenerator.DataType;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * Reads the chart XML the backend sends for a chart field (the CHARTDATA element of a session's CHARTS):
 *
 * <pre>
 * &lt;CHARTDATA NAME="field" TYPE="BAR" XTYPE="STRING" TITLE=".." SUBTITLE=".." XTITLE=".." YTITLE=".."&gt;
 *   &lt;SERIES TITLE="Revenue" COLOR="#336699" LINE="N"&gt;
 *     &lt;POINT X="Jan" Y="10.5"/&gt; ...
 *   &lt;/SERIES&gt; ...
 * &lt;/CHARTDATA&gt;
 * </pre>
 *
 * TYPE is a {@link ChartType} (default BAR), XTYPE a {@link DataType} (default STRING). X of a DATE
 * is yyyy-MM-dd (UTC), of a TIME yyyy-MM-dd'T'HH:mm:ss (local time); Y is a number with a '.'.
 * LINE="Y" shows a series as a line over a bar chart. The series colours apply only when every
 * series has a COLOR. In BiDi mode the points are read from right to left.
 */
public class ChartXMLReader {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Locale m_locale;
    private final ChartType m_type;
    private final DataType m_xType;
    private final String m_title;
    private final String m_subtitle;
    private final String m_xTitle;
    private final String m_yTitle;
    private final List<ChartData> m_series = new ArrayList<ChartData>();
    private final Paint[] m_seriesPaint;

    /**
     * The points of one series.
     */
    public class ChartData {
        public final String m_title;
        private final boolean m_showAsLine;
        private final List<String[]> m_points = new ArrayList<String[]>();

        ChartData(String a_title, boolean a_showAsLine) {
            m_title = a_title;
            m_showAsLine = a_showAsLine;
        }

        public int size() {
            return m_points.size();
        }

        public boolean getShowAsLine() {
            return m_showAsLine;
        }

        /**
         * @return x and y of point j
         */
        public String[] getData(int j) {
            return m_points.get(j);
        }

        /**
         * @return x of point j as a date or time
         */
        public Date getDateOrTime(int j) {
            boolean date = getXTypeIsDate();
            SimpleDateFormat format = new SimpleDateFormat(date ? DATE_FORMAT : TIME_FORMAT, Locale.ROOT);
            if (date) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(getData(j)[0]);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a " + m_xType + " in chart series " + m_title + ": " + getData(j)[0], e);
            }
        }
    }

    public ChartXMLReader(String a_chartXML, Locale a_locale, boolean a_inBiDiMode) throws IOException {
        m_locale = a_locale;
        Element root;
        try {
            root = (Element) XmlUtil.convertStringToNode(a_chartXML);
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot read the chart XML", e);
        }
        String type = root.getAttribute("TYPE");
        m_type = type.isEmpty() ? ChartType.BAR : ChartType.valueOf(type.toUpperCase(Locale.ROOT));
        String xType = root.getAttribute("XTYPE");
        m_xType = xType.isEmpty() ? DataType.STRING : DataType.valueOf(xType.toUpperCase(Locale.ROOT));
        m_title = root.getAttribute("TITLE");
        m_subtitle = root.hasAttribute("SUBTITLE") ? root.getAttribute("SUBTITLE") : null;
        m_xTitle = root.getAttribute("XTITLE");
        m_yTitle = root.getAttribute("YTITLE");

        List<Paint> paints = new ArrayList<Paint>();
        boolean allColored = true;
        for (Element series = XmlUtil.getFirstChildElement(root); series != null; series = XmlUtil.getNextSiblingElement(series)) {
            if (!"SERIES".equals(series.getTagName())) {
                continue;
            }
            ChartData data = new ChartData(series.getAttribute("TITLE"), "Y".equalsIgnoreCase(series.getAttribute("LINE")));
            for (Element point = XmlUtil.getFirstChildElement(series); point != null; point = XmlUtil.getNextSiblingElement(point)) {
                if ("POINT".equals(point.getTagName())) {
                    data.m_points.add(new String[] { point.getAttribute("X"), point.getAttribute("Y") });
                }
            }
            if (a_inBiDiMode) {
                Collections.reverse(data.m_points);
            }
            m_series.add(data);
            if (series.hasAttribute("COLOR")) {
                paints.add(Color.decode(series.getAttribute("COLOR")));
            } else {
                allColored = false;
            }
        }
        if (m_series.isEmpty()) {
            throw new IOException("Chart " + root.getAttribute("NAME") + " has no series");
        }
        m_seriesPaint = allColored ? paints.toArray(new Paint[0]) : new Paint[0];
    }

    public ChartType getType() {
        return m_type;
    }

    public DataType getXType() {
        return m_xType;
    }

    public boolean getXTypeIsDate() {
        return m_xType == DataType.DATE;
    }

    public boolean getXTypeIsDateOrTime() {
        return m_xType == DataType.DATE || m_xType == DataType.TIME;
    }

    public Locale getLocale() {
        return m_locale;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSubtitle() {
        return m_subtitle;
    }

    public String getXTitle() {
        return m_xTitle;
    }

    public String getYTitle() {
        return m_yTitle;
    }

    public int getSeriesSize() {
        return m_series.size();
    }

    /**
     * @return the colours of the series, empty when the default colours apply
     */
    public Paint[] getSeriesPaint() {
        return m_seriesPaint;
    }

    public ChartData getChartData(int i) {
        return m_series.get(i);
    }
}
