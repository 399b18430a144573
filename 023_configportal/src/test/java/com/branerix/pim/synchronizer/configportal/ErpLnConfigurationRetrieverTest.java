package com.branerix.pim.synchronizer.configportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.SynchronizationModule;
import com.branerix.pim.synchronizer.erpln.ErpLnCalendarEventModuleFactory;
import com.branerix.pim.synchronizer.erpln.ErpLnContactModuleFactory;
import com.branerix.pim.synchronizer.msexchange.MsExchangeCalendarEventModuleFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ErpLnConfigurationRetrieverTest {

    private LnStandIn ln;

    @Before
    public void start() throws Exception {
        ln = new LnStandIn();
    }

    @After
    public void stop() throws Exception {
        ln.stop();
    }

    @Test
    public void configurationComesFromLnAndItsLnModulesGetTheConnectionAndDataCompany() throws Exception {
        // ln-contacts is marked SINGLETON and lands in the singleton list. ln-calendar and
        // ex-calendar land in the regular list in document order, at indexes 0 and 1. Only
        // ex-calendar carries its own property, the URL.
        ln.setSyncData("<EXCHANGE_SYNC_DATA><MODULES><MODULE NAME=\"ERP_LN\"/><MODULE NAME=\"MS_EXCHANGE\"/></MODULES>"
                + "<SYNCHRONIZATION_TYPES><SYNCHRONIZATION_TYPE NAME=\"contacts\" CLASS=\"com.branerix.pim.synchronizer.model.Contact\""
                + " SCHEDULE=\"* * * * *\" MODE=\"DELTA_FILTER\"/><SYNCHRONIZATION_TYPE NAME=\"calendar\""
                + " CLASS=\"com.branerix.pim.synchronizer.model.CalendarEvent\" SCHEDULE=\"\" MODE=\"FULL\"/></SYNCHRONIZATION_TYPES>"
                + "<SYNCHRONIZATION_MODULES>"
                + LnStandIn.module("ln-contacts", "ERP_LN", ErpLnContactModuleFactory.class, "contacts", "SINGLETON=\"true\"")
                + LnStandIn.module("ln-calendar", "ERP_LN", ErpLnCalendarEventModuleFactory.class, "calendar", "")
                + LnStandIn.module("ex-calendar", "MS_EXCHANGE", MsExchangeCalendarEventModuleFactory.class, "calendar", "",
                        "msexchange_url", "http://127.0.0.1:1/EWS/Exchange.asmx")
                + "</SYNCHRONIZATION_MODULES><USERS><USER NAME=\"anna\"><SYNCHRONIZATION TYPE=\"calendar\">"
                + "<USER_MODULE MODULE=\"ln-calendar\" USERNAME=\"anna\"/><USER_MODULE MODULE=\"ex-calendar\" USERNAME=\"anna@acme.test\"/>"
                + "</SYNCHRONIZATION></USER></USERS></EXCHANGE_SYNC_DATA>");

        // The company number given here is expected as JCA_COMPANY on the LN modules.
        Configuration configuration = new ErpLnConfigurationRetriever(ln.connection, "100").getConfiguration();

        assertEquals(2, configuration.getSynchronizationTypes().size());
        assertEquals(2, configuration.getModules().size());
        ModuleProperties lnContacts = configuration.getSingletonSynchronizationModules().get(0).getProperties();
        assertEquals("100", lnContacts.getProperty("JCA_COMPANY"));
        assertEquals(ln.connection.getProperty("JCA_PORT"), lnContacts.getProperty("JCA_PORT"));
        SynchronizationModule lnCalendar = configuration.getSynchronizationModules().get(0);
        // The per-user LN module gets the connection's username as well as the company.
        assertEquals("jdoe", lnCalendar.getProperties().getProperty("JCA_USERNAME"));
        assertEquals("100", lnCalendar.getProperties().getProperty("JCA_COMPANY"));
        ModuleProperties exchange = configuration.getSynchronizationModules().get(1).getProperties();
        assertEquals("http://127.0.0.1:1/EWS/Exchange.asmx", exchange.getProperty("msexchange_url"));
        // The Exchange module keeps only its own property; no LN connection property is added to
        // it.
        assertNull(exchange.getProperty("JCA_USERNAME"));
        assertNull(exchange.getProperty("JCA_COMPANY"));
    }

    @Test
    public void configurationLnCannotDeliverFailsTheRetrieval() throws Exception {
        try {
            new ErpLnConfigurationRetriever(ln.connection, "100").getConfiguration();
            fail("configuration without sync data");
        } catch (DataIntegritySynchronizationException e) {
            // The cause's message is also the assertion message, so a different failure shows what
            // came back.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Sync data not readable"));
        }
    }
}
