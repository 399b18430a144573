package com.branerix.gwtui.server.odm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.jca.BDEException;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObject;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Table;
import com.branerix.gwtui.shared.odm.Tables;

import java.nio.file.Files;

import javax.resource.ResourceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of ODM (document management) of an ERP application against the ERP LN stand-in, over a real connection.
 */
public class OdmStateTest {

    private static ErpLnServer s_server;
    private static int s_port;

    @BeforeClass
    public static void startServer() throws Exception {
        s_server = TestErpLn.start(Files.createTempDirectory("odm-test").toFile());
        s_port = s_server.getPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        s_server.stop();
    }

    private static ERPApplicationState connect() throws Exception {
        User user = new User("jdoe");
        ERPApplicationState application = new ERPApplicationState("1", null, new UserProfile(null, user, "env", "Default"));
        ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "baanlogin", s_port, "/bse", "bshell6.2", null, null, -1);
        spec.setUser("jdoe");
        spec.setPassword("secret");
        application.connect(spec);
        // ODM is opened after connect. The tests read getOdmState right away, and it becomes null
        // after closeOdmConnection.
        application.openOdmConnection();
        return application;
    }

    /**
     * Wraps one table name in a Tables, the filter that getObjectData takes.
     */
    private static Tables tables(String a_name) {
        Table table = new Table();
        table.setName(a_name);
        Tables tables = new Tables();
        tables.add(table);
        return tables;
    }

    @Test
    public void objectHandlesForTheSessionCallDroppedOnClose() throws Exception {
        ERPApplicationState application = connect();
        try {
            ODMObjectData data = application.getOdmState().getObjectData(tables("tccom100"));
            assertEquals(2, data.getOdmObjects().size());
            ODMObject object = data.getOdmObjects().get(1);
            assertEquals("BP000002", object.getName());
            assertTrue(object.getAttachments().isEmpty());
            // the ODM session call gets the object's target from its handle
            ODMResource<?> resource = (ODMResource<?>) application.getObjectFromHandle(object.getIdentHandle());
            assertEquals(object, resource.getResourceObject());
            // The target is the table name followed by the object name: tccom100 plus BP000002.
            assertEquals("tccom100BP000002", resource.getElement().getElementsByTagName("target").item(0).getTextContent());
            // A table with no ODM objects gives empty data rather than an error.
            assertTrue(application.getOdmState().getObjectData(tables("tcibd001")).isEmpty());

            application.closeOdmConnection();
            // Closing ODM drops the object handles as well as the state.
            assertNull(application.getObjectFromHandle(object.getIdentHandle()));
            assertNull(application.getOdmState());
        } finally {
            application.destroy();
        }
    }

    @Test
    public void wrongHandleAndMissingDocumentRefused() throws Exception {
        ERPApplicationState application = connect();
        try {
            ODMObject object = application.getOdmState().getObjectData(tables("tccom100")).getOdmObjects().get(1);
            Attachment notAnAttachment = new Attachment();
            // An object's handle is put on an attachment, so the handle points to the wrong kind
            // of resource and the download request is refused.
            notAnAttachment.setIdentHandle(object.getIdentHandle());
            try {
                application.getOdmState().getDownloadFileHandle(notAnAttachment);
                fail("object handle taken for an attachment");
            } catch (ResourceException e) {
                assertEquals("Wrong ident handle passed", e.getMessage());
            }

            // an attachment the backend no longer has
            Attachment gone = new Attachment();
            org.w3c.dom.Element ident = (org.w3c.dom.Element) com.branerix.erpln.util.XmlUtil.convertStringToNode(
                "<uniqueIdent><Document>DOC-GONE</Document></uniqueIdent>");
            // createHandle registers a resource for a document id the backend does not have. The
            // backend's refusal comes back as a BDEException whose result string names the
            // document.
            gone.setIdentHandle(application.createHandle(new ODMResource<Attachment>(gone, ident)));
            try {
                application.getOdmState().getDownloadFileHandle(gone);
                fail("missing document downloaded");
            } catch (BDEException e) {
                assertTrue(e.getResultString(), e.getResultString().contains("Document DOC-GONE not found"));
            }
        } finally {
            application.destroy();
        }
    }

    @Test
    public void uploadHandleKeptUntilTheUploadGotItsFiles() throws Exception {
        ERPApplicationState application = connect();
        try {
            OdmState odm = application.getOdmState();
            // Asking twice before any upload answer returns the same handle.
            int handle = odm.getFileHandle();
            assertEquals(handle, odm.getFileHandle());
            // The handle resolves to the upload object itself, which starts out as a directory.
            ODMBackendUploadFile upload = (ODMBackendUploadFile) application.getObjectFromHandle(handle);
            assertTrue(upload.isDirectory());
            // A percentage set on the upload object is read back through the state.
            upload.setUploadPercentage(40);
            assertEquals(40, odm.getUploadPercentage());
            // After an upload answer, even a null one, the next getFileHandle gives a new handle
            // and the percentage is back at 0.
            upload.addUploadAnswer(null);
            assertTrue(handle != odm.getFileHandle());
            assertEquals(0, odm.getUploadPercentage());
        } finally {
            application.destroy();
        }
    }
}
