/*
 * Runs the ODMQuery BDE calls on one backend connection and turns their XML answers into ODM data
 * for the client. getObjectData builds a getObjectDataRequest from the requested tables, parses
 * the ObjectData answer and registers every object and attachment, together with its XML element,
 * as a handle in the application. getDownloadFileHandle later sends an attachment's saved
 * uniqueIdent element in a getDocument request and registers the backend file it names. Each
 * handle, upload handles from getFileHandle included, goes into m_handles, which close uses to
 * remove them before closing the connection. The public methods are synchronized, so calls on the
 * connection run one at a time.
 */
package com.branerix.gwtui.server.odm;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.erp.BackendDownloadFile;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.Attribute;
import com.branerix.gwtui.shared.odm.ODMObject;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Table;
import com.branerix.gwtui.shared.odm.Tables;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * The ODM (document management) side of an ERP application: BDE calls on the second, shared
 * backend connection. The objects and attachments it reads are handed to the client by handle.
 * <p>
 * BDE ODMQuery, method getObjectData:
 * <pre>
 * &lt;getObjectDataRequest&gt;&lt;ControlArea/&gt;&lt;DataArea&gt;&lt;Tables&gt;
 *   &lt;Table name="tccom100" accountingEntity="100"&gt;&lt;Attribute name="bpid"/&gt;...&lt;/Table&gt;...
 * &lt;/Tables&gt;&lt;/DataArea&gt;&lt;/getObjectDataRequest&gt;
 * answer: &lt;getObjectDataResponse&gt;&lt;DataArea&gt;&lt;ObjectData quickAdd="true|false"&gt;
 *   &lt;object&gt;&lt;name/&gt;&lt;description/&gt;&lt;table/&gt;&lt;target&gt;..&lt;/target&gt;
 *     &lt;attachment&gt;&lt;filename/&gt;&lt;mimetype/&gt;&lt;uniqueIdent&gt;&lt;Document&gt;..&lt;/Document&gt;&lt;/uniqueIdent&gt;&lt;/attachment&gt;...
 *   &lt;/object&gt;...
 * &lt;/ObjectData&gt;&lt;/DataArea&gt;&lt;/getObjectDataResponse&gt;
 * </pre>
 * Method getDocument: the DataArea holds the attachment's uniqueIdent; the answer's DataArea holds
 * the &lt;path&gt; of a backend file with the document's content, removed after the download.
 */
public class OdmState {

    private static final Logger LOG = ESAPI.getLogger(OdmState.class);

    private static final String BDE_NAME = "ODMQuery";
    private static final String METHOD_GET_OBJECT_DATA = "getObjectData";
    private static final String METHOD_GET_DOCUMENT = "getDocument";
    /** Backend folder of the temporary files of an ODM upload. */
    private static final String UPLOAD_FOLDER = "tmp";

    private final ERPApplicationState m_application;
    private final BackendConnection m_connection;
    /**
     * Every handle this instance registers in the application (objects, attachments, downloads and
     * uploads alike), so close can remove them all.
     */
    private final List<Integer> m_handles = new ArrayList<Integer>();
    /**
     * The current upload and its handle; m_uploadHandle only has meaning while m_uploadFile is
     * set.
     */
    private ODMBackendUploadFile m_uploadFile;
    private int m_uploadHandle = -1;

    public OdmState(ERPApplicationState a_application, BackendConnection a_connection) {
        m_application = a_application;
        m_connection = a_connection;
    }

    /**
     * Closes the shared connection and drops the handles given out.
     */
    public synchronized void close() {
        // Handles are removed before the connection is closed. Afterwards m_uploadFile is null, so
        // getUploadPercentage reports 0 and the next getFileHandle starts a new upload.
        for (int handle : m_handles) {
            m_application.removeObject(handle);
        }
        m_handles.clear();
        m_uploadFile = null;
        m_connection.close();
    }

    /**
     * @return the ODM objects of the tables, with their attachments
     */
    public synchronized ODMObjectData getObjectData(Tables a_tables) throws ResourceException {
        Element request = createRequest(METHOD_GET_OBJECT_DATA);
        Element tablesElement = XmlUtil.createChildElement(getDataArea(request), "Tables");
        // With no table list an empty Tables element is sent.
        if (a_tables.getTables() != null) {
            for (Table table : a_tables.getTables()) {
                Element tableElement = XmlUtil.createChildElement(tablesElement, "Table");
                tableElement.setAttribute("name", table.getName());
                // The accountingEntity attribute is written only when the table has one, and
                // Attribute children only when the table lists attributes.
                if (table.getAccountingEntity() != null) {
                    tableElement.setAttribute("accountingEntity", table.getAccountingEntity());
                }
                if (table.getAttributes() != null) {
                    for (Attribute attribute : table.getAttributes()) {
                        XmlUtil.createChildElement(tableElement, "Attribute").setAttribute("name", attribute.getName());
                    }
                }
            }
        }

        // An answer without ObjectData yields an empty ODMObjectData whose quickAdd is never set.
        Element objectDataElement = XmlUtil.getFirstChildElementNamed(getDataArea(execute(METHOD_GET_OBJECT_DATA, request)), "ObjectData", false);
        ODMObjectData data = new ODMObjectData();
        if (objectDataElement == null) {
            return data;
        }
        // A missing attribute reads as an empty string, which parseBoolean turns into false, as it
        // does any value other than true in any letter case.
        data.setQuickAdd(Boolean.parseBoolean(objectDataElement.getAttribute("quickAdd")));
        for (Element objectElement = XmlUtil.getFirstChildElement(objectDataElement); objectElement != null;
                objectElement = XmlUtil.getNextSiblingElement(objectElement)) {
            // Only object children count; other elements under ObjectData are skipped.
            if (!"object".equals(objectElement.getTagName())) {
                continue;
            }
            ODMObject object = new ODMObject();
            object.setName(childText(objectElement, "name"));
            object.setDescription(childText(objectElement, "description"));
            object.setTable(childText(objectElement, "table"));
            List<Attachment> attachments = new ArrayList<Attachment>();
            // A second pass over the object's children collects its attachment elements in
            // document order.
            for (Element child = XmlUtil.getFirstChildElement(objectElement); child != null; child = XmlUtil.getNextSiblingElement(child)) {
                if ("attachment".equals(child.getTagName())) {
                    Attachment attachment = new Attachment();
                    attachment.setFilename(childText(child, "filename"));
                    attachment.setMimetype(childText(child, "mimetype"));
                    // The uniqueIdent element is kept with the attachment's handle;
                    // getDownloadFileHandle sends it back to the backend to name the document.
                    Element ident = XmlUtil.getFirstChildElementNamed(child, "uniqueIdent", false);
                    attachment.setIdentHandle(createHandle(new ODMResource<Attachment>(attachment, ident)));
                    attachments.add(attachment);
                }
            }
            object.setAttachments(attachments);
            // The object's handle is created after its attachments' handles and keeps the whole
            // object element.
            object.setIdentHandle(createHandle(new ODMResource<ODMObject>(object, objectElement)));
            data.addOdmObject(object);
        }
        return data;
    }

    /**
     * Has the backend put the attachment's document in a backend file.
     * @return the handle of the file for the download service
     */
    public synchronized int getDownloadFileHandle(Attachment a_attachment) throws ResourceException {
        Resource resource = m_application.getObjectFromHandle(a_attachment.getIdentHandle());
        // Rejects a handle whose resource is not an ODMResource holding an Attachment, such as an
        // object's handle or a null lookup result.
        if (!(resource instanceof ODMResource<?>) || !(((ODMResource<?>) resource).getResourceObject() instanceof Attachment)) {
            throw new ResourceException("Wrong ident handle passed");
        }
        ODMResource<?> attachment = (ODMResource<?>) resource;
        Element request = createRequest(METHOD_GET_DOCUMENT);
        // The uniqueIdent element saved by getObjectData becomes the content of the request's
        // DataArea.
        XmlUtil.appendChild(getDataArea(request), attachment.getElement());
        // Null when the answer has no path element.
        String path = childText(getDataArea(execute(METHOD_GET_DOCUMENT, request)), "path");
        Attachment stored = (Attachment) attachment.getResourceObject();
        // The download file is registered like every other resource here, so close also removes
        // its handle.
        return createHandle(new BackendDownloadFile(path, stored.getMimetype(), stored.getFilename(), true));
    }

    /**
     * @return the handle of the upload to send ODM files to; a new one once the last upload got its files
     */
    public synchronized int getFileHandle() {
        // A new upload starts when there is none or when the current one already has an answer;
        // until then every call returns the same handle. A replaced upload's handle stays
        // registered until close.
        if (m_uploadFile == null || !m_uploadFile.getUploadAnswer().isEmpty()) {
            m_uploadFile = new ODMBackendUploadFile(UPLOAD_FOLDER);
            m_uploadHandle = createHandle(m_uploadFile);
        }
        return m_uploadHandle;
    }

    /**
     * @return the progress of the current upload in percent
     */
    public synchronized int getUploadPercentage() {
        // 0 before the first getFileHandle.
        return m_uploadFile == null ? 0 : m_uploadFile.getUploadPercentage();
    }

    private int createHandle(Resource a_resource) {
        int handle = m_application.createHandle(a_resource);
        m_handles.add(handle);
        return handle;
    }

    private static Element createRequest(String a_method) {
        // For getDocument this yields a getDocumentRequest root, appended to its own new document,
        // holding an empty ControlArea and then an empty DataArea.
        Element request = XmlUtil.newDocument().createElement(a_method + "Request");
        request.getOwnerDocument().appendChild(request);
        XmlUtil.createChildElement(request, "ControlArea");
        XmlUtil.createChildElement(request, "DataArea");
        return request;
    }

    private static Element getDataArea(Element a_bdeDocument) {
        // Used on requests and answers alike, so both rely on DataArea being a child of their
        // root.
        return XmlUtil.getFirstChildElementNamed(a_bdeDocument, "DataArea", false);
    }

    private Element execute(String a_method, Element a_request) throws ResourceException {
        // The request goes out as UTF-8 bytes, and the answer is decoded as UTF-8 before parsing.
        byte[] response = m_connection.executeBDE(BDE_NAME, a_method, toBytes(a_request));
        // Only the size of the answer is logged, not its content.
        LOG.debug(Logger.EVENT_SUCCESS, BDE_NAME + "." + a_method + " answered " + response.length + " bytes");
        return (Element) XmlUtil.convertStringToNode(new String(response, java.nio.charset.StandardCharsets.UTF_8));
    }

    private static byte[] toBytes(Element a_element) throws ResourceException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(a_element), new StreamResult(out));
            return out.toByteArray();
        } catch (TransformerException e) {
            // Serialization errors surface as ResourceException, the type the public methods
            // declare.
            throw new ResourceException("Cannot serialize the BDE request", e);
        }
    }

    private static String childText(Element a_parent, String a_name) {
        Element child = XmlUtil.getFirstChildElementNamed(a_parent, a_name, false);
        // Null when the named child is missing.
        return child == null ? null : XmlUtil.getTextForNode(child);
    }
}
