/*
 * Supplies the contact-side parts of the synchronizer. Reading and sessions go to the service
 * returned by getErpLnService(), and the session takes the module's read-only flag. The reader
 * receives the start date, which it moves one second forward before asking the service for
 * contacts changed since then. Single-key lookup and push notifications do nothing for contacts:
 * the getter always answers null.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.model.Contact;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Implementation of {@link IModule} that contains implementations of
 * {@link Contact} specific interfaces like {@link IReader}, {@link ISession}.
 */
public class ErpLnContactModule extends ErpLnModule<Contact> {

	private static final Logger LOG = ESAPI.getLogger(ErpLnContactModule.class);

	// //////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	/**
	 * Constructor of {@code ErpLnContactModule}.
	 */
	protected ErpLnContactModule(IErpLnServiceProvider erpLnServiceProvider, ModuleState state) {
		super(erpLnServiceProvider, state);
	}

	public IReader<Contact> getReader(DateTime startDate) throws DataIntegritySynchronizationException {
		// Each call builds a new reader; the query runs lazily on its first read(), and a null
		// start date is passed on as null.
		return new ErpLnContactReader(getErpLnService(), startDate);
	}

	public ISession<Contact> createSession() throws DataIntegritySynchronizationException {
		// Unlike the calendar module, the session is returned directly, with no restricting
		// wrapper and no username.
		return new ErpLnContactSession(getErpLnService(), isReadOnly());
	}

	public IGetter<Contact> getGetter() throws DataIntegritySynchronizationException {
		// The returned getter holds no service or connection, so close() has nothing to release.
		return new IGetter<Contact>() {

			/**
			 * Returns {@code null} because the get operation is not supported.
			 * 
			 * @see com.branerix.pim.synchronizer.IGetter#get(java.lang.String)
			 */
			@Override
			public Contact get(String key) throws DataIntegritySynchronizationException {
				LOG.debug(Logger.EVENT_UNSPECIFIED, "Got contact with key: " + key + ". Operation not supported.");
				// A null result is returned for every key, including null.
				return null;
			}

			public void close() throws IOException {
				// do nothing.
			}
		};
	}

	/**
	 * Left empty, so contact changes are picked up only by reading, never pushed.
	 */
	public void registerPushNotifications(INotificationListener<Contact> pushNotificationListener) {
		// no push notifications implemented for contacts
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("state", super.getModuleState())
				.toString();
	}
}
