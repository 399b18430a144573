/*
 * Serializable value holder for one attachment's file name, MIME type and int ident handle; its
 * getters, setters and implicit no-argument constructor let GWT RPC carry it, as
 * IODMService.getDownloadFileHandle takes one.
 */
package com.branerix.gwtui.shared.odm;

import java.io.Serializable;

public class Attachment implements Serializable {
    private String m_filename;
    private String m_mimetype;
    private int m_identHandle;

    public String getFilename() {
        return m_filename;
    }

    public void setFilename(String filename) {
        this.m_filename = filename;
    }

    public String getMimetype() {
        return m_mimetype;
    }

    public void setMimetype(String mimetype) {
        this.m_mimetype = mimetype;
    }

    public int getIdentHandle() {
        return m_identHandle;
    }

    public void setIdentHandle(int identHandle) {
        this.m_identHandle = identHandle;
    }

}
