package com.branerix.gwtui.server.webserver;

/**
 * Something shown by the code of its label.
 */
public interface LabelId {
    String getLabelId();
}
