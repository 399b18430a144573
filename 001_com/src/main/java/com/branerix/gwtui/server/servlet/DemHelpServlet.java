/*
 * Renders a Process Help page as HTML for an authenticated application in the current HTTP
 * session. The help XML is fetched by id. Its title child becomes an h1, and its demhelp children
 * are grouped by their type_description into sections, each with an h2 heading followed by an h3
 * and a paragraph per entry. All text is HTML-encoded before being placed into the demhelp_page
 * template. Requests without a known application, or whose application is not authenticated, get
 * an empty response.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.stringtemplate.v4.AutoIndentWriter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;
import org.w3c.dom.Element;

/**
 * Handles demhelp data for Process Help requests.
 */
public class DemHelpServlet extends HttpServlet {

    private static final Logger LOG =
            ESAPI.getLogger(DemHelpServlet.class);

    private static final String TEMPLATES =
        "com/branerix/gwtui/server/servlet/demhelp.stg";
    /**
     * Template expressions in the .stg file are delimited by this character, as in %content%.
     */
    private static final char DELIMITER = '%';

    @Override
    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException {
        LOG.debug(Logger.EVENT_SUCCESS, "doGet()");
        HttpSession session = a_request.getSession();
        if (session != null) {
            SessionState sessionState = SessionState.getSessionState(session);
            ApplicationState application =
                sessionState.getApplicationState(a_request.getParameter("applicationId"));
            if (application != null) {
                // The application state is bound to the current thread before the authentication
                // check and before processing.
                ApplicationState.setThreadLocalApplicationState(application);
                if (application.isAuthenticated()) {
                    processRequest(application, a_request, a_response);
                }
            }
        }
    }

    private void processRequest(ApplicationState application,
            HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException
    {
        String helpId = a_request.getParameter("id");
        // A missing or empty id writes nothing.
        if (helpId != null && !helpId.isEmpty()) {
            Element help = null;
            try {
                help = application.getDemHelp(helpId);
            } catch (Exception e) {
                LOG.error(Logger.EVENT_FAILURE, "Unable to fetch Process help", e);
                a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            if (help != null) {
                Map<String,StringBuilder> sections =
                        new LinkedHashMap<String, StringBuilder>();
                String title = null;
                for (Element child = XmlUtil.getFirstChildElement(help);
                        child != null;
                        child = XmlUtil.getNextSiblingElement(child)) {
                    if ("title".equalsIgnoreCase(child.getTagName())) {
                        title = XmlUtil.getTextForNode(child);
                    }
                    else if ("demhelp".equalsIgnoreCase(child.getTagName())) {
                        String sectionTypeDesc = child.getAttribute("type_description");
                        String sectionDesc = child.getAttribute("description");
                        StringBuilder sectionHelp = sections.get(sectionTypeDesc);
                        if (sectionHelp == null) {
                            sectionHelp = new StringBuilder();
                            sectionHelp.append("<h2>"+HttpUtil.encodeHtmlEntity(sectionTypeDesc)+"</h2>");
                            // The h2 heading is added only when a type is first seen, so each
                            // section has exactly one heading.
                            sections.put(sectionTypeDesc, sectionHelp);
                        }
                        sectionHelp.append("<h3>"+HttpUtil.encodeHtmlEntity(sectionDesc)+"</h3>");
                        sectionHelp.append("<p>");
                        sectionHelp.append(HttpUtil.encodeHtmlEntity(XmlUtil.getTextForNode(child)));
                        sectionHelp.append("</p>");
                    }
                }

                StringBuilder content = new StringBuilder();
                content.append("<h1>"+HttpUtil.encodeHtmlEntity(title)+"</h1>");
                for (StringBuilder section : sections.values()) {
                    content.append(section.toString());
                }

                // render html
                STGroupFile group = new STGroupFile(TEMPLATES, DELIMITER, DELIMITER);
                group.registerRenderer(String.class, new StringRenderer());
                ST template = group.getInstanceOf("demhelp_page");

                template.add("content", content.toString());

                a_response.setContentType("text/html");
                template.write(new AutoIndentWriter(a_response.getWriter()));
            }


        }
    }
}
