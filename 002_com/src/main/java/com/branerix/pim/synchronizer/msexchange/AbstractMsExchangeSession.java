/*
 * Provides the shared write path for Exchange sessions: each public operation logs its input at
 * debug level, turns the generic object into an Exchange item and passes that item, together with
 * the generic object, to a subclass hook that calls the service. Create uses the converter's
 * new-item conversion, while update feeds the converter both the updated and the original object.
 * Delete skips conversion and reuses the Exchange item stored as the object's source object.
 * Rollback, close and stopSynchronizing have empty bodies, so nothing is buffered or undone at
 * this level.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.model.AbstractObject;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import java.io.IOException;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public abstract class AbstractMsExchangeSession<T extends AbstractObject, M extends ItemType> implements ISession<T> {

    /**
     * The logger is static and named after this base class, so log lines from every subclass
     * appear under the same category.
     */
    private static final Logger LOGGER = ESAPI.getLogger(AbstractMsExchangeSession.class);
    private final IMsExchangeService exchangeService;
    private final AbstractConverter<M, T> converter;
    /**
     * The flag is only reported through isReadOnly; this class does not consult it before create,
     * update or delete.
     */
    private final boolean readOnly;

    public AbstractMsExchangeSession(final IMsExchangeService exchangeService,
            final AbstractConverter<M, T> converter, final boolean readOnly) {
        this.exchangeService = exchangeService;
        this.converter = converter;
        this.readOnly = readOnly;
    }

    @Override
    public DateTime create(final T object) throws Exception {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "create: " + AbstractObjectPrinter.toString(object));
            // A null converter or object is logged as the text "undefined" instead of failing
            // inside the logging block.
            final String converter = this.getConverter() == null ? "undefined" : this.getConverter().toString();
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Converter : " + converter);
            final String objectStr = object == null ? "undefined" : object.toString();
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Converting: " + objectStr);
        }
        // The item built for a new object goes to createObject, and the DateTime that the hook
        // returns is handed back to the caller unchanged.
        final M item = getConverter().convertGenericToExchangeForNew(object);
        return this.createObject(item, object);
    }

    protected abstract DateTime createObject(final M item, final T object) throws IOException;

    @Override
    public void delete(final T object) throws Exception {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "delete: " + AbstractObjectPrinter.toString(object));
        }
        // Deletion needs no conversion: the Exchange item the generic object was read from is
        // taken from getSourceObject. The cast is unchecked, so at runtime only the erased bound
        // ItemType is checked.
        @SuppressWarnings("unchecked")
        final M objectType = (M) object.getSourceObject();
        this.deleteObject(objectType, object);
    }

    protected abstract void deleteObject(final M objectType, final T object) throws IOException;

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public void rollback() throws IOException {
        // Do nothing.
    }

    /**
     * The body is empty because the session keeps no per-object state that could be released.
     */
    @Override
    public void stopSynchronizing(final T object) {

    }

    @Override
    public DateTime update(final T updated, final T original) throws Exception {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "update, updated: " + AbstractObjectPrinter.toString(updated)
                    + " original: " + AbstractObjectPrinter.toString(original));
        }
        // The converter receives the new and the original generic object and builds the Exchange
        // item to send; updateObject then gets that item and the updated object.
        final M object = getConverter().convertGenericToExchangeForUpdate(updated, original);
        return this.updateObject(object, updated);
    }

    @Override
    public DateTime updateKey(final T original) throws Exception {
        // The same object is passed as both new and original, so the converter sees identical old
        // and new values; the result is whatever update returns.
        return this.update(original, original);
    }

    /**
     * Subclasses send the converted item to Exchange and return the DateTime reported by the
     * service call.
     */
    protected abstract DateTime updateObject(final M object, final T updated) throws IOException;

    @Override
    public void close() throws IOException {
        // Do nothing for close
    }

    protected IMsExchangeService getExchangeService() {
        return this.exchangeService;
    }

    protected AbstractConverter<M, T> getConverter() {
        return this.converter;
    }
}
