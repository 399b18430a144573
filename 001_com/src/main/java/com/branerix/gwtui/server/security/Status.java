/*
 * Enumerates key store and trust store outcomes, each with a success flag and the label key of its
 * message. The details are a mutable field of the enum constant, which is a single shared
 * instance, so details set on one constant stay visible to every later user of it until they are
 * set again.
 */
package com.branerix.gwtui.server.security;

/**
 * The outcome of a key store or trust store action, with the label of its message and optional details.
 */
public enum Status {
    SUCCESS_GENERATION(true, "mess.status.generation.success"),
    SUCCESS_UPLOAD(true, "mess.status.upload.success"),
    SUCCESS_DELETE_CERTICATE(true, "mess.status.delete.success"),
    FAILURE(false, "mess.status.failure"),
    FAILURE_CERTIFICATE_NOT_FOUND(false, "mess.status.cert.notfound"),
    FAILURE_DELETE_CERTICATE(false, "mess.status.delete.failure"),
    FAILURE_INVALID_CERTIFICATE(false, "mess.status.cert.invalid"),
    FAILURE_MULTIPLE_CERTICATES(false, "mess.status.cert.multiple"),
    FAILURE_UPDATE(false, "mess.status.update.failure"),
    FAILURE_UPLOAD_FILE(false, "mess.status.upload.failure");

    private final boolean m_success;
    private final String m_key;
    /**
     * This is the only field that can change after class loading, so it is shared state across all
     * uses of the constant.
     */
    private String m_details;

    private Status(boolean a_success, String a_key) {
        m_success = a_success;
        m_key = a_key;
    }

    public boolean isSuccess() {
        return m_success;
    }

    /** The label code of the message. */
    public String getKey() {
        return m_key;
    }

    public String getDetails() {
        return m_details;
    }

    public void setDetails(String a_details) {
        m_details = a_details;
    }

    public boolean hasDetails() {
        // Null and empty details are treated alike, as no details.
        return m_details != null && !m_details.isEmpty();
    }
}
