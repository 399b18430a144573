// Stands in for the IFS attribute service (IAttributeService, IAttributeServiceNew): looks users up in the stand-in's directory.
package com.branerix.ifs.stub;

import org.w3c.dom.Element;

/** The attribute service endpoint ({@code <base>/AttributeService}), for both the cloud and the on-premises clients. */
public class AttributeServiceEndpoint extends Soap {

    private final IfsServer m_server;

    AttributeServiceEndpoint(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    protected String namespace() {
        return "http://tempuri.org/";
    }

    @Override
    protected String invoke(String a_operation, Element a_request) throws Fault {
        switch (a_operation) {
        case "GetVersion":
            return "<GetVersionResult>" + esc(m_server.setting("attribute.version", "1.0.0.0")) + "</GetVersionResult>";
        case "GetUserByExample":
            Element example = child(a_request, "example");
            Directory.Person p = m_server.getDirectory().findByExample(text(child(example, "CommonName")),
                    text(child(example, "EmailAddress")), text(child(example, "Identity2")));
            if (p == null) {
                throw new Fault("No user matches the example");
            }
            String m = "xmlns:b=\"" + ConfigurationServiceEndpoint.MODELS + "\"";
            return "<GetUserByExampleResult " + m + "><b:CommonName>" + esc(p.commonName) + "</b:CommonName><b:EmailAddress>"
                    + esc(p.email) + "</b:EmailAddress><b:Identity2>" + esc(p.identity2) + "</b:Identity2><b:IsMobileUser>false"
                    + "</b:IsMobileUser><b:UPN>" + esc(p.identity2) + "</b:UPN><b:WindowsAccountName>" + esc(p.identity)
                    + "</b:WindowsAccountName></GetUserByExampleResult>";
        default:
            throw new Fault(a_operation + " is not supported");
        }
    }
}
