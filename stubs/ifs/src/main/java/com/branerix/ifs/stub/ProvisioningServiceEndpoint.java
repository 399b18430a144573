// Stands in for the IFS provisioning service (IProvisioningServiceV2): keeps the master data added to each master data type.
package com.branerix.ifs.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/** The provisioning service endpoint ({@code <base>/ProvisioningService}). */
public class ProvisioningServiceEndpoint extends Soap {

    private final IfsServer m_server;
    /** Master data items (name to description) by tenant and type ("tenant/type"). */
    private final Map<String, Map<String, String>> m_masterData = new TreeMap<>();

    ProvisioningServiceEndpoint(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    protected String namespace() {
        return "http://ifs.branerix.com";
    }

    @Override
    protected String invoke(String a_operation, Element a_request) throws Fault {
        switch (a_operation) {
        case "GetVersion":
            return "<GetVersionResult>" + esc(m_server.setting("provisioning.version", "1.0.0.0")) + "</GetVersionResult>";
        case "AddMasterdataToMasterDatatype":
            String type = text(child(a_request, "masterDataTypeName"));
            String item = text(child(a_request, "masterDataItemName"));
            if (type.isEmpty() || item.isEmpty()) {
                throw new Fault("Master data type and item name are required");
            }
            synchronized (m_masterData) {
                Map<String, String> items = m_masterData.computeIfAbsent(tenant() + "/" + type, k -> new LinkedHashMap<>());
                if (items.containsKey(item)) {
                    throw new Fault("Master data item " + item + " already exists in " + type);
                }
                items.put(item, text(child(a_request, "masterDataItemDescription")));
            }
            return "";
        default:
            throw new Fault(a_operation + " is not supported");
        }
    }

    /** The items of a master data type of a tenant ("" on premises), name to description. */
    public Map<String, String> getMasterData(String a_tenant, String a_type) {
        synchronized (m_masterData) {
            return new LinkedHashMap<>(m_masterData.getOrDefault(a_tenant + "/" + a_type, Map.of()));
        }
    }
}
