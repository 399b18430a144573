package com.branerix.gwtui.shared;

/**
 * An error whose message is meant for the user as it is (a message from the backend).
 */
public class MessageException extends RuntimeException {

    public MessageException() {
    }

    public MessageException(String a_message) {
        super(a_message);
    }
}
