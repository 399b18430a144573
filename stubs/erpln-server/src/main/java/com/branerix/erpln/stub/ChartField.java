// Stand-in for the ERP LN server: the answer for a chart field of a session, in the web UI's chart XML.
package com.branerix.erpln.stub;

import java.nio.file.Path;

import org.w3c.dom.Element;

/**
 * The CHARTDATA element a session answer carries (in its CHARTS) for a chart field:
 * {@code <CHARTDATA NAME TYPE XTYPE TITLE SUBTITLE XTITLE YTITLE><SERIES TITLE COLOR LINE><POINT X Y/>...</SERIES>...</CHARTDATA>}.
 * The charts file holds one CHARTDATA per chart field (NAME: the field); it is read at each call.
 */
public final class ChartField {

	private ChartField() {
	}

	/**
	 * @return the CHARTDATA element of the field in the charts file
	 */
	public static Element chartData(Path a_charts, String a_fieldName) throws FunctionException {
		for (Element chart : Xml.children(Xml.read(a_charts))) {
			if (a_fieldName.equals(chart.getAttribute("NAME"))) {
				return chart;
			}
		}
		throw new FunctionException("No chart data for chart field " + a_fieldName);
	}
}
