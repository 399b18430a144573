/*
 * A contact session that can read and delete contacts but cannot write them. create, update and
 * updateKey throw UnsupportedOperationException, so nothing is buffered under the base session's
 * root node. sendElements does nothing, so close only closes the service. Each delete goes
 * straight to the service's deleteContact, using the contact's source element, at the moment
 * delete is called rather than on close.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.Contact;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class ErpLnContactSession extends ErpLnSession<Contact> {
    private static final String ROOT_NODE = "CONTACTS";

    /**
     * creates the contact session
     * 
     * @param erpLnService the erp LN service
     * @param readOnly true if should in read mode
     */
    ErpLnContactSession(IErpLnService erpLnService, boolean readOnly) {
        // ContactConverter builds the root node and turns contacts into elements for the base
        // session. ROOT_NODE is passed on as the root node name.
        super(erpLnService, new ContactConverter(), ROOT_NODE, readOnly);
    }

    @Override
    public DateTime create(Contact object) throws IOException, DataIntegritySynchronizationException {
        throw new UnsupportedOperationException("This operation is not supported for ERP LN Contacts");
    }

    @Override
    public DateTime update(Contact updated, Contact original) throws IOException {
        throw new UnsupportedOperationException("This operation is not supported for ERP LN Contacts");
    }

    @Override
    public DateTime updateKey(Contact object) throws IOException {
        throw new UnsupportedOperationException("This operation is not supported for ERP LN Contacts");
    }

    @Override
    protected void deleteElement(Element element) throws DataIntegritySynchronizationException {
        // The contact is deleted in LN at once through the service's Delete command, identified by
        // the SYNCHRONIZATION_ID field read from this element.
        getErpLnService().deleteContact(element);
    }

    @Override
    protected void sendElements(Element element) throws DataIntegritySynchronizationException {
        // no STORE is sent for contacts
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("service", super.getErpLnService())
                .toString();
    }

}
