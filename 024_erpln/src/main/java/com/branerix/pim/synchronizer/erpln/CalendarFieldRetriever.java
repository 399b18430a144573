package com.branerix.pim.synchronizer.erpln;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the values of the {@code <FIELD NAME='name'>} elements of an LN ACTIVITY element.
 */
public final class CalendarFieldRetriever {

    private CalendarFieldRetriever() {
    }

    /**
     * @param fieldName the NAME of the field
     * @param activityElement the ACTIVITY element
     * @return the value of the field, null when the activity has no such field
     */
    public static String getFieldValueFromActivity(String fieldName, Element activityElement) {
        for (Node node = activityElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("FIELD".equals(node.getNodeName()) && fieldName.equals(((Element) node).getAttribute("NAME"))) {
                return node.getTextContent();
            }
        }
        return null;
    }
}
