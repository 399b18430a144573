/*
 * Buffers created and updated objects as elements under one root node from the converter, and
 * hands them to the subclass's sendElements only when the session is closed. Deletes are not
 * buffered: delete passes the object's source element straight to the subclass's deleteElement.
 * create, update and updateKey always return null as their DateTime. rollback does nothing, so
 * buffered elements are never sent if close is not called. close sends the buffer and then closes
 * the service.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.model.AbstractObject;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("PMD.TooManyMethods")
public abstract class ErpLnSession<T extends AbstractObject> implements ISession<T> {

    private static final Logger LOGGER = ESAPI.getLogger(ErpLnSession.class);
    private final IErpLnService erpLnService;
    /**
     * Collects what create, update and updateKey write through the converter until close. It is
     * assigned only during construction.
     */
    private Node rootNode;
    private final ObjectConverter<T> converter;
    private final boolean readOnly;

    /**
     * Instantiates a new erp ln session.
     * 
     * @param erpLnService the erp LN service
     * @param converter the converter
     * @param rootNodeName the root node name
     * @param readOnly true if is in readonly mode
     */
    ErpLnSession(IErpLnService erpLnService, ObjectConverter<T> converter, String rootNodeName, boolean readOnly) {
        this.erpLnService = erpLnService;
        this.converter = converter;
        this.readOnly = readOnly;

        // The root node must exist before any create or update, because every write passes it to
        // the converter.
        createRootNode();
    }

    private void createRootNode() {
        rootNode = converter.createRootNode();
    }

    public IErpLnService getErpLnService() {
        return erpLnService;
    }

    @Override
    public DateTime create(T object) throws IOException, DataIntegritySynchronizationException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, " Create: " + AbstractObjectPrinter.toString(object));
        }
        converter.convertGenericToElementForNew(rootNode, object);
        return null;

    }

    @Override
    public void delete(T object) throws DataIntegritySynchronizationException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, " Delete: " + AbstractObjectPrinter.toString(object));
        }
        // The source object must be the Element the object was read from. Any other type fails
        // this cast with ClassCastException.
        deleteElement((Element) object.getSourceObject());
    }

    protected abstract void deleteElement(Element sourceObject) throws DataIntegritySynchronizationException;

    public void rollback() throws IOException {
        // there's nothing to rollback
    }

    @Override
    public DateTime update(T updated, T original) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                Logger.EVENT_UNSPECIFIED,
                " Update, updated: "
                    + AbstractObjectPrinter.toString(updated)
                    + " original: "
                    + AbstractObjectPrinter.toString(original));
        }
        converter.convertGenericToElementForUpdate(rootNode, updated, original);

        if (LOGGER.isDebugEnabled()) {
            // This counts direct children of the root only, to show in the debug log how much has
            // been buffered so far.
            int nrChildren = 0;
            if (rootNode.hasChildNodes()) {
                nrChildren = rootNode.getChildNodes().getLength();
            }
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Objects added to rootNode. Number of children: " + nrChildren);
        }
        return null;
    }

    @Override
    public void stopSynchronizing(T object) {
        // nothing to do

    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public DateTime updateKey(T object) throws IOException {
        // The object is passed as both the updated and the original version, so the converter
        // writes it into the root node as an update.
        converter.convertGenericToElementForUpdate(rootNode, object, object);
        return null;
    }

    /**
     * Sends the collected XML elements to LN. Should check if the element is empty before calling this method.
     * 
     * @param dataNode A sub-root element that will be send
     * @throws DataIntegritySynchronizationException
     */
    protected abstract void sendElements(Element dataNode) throws DataIntegritySynchronizationException;

    public void close() throws IOException {
        try {
            // An empty root means nothing was buffered, so sendElements is skipped. The service is
            // closed in both cases, after the send, because sending uses its connection. A
            // DataIntegritySynchronizationException from either step is rethrown as IOException.
            if (rootNode.hasChildNodes()) {
                sendElements((Element) rootNode);
            } else {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "No STORE has been sent, because no child elements have been found");
            }
            erpLnService.close();
        } catch (DataIntegritySynchronizationException e) {
            throw new IOException(e);
        }
    }
}
