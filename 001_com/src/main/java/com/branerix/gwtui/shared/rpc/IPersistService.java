/*
 * GWT RPC contract for per-user data stored as string pairs; its path climbs one level above the
 * module base.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.component.shared.Pair;
import com.branerix.gwtui.shared.ServerRPCException;

import java.util.List;

@RemoteServiceRelativePath("../gwtui/persist")
public interface IPersistService extends RemoteService {
    /**
     * Sends a list of keys and receives a list of string pairs.
     */
    public List<Pair<String, String>> getUserData(String sessionId, List<String> keys) throws ServerRPCException;
    public void setUserData(String sessionId, String name, List<Pair<String, String>> customizations) throws ServerRPCException;
}
