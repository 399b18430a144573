package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.model.AbstractObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts between the XML elements exchanged with ERP LN and the synchronizer's objects.
 * Simple values are carried as {@code <FIELD NAME='name'>value</FIELD>} elements.
 *
 * @param <T> the type of object converted
 */
public abstract class ObjectConverter<T extends AbstractObject> {

    private static final String FIELD_ELEMENT_NAME = "FIELD";
    private static final String NAME_ATTRIBUTE = "NAME";
    // Dates are exchanged with LN in UTC in the format "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);

    /**
     * @return the empty root node the converted elements are added to
     */
    public abstract Node createRootNode();

    /**
     * @param element the LN element of one object
     * @return the object
     */
    public abstract T convert(Element element);

    /**
     * Adds the element of an updated object to the root node.
     *
     * @param rootNode the root node
     * @param updated the updated object
     * @param original the object as read before
     * @return the added element
     */
    public abstract Element convertGenericToElementForUpdate(Node rootNode, T updated, T original);

    /**
     * Adds the element of a new object to the root node.
     *
     * @param rootNode the root node
     * @param object the new object
     * @return the added element
     */
    public Element convertGenericToElementForNew(Node rootNode, T object) {
        setValuesCreatingNewObject(object);
        return convertToElement(rootNode, object, null);
    }

    /**
     * Adds the element of the object to the root node.
     *
     * @param rootNode the root node
     * @param object the object
     * @param sourceElement the element the object was read from, null for a new object
     * @return the added element
     */
    protected abstract Element convertToElement(Node rootNode, T object, Element sourceElement);

    /**
     * Sets the values a new object gets before it is converted.
     */
    abstract void setValuesCreatingNewObject(T object);

    /**
     * Adds {@code <FIELD NAME='name'>value</FIELD>} to the parent.
     */
    protected void addFieldElement(Element parent, String name, String value) {
        Element fieldElement = XmlUtil.createChildElementWithText(parent, FIELD_ELEMENT_NAME, value);
        fieldElement.setAttribute(NAME_ATTRIBUTE, name);
    }

    /**
     * Adds {@code <FIELD NAME='name'>value</FIELD>} to the parent, the value in the LN date format.
     */
    protected void addFieldElement(Element parent, String name, DateTime value) {
        addFieldElement(parent, name, value == null ? null : DATE_TIME_FORMATTER.print(value));
    }

    /**
     * Adds {@code <name>value</name>} to the parent; nothing when the value is null.
     */
    protected void addSimpleElement(Element parent, String name, String value) {
        if (value != null) {
            XmlUtil.createChildElementWithText(parent, name, value);
        }
    }

    /**
     * @param value a date in the LN date format
     * @return the date, null when the value is empty
     */
    protected DateTime getDateTime(String value) {
        return value == null || value.isEmpty() ? null : DATE_TIME_FORMATTER.parseDateTime(value);
    }

    /**
     * @param node a node, may be null
     * @return the text of the node, null when the node is null or has no text
     */
    protected String getTextForNode(Node node) {
        String text = node == null ? null : node.getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }

    /**
     * @param firstElement the first of the sibling elements to search
     * @param elementName the name of the element looked for
     * @return the text of the first sibling element with that name, null when there is none
     */
    protected String getElementValueByElementName(Element firstElement, String elementName) {
        for (Node node = firstElement; node != null; node = node.getNextSibling()) {
            if (elementName.equals(node.getNodeName())) {
                return getTextForNode(node);
            }
        }
        return null;
    }

    /**
     * @param firstElement the first of the sibling elements to search
     * @param fieldName the NAME of the FIELD looked for
     * @return the text of the first FIELD sibling with that NAME, null when there is none
     */
    protected String getFieldValueByFieldName(Element firstElement, String fieldName) {
        for (Node node = firstElement; node != null; node = node.getNextSibling()) {
            if (FIELD_ELEMENT_NAME.equals(node.getNodeName())
                    && fieldName.equals(((Element) node).getAttribute(NAME_ATTRIBUTE))) {
                return node.getTextContent();
            }
        }
        return null;
    }
}
