// Stand-in for the ERP LN server: the document management (ODM) of the web UI, BDE ODMQuery over a small document store.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Objects (a record of a table) with documents attached, served by BDE ODMQuery:
 * <ul>
 * <li>getObjectData: the DataArea's {@code <Tables><Table name=".."/>...} selects the objects of those tables;
 * the answer is {@code <ObjectData><object><name/><description/><table/><target/><attachment><filename/>
 * <mimetype/><uniqueIdent><Document>id</Document></uniqueIdent></attachment>...</object>...</ObjectData>}</li>
 * <li>getDocument: the DataArea's {@code <uniqueIdent><Document>id</Document></uniqueIdent>} names the document;
 * its content is written to the server file answered as {@code <path>odm/..</path>} (in the files sandbox)</li>
 * </ul>
 */
public class OdmDocumentStore {

	private static final class OdmObject {
		final String table;
		final String name;
		final String description;
		final List<String> documents = new ArrayList<>();

		OdmObject(String a_table, String a_name, String a_description) {
			table = a_table;
			name = a_name;
			description = a_description;
		}
	}

	private static final class Document {
		final String filename;
		final String mimetype;
		final byte[] content;

		Document(String a_filename, String a_mimetype, byte[] a_content) {
			filename = a_filename;
			mimetype = a_mimetype;
			content = a_content;
		}
	}

	private final Map<String, OdmObject> m_objects = new LinkedHashMap<>();
	private final Map<String, Document> m_documents = new LinkedHashMap<>();

	public synchronized void addObject(String a_table, String a_name, String a_description) {
		m_objects.put(a_name, new OdmObject(a_table, a_name, a_description));
	}

	public synchronized void addDocument(String a_objectName, String a_documentId, String a_filename, String a_mimetype,
			byte[] a_content) {
		m_objects.get(a_objectName).documents.add(a_documentId);
		m_documents.put(a_documentId, new Document(a_filename, a_mimetype, a_content));
	}

	/**
	 * Adds the objects and documents of an ODM data file: {@code <odm><object table name description>
	 * <document id filename mimetype/>...</object>...</odm>}; a document's content is the file named filename
	 * beside the data file.
	 */
	public void load(Path a_file) throws IOException {
		try {
			for (Element object : Xml.children(Xml.read(a_file))) {
				addObject(object.getAttribute("table"), object.getAttribute("name"), object.getAttribute("description"));
				for (Element document : Xml.children(object)) {
					addDocument(object.getAttribute("name"), document.getAttribute("id"), document.getAttribute("filename"),
							document.getAttribute("mimetype"), Files.readAllBytes(a_file.resolveSibling(document.getAttribute("filename"))));
				}
			}
		} catch (FunctionException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Serves BDE ODMQuery on the server.
	 */
	public void registerOn(ErpLnServer a_server) {
		a_server.registerBde("ODMQuery", "getObjectData", this::getObjectData);
		a_server.registerBde("ODMQuery", "getDocument", (request, response) -> getDocument(a_server.getFilesRoot(), request, response));
	}

	private synchronized void getObjectData(Element a_request, Element a_response) throws FunctionException {
		Element tables = XmlUtil.getFirstChildElementNamed(a_request, "Tables", false);
		if (tables == null) {
			throw new FunctionException("getObjectData needs Tables");
		}
		Element objectData = XmlUtil.createChildElement(a_response, "ObjectData");
		for (Element table : Xml.children(tables)) {
			for (OdmObject object : m_objects.values()) {
				if (!object.table.equals(table.getAttribute("name"))) {
					continue;
				}
				Element objectElement = XmlUtil.createChildElement(objectData, "object");
				XmlUtil.createChildElementWithText(objectElement, "name", object.name);
				XmlUtil.createChildElementWithText(objectElement, "description", object.description);
				XmlUtil.createChildElementWithText(objectElement, "table", object.table);
				Element target = XmlUtil.createChildElement(objectElement, "target");
				XmlUtil.createChildElementWithText(target, "table", object.table);
				XmlUtil.createChildElementWithText(target, "key", object.name);
				for (String id : object.documents) {
					Document document = m_documents.get(id);
					Element attachment = XmlUtil.createChildElement(objectElement, "attachment");
					XmlUtil.createChildElementWithText(attachment, "filename", document.filename);
					XmlUtil.createChildElementWithText(attachment, "mimetype", document.mimetype);
					XmlUtil.createChildElementWithText(XmlUtil.createChildElement(attachment, "uniqueIdent"), "Document", id);
				}
			}
		}
	}

	private synchronized void getDocument(Path a_filesRoot, Element a_request, Element a_response) throws FunctionException {
		Element document = XmlUtil.getFirstChildElementNamed(a_request, "Document", true);
		String id = XmlUtil.getTextForNode(document);
		Document found = m_documents.get(id);
		if (found == null) {
			throw new FunctionException("Document " + id + " not found");
		}
		String path = "odm/" + id + "-" + found.filename;
		try {
			Files.createDirectories(a_filesRoot.resolve("odm"));
			Files.write(a_filesRoot.resolve(path), found.content);
		} catch (IOException e) {
			throw new FunctionException("Cannot write " + path + ": " + e.getMessage());
		}
		XmlUtil.createChildElementWithText(a_response, "path", path);
	}
}
