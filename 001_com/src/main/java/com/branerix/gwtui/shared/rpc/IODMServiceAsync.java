/*
 * Client-side async twin of IODMService; getObjectData answers with ODMObjectData,
 * getDownloadFileHandle with a boxed Integer handle and connect with Void, all through the
 * callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Tables;

public interface IODMServiceAsync {
    void connect(String sessionId, AsyncCallback<Void> callback);
    void getObjectData(String sessionId, Tables tables, AsyncCallback<ODMObjectData> callback);
    void getDownloadFileHandle(String sessionId, Attachment attachment, AsyncCallback<Integer> callback);
}
