package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.utils.LoggingUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Task which creates the new objects of another module through the session. A failing creation is logged and
 * does not keep the other objects from being created.
 *
 * @param <T> synchronized object type
 */
public class CreateObjectsTask<T> implements Callable<Object> {
    private static final Logger LOGGER = ESAPI.getLogger(CreateObjectsTask.class);

    private final ISession<T> session;
    private final List<T> objects;

    /**
     * @param session {@link ISession} of the module to create the objects in
     * @param objects the objects to create
     */
    public CreateObjectsTask(ISession<T> session, List<T> objects) {
        this.session = session;
        this.objects = objects;
    }

    @Override
    public Object call() {
        for (T object : objects) {
            try {
                session.create(object);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(Logger.EVENT_SUCCESS, "Created " + object);
                }
            } catch (Exception e) {
                LoggingUtils.logException(e, LOGGER, "Exception creating " + object);
            }
        }
        return null;
    }
}
