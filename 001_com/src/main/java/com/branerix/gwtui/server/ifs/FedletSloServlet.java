/*
 * Handles both bindings in doGet, with doPost delegating to it, so the SAML parameters are read
 * the same way from the query or the form. A SAMLResponse takes precedence over a SAMLRequest when
 * both are present. SAML and session failures are logged and answered with the error page and
 * status 500.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.login.ErrorPage;
import com.branerix.gwtui.server.util.HttpUtil;
import com.sun.identity.plugin.session.SessionException;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.profile.SPSingleLogout;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * The fedlet's single logout endpoints of sp.xml for the HTTP-Redirect (/servlet/fedletSloRedirect) and HTTP-POST
 * (/fedletSloPOST) bindings: a LogoutRequest of the IdP logs the session out (IfsFedletAdapter) and is answered; a
 * LogoutResponse ends a logout and returns to the relay state.
 */
public class FedletSloServlet extends HttpServlet {

    private static final Logger LOG = ESAPI.getLogger(FedletSloServlet.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String relayState = req.getParameter("RelayState");
        try {
            String samlResponse = req.getParameter("SAMLResponse");
            String samlRequest = req.getParameter("SAMLRequest");
            if (samlResponse != null) {
                SPSingleLogout.processLogoutResponse(req, resp, samlResponse, relayState);
                // The browser is redirected only when a non-blank relay state was sent; otherwise
                // nothing more is written here after the library handles the response.
                if (StringUtils.isNotBlank(relayState)) {
                    HttpUtil.sendRedirect(resp, relayState);
                }
            } else if (samlRequest != null) {
                // The response and its writer are passed on, and the answer to the IdP is left to
                // SPSingleLogout.
                SPSingleLogout.processLogoutRequest(req, resp, resp.getWriter(), samlRequest, relayState);
            } else {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "SAMLRequest or SAMLResponse missing");
            }
        } catch (SAML2Exception | SessionException e) {
            LOG.error(Logger.EVENT_FAILURE, "Single logout failed", e);
            // The status is set before rendering so the error page goes out with 500; an
            // IOException from rendering is not caught here.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            ErrorPage.getInstance(req, e).render(resp);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGet(req, resp);
    }
}
