package com.branerix.erpln.protocol;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Token to coordinate requests to the backend.
 * The token must be taken when sending a message to 
 * the backend and released afterwards.
 */
public class RequestToken {
    private static final Logger LOG = ESAPI.getLogger(RequestToken.class);

    /**
     * Indicating that the token is taken
     */
    private boolean m_busy = false;

    /**
     * Take the request token.
     * When the token is taken no other thread can acquire
     * the token (wait until token is released)
     */
    public synchronized void getRequestToken() {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: getRequestToken()");
        // A loop, not a single wait: after a wakeup without a release, or when another thread took
        // the token first, the caller must wait again; interrupts are ignored.
        while (m_busy) {
            try {
                wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
        m_busy = true;
        LOG.debug(Logger.EVENT_SUCCESS, "Leave: getRequestToken()");
    }

    /**
     * Release the token.
     */
    public synchronized void releaseRequestToken() {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: releaseRequestToken()");
        m_busy = false;
        // One waiter is enough since only one thread can hold the token; the release is not tied
        // to the thread that took it.
        notify();
        LOG.debug(Logger.EVENT_SUCCESS, "Leave: releaseRequestToken()");
    }

    /**
     * Check if request token is busy
     * @return busy
     */
    public boolean isBusy() {
        return m_busy;
    }
}
