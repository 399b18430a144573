package com.branerix.pim.synchronizer.erpln;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the values of the {@code <FIELD NAME='name'>} elements of an LN CONTACT element.
 */
public final class ContactFieldRetriever {

    private ContactFieldRetriever() {
    }

    /**
     * @param fieldName the NAME of the field
     * @param contactElement the CONTACT element
     * @return the value of the field, null when the contact has no such field
     */
    public static String getFieldValueFromContact(String fieldName, Element contactElement) {
        for (Node node = contactElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("FIELD".equals(node.getNodeName()) && fieldName.equals(((Element) node).getAttribute("NAME"))) {
                return node.getTextContent();
            }
        }
        return null;
    }
}
