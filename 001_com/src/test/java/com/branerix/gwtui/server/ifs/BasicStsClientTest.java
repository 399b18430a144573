package com.branerix.gwtui.server.ifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branerix.gwtui.server.User;
import com.branerix.ifs.stub.IfsServer;

import org.junit.Test;

/** A user name and password checked at the IFS STS (WS-Trust): the claims on success, no user on a wrong password. */
public class BasicStsClientTest {

    @Test
    public void authenticatesAgainstSts() throws Exception {
        IfsServer ifs = IfsStandIn.start(false);
        try {
            BasicStsClient sts = new BasicStsClient(ifs.getBaseUrl() + "/adfs/services/trust/13/usernamemixed", "urn:LN_UI_test");
            User user = sts.isAuthenticated(user("jsmith@example.com", "secret"));
            // The name comes back without the domain and the UPN with it.
            assertEquals("jsmith", user.getName());
            assertEquals("jsmith@example.com", user.getUpn());
            // A wrong password gives null, not an exception.
            assertNull(sts.isAuthenticated(user("jsmith", "wrong")));
        } finally {
            ifs.stop();
        }
    }

    private static User user(String a_name, String a_password) {
        User user = new User(a_name);
        user.setPassword(a_password);
        return user;
    }
}
