/*
 * Hooks the fedlet's single-logout callbacks so that, once the SAML library has handled a logout,
 * the application state held in the user's HTTP session is destroyed. doFedletSLO and
 * onFedletSLOSuccess call the superclass first and only then run logout, so a SAML2Exception
 * thrown by the superclass skips the cleanup. onFedletSLOFailure only logs and delegates, leaving
 * the session state in place.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.SessionState;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.plugins.FedletAdapter;
import com.sun.identity.saml2.protocol.LogoutRequest;
import com.sun.identity.saml2.protocol.LogoutResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class IfsFedletAdapter extends FedletAdapter {

    private static final Logger LOG = ESAPI.getLogger(IfsFedletAdapter.class);

    /**
     * No configuration is read; the map passed in is ignored.
     */
    public void initialize(Map config) {}

    @Override
    public boolean doFedletSLO(
            HttpServletRequest request, 
            HttpServletResponse response, 
            LogoutRequest logoutReq, 
            String hostedEntityId, 
            String idpEntityId, 
            List siList, 
            String nameIDValue, 
            String binding)
        throws SAML2Exception {

        LOG.debug(Logger.EVENT_UNSPECIFIED, "doFedletSLO; hosted=" + hostedEntityId + ", idp=" + idpEntityId);
        super.doFedletSLO(request, response, logoutReq, hostedEntityId, idpEntityId, siList, nameIDValue, binding);
        // getSession(false) is used so that handling a logout never creates a new session; when no
        // session exists, nothing is destroyed. The method always returns true once the superclass
        // call completes without throwing.
        logout(request.getSession(false));
        return true;

    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void onFedletSLOSuccess(
            HttpServletRequest request,
            HttpServletResponse response,
            LogoutRequest logoutReq,
            LogoutResponse logoutRes,
            String hostedEntityId, 
            String idpEntityId, 
            String binding)
        throws SAML2Exception {

        LOG.debug(Logger.EVENT_UNSPECIFIED, "onFedletSLOSuccess; hosted=" + hostedEntityId + ", idp=" + idpEntityId);
        super.onFedletSLOSuccess(request, response, logoutReq, logoutRes, hostedEntityId, idpEntityId, binding);
        logout(request.getSession(false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFedletSLOFailure(
            HttpServletRequest request,
            HttpServletResponse response,
            LogoutRequest logoutReq,
            LogoutResponse logoutRes,
            String hostedEntityId, 
            String idpEntityId, 
            String binding)
        throws SAML2Exception {

        LOG.debug(Logger.EVENT_UNSPECIFIED, "onFedletSLOFailure; hosted=" + hostedEntityId + ", idp=" + idpEntityId);
        super.onFedletSLOFailure(request, response, logoutReq, logoutRes, hostedEntityId, idpEntityId, binding);
    }

    /**
     * Destroys the SessionState bound to the given session and logs the count that destroy()
     * returns, e.g. "logout completed; 3 applications destroyed". A null session is ignored.
     */
    private void logout(HttpSession session) {
        if (session != null) {
            SessionState state = SessionState.getSessionState(session);
            int destroyed = state.destroy();
            LOG.info(Logger.EVENT_SUCCESS, String.format("logout completed; %d applications destroyed", destroyed));
        }
    }
}
