/*
 * Handles the POST that carries a SAML response and then redirects the browser to the response's
 * "RelayState" value. The request must already have an HTTP session. The processed response map is
 * cached in that session under "SamlMap". doPost calls consumeSAMLToken only while no map is
 * cached, so a later POST in the same session reuses the stored map and does not process the
 * response again. Any failure renders an error page with status 500 through showErrorPage. For a
 * SAML2Exception, printSAML2Diagnostics also re-reads the response through getResponseInFo and
 * writes it, pretty-printed and line by line, to the error log.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.login.ErrorPage;
import com.branerix.gwtui.server.util.HttpUtil;
import com.sun.identity.plugin.session.SessionException;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.meta.SAML2MetaManager;
import com.sun.identity.saml2.meta.SAML2MetaUtils;
import com.sun.identity.saml2.profile.ResponseInfo;
import com.sun.identity.saml2.profile.SPACSUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.IntrusionException;

/**
 * Servlet that consumes the SAML token and redirects to the relay state
 */
public class ConsumeSAMLTokenServlet extends HttpServlet {

    private static final Logger LOG = ESAPI.getLogger(ConsumeSAMLTokenServlet.class);
    private static final long serialVersionUID = 1L;

    /**
     * Post Method
     * @param req request
     * @param resp response
     * @throws ServletException
     * @throws IOException 
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // Passing false means no session is created here, so a request without a session goes
        // straight to the else branch at the end.
        HttpSession session = req.getSession(false);
        if (session != null) {
            // A map stored by an earlier successful POST in this session skips processing
            // entirely.
            Map map = (Map) session.getAttribute("SamlMap");
            try {
                 if (map == null) {
                    map = consumeSAMLToken(req, resp);
                    // Only a non-null result is cached, so a null result leaves the session
                    // untouched and the next POST tries processing again.
                    if (map != null) {
                        session.setAttribute("SamlMap", map);
                    }
                }
                // When processing yields null, this method sends neither a redirect nor an error
                // page.
                if (map != null) {
                    String relayState = (String) map.get("RelayState");
                    LOG.info(Logger.EVENT_UNSPECIFIED, "Starting UI from " + relayState);
                    HttpUtil.sendRedirect(resp, relayState);
                }
            } catch (ServletException | SessionException | IntrusionException | IOException ex) {
                showErrorPage(req, resp, ex);
            } catch (SAML2Exception ex) {
                showErrorPage(req, resp, ex);
                printSAML2Diagnostics(req, resp);
            }
        } else {
            // Reached when the request carries no existing session, for example when the SAML POST
            // arrives without the session cookie.
            showErrorPage(req, resp, new IllegalStateException("Authentication failed; close all browser windows and try again"));
        }
    }

    /**
     * consume SAML Token
     * @param req request
     * @param resp response
     * @return the map with the processed SAML response
     * @throws ServletException
     * @throws IOException
     * @throws SessionException
     * @throws SAML2Exception 
     */
    private Map consumeSAMLToken(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException, SessionException, SAML2Exception {
        // processResponseForFedlet writes its messages into a PrintWriter over an in-memory
        // StringWriter, so that text is captured here rather than sent to the client.
        Map map = null;
        Writer writer = new StringWriter();
        try {
            map = SPACSUtils.processResponseForFedlet(req, resp, new PrintWriter(writer));
        } finally {
            // The writer is closed even when processing throws; closing a StringWriter keeps its
            // buffer, so toString still works below.
            IOUtils.closeQuietly(writer);
        }
        // The captured output is logged only when the library wrote something.
        if (!writer.toString().isEmpty()) {
            LOG.info(Logger.EVENT_UNSPECIFIED, "SPACSUtils.processResponseForFedlet(): " + writer);
        }
        return map;
    }

    /**
     * show error page
     * @param req request
     * @param resp response
     * @param ex exception to show
     * @throws IOException 
     */
    private void showErrorPage(HttpServletRequest req, HttpServletResponse resp, Exception ex) throws IOException {
        // The exception's simple class name serves as the log message, with the exception itself
        // attached for its stack trace.
        LOG.error(Logger.EVENT_FAILURE, ex.getClass().getSimpleName(), ex);

        // Show error page
        ErrorPage errorPage = ErrorPage.getInstance(req, ex);
        errorPage.render(resp);
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    /**
     * print SAML Diagnostics
     * @param req request
     * @param resp response
     */
    private void printSAML2Diagnostics(HttpServletRequest req, HttpServletResponse resp) {
        // Any SAML2, servlet or IO failure here is logged and swallowed, so the error page already
        // sent always stands.
        try {
            ResponseInfo responseInFo = getResponseInFo(req, resp);

            String responseXml = responseInFo.getResponse().toXMLString(true, true);
            // The XML string is encoded as UTF-8 bytes and handed to XmlUtil for reformatting.
            String xml = XmlUtil.getPrettyXml(responseXml.getBytes("UTF-8"));

            // Each line of the pretty XML becomes its own error-log entry.
            LineIterator it = new LineIterator(new StringReader(xml));
            while (it.hasNext()) {
                LOG.error(Logger.EVENT_UNSPECIFIED, it.nextLine());
            }
        } catch (SAML2Exception | ServletException | IOException e) {
            LOG.error(Logger.EVENT_UNSPECIFIED, "Cannot print SAML diagnostics", e);
        }
    }

    /**
     * get Response InFo
     * @param request request
     * @param response response
     * @return the SAML response info
     * @throws ServletException
     * @throws SAML2Exception
     * @throws IOException 
     */
    private ResponseInfo getResponseInFo(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, SAML2Exception, IOException {
        // The SP meta alias is first derived from the request URI, then mapped to an entity ID,
        // and only then is the response fetched.
        String requestUri = request.getRequestURI();

        SAML2MetaManager m_metaManager = new SAML2MetaManager();
        String spMetaAlias = SAML2MetaUtils.getMetaAliasByUri(requestUri);

        // fall back to the first hosted service provider
        if (spMetaAlias == null || spMetaAlias.length() == 0) {
            // If the URI yields no alias, the hosted service providers of the root realm "/" are
            // listed and the first one is used.
            List l = m_metaManager.getAllHostedServiceProviderMetaAliases("/");
            if (l != null && !l.isEmpty()) {
                spMetaAlias = (String) l.get(0);
            }
            if (spMetaAlias == null || spMetaAlias.length() == 0) {
                // Reached when neither the URI nor the realm listing gives a non-empty alias.
                throw new ServletException("nullSPEntityID");
            }
        }

        String entityId = null;
        entityId = m_metaManager.getEntityByMetaAlias(spMetaAlias);
        if (entityId == null) {
            // A meta alias with no registered entity ends processing with this error.
            throw new ServletException("metaDataError");
        }

        // The realm is fixed to "/", the same realm searched for the fallback alias above.
        String realm = "/";
        return SPACSUtils.getResponse(request, response, realm, entityId, m_metaManager);
    }
}
