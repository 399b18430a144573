/*
 * Streams a chart image for chart XML already stored in the user's application state. The request
 * names the stored value by sessionid and fieldname and gives the chart type and pixel size. The
 * DOM element is serialized to a compact XML string, and ChartGenerator renders it to a file. That
 * file is sent in the response and then deleted.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.chart.ChartGenerator;
import com.branerix.gwtui.server.erp.ERPApplicationState;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class ChartService extends HttpServlet {
    private static final Logger LOG =
            ESAPI.getLogger(ChartService.class);

    /**
     * With no indentation and no XML declaration, an element holding one child comes out as a
     * single line such as <chart><x/></chart>. A transformer failure is logged and turned into an
     * unchecked exception.
     */
    private static String serializeXml(Element element) {
        try {
            StringWriter sw = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer tr = tf.newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "no");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tr.transform(new DOMSource(element), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException e) {
            String msg = "cannot serialize xml";
            LOG.error(Logger.EVENT_FAILURE, msg, e);
            throw new RuntimeException(msg);
        }
     }

    @Override
    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException {
        String sessionId = a_request.getParameter("sessionid");
        String fieldName = a_request.getParameter("fieldname");
        // Assertions run only with the JVM's -ea flag. Without it, a missing width or height fails
        // later at Integer.parseInt with a NumberFormatException.
        assert (sessionId != null && fieldName != null);
        String width = a_request.getParameter("width");
        String height = a_request.getParameter("height");
        assert (width != null);
        assert (height != null);
        String type = a_request.getParameter("type");
        assert (type != null);
        Locale locale = a_request.getLocale();
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing parameter
        // gives false.
        boolean inBiDiMode =
            Boolean.parseBoolean(a_request.getParameter("bidimode"));
        String applicationId =
            a_request.getParameter("applicationId");
        SessionState sessionState = SessionState.getSessionState(a_request.getSession());
        // The cast expects the application state for this applicationId to be an
        // ERPApplicationState.
        ERPApplicationState state =
            (ERPApplicationState)sessionState.getApplicationState(applicationId);
        Element chartxmlElement = (Element)state.getSessionValue(sessionId, fieldName);
        // A missing chart gives an error naming both keys, for example "Cannot find chart with id
        // s1-f2".
        if (chartxmlElement == null) {
            throw new RuntimeException("Cannot find chart with id " + sessionId + "-" +
                                       fieldName);
        }
        String chartxml = serializeXml(chartxmlElement);
        int w = Integer.parseInt(width);
        int h = Integer.parseInt(height);
        File chart = ChartGenerator.getChart(chartxml, type, w, h, null, locale, inBiDiMode);
        ChartGenerator.sendAndDeleteChart(chart, a_response);
    }

    @Override
    public void doPost(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException {
    }
}
