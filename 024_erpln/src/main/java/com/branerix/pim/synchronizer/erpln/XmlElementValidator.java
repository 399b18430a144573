package com.branerix.pim.synchronizer.erpln;

import java.io.IOException;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Validates XML elements against a schema.
 */
public class XmlElementValidator {

    private final Schema schema;

    XmlElementValidator(Schema schema) {
        this.schema = schema;
    }

    /**
     * @param element the element to validate
     * @throws SAXException when the element does not match the schema
     */
    public void validate(Element element) throws SAXException {
        try {
            schema.newValidator().validate(new DOMSource(element));
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
