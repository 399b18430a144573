package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ssl.SslContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.Logger;

/**
 * Utility functions for the webservice clients.
 */
public class ClientUtils {
    private static final String HTTP_HEADER_TENANT_ID = "X-Infor-TenantId";
    /**
     * Updates the HTTP header if a tenant id is provided.
     * @param a_headers Header to update
     * @param a_tenant Tenant id (or null)
     */
    public static void updateHttpHeaderForTenant(Map<String, List<String>> a_headers, String a_tenant) {
        // Null and empty are both treated as having no tenant.
        if (a_tenant != null && !a_tenant.isEmpty()) {
            // Put replaces any earlier tenant value, so the header always carries exactly one id.
            a_headers.put(HTTP_HEADER_TENANT_ID, Collections.singletonList(a_tenant));
        } else {
            // Removing the header stops a previous caller's tenant from being sent.
            a_headers.remove(HTTP_HEADER_TENANT_ID);
        }
    }

    /**
     * Handle application of 2-way SSL based upon the configuration.
     * <p>NOTE: Once set, the 2-way SSL configuration applies to any JDK use of SSL even one-way SSL.</p>
     * @param a_configuration The configuration
     * @param log as available from the class using it
     */
    public static void handleTwoWaySSL(HasAttrServiceConfig a_configuration, Logger log) {
        // An empty keystore means one-way SSL only. The keystore must not be null.
        if (!a_configuration.getClientKeystore().isEmpty()) {
            SslContext sslContext = SslContext.getInstance();
            if (sslContext.setKeyStore(a_configuration.getClientKeystore(), a_configuration.getPassword(), "PKCS12")) {
                sslContext.setAsDefault();
                log.info(Logger.EVENT_SUCCESS, "Two way SSL set");
            } else {
                // A keystore that fails to load is only logged. The client carries on without a
                // client certificate.
                log.error(Logger.EVENT_FAILURE, "Failure to set two way SSL");
            }
        }
    }

    /**
     * Private to avoid construction.
     */
    private ClientUtils() {
    }
}
