/*
 * Looks up user attributes through the on-premises SOAP attribute service, using the basic HTTP
 * binding, and fills the results into the caller's LookupUser objects. The constructor builds the
 * proxy from the bundled WSDL and redirects it to the configured endpoint. Unlike the cloud
 * client, it sends no tenant header and sets up no SSL. doLookup makes one getUserByExample call
 * per user. getLastError returns the message kept from the last failure. Both methods are
 * synchronized because m_lastError is shared.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.shared.LookupUser;
import com.branerix.ifs.onprem.attributeservice.AttributeService;
import com.branerix.ifs.onprem.attributeservice.IAttributeService;
import com.branerix.ifs.onprem.attributeservice.IAttributeServiceGetUserByExampleSoapExceptionFaultFaultMessage;
import com.branerix.ifs.onprem.attributeservice.ObjectFactory;
import com.branerix.ifs.onprem.attributeservice.User;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * OnPrem implementation of the AttrService.
 */
public class AttrServiceOnPrem implements AttrSvcClient {
    private static final Logger LOG = ESAPI.getLogger(AttrServiceOnPrem.class);
    /** WSDL file name (onprem). */
    private static final String WSDL = "onprem/AttributeService.wsdl";

    /** The proxy to use. */
    private final IAttributeService m_proxy;
    /** The factory for creating data objects. */
    private final ObjectFactory m_factory;

    /** The last message received from the webservice. */
    private String m_lastError = "";
    
    /**
     * Constructor.
     */
    public AttrServiceOnPrem(HasAttrServiceConfig config) {
        m_factory = new ObjectFactory();
        AttributeService svc = new AttributeService(AttrServiceOnPrem.class.getResource(WSDL),
            new QName("http://tempuri.org/", "AttributeService"));
        m_proxy = svc.getBasicHttpBindingIAttributeService();
        // Override the endpoint URL.
        Map<String, Object> context = ((BindingProvider)m_proxy).getRequestContext();
        context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, config.getEndpoint());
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
                User request = new User();
                // The search uses one field only, in priority order: common name, then email, then
                // identity2. A user with all three empty is still sent, with an empty example.
                if (!user.getCommonName().isEmpty()) {
                    request.setCommonName(m_factory.createUserCommonName(user.getCommonName()));
                } else if (!user.getEmailAddress().isEmpty()) {
                    request.setEmailAddress(m_factory.createUserEmailAddress(user.getEmailAddress()));
                } else if (!user.getIdentity2().isEmpty()) {
                    request.setIdentity2(m_factory.createUserIdentity2(user.getIdentity2()));
                }
                // A null response means nothing is copied back for this user.
                User result = m_proxy.getUserByExample(request);
                if (result != null) {
                    // Attributes missing from the response leave the user's existing values
                    // untouched.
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
            // Reset only after the whole list succeeds. Earlier users stay updated if a later call
            // fails.
            m_lastError = "";
        } catch (IAttributeServiceGetUserByExampleSoapExceptionFaultFaultMessage ex) {
            // The service fault is logged, its message is kept for getLastError, and the fault is
            // passed on as the cause of the thrown exception.
            m_lastError = ex.getMessage();
            LOG.error(Logger.EVENT_FAILURE, "Lookup error", ex);
            throw new WebserviceException("Lookup error", ex);
        } catch (WebServiceException ex) {
            // A transport or binding failure is handled the same way as a service fault.
            m_lastError = ex.getMessage();
            LOG.error(Logger.EVENT_FAILURE, "Lookup error", ex);
            throw new WebserviceException("Lookup error", ex);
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
