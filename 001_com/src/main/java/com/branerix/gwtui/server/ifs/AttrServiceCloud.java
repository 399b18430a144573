/*
 * Looks up user attributes through the cloud SOAP attribute service and writes the results back
 * into the caller's LookupUser objects. The constructor builds a proxy from the bundled WSDL,
 * points it at the configured endpoint, attaches this instance's header map to every request and
 * may switch on two-way SSL. doLookup then sends one getUserByExample call per user, setting the
 * tenant header before each call. getLastError reports the message of the last failed batch. Both
 * methods are synchronized because the header map and m_lastError are shared by every call on the
 * instance.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.shared.LookupUser;
import com.branerix.ifs.ce.attributeservice.AttributeServiceNew;
import com.branerix.ifs.ce.attributeservice.IAttributeServiceNew;
import com.branerix.ifs.ce.attributeservice.IAttributeServiceNewGetUserByExampleSoapExceptionFaultFaultMessage;
import com.branerix.ifs.ce.attributeservice.ObjectFactory;
import com.branerix.ifs.ce.attributeservice.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * CE implementation of the AttrService.
 */
public class AttrServiceCloud implements AttrSvcClient {
    private static final Logger LOG = ESAPI.getLogger(AttrServiceCloud.class);
    /** WSDL file name (ce). */
    private static final String WSDL = "ce/AttributeService.wsdl";

    /** The proxy to use. */
    private final IAttributeServiceNew m_proxy;
    /** The factory for creating data objects. */
    private final ObjectFactory m_factory;

    /** HTTP header keyed by header name holding multiple values. */
    private final Map<String, List<String>> m_httpHeaders = new HashMap<>();

    /** The last message received from the webservice. */
    private String m_lastError = "";

    /**
     * Constructor.
     */
    public AttrServiceCloud(HasAttrServiceConfig config) {
        m_factory = new ObjectFactory();
        AttributeServiceNew svc = new AttributeServiceNew(AttrServiceCloud.class.getResource(WSDL),
            new QName("http://tempuri.org/", "AttributeServiceNew"));
        m_proxy = svc.getWSHttpBindingIAttributeServiceNew();
        // Override the endpoint URL.
        Map<String, Object> context = ((BindingProvider)m_proxy).getRequestContext();
        context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, config.getEndpoint());
        // The map object itself is stored in the request context, so the header changes doLookup
        // makes later apply to the next request sent through this proxy.
        context.put(MessageContext.HTTP_REQUEST_HEADERS, m_httpHeaders);
        // This only acts when the configured client keystore is non-empty, and it may install a
        // JDK-wide default SSL context, not one limited to this proxy.
        ClientUtils.handleTwoWaySSL(config, LOG);
        LOG.info(Logger.EVENT_SUCCESS, "Created for endpoint URL " + config.getEndpoint());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void doLookup(List<LookupUser> a_users) throws WebserviceException {
        LOG.info(Logger.EVENT_UNSPECIFIED, "Lookup for " + a_users.size() + " users");
        try {
            for (LookupUser user : a_users) {
                // The tenant header is set or removed for every user, so a user without a tenant
                // never inherits the previous user's tenant.
                ClientUtils.updateHttpHeaderForTenant(m_httpHeaders, user.getTenant());
                User request = new User();
                // Only one search field is sent, chosen in the order common name, email, then
                // identity2. For a user with an empty common name and the email "a@b", only the
                // email is sent. If all three are empty, an empty example is sent.
                if (!user.getCommonName().isEmpty()) {
                    request.setCommonName(m_factory.createUserCommonName(user.getCommonName()));
                } else if (!user.getEmailAddress().isEmpty()) {
                    request.setEmailAddress(m_factory.createUserEmailAddress(user.getEmailAddress()));
                } else if (!user.getIdentity2().isEmpty()) {
                    request.setIdentity2(m_factory.createUserIdentity2(user.getIdentity2()));
                }
                // A null result leaves the user unchanged.
                User result = m_proxy.getUserByExample(request);
                if (result != null) {
                    // Each attribute is copied only when the response carries it, so absent
                    // attributes keep the values the user already had.
                    if (result.getEmailAddress() != null) {
                        user.setEmailAddress(result.getEmailAddress().getValue());
                    }
                    if (result.getCommonName() != null) {
                        user.setCommonName(result.getCommonName().getValue());
                    }
                    if (result.getIdentity2() != null) {
                        user.setIdentity2(result.getIdentity2().getValue());
                    }
                }
            }
            // Cleared only when every user succeeded. On a failure, users handled before it keep
            // their updated values.
            m_lastError = "";
        } catch (IAttributeServiceNewGetUserByExampleSoapExceptionFaultFaultMessage | WebServiceException ex) {
            // Either a SOAP fault from the service or a transport failure. Only the stored message
            // keeps the detail, because the thrown exception is given no cause.
            m_lastError = ex.getMessage();
            LOG.error(Logger.EVENT_FAILURE, "Lookup error", ex);
            throw new WebserviceException("Lookup error");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String getLastError() {
        return m_lastError;
    }
}
