/*
 * Starts an ErpLnServer over a fresh temporary directory holding its users file, tables, files and
 * a sync data file. It also exposes the properties a client needs to connect. setSyncData writes
 * the sync data file, and module builds one module element of it, so tests can assemble the
 * configuration text before a retriever reads it.
 */
package com.branerix.pim.synchronizer.configportal;

import com.branerix.erpln.stub.ErpLnServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The ERP LN stand-in on a free loopback port, answering the given synchronization configuration
 * (EXCHANGE_SYNC_DATA), and the connection properties to reach it.
 */
final class LnStandIn {

    final ErpLnServer server;
    final Properties connection = new Properties();
    private final Path syncData;

    LnStandIn() throws IOException {
        Path dir = Files.createTempDirectory("erpln-023");
        syncData = dir.resolve("exchange-sync-data.xml");
        Properties settings = new Properties();
        // Port 0 lets the system choose a free port; start reports the one actually bound.
        settings.setProperty(ErpLnServer.PORT, "0");
        // Files.write returns the path it wrote, so the users file is created and its location set
        // in one step. Its contents match JCA_USERNAME and JCA_PASSWORD below.
        settings.setProperty(ErpLnServer.USERS, Files.write(dir.resolve("users.txt"), "jdoe secret".getBytes()).toString());
        settings.setProperty(ErpLnServer.TABLES, dir.toString());
        settings.setProperty(ErpLnServer.FILES, dir.toString());
        settings.setProperty(ErpLnServer.SYNC_DATA, syncData.toString());
        server = new ErpLnServer(settings);
        connection.setProperty("JCA_HOSTNAME", "127.0.0.1");
        // The port is only known once the server has started, so this property comes from start's
        // return value.
        connection.setProperty("JCA_PORT", Integer.toString(server.start()));
        connection.setProperty("JCA_PROTOCOL", "baanlogin");
        connection.setProperty("JCA_BSE", "/bse");
        connection.setProperty("JCA_BSHELL", "bshell6.2");
        connection.setProperty("JCA_USERNAME", "jdoe");
        connection.setProperty("JCA_PASSWORD", "secret");
    }

    /**
     * Replaces the whole file on each call.
     */
    void setSyncData(String exchangeSyncData) throws IOException {
        Files.write(syncData, exchangeSyncData.getBytes(StandardCharsets.UTF_8));
    }

    void stop() throws IOException {
        server.stop();
    }

    /** A SYNCHRONIZATION_MODULE of the sync data, with its properties (name, value pairs). */
    static String module(String id, String module, Class<?> factory, String type, String extra, String... properties) {
        StringBuilder xml = new StringBuilder("<SYNCHRONIZATION_MODULE ID=\"" + id + "\" MODULE=\"" + module + "\" FACTORY=\""
                + factory.getName() + "\" TYPE=\"" + type + "\" " + extra + ">");
        // properties must come in name, value pairs; an odd count fails at properties[i + 1].
        for (int i = 0; i < properties.length; i += 2) {
            xml.append("<PROPERTY NAME=\"").append(properties[i]).append("\">").append(properties[i + 1]).append("</PROPERTY>");
        }
        return xml.append("</SYNCHRONIZATION_MODULE>").toString();
    }
}
