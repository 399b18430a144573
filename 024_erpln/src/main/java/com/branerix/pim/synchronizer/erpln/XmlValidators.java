package com.branerix.pim.synchronizer.erpln;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Creates the validators of the XML exchanged with ERP LN: the CONTACTS and the
 * ACTIVITIES documents, with the schemas next to this class.
 */
public final class XmlValidators {

    private static final String CONTACTS_SCHEMA = "contacts.xsd";
    private static final String CALENDAR_EVENTS_SCHEMA = "activities.xsd";

    private XmlValidators() {
    }

    /**
     * @return a validator of CONTACTS elements
     * @throws SAXException when the schema cannot be read
     */
    public static XmlElementValidator createContactsValidator() throws SAXException {
        return createValidator(CONTACTS_SCHEMA);
    }

    /**
     * @return a validator of ACTIVITIES elements
     * @throws SAXException when the schema cannot be read
     */
    public static XmlElementValidator createCalendarEventsValidator() throws SAXException {
        return createValidator(CALENDAR_EVENTS_SCHEMA);
    }

    // The JDK's own schema factory: it validates the non-namespace (DOM level 1) elements
    // the LN XML is parsed into, which other implementations on the class path do not find.
    private static XmlElementValidator createValidator(String schemaResource) throws SAXException {
        SchemaFactory factory = SchemaFactory.newDefaultInstance();
        return new XmlElementValidator(factory.newSchema(
                new StreamSource(XmlValidators.class.getResource(schemaResource).toExternalForm())));
    }
}
