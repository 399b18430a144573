/*
 * Transforms an ERP LN configuration with the default XSLT into a synchronizer configuration. The
 * output is parsed against configuration.xsd through ConfigXmlHandler, and the parsed types,
 * modules and users are checked against the values in the input. It also checks that the output
 * stream is closed after a successful transform and after a failed one.
 */
package com.branerix.pim.synchronizer.erpln.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.XmlValidationFactory;
import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.SingletonSynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationMode;
import com.branerix.pim.synchronizer.config.parser.ConfigXmlHandler;
import com.branerix.pim.synchronizer.erpln.ErpLnContactModuleFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;

import org.junit.Test;

public class XsltServiceTest {

    /**
     * The input has two types: calendar, DELTA_FILTER with a cron schedule, and contacts, FULL
     * with an empty schedule. It has two modules, a READ_ONLY singleton for contacts and a
     * calendar module with notifications and a webservice_location property. Its one user, anna,
     * is linked to ln-calendar.
     */
    static final String LN_CONFIGURATION = "<EXCHANGE_SYNC_DATA><MODULES><MODULE NAME=\"ERP_LN\"/></MODULES>"
            + "<SYNCHRONIZATION_TYPES><SYNCHRONIZATION_TYPE NAME=\"calendar\" CLASS=\"com.branerix.pim.synchronizer.model.CalendarEvent\""
            + " SCHEDULE=\"*/10 * * * *\" MODE=\"DELTA_FILTER\" UPDATE_CHECKER=\"com.branerix.pim.synchronizer.CalendarEventUpdateChecker\"/>"
            + "<SYNCHRONIZATION_TYPE NAME=\"contacts\" CLASS=\"com.branerix.pim.synchronizer.model.Contact\" SCHEDULE=\"\" MODE=\"FULL\"/>"
            + "</SYNCHRONIZATION_TYPES><SYNCHRONIZATION_MODULES>"
            + "<SYNCHRONIZATION_MODULE ID=\"ln-contacts\" MODULE=\"ERP_LN\" FACTORY=\"com.branerix.pim.synchronizer.erpln.ErpLnContactModuleFactory\""
            + " TYPE=\"contacts\" STATE=\"READ_ONLY\" SINGLETON=\"true\"/>"
            + "<SYNCHRONIZATION_MODULE ID=\"ln-calendar\" MODULE=\"ERP_LN\" FACTORY=\"com.branerix.pim.synchronizer.erpln.ErpLnCalendarEventModuleFactory\""
            + " TYPE=\"calendar\" NOTIFICATIONS=\"true\"><PROPERTY NAME=\"webservice_location\">/erpln</PROPERTY></SYNCHRONIZATION_MODULE>"
            + "</SYNCHRONIZATION_MODULES><USERS><USER NAME=\"anna\"><SYNCHRONIZATION TYPE=\"calendar\">"
            + "<USER_MODULE MODULE=\"ln-calendar\" USERNAME=\"anna\"/></SYNCHRONIZATION></USER></USERS></EXCHANGE_SYNC_DATA>";

    /** Records whether it was closed. */
    private static class ClosingOutput extends ByteArrayOutputStream {
        /**
         * Set only by close(). The bytes stay readable through toByteArray afterwards, because
         * close() only records the flag.
         */
        private boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void lnConfigurationBecomesAValidSynchronizerConfigurationAndTheOutputIsAlwaysClosed() throws Exception {
        ClosingOutput out = new ClosingOutput();
        XsltService.transformErplnConfigXML(new ByteArrayInputStream(LN_CONFIGURATION.getBytes(StandardCharsets.UTF_8)),
                XsltService.defaultErplnXslConfigurationStream(), out);
        assertTrue(out.closed);

        SAXParserFactory saxFactory = XmlUtil.createSAXParserFactory();
        // The schema is set on the factory, so validation against configuration.xsd happens during
        // parse and invalid transform output fails there.
        saxFactory.setNamespaceAware(true);
        saxFactory.setSchema(new XmlValidationFactory().createSchema("configuration.xsd"));
        Configuration configuration = new Configuration();
        saxFactory.newSAXParser().parse(new ByteArrayInputStream(out.toByteArray()), new ConfigXmlHandler(configuration));

        assertEquals(SynchronizationMode.DELTA_FILTER, configuration.getSynchronizationTypes().get(0).getMode());
        // The empty SCHEDULE attribute comes out as a null schedule, not an empty string.
        assertNull(configuration.getSynchronizationTypes().get(1).getSchedule());
        // SINGLETON="true" puts the contacts module in the singleton list, while the calendar
        // module is expected first in the ordinary module list.
        SingletonSynchronizationModule contacts = configuration.getSingletonSynchronizationModules().get(0);
        assertEquals(ModuleState.READ_ONLY, contacts.getModuleState());
        assertEquals(ErpLnContactModuleFactory.class, contacts.getModuleFactoryClass());
        SynchronizationModule calendar = configuration.getSynchronizationModules().get(0);
        assertTrue(calendar.isNotificationsEnabled());
        assertEquals("/erpln", calendar.getProperties().getProperty("webservice_location"));
        // The module's username map holds a User equal to the one in the configuration's first
        // synchronization user.
        assertEquals(configuration.getSynchronizationUsers().get(0).getUser(), calendar.getUsernameToUsersMap().get("anna"));

        ClosingOutput failed = new ClosingOutput();
        try {
            // The root element is never closed, so the transform throws TransformerException, and
            // failed.closed shows that the output is also closed on that path.
            XsltService.transformErplnConfigXML(new ByteArrayInputStream("<EXCHANGE_SYNC_DATA>".getBytes(StandardCharsets.UTF_8)),
                    XsltService.defaultErplnXslConfigurationStream(), failed);
            fail("broken LN configuration transformed");
        } catch (TransformerException expected) {
            assertTrue(failed.closed);
        }
    }
}
