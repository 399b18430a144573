/*
 * Keeps one EnvironmentSystemMessage per environment name. The entry is created on the first
 * update for a name and refreshed from the Environment on every update.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.config.Environment;

import java.util.HashMap;

public class SystemMessageManager {
    private HashMap<String, EnvironmentSystemMessage> m_systemMessages = new HashMap<>();

    public EnvironmentSystemMessage getSystemMessage(String a_environmentName) {
        // Returns null for a name that has never been updated or added.
        EnvironmentSystemMessage msg = m_systemMessages.get(a_environmentName);
        return msg;
    }

    public void updateEnvironmentSystemMessage(Environment a_environment) {
        String name = a_environment.getName();
        EnvironmentSystemMessage msg = m_systemMessages.get(name);
        if (msg == null) {
            msg = new EnvironmentSystemMessage(a_environment);
            add(name, msg);
        }

        msg.update(a_environment);
    }

    /**
     * Replaces any existing entry with the same name.
     */
    public void add(String a_name, EnvironmentSystemMessage a_esm) {
        m_systemMessages.put(a_name, a_esm);
    }
}
