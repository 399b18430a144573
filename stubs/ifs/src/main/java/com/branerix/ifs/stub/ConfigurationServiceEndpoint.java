// Stands in for the IFS configuration service (IConfigurationService): version, identity-provider metadata,
// applications (relying parties) registered by the web application, the user-activity cookie and the service URLs.
package com.branerix.ifs.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The configuration service endpoint ({@code <base>/ConfigurationService}). */
public class ConfigurationServiceEndpoint extends Soap {

    static final String MODELS = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels";

    private final IfsServer m_server;
    /** The registered applications by name (upper case): their fields by element name. */
    private final Map<String, Map<String, String>> m_applications = new LinkedHashMap<>();

    ConfigurationServiceEndpoint(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    protected String namespace() {
        return "http://tempuri.org/";
    }

    @Override
    protected synchronized String invoke(String a_operation, Element a_request) throws Fault {
        switch (a_operation) {
        case "GetVersion":
            return result(a_operation, m_server.setting("version", "2.1.0.0"));
        case "GetIDPXMLContent":
            return result(a_operation, m_server.getIdpMetadata());
        case "GetApplications":
            StringBuilder sb = new StringBuilder("<GetApplicationsResult xmlns:b=\"" + MODELS + "\">");
            for (Map<String, String> app : m_applications.values()) {
                sb.append("<b:Application>");
                app.forEach((k, v) -> sb.append("<b:").append(k).append('>').append(esc(v)).append("</b:").append(k).append('>'));
                sb.append("</b:Application>");
            }
            return sb.append("</GetApplicationsResult>").toString();
        case "AddOrReplaceApplication":
            addOrReplace(child(a_request, "application"));
            return "";
        case "GetUserActivityCookieName":
            return result(a_operation, m_server.setting("cookie.name", "IFSActivity"));
        case "GetUserActivityCookieDomain":
            return result(a_operation, m_server.setting("cookie.domain", "127.0.0.1"));
        case "GetProvisioningServiceURL":
        case "GetV2ProvisioningServiceURL":
            return result(a_operation, m_server.getBaseUrl() + "/ProvisioningService");
        case "GetAttributeServiceURL":
        case "GetV2AttributeServiceURL":
            return result(a_operation, m_server.getBaseUrl() + "/AttributeService");
        default:
            throw new Fault(a_operation + " is not supported");
        }
    }

    /** Stores the application; a new one gets a relying party identifier and the status Pending (to be activated). */
    private void addOrReplace(Element a_application) throws Fault {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Node n = a_application == null ? null : a_application.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !"true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                fields.put(n.getLocalName(), n.getTextContent());
            }
        }
        String name = fields.getOrDefault("Name", "");
        if (name.isEmpty()) {
            throw new Fault("The application has no name");
        }
        Map<String, String> existing = m_applications.get(name.toUpperCase());
        String rpid = existing != null ? existing.get("RelyingPartyIdentifier") : fields.getOrDefault("RelyingPartyIdentifier", "");
        fields.put("RelyingPartyIdentifier", rpid.isEmpty() ? "urn:" + name : rpid);
        fields.put("Status", existing != null ? existing.get("Status") : "Pending");
        Map<String, String> ordered = new LinkedHashMap<>();
        new java.util.TreeMap<>(fields).forEach(ordered::put);   // the data contract's (alphabetical) element order
        m_applications.put(name.toUpperCase(), ordered);
    }

    /** The registered applications (for the identity provider: relying parties and their URLs). */
    synchronized List<Map<String, String>> getApplications() {
        return new ArrayList<>(m_applications.values());
    }

    private static String result(String a_operation, String a_value) {
        return "<" + a_operation + "Result>" + esc(a_value) + "</" + a_operation + "Result>";
    }
}
