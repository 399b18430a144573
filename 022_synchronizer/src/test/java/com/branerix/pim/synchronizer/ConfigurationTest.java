/*
 * Builds configuration XML in memory and parses it into a Configuration through ConfigXmlHandler,
 * with a SAX parser that is given the configuration.xsd schema. It checks the object graph the
 * handler builds and then what SynchronizationLoader starts from that graph. The document helper
 * varies only the synchronization mode and the module named by the first user, so one text serves
 * the valid case and both rejected ones. The loader test clears the static
 * MemModuleFactory.CREATED list first, because every test that creates modules through the factory
 * shares that list.
 */
package com.branerix.pim.synchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.SingletonSynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationMode;
import com.branerix.pim.synchronizer.config.SynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationType;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.parser.ConfigXmlHandler;
import com.branerix.pim.synchronizer.loader.ISynchronizationConsole;
import com.branerix.pim.synchronizer.loader.SynchronizationLoader;
import com.branerix.pim.synchronizer.model.Contact;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ConfigurationTest {

    /**
     * Returns a document with two modules and one type named contacts in the given mode. It also
     * holds a singleton module and a per-user module, both built by MemModuleFactory, and two
     * users. Only the first user's module reference comes from userModule; the second user always
     * references exchange. Arguments are concatenated unescaped, so they must not contain quotes
     * or angle brackets.
     */
    private static String document(String mode, String userModule) {
        String factory = MemModuleFactory.class.getName();
        return "<configuration>"
                + "<modules><module name='ERP_LN'/><module name='MS_EXCHANGE'/></modules>"
                + "<synchronizationTypes><synchronizationType name='contacts' type='" + Contact.class.getName()
                + "' schedule='* * * * *' mode='" + mode + "' updateChecker='" + ContactUpdateChecker.class.getName() + "'/>"
                + "</synchronizationTypes>"
                + "<synchronizationModules>"
                + "<singletonSynchronizationModule id='ln' module='ERP_LN' factory='" + factory + "' synchronizationType='contacts'>"
                + "<property name='JCA_HOSTNAME' value='lnhost'/></singletonSynchronizationModule>"
                + "<synchronizationModule id='exchange' module='MS_EXCHANGE' factory='" + factory
                + "' synchronizationType='contacts' notifications='true'/>"
                + "</synchronizationModules>"
                + "<users>"
                + "<user><synchronizationUser synchronizationType='contacts'><userModule synchronizationModule='" + userModule
                + "' username='jdoe@example.com'/></synchronizationUser></user>"
                + "<user><synchronizationUser synchronizationType='contacts'><userModule synchronizationModule='exchange'"
                + " username='asmith@example.com'/></synchronizationUser></user>"
                + "</users></configuration>";
    }

    private static Configuration parse(String document) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The schema is set on the factory, so each parser it creates is given the schema;
        // rejections are expected to leave parse as SAXException, as the second test checks.
        factory.setSchema(new XmlValidationFactory().createSchema("configuration.xsd"));
        // The handler fills the Configuration it is given instead of returning one, so this same
        // instance is the result once parse returns.
        Configuration configuration = new Configuration();
        factory.newSAXParser().parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)),
                new ConfigXmlHandler(configuration));
        return configuration;
    }

    @Test
    public void configurationIsLoadedStartedAndStopped() throws Exception {
        // DELTA_FILTER with exchange for the first user yields the valid document, in which both
        // users reference the exchange module.
        Configuration configuration = parse(document("DELTA_FILTER", "exchange"));
        SynchronizationType<?> type = configuration.getSynchronizationTypes().get(0);
        assertEquals(SynchronizationMode.DELTA_FILTER, type.getMode());
        assertEquals(ContactUpdateChecker.class, type.getUpdateCheckerClass());
        // ln is declared as a singleton, so it sits in the singleton list, and index 0 of the
        // regular list is exchange.
        SingletonSynchronizationModule ln = configuration.getSingletonSynchronizationModules().get(0);
        assertEquals("ERP_LN", ln.getModule().getName());
        assertEquals("lnhost", ln.getProperties().getProperty("JCA_HOSTNAME"));
        SynchronizationModule exchange = configuration.getSynchronizationModules().get(0);
        // Identity, not equality: the module must hold the very type object the configuration
        // lists, so the handler resolves type names to shared instances.
        assertSame(type, exchange.getSynchronizationType());
        assertEquals(2, configuration.getSynchronizationUsers().size());
        // The module maps each username to its User; the first user found here must be the same
        // object as the first synchronization user's.
        User jdoe = exchange.getUsernameToUsersMap().get("jdoe@example.com");
        assertSame(configuration.getSynchronizationUsers().get(0).getUser(), jdoe);
        assertNotSame(jdoe, exchange.getUsernameToUsersMap().get("asmith@example.com"));

        // CREATED is static, so modules from earlier tests would otherwise be counted.
        MemModuleFactory.CREATED.clear();
        ISynchronizationConsole console = new SynchronizationLoader().loadAndStart(configuration);
        // Three modules: the ln singleton, plus one exchange module for each of the two users.
        assertEquals("the singleton and one module per user", 3, MemModuleFactory.CREATED.size());
        // Only the exchange declaration has notifications='true', so only the two per-user modules
        // should hold a listener.
        assertEquals("the users' modules notify", 2, notifying());
        console.stop();
        assertTrue(console.isIsTerminated());
        // After stop, each listener must be back to null through unregisterPushNotification.
        assertEquals("push notifications unregistered", 0, notifying());
    }

    /**
     * Counts the created modules that currently hold a push listener.
     */
    private static int notifying() {
        int notifying = 0;
        for (MemModule module : MemModuleFactory.CREATED) {
            notifying += module.listener == null ? 0 : 1;
        }
        return notifying;
    }

    @Test
    public void invalidConfigurationIsRejectedByTheSchema() throws Exception {
        // The first document uses a mode outside the expected set; the second points the first
        // user at a module id no declaration defines. Both must fail inside parse.
        for (String document : new String[] { document("SOMETIMES", "exchange"), document("FULL", "nowhere") }) {
            try {
                parse(document);
                // Reaching this line means the document parsed; the document text becomes the
                // failure message.
                fail(document);
            } catch (SAXException expected) {
                // rejected
            }
        }
    }
}
