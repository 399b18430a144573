/*
 * Checks the shipped log configuration end to end. A copy of it is edited through Log4jXmlDoc,
 * which moves the log directory and raises the root level, and is then saved. LogConfigurator then
 * loads it so that log4j applies it. Level-name parsing is checked separately.
 */
package com.branerix.gwtui.server.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogConfiguratorTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void configuratorAppliesTheLevelTheDocumentSets() throws Exception {
        File config = new File(m_folder.getRoot(), "webuiLogConfig.xml");
        // The path is relative to the working directory, so the test runs from the module root.
        // The catalina.base placeholder is replaced with the temporary folder, so no server
        // property is needed.
        String shipped = new String(Files.readAllBytes(new File("src/main/webapp/config/webuiLogConfig.xml").toPath()),
                StandardCharsets.UTF_8);
        Files.write(config.toPath(), shipped.replace("${catalina.base}/logs", m_folder.getRoot().getPath())
                .getBytes(StandardCharsets.UTF_8));

        Log4jXmlDoc doc = new Log4jXmlDoc(config);
        assertEquals(LogLevel.INFO, doc.getRootLevel());
        assertEquals(m_folder.getRoot(), doc.getLogDirectory().getFile());
        Log4jPath logs = Log4jPath.createDirectory(new File(m_folder.getRoot(), "logs").getPath());
        assertTrue(logs.isValid());
        doc.setLogDirectory(logs);
        doc.setRootLevel(LogLevel.DEBUG, true);
        doc.saveInformation();
        // Saving must keep the DOCTYPE declaration in the written file.
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("<!DOCTYPE"));

        LogConfigurator configurator = new LogConfigurator(m_folder.getRoot());
        try {
            configurator.initialize();
            assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
            Logger.getLogger(getClass()).debug("written");
            // A non-empty lnui.log in the new directory shows that both the moved directory and
            // the DEBUG level took effect. At INFO the debug line would not be written.
            assertTrue(new File(logs.getFile(), "lnui.log").length() > 0);
        } finally {
            configurator.terminate();
            // Resetting stops the DEBUG root level and the file appender from carrying over into
            // other tests in the same JVM.
            org.apache.log4j.LogManager.resetConfiguration();
        }
    }

    @Test
    public void levelsBetweenTheChoicesMapToTheLessVerbose() {
        // Levels outside the offered choices fall to a less verbose neighbour, and text that is
        // not recognized falls back to INFO.
        assertEquals(LogLevel.ERROR, LogLevel.parse("WARN"));
        assertEquals(LogLevel.DEBUG, LogLevel.parse("TRACE"));
        assertEquals(LogLevel.INFO, LogLevel.parse("nonsense"));
        assertEquals(Level.ERROR, LogLevel.ERROR.toLevel());
    }
}
