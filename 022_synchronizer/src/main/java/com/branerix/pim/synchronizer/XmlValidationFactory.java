package com.branerix.pim.synchronizer;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Creates the {@link Schema}s the synchronizer validates XML documents with.
 */
public class XmlValidationFactory {

    /**
     * @param resource the XML schema resource, relative to this class's package (e.g. configuration.xsd) or absolute
     * @return the schema
     * @throws SAXException if the resource is missing or is no valid schema
     */
    public Schema createSchema(String resource) throws SAXException {
        URL url = XmlValidationFactory.class.getResource(resource);
        if (url == null) {
            throw new SAXException("Schema resource " + resource + " not found");
        }
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(url);
    }
}
