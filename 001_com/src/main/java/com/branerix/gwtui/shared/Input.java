package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question for the user: a message and the options to answer it with.
 */
public class Input implements Serializable {

    private Message m_message;
    private ArrayList<Option> m_options = new ArrayList<Option>();

    public Input() {
    }

    public Message getMessage() {
        return m_message;
    }

    public void setMessage(Message a_message) {
        m_message = a_message;
    }

    public void addOption(Option a_option) {
        m_options.add(a_option);
    }
}
