/*
 * Pairs user info with a list of error texts and hands out the stored list itself. The protected
 * no-arg constructor leaves both null.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;

public class ConnectResult implements Serializable {
    private UserInfo m_userInfo;
    private ArrayList<String> m_errors;

    protected ConnectResult () {
    }

    public ConnectResult (UserInfo a_userInfo, ArrayList<String> a_errors) {
        m_userInfo = a_userInfo;
        m_errors = a_errors;
    }

    public UserInfo getUserInfo () {
        return m_userInfo;
    }

    public ArrayList<String> getErrors () {
        return m_errors;
    }
}
