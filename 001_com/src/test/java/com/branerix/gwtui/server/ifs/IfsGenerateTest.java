package com.branerix.gwtui.server.ifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.config.XmlDoc;
import com.branerix.ifs.stub.IfsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log-on configuration's Generate (IfsConfigureAction's steps): registers the application at IFS and writes the
 * fedlet configuration (read by OpenAM's fedlet in IfsCloudLogonTest: the fedlet reads its configuration once a JVM).
 */
public class IfsGenerateTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void generateRegistersApplicationAndWritesFedletConfiguration() throws Exception {
        IfsServer ifs = IfsStandIn.start(false);
        try {
            File dir = m_folder.newFolder("ifs");
            StringWriter report = new StringWriter();
            // The PrintWriter flushes automatically on println, so each line the consumer reports
            // is already in report when asserted.
            IfsWsConsumer consumer = new IfsWsConsumer(ifs.getBaseUrl(), new PrintWriter(report, true));
            assertFalse(consumer.isApplicationPresent("LN_UI_test"));

            IfsContext context = new IfsContext();
            context.setApplicationUrl("http://127.0.0.1:8080/webui");
            context.setName("LN_UI_test");
            context.setDescription("LN UI");
            // createKeyPair comes before execute and build, and its signing key store lives in the
            // same folder the configuration is written to.
            assertTrue(context.createKeyPair(new SamlXmlSigningKeystore(dir), true));
            consumer.execute(context);
            IfsConfigurationBuilder.getInstanceForOnPrem(dir, new PrintWriter(report, true)).build(context);

            // The relying party id is "urn:" followed by the name set above.
            assertEquals("urn:LN_UI_test", context.getRelyingPartyID());
            assertEquals("IFSActivity", context.getUserActivityCookie().getName());
            assertTrue(report.toString(), report.toString().contains("must be activated"));
            // The application was registered as LN_UI_test and is found again by the lower-case
            // name, so the presence check ignores case.
            assertTrue(consumer.isApplicationPresent("ln_ui_test"));

            XmlDoc sp = XmlDoc.parseFrom(new File(dir, "sp.xml"));
            assertEquals("urn:LN_UI_test", sp.getAttribute("/EntityDescriptor/@entityID"));
            assertEquals("http://127.0.0.1:8080/webui/servlet/consumeSAMLToken",
                    sp.getAttribute("/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location"));
            assertEquals(ifs.getIdpEntityId(), new IfsIdpFile(dir).getEntityId());
            assertEquals(ifs.getBaseUrl() + "/adfs/services/trust/", new IfsIdpFile(dir).getBaseUrl());
            // .storepass holds the key store password as plain text.
            assertEquals("changeit", FileUtils.readFileToString(new File(dir, ".storepass"), "UTF-8"));
            Properties cot = new Properties();
            try (FileInputStream in = new FileInputStream(new File(dir, "fedlet.cot"))) {
                cot.load(in);
            }
            // The trusted providers list the identity provider first, then the relying party,
            // separated by ", ".
            assertEquals(ifs.getIdpEntityId() + ", urn:LN_UI_test", cot.getProperty("sun-fm-trusted-providers"));
        } finally {
            ifs.stop();
        }
    }
}
