/*
 * Runs ContextListener against a ServletContext built as a dynamic proxy over a folder of copied
 * configuration files, then checks the ConfigManager the listener registers. The log configuration
 * is rewritten first so that logs go to the temporary folder at DEBUG level, which the test then
 * sees on the root logger. Properties are read once and cached, changed under a lock and saved on
 * release. After contextDestroyed the manager is gone, and log4j is reset so that later tests do
 * not keep this configuration.
 */
package com.branerix.gwtui.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextListenerTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /** A servlet context without a real path whose context-param ConfigPath names the folder. */
    private static ServletContext context(final File a_configDir) {
        // The handler holds the attributes in this map, so anything the listener stores with
        // setAttribute comes back from getAttribute; a method not listed below answers null.
        final Map<String, Object> attributes = new HashMap<>();
        return (ServletContext) Proxy.newProxyInstance(ContextListenerTest.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    // Only ConfigPath is answered, and every other init parameter is null.
                    case "getInitParameter": return "ConfigPath".equals(args[0]) ? a_configDir.getPath() : null;
                    case "getAttribute": return attributes.get(args[0]);
                    case "setAttribute": return attributes.put((String) args[0], args[1]);
                    case "removeAttribute": return attributes.remove(args[0]);
                    case "getServerInfo": return "Apache Tomcat/9.0.85";
                    case "getContextPath": return "/webui";
                    case "getMajorVersion": return 4;
                    case "getMinorVersion": return 0;
                    default: return null;
                    }
                });
    }

    @Test
    public void applicationStartsOnTheFolderAndSavedPropertiesAreReadAgain() throws Exception {
        File config = m_folder.newFolder("config");
        File shipped = new File("src/main/webapp/config");
        Files.copy(new File(shipped, "webuiProperties.xml").toPath(), new File(config, "webuiProperties.xml").toPath());
        String log = new String(Files.readAllBytes(new File(shipped, "webuiLogConfig.xml").toPath()), StandardCharsets.UTF_8);
        // The log folder under catalina.base becomes the temporary folder and the quoted INFO
        // level becomes DEBUG, so no logs are written outside the test and the DEBUG check proves
        // this file was loaded.
        Files.write(new File(config, "webuiLogConfig.xml").toPath(), log.replace("${catalina.base}/logs", config.getPath())
                .replace("\"INFO\"", "\"DEBUG\"").getBytes(StandardCharsets.UTF_8));

        ServletContext context = context(config);
        ContextListener listener = new ContextListener();
        listener.contextInitialized(new ServletContextEvent(context));
        try {
            ConfigManager manager = ContextListener.getConfigManager(context);
            assertEquals(config, manager.getConfigDir());
            assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
            WebuiProperties first = manager.getProperties();
            assertNull(first.getNamedEnvironment("ln"));
            // assertSame shows that getProperties hands back one cached instance while nothing has
            // changed.
            assertSame(first, manager.getProperties());

            // getAndLockProperties is paired with releasePropertiesLock; passing true saves the
            // change, which the fresh WebuiProperties read from the file then confirms.
            WebuiProperties locked = manager.getAndLockProperties();
            locked.createEnvironment("ln").setHost("127.0.0.1");
            manager.releasePropertiesLock(locked, true);

            assertEquals("127.0.0.1", manager.getProperties().getNamedEnvironment("ln").getHost());
            assertEquals(1, new WebuiProperties(new File(config, "webuiProperties.xml")).getEnvironments().size());
        } finally {
            // In finally, so the context is destroyed and log4j reset even when an assertion
            // fails.
            listener.contextDestroyed(new ServletContextEvent(context));
            LogManager.resetConfiguration();
        }
        // The manager attribute is expected to be removed by contextDestroyed.
        assertNull(ContextListener.getConfigManager(context));
    }
}
