package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.model.AbstractObject;

/**
 * {@link ICreationListener} which, once the object has been created in the other modules, marks it synchronized in
 * its own module. The mark is stored through {@link ISession#updateKey(Object)}, as an update would be suppressed by
 * a {@link ConditionalUpdateSession} finding no change.
 *
 * @param <T> synchronized object type
 */
public class CreationAcknowledgementUpdateIsSynchronizedListener<T extends AbstractObject> implements ICreationListener<T> {

    @Override
    public void objectCreated(T object, ISession<T> session) throws Exception {
        object.setSynchronized(true);
        session.updateKey(object);
    }
}
