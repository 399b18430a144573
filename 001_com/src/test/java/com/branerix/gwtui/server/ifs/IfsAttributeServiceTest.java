package com.branerix.gwtui.server.ifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.gwtui.shared.LookupUser;
import com.branerix.ifs.stub.IfsServer;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Attribute service settings (IfsAttributeService's "test a user lookup" and "add master data", the ifsservice RPC's
 * getUsers and addMasterData): the clients AttrServiceFactory gives, against the IFS stand-in.
 */
public class IfsAttributeServiceTest {

    @Test
    public void lookupAndAddMasterDataOnPremises() throws Exception {
        IfsServer ifs = IfsStandIn.start(false);
        try {
            AttrServiceFactory factory = AttrServiceFactory.getInstance(false);
            HasAttrServiceConfig config = IfsStandIn.config(ifs.getBaseUrl() + "/AttributeService", ifs.getBaseUrl() + "/ProvisioningService");

            LookupUser user = new LookupUser();
            // The address is in mixed case, and the lookup still finds the user and fills in the
            // common name and the second identity.
            user.setEmailAddress("JOHN.SMITH@example.com");
            AttrSvcClient client = factory.getClient(config);
            client.doLookup(Collections.singletonList(user));
            assertEquals("John Smith", user.getCommonName());
            assertEquals("jsmith@example.com", user.getIdentity2());
            // An empty last error marks a lookup that completed without a problem.
            assertEquals("", client.getLastError());

            ProvSvcClient provisioning = factory.getProvisioningClient(config);
            // The on-premises provisioning calls all pass an empty tenant.
            assertEquals("1.0.0.0", provisioning.getVersion(""));
            provisioning.addMasterData("", "Company", "100", "Main company");
            assertEquals(Collections.singletonMap("100", "Main company"), ifs.getMasterData("", "Company"));
        } finally {
            ifs.stop();
        }
    }

    @Test
    public void cloudLookupPerTenantAndErrors() throws Exception {
        IfsServer ifs = IfsStandIn.start(true);
        try {
            AttrServiceFactory factory = AttrServiceFactory.getInstance(true);
            HasAttrServiceConfig config = IfsStandIn.config(ifs.getBaseUrl() + "/AttributeService", ifs.getBaseUrl() + "/ProvisioningService");

            LookupUser known = new LookupUser();
            known.setIdentity2("jsmith@example.com");
            known.setTenant("TENANT_A");
            LookupUser unknown = new LookupUser();
            unknown.setCommonName("Nobody");
            AttrSvcClient client = factory.getClient(config);
            try {
                // The unknown user makes doLookup throw, yet the known user earlier in the list
                // still gets its e-mail address filled in, as the check after the catch shows.
                client.doLookup(List.of(known, unknown));
                fail("an unknown user is a lookup error");
            } catch (WebserviceException expected) {
                assertTrue(client.getLastError(), client.getLastError().contains("No user matches"));
            }
            assertEquals("john.smith@example.com", known.getEmailAddress());

            ProvSvcClient provisioning = factory.getProvisioningClient(config);
            provisioning.addMasterData("TENANT_A", "Company", "100", "Main company");
            try {
                // The same key under the same tenant is refused with "already exists", even though
                // the description differs.
                provisioning.addMasterData("TENANT_A", "Company", "100", "Again");
                fail("an item is added once");
            } catch (WebserviceException expected) {
                assertTrue(expected.getMessage().contains("already exists"));
            }
            assertFalse(ifs.getMasterData("TENANT_A", "Company").isEmpty());
            // The item was added only under TENANT_A, so the list for the empty tenant stays
            // empty.
            assertTrue(ifs.getMasterData("", "Company").isEmpty());
        } finally {
            ifs.stop();
        }
    }
}
