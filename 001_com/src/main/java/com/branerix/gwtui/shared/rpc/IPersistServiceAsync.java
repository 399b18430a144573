/*
 * Client-side async twin of IPersistService; the pair list from getUserData and the completion of
 * setUserData both arrive through the callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.component.shared.Pair;

import java.util.List;

public interface IPersistServiceAsync {
    public void getUserData(String sessionId, List<String> keys, AsyncCallback<List<Pair<String, String>>> callback);
    public void setUserData(String sessionId, String name, List<Pair<String, String>> customizations, AsyncCallback<Void> callback);
}
