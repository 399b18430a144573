/*
 * Wraps another IErpLnService and forwards every call to it, checking the XML against a schema on
 * the way. Elements returned by the getters are validated after the wrapped service returns them,
 * while elements given to the send methods are validated before they are forwarded, so a failing
 * element is never sent. The delete calls and close pass straight through. Both validators are
 * built once in the constructor and reused on each call, and any schema failure surfaces as
 * DataIntegritySynchronizationException.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An {@link IErpLnService} decorator that validates the contacts and activities
 * read from and sent to ERP LN against their schemas.
 */
public class ValidatingErpLnService implements IErpLnService {

    private final IErpLnService service;
    private final XmlElementValidator contactsValidator;
    private final XmlElementValidator calendarEventsValidator;

    /**
     * @param service the service to decorate
     * @throws DataIntegritySynchronizationException when the validators cannot be created
     */
    public ValidatingErpLnService(IErpLnService service) throws DataIntegritySynchronizationException {
        this.service = service;
        try {
            // A SAXException from loading either schema is wrapped below, so construction fails as
            // a whole instead of producing a service missing a validator.
            this.contactsValidator = XmlValidators.createContactsValidator();
            this.calendarEventsValidator = XmlValidators.createCalendarEventsValidator();
        } catch (SAXException e) {
            throw new DataIntegritySynchronizationException("Unable to create the LN XML validators", e);
        }
    }

    @Override
    public void close() throws DataIntegritySynchronizationException {
        service.close();
    }

    @Override
    public Element getContactElements(DateTime fetchDate) throws DataIntegritySynchronizationException {
        return validate(contactsValidator, service.getContactElements(fetchDate));
    }

    @Override
    public void sendContacts(Element element) throws DataIntegritySynchronizationException {
        // Validation runs while the argument is evaluated, so if it throws, the wrapped service's
        // sendContacts is not called at all.
        service.sendContacts(validate(contactsValidator, element));
    }

    @Override
    public void deleteContact(Element element) throws DataIntegritySynchronizationException {
        // Delete elements are forwarded as given; neither schema is applied to them.
        service.deleteContact(element);
    }

    @Override
    public Element getCalendarEventElements(String username) throws DataIntegritySynchronizationException {
        return validate(calendarEventsValidator, service.getCalendarEventElements(username));
    }

    @Override
    public void sendActivities(Element element) throws DataIntegritySynchronizationException {
        service.sendActivities(validate(calendarEventsValidator, element));
    }

    @Override
    public void deleteCalendarEvent(Element element, String userName) throws DataIntegritySynchronizationException {
        service.deleteCalendarEvent(element, userName);
    }

    @Override
    public Element getCalendarEventElement(String uid, String username) throws DataIntegritySynchronizationException {
        return validate(calendarEventsValidator, service.getCalendarEventElement(uid, username));
    }

    private static Element validate(XmlElementValidator validator, Element element)
            throws DataIntegritySynchronizationException {
        // A null element skips validation and is returned unchanged, so a null result from the
        // wrapped getter reaches the caller as null.
        if (element != null) {
            try {
                validator.validate(element);
            } catch (SAXException e) {
                // The parser's message goes into the text and the SAXException is kept as the
                // cause.
                throw new DataIntegritySynchronizationException("Invalid LN XML: " + e.getMessage(), e);
            }
        }
        return element;
    }
}
