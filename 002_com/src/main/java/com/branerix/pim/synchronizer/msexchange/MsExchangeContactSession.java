/*
 * Binds the generic session hooks to the contact operations of the Exchange service. Unlike the
 * calendar session, each hook passes only the converted item to the service and ignores the
 * generic contact.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Implementation of ISession that supports the updating, deletion and creation of Contact items
 * for users.
 */
public class MsExchangeContactSession extends AbstractMsExchangeSession<Contact, ContactItemType> {

	public MsExchangeContactSession(final IMsExchangeService exchangeService,
			final AbstractConverter<ContactItemType, Contact> converter,
			final boolean readOnly) {
		super(exchangeService, converter, readOnly);
	}

    @Override
    protected DateTime updateObject(final ContactItemType object, final Contact genericObject) 
    		throws IOException {
        // The generic contact is not used here; the DateTime returned by updateContact goes back
        // through update to the caller.
        return this.getExchangeService().updateContact(object);
    }

	@Override
    protected DateTime createObject(final ContactItemType object, final Contact genericObject) 
    		throws IOException {
        // The item here comes from convertGenericToExchangeForNew in the base create method.
        return this.getExchangeService().createContact(object);
    }

    @Override
    protected void deleteObject(final ContactItemType object, final Contact genericObject)
    		throws IOException {
        // The item deleted is the contact's stored source object, not a freshly converted one.
        this.getExchangeService().deleteContact(object);
    }

	@Override
	public String toString() {
		// Only the service is printed, read through the base class getter.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("service", super.getExchangeService()).toString();
	}
}
