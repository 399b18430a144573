// Stand-in for the ERP LN server: the answer for a chart field of a session, in the web UI's chart XML.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The CHARTDATA element a session answer carries (in its CHARTS) for a chart field:
 * {@code <CHARTDATA NAME TYPE XTYPE TITLE SUBTITLE XTITLE YTITLE><SERIES TITLE COLOR LINE><POINT X Y/>...</SERIES>...</CHARTDATA>}.
 * The sample: revenue (bars) and costs (a line) of four months.
 */
public final class ChartField {

	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr" };
	private static final String[] REVENUE = { "120.5", "98", "143.25", "110" };
	private static final String[] COSTS = { "80", "85.5", "90", "70.75" };

	private ChartField() {
	}

	/**
	 * @return the CHARTDATA element of the sample chart for the field
	 */
	public static Element chartData(String a_fieldName) {
		Element chart = Xml.newRoot("CHARTDATA");
		chart.setAttribute("NAME", a_fieldName);
		chart.setAttribute("TYPE", "BAR");
		chart.setAttribute("XTYPE", "STRING");
		chart.setAttribute("TITLE", "Revenue and costs");
		chart.setAttribute("SUBTITLE", "First quarter");
		chart.setAttribute("XTITLE", "Month");
		chart.setAttribute("YTITLE", "Amount");
		addSeries(chart, "Revenue", "#336699", false, REVENUE);
		addSeries(chart, "Costs", "#993333", true, COSTS);
		return chart;
	}

	private static void addSeries(Element a_chart, String a_title, String a_color, boolean a_line, String[] a_values) {
		Element series = XmlUtil.createChildElement(a_chart, "SERIES");
		series.setAttribute("TITLE", a_title);
		series.setAttribute("COLOR", a_color);
		series.setAttribute("LINE", a_line ? "Y" : "N");
		for (int i = 0; i < MONTHS.length; i++) {
			Element point = XmlUtil.createChildElement(series, "POINT");
			point.setAttribute("X", MONTHS[i]);
			point.setAttribute("Y", a_values[i]);
		}
	}
}
