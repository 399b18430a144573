package com.branerix.gwtui.server.odm;

import com.branerix.gwtui.server.erp.BackendUploadFile;

/**
 * The files uploaded to the backend for an ODM document: each file becomes a new temporary
 * file in the backend folder; the uploaded files go with the next ODM session call.
 */
public class ODMBackendUploadFile extends BackendUploadFile {

    public ODMBackendUploadFile(String a_backendFolder) {
        super(a_backendFolder, true);
    }
}
