package com.branerix.gwtui.server;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;

/**
 * The web application's configuration in the test JVM without a web server: a configuration folder with the given
 * webuiProperties.xml, the ConfigManager the ContextListener starts on it, and HTTP sessions of that context.
 */
public final class TestConfiguration
{
    private final File m_folder;
    private final ServletContext m_context;
    private final ContextListener m_listener = new ContextListener();

    public TestConfiguration(File a_folder, String a_webuiProperties) throws IOException
    {
        m_folder = a_folder;
        Files.write(new File(a_folder, "webuiProperties.xml").toPath(), a_webuiProperties.getBytes(StandardCharsets.UTF_8));
        // The webapp's log configuration is copied with its logs folder pointed into the test
        // folder, so log files land there.
        String log = new String(Files.readAllBytes(new File("src/main/webapp/config/webuiLogConfig.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(a_folder, "webuiLogConfig.xml").toPath(),
            log.replace("${catalina.base}/logs", a_folder.getPath()).getBytes(StandardCharsets.UTF_8));
        // Only these context calls get answers. Any other method answers null, which throws
        // NullPointerException where the return type is primitive.
        Map<String, Object> answers = new HashMap<>();
        // Init parameters are looked up under the "init:" prefix.
        answers.put("init:ConfigPath", a_folder.getPath());
        answers.put("getServerInfo", "Apache Tomcat/9.0.98");
        answers.put("getContextPath", "/webui");
        // The context reports Servlet API 4.0.
        answers.put("getMajorVersion", 4);
        answers.put("getMinorVersion", 0);
        m_context = proxy(ServletContext.class, answers);
        m_listener.contextInitialized(new ServletContextEvent(m_context));
    }

    private static <T> T proxy(Class<T> a_type, Map<String, Object> a_answers)
    {
        // Each proxy has its own attribute map, so every context and session keeps separate
        // attributes.
        Map<String, Object> attributes = new HashMap<>();
        return a_type.cast(Proxy.newProxyInstance(TestConfiguration.class.getClassLoader(), new Class<?>[] { a_type },
            (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getAttribute": return attributes.get(args[0]);
                    case "setAttribute": return attributes.put((String) args[0], args[1]);
                    case "removeAttribute": return attributes.remove(args[0]);
                    case "getInitParameter": return a_answers.get("init:" + args[0]);
                    default: return a_answers.get(method.getName());
                }
            }));
    }

    public File getFolder()
    {
        return m_folder;
    }

    public ConfigManager getConfigManager()
    {
        return ContextListener.getConfigManager(m_context);
    }

    /** @return a new HTTP session (30 minutes) of the web application */
    public HttpSession newSession()
    {
        Map<String, Object> answers = new HashMap<>();
        answers.put("getServletContext", m_context);
        answers.put("getMaxInactiveInterval", 1800);
        return proxy(HttpSession.class, answers);
    }

    public void stop()
    {
        // The listener is destroyed and log4j is reset, so the next configuration starts from a
        // clean logging setup.
        m_listener.contextDestroyed(new ServletContextEvent(m_context));
        LogManager.resetConfiguration();
    }
}
