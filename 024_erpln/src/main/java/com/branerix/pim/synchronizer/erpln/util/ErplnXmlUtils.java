package com.branerix.pim.synchronizer.erpln.util;

import java.io.IOException;

import org.w3c.dom.Element;

import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

/**
 * XML helpers of the ERP LN synchronizer module.
 */
public final class ErplnXmlUtils {

    private ErplnXmlUtils() {
    }

    /**
     * @param element an element
     * @return the element as indented XML text, for logs
     */
    public static String prettyElementPrint(Element element) {
        try {
            return XmlUtil.getPrettyXml(new DomSerializer(element).getBytes());
        } catch (IOException e) {
            return "Element " + element.getNodeName() + " not printable: " + e.getMessage();
        }
    }
}
