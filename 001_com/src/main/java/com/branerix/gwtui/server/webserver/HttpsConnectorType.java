package com.branerix.gwtui.server.webserver;

/**
 * How the HTTPS connector of a web server is configured: the connector version's label takes the source's text as
 * its parameter. Empty label codes mean there is nothing to show.
 */
public interface HttpsConnectorType {
    LabelId getConnectorVersion();

    LabelId getSource();
}
