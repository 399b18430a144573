/*
 * Loads the synchronizer configuration from ERP LN and returns it as a Configuration. The
 * constructor opens a JCA connection, and a DLL call over it returns an XML node. That node's
 * first child is serialized to bytes, run through an XSLT transform, and parsed by a
 * schema-validating SAX parser that fills the Configuration. The transform writes into a pipe on
 * the calling thread while a second thread parses from the other end. A latch makes the caller
 * wait for parsing to finish before it closes the connection and rethrows any parse error.
 * getConfiguration then copies the connection properties and data company into the modules named
 * ERP_LN.
 */
package com.branerix.pim.synchronizer.configportal;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.OAuth2Callback;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.XmlValidationFactory;
import com.branerix.pim.synchronizer.config.AbstractSynchronizationModule;
import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.IConfigurationRetriever;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.parser.ConfigXmlHandler;
import com.branerix.pim.synchronizer.erpln.DllExecutor;
import com.branerix.pim.synchronizer.erpln.ErpLnConnectionFactory;
import com.branerix.pim.synchronizer.erpln.config.XsltService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.resource.ResourceException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.validation.Schema;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ErpLnConfigurationRetriever implements IConfigurationRetriever {

    /**
     * Opened once in the constructor and closed at the end of getConfigurationFromBackend.
     */
    private final ConnectionImpl m_connection;
    private final ModuleProperties m_connectionProperties;
    private static final String CONFIG_DLL = "ottdllcc";
    private static final String GETCONFIG_FUNCTION = "ttdllcc.get.exchange.sync.data";
    private static final String SCHEMA = "configuration.xsd";
    /**
     * Written into the JCA_COMPANY property of each ERP_LN module after its other properties are
     * copied.
     */
    private final String m_dataCompany;

    /**
     * Constructor
     *
     * @param connectionProperties
     *            Properties for ERP LN connection
     * @param dataCompany
     *            Data company to use in JCA connection/DLL call, overrides JCA_COMPANY setting, if present
     * @throws ResourceException
     *             When a connection cannot be made to ERP LN using the properties provided
     */
    public ErpLnConfigurationRetriever(final Properties connectionProperties, final String dataCompany) throws ResourceException {
        this(connectionProperties, dataCompany, null);
    }

    /**
     * Constructor
     *
     * @param connectionProperties
     *            Properties for ERP LN connection
     * @param dataCompany
     *            Data company to use in JCA connection/DLL call, overrides JCA_COMPANY setting, if present
     * @param callback
     *            ERP LN callback
     * @throws ResourceException
     *             When a connection cannot be made to ERP LN using the properties provided
     */
    public ErpLnConfigurationRetriever(final Properties connectionProperties, final String dataCompany, final OAuth2Callback callback)
            throws ResourceException {

        m_connectionProperties = ModuleProperties.getInstance(connectionProperties);
        // The callback is null when the two-argument constructor is used; it is set before the
        // factory gets the properties.
        m_connectionProperties.setCallback(callback);
        m_connection = new ErpLnConnectionFactory(m_connectionProperties).createConfigConnection();
        m_dataCompany = dataCompany;
    }

    @Override
    public Configuration getConfiguration() throws Exception {
        final Configuration config = getConfigurationFromBackend();
        // Regular and singleton modules are both handled, so each ERP_LN module of either kind
        // gets the connection settings.
        copyPropertiesToModule(config.getSynchronizationModules(), m_connectionProperties);
        copyPropertiesToModule(config.getSingletonSynchronizationModules(), m_connectionProperties);
        return config;
    }

    private void copyPropertiesToModule(final Collection<? extends AbstractSynchronizationModule> modulesCollection, final ModuleProperties connectionProperties) {
        for (final AbstractSynchronizationModule module : modulesCollection) {
            if (module.getModule().getName().equals("ERP_LN")) {
                final ModuleProperties moduleProperties = module.getProperties();
                // Copy first, then set JCA_COMPANY, so the data company overrides any JCA_COMPANY
                // taken from the connection properties.
                moduleProperties.addAll(connectionProperties);
                moduleProperties.setProperty("JCA_COMPANY", m_dataCompany);
            }
        }
    }

    /**
     * Uses the JCA connection to make a DLL call to ERP LN, transforms the XML-response and parses it according to the configuration.xsd schema
     */
    private Configuration getConfigurationFromBackend() throws DataIntegritySynchronizationException, IOException, SAXException,
    ParserConfigurationException, TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError, InterruptedException, ResourceException {

        // An out parameter of type node; once the call returns, its XML value holds the result
        // element read below.
        final Parameter resultNode = new Parameter("callResultNode", "out");
        resultNode.setType("node");
        DllExecutor.execute(m_connection, CONFIG_DLL, GETCONFIG_FUNCTION, "void", new Parameter[] { resultNode });
        final Element callResultNode = (Element) resultNode.getXMLValue();
        // Adjacent text nodes are merged before the first child is taken, so that child is not a
        // fragment of split text.
        callResultNode.normalize();

        // Only this first child is serialized and parsed; any further siblings are ignored.
        final Node firstChild = callResultNode.getFirstChild();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        new DomSerializer(firstChild, byteArrayOutputStream);

        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        final ByteArrayInputStream erplnConfigStream = new ByteArrayInputStream(byteArray);

        // Setting the schema on the factory makes each parser validate against configuration.xsd
        // while the handler builds the Configuration.
        final Schema schema = new XmlValidationFactory().createSchema(SCHEMA);
        final SAXParserFactory saxFactory = XmlUtil.createSAXParserFactory();
        saxFactory.setNamespaceAware(true);
        saxFactory.setSchema(schema);

        final SAXParser parser = saxFactory.newSAXParser();

        final Configuration configuration = new Configuration();
        final ConfigXmlHandler configXmlHandler = new ConfigXmlHandler(configuration);

        // The pipe feeds the transform's output straight into the parser; its two ends must be
        // used from different threads, hence the parser thread below.
        final PipedInputStream pipedInputStream = new PipedInputStream();
        final PipedOutputStream pipedOutputStream = new PipedOutputStream(pipedInputStream);

        // run() cannot throw checked exceptions, so they are stored here and rethrown by the
        // calling thread after the latch.
        final AtomicReference<SAXException> saxException = new AtomicReference<>();
        final AtomicReference<IOException> ioException = new AtomicReference<>();

        final CountDownLatch latch = new CountDownLatch(1);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    parser.parse(pipedInputStream, configXmlHandler);
                } catch (final SAXException e) {
                    saxException.set(e);
                } catch (final IOException e) {
                    ioException.set(e);
                } finally {
                    // Counted down in finally so the waiting thread is released however the parse
                    // ends.
                    latch.countDown();
                }
            }
        }).start();

        // Runs on the calling thread, writing the transformed XML into the pipe that the parser
        // thread reads.
        XsltService.transformErplnConfigXML(erplnConfigStream, XsltService.defaultErplnXslConfigurationStream(), pipedOutputStream);

        // Waits until parsing is done, so the configuration is fully populated before the
        // connection is closed and the result returned.
        latch.await();
        m_connection.close();

        // A SAX error, including a schema validation failure, is checked before an I/O error.
        if (saxException.get() != null)
            throw saxException.get();

        if (ioException.get() != null)
            throw ioException.get();

        return configuration;
    }

}
