/*
 * Guards servlet requests with SAML single sign-on. On the first request it points the fedlet at
 * its configuration directory and loads the hosted SP meta alias and the single remote IdP. After
 * that, each HTTP request is either passed on or answered with an authentication request to the
 * IdP. A request passes when the session holds a SamlMap attribute or the request carries a
 * SAMLResponse parameter, which also marks the SessionState as authenticated. Without either, it
 * passes only if testAndSetSSOState() returns true.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.util.HttpUtil;
import com.sun.identity.saml.common.SAMLUtils;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.common.SAML2Utils;
import com.sun.identity.saml2.meta.SAML2MetaException;
import com.sun.identity.saml2.meta.SAML2MetaManager;
import com.sun.identity.saml2.profile.SPSSOFederate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Intercepts requests that do not have the proper SAML token,
 * and sends them to the IdP for authentication.
 */
public class IfsFilter implements Filter {

    private static final Logger LOG = ESAPI.getLogger(IfsFilter.class);

    /**
     * Filled by lazyInit from the fedlet metadata; either value may stay null when loading fails.
     */
    private String m_idpEntityID;
    private String m_metaAlias;
    /**
     * Becomes true only when both metadata lookups succeed, so a failed load is retried on the
     * next request.
     */
    private boolean m_initialized = false;
    private ConfigManager m_configManager;
    private String m_applUrl;
    private List<String> m_reqBinding;

    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // The check and lazyInit run under the filter's lock, so concurrent first requests do not
        // load the metadata in parallel.
        synchronized (this) {
            if (!m_initialized) {
                lazyInit();
            }
        }

        if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {

            HttpServletRequest httpRequest = (HttpServletRequest) request;
            ResponseHeaderWrapper wrapper = new ResponseHeaderWrapper((HttpServletResponse) response);

            String samlresp = request.getParameter("SAMLResponse");
            // getSession() creates a session when none exists, so the attribute and SessionState
            // lookups below always have a session.
            final HttpSession session = httpRequest.getSession();
            @SuppressWarnings("unchecked")
            Map<String, String> samlTokenMap = (Map<String, String>) session.getAttribute("SamlMap");
            final SessionState sessionState = SessionState.getSessionState(session);

            if ((samlTokenMap == null) && (samlresp == null || samlresp.isEmpty())) {

                // When this returns false, the wrapped response carries the AuthnRequest and the
                // chain is not called.
                if (!sessionState.testAndSetSSOState()) {
                    authenticate(httpRequest, (HttpServletResponse) wrapper);
                    return;
                }
                
            } else {
                sessionState.setSSOAuthenticated();
            }
        }

        // The original response, not the wrapper, goes down the chain, so the header filtering
        // applies only to authentication responses.
        chain.doFilter(request, response);
    }

    private static class ResponseHeaderWrapper extends HttpServletResponseWrapper {

        public ResponseHeaderWrapper(HttpServletResponse response) {
            super(response);
            HttpUtil.setCacheHeaders(response);
        }

        /** Prevent caching in the client. */
        @Override
        public void setHeader(String key, String value) {
            if (!("Cache-Control".equalsIgnoreCase(key) ||
                "Pragma".equalsIgnoreCase(key))) {
                super.setHeader(key, value);
            }
        }
    }

    /**
     * Builds the AuthnRequest parameters from the incoming request. It forces the transient NameID
     * format, defaults binding to HTTP-POST only when the request gave none, and adds the
     * configured reqBinding. Any exception is logged and answered with a 400 error instead of
     * being thrown.
     */
    private void authenticate(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        Map paramsMap = null;
        try {
            paramsMap = SAML2Utils.getParamsMap(httpRequest);

            paramsMap.put("NameIDFormat", valueAsList("urn:oasis:names:tc:SAML:2.0:nameid-format:transient"));
            if (paramsMap.get("binding") == null) {
                paramsMap.put("binding", valueAsList("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST"));
            }
            String suffix = httpRequest.getRequestURI();
            suffix = suffix.substring(suffix.indexOf("/servlet/"));
            StringBuffer url;
            if (m_applUrl.isEmpty()) {
                url = httpRequest.getRequestURL();
            } else {
                url = new StringBuffer(m_applUrl).append(suffix);
            }
            String query = httpRequest.getQueryString();
            
            if (StringUtils.isNotBlank(query)) {
                url.append('?').append(query);
            }
            
            paramsMap.put("RelayState", valueAsList(url.toString()));
            showHeader(httpRequest, "X-Forwarded-Host");
            showHeader(httpRequest, "X-Forwarded-Proto");

            paramsMap.put("reqBinding", m_reqBinding);
            SPSSOFederate.initiateAuthnRequest(httpRequest, httpResponse, m_metaAlias, m_idpEntityID, paramsMap, null);
        } catch (SAML2Exception sse) {
            LOG.error(Logger.EVENT_FAILURE, "Error sending AuthnhttpRequest", sse);

            SAMLUtils.sendError(httpRequest, httpResponse, HttpServletResponse.SC_BAD_REQUEST, "requestProcessingError",
                    SAML2Utils.bundle.getString("requestProcessingError") + " " + sse.getMessage());
        } catch (Exception e) {
            LOG.error(Logger.EVENT_FAILURE, "Error processing httpRequest", e);

            SAMLUtils.sendError(httpRequest, httpResponse, HttpServletResponse.SC_BAD_REQUEST, "requestProcessingError",
                    SAML2Utils.bundle.getString("requestProcessingError") + " " + e.getMessage());
        }
    }

    private static List<String> valueAsList(String value) {
        List<String> valueList = new ArrayList<String>();
        valueList.add(value);
        return valueList;
    }

    private static void showHeader(HttpServletRequest httpRequest, String key) {
        String value = httpRequest.getHeader(key);
        if (value == null) {
            value = "";
        }
        LOG.info(Logger.EVENT_UNSPECIFIED, "Header " + key + ": " + value);
    }

    /**
     * Returns the first hosted SP meta alias under realm "/", or null when there is none; lazyInit
     * logs the null case.
     */
    private String loadMetaAlias() throws SAML2MetaException {
        String metaAlias = null;
        SAML2MetaManager manager = new SAML2MetaManager();
        List spMetaAliases = manager.getAllHostedServiceProviderMetaAliases("/");
        if (spMetaAliases != null && !spMetaAliases.isEmpty()) {
            metaAlias = (String) spMetaAliases.get(0);
        }
        return metaAlias;
    }

    /**
     * Requires exactly one remote IdP under realm "/". A null or empty list throws with the
     * idpNotFound message, and more than one throws with the nullIDPEntityID message.
     */
    private String loadIDP() throws SAML2Exception {
        String idpEntityID = null;
        SAML2MetaManager manager = new SAML2MetaManager();
        List idpEntities = manager.getAllRemoteIdentityProviderEntities("/");
        if (idpEntities != null && !idpEntities.isEmpty()) {
            if (idpEntities.size() == 1) {
                idpEntityID = (String) idpEntities.get(0);
            } else {
                throw new SAML2Exception(SAML2Utils.bundle.getString("nullIDPEntityID"));
            }
        } else {
            throw new SAML2Exception(SAML2Utils.bundle.getString("idpNotFound"));
        }
        return idpEntityID;
    }

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        // Only configuration values are read here; the fedlet metadata is loaded later, by
        // lazyInit on the first request.
        m_configManager = ContextListener.getConfigManager(fConfig.getServletContext());
        m_applUrl = m_configManager.getProperties().getLoginSettings().getApplicationUrl();
        m_reqBinding = valueAsList(m_configManager.getProperties().getLoginSettings().getSamlReqBinding());
        
    }

    private void lazyInit() {
        try {

            String fedletConfigPath = m_configManager.getIfsConfigDir().getAbsolutePath();
            LOG.info(Logger.EVENT_UNSPECIFIED, "Initializing from " + fedletConfigPath);
            // The fedlet home property is set before the SAML2MetaManager lookups below, so that
            // they read this directory.
            System.setProperty("com.sun.identity.fedlet.home", fedletConfigPath);
            m_metaAlias = loadMetaAlias();
            m_idpEntityID = loadIDP();
            m_initialized = true;

        } catch (SAML2Exception e) {
            // A metadata failure marks the configuration unhealthy and leaves m_initialized false;
            // the checks below then log which value is missing.
            m_configManager.setHealthy(false);
            LOG.error(Logger.EVENT_FAILURE, "Cannot access SP, IDP configuration", e);
        }

        if (m_metaAlias == null || m_metaAlias.length() == 0) {
            LOG.error(Logger.EVENT_FAILURE, "Cannot find meta alias in fedlet config");
        }
        if (m_idpEntityID == null || m_idpEntityID.length() == 0) {
            LOG.error(Logger.EVENT_FAILURE, "Cannot find IDP Entity ID in fedlet config");
        }
    }
}
