package com.branerix.pim.synchronizer;

/**
 * {@link IDeletionListener} which, once the deletion has been carried out in the other modules, deletes the object
 * (marked deleted) from its own module as well.
 *
 * @param <T> synchronized object type
 */
public class DeletionAcknowledgementListener<T> implements IDeletionListener<T> {

    @Override
    public void objectDeleted(T object, ISession<T> session) throws Exception {
        session.delete(object);
    }
}
