/*
 * Converts the children of a DOM node into JSON text by recursion. Child elements are grouped by
 * name and each is converted recursively; a text child is kept as a scalar. A name seen more than
 * once becomes a JSON array, and a lone child becomes a single value. Attributes are emitted as
 * leading members, text turns into strings, booleans or numbers through stringToValue, and an
 * INFOR_CONTEXT_ARRAY attribute forces array form even for one occurrence. Member order follows
 * HashMap iteration, not document order.
 */
package com.branerix.gwtui.server.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JsonUtil
{
    private static final String INFOR_CONTEXT_ARRAY = "INFOR_CONTEXT_ARRAY";
    private static final String PUBLISH_MESSAGE = "PUBLISHMESSAGE";

    public static String xmlToJson(Node a_element)
    {
        return fromXmlToJson(a_element);
    }

    @SuppressWarnings("unchecked")
    private static String fromXmlToJson(Node a_element)
    {
        // Stays "null" when the node has no element or text children; the caller turns such a
        // single value into "".
        String result = "null";

        Node child = a_element.getFirstChild();
        // Maps each child element name to its converted fragments in order of appearance, plus the
        // INFOR_CONTEXT_ARRAY marker when that name must be an array; a text child goes under
        // "content".
        HashMap<String, ArrayList<String>> xmlContent = new HashMap<String, ArrayList<String>>();
        while (child != null)
        {
            StringBuffer buffer = new StringBuffer();
            switch (child.getNodeType())
            {
                // Node.ELEMENT_NODE; comments, CDATA and other node types match no case and are
                // skipped.
                case 1 :
                    if (child.hasAttributes())
                    {
                        // Marked elements get no braces of their own: their attributes are
                        // followed directly by the recursive result, which that call leaves
                        // unbraced when it writes an array.
                        if (hasContextArrayAttr(child))
                        {
                            buffer.append(getAttributes(child));
                            buffer.append(fromXmlToJson(child));
                        }
                        else
                        {
                            buffer.append("{");
                            buffer.append(getAttributes(child));
                            buffer.append(fromXmlToJson(child));
                            buffer.append("}");
                        }
                    }
                    else
                    {
                        buffer.append(fromXmlToJson(child));
                    }
                    String nodeName = child.getNodeName();
                    ArrayList<String> content = new ArrayList<String>();
                    if (xmlContent.get(nodeName) != null && xmlContent.get(nodeName).size() > 0)
                    {
                        content = xmlContent.get(nodeName);
                        content.add(buffer.toString());
                    }
                    else
                    {
                        content.add(buffer.toString());
                    }
                    // The marker makes the list longer than one, so the name is written as an
                    // array even for a single element; the marker itself is skipped when the array
                    // is written.
                    if (hasContextArrayAttr(child) && !content.contains(INFOR_CONTEXT_ARRAY))
                    {
                        content.add(INFOR_CONTEXT_ARRAY);
                    }
                    xmlContent.put(nodeName, content);
                    break;
                // Node.TEXT_NODE: text alone inside an attribute-less element becomes that
                // element's whole value, e.g. <n>5</n> yields 5 for n.
                case 3 :
                    result = getJsonContent(child.getTextContent());
                    if ((!child.getParentNode().hasAttributes())
                            && child.getParentNode().getChildNodes().getLength() <= 1)
                    {
                        break;
                    }
                    // With attributes or several children the text goes under "content"; a later
                    // text sibling replaces an earlier one.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(result);
                    xmlContent.put("content", list);
                    break;
            }
            child = child.getNextSibling();
        }

        if (xmlContent.size() > 0)
        {
            StringBuffer buffer = new StringBuffer();
            Iterator<?> iterator = xmlContent.entrySet().iterator();

            boolean isArray = false;
            while (iterator.hasNext())
            {
                String key = ((Map.Entry<String, ArrayList<String>>) iterator.next()).getKey();
                ArrayList<String> value = xmlContent.get(key);
                buffer.append("\"" + key + "\" : ");
                // Two or more entries, counting the marker, make an array; each fragment except
                // the marker is escaped by getJsonValue and joined with commas.
                if (value.size() > 1)
                {
                    isArray = true;
                    int size = value.size();
                    StringBuffer b = new StringBuffer();
                    for (int j = 0; j < size; j++)
                    {
                        if (!value.get(j).equals(INFOR_CONTEXT_ARRAY))
                        {
                            if (b.length() == 0)
                            {
                                b.append(getJsonValue(value.get(j)));
                            }
                            else if (b.length() > 0)
                            {
                                b.append("," + getJsonValue(value.get(j)));
                            }
                        }
                    }
                    buffer.append("[" + b.toString() + "]");
                }
                else if (value.size() == 1)
                {
                    String v = value.get(0);
                    // A single "null" from an empty element becomes an empty string, so <a/> gives
                    // "a" : ""; inside an array "null" stays as it is.
                    if ("null".equals(v))
                    {
                        v = "\"\"";
                    }
                    buffer.append(getJsonValue(v));
                }

                if (iterator.hasNext())
                {
                    buffer.append(",");
                }
            }
            result = buffer.toString();
            // Braces are left off only when an array was written, the element has attributes and
            // its name is not PUBLISHMESSAGE.
            result = (isArray && a_element.hasAttributes()
                    && !a_element.getNodeName().equals(PUBLISH_MESSAGE))
                    ? buffer.toString()
                    : "{" + buffer.toString() + "}";
        }
        return result;
    }

    private static String getAttributes(Node element)
    {
        NamedNodeMap attributes = element.getAttributes();
        StringBuffer attributesPart = new StringBuffer();
        if (attributes != null)
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Node n = attributes.item(i);
                if (!n.getNodeName().equals(INFOR_CONTEXT_ARRAY))
                {
                    // Each attribute ends with a comma because the element's converted content is
                    // appended directly after it.
                    attributesPart.append("\"" + n.getNodeName() + "\" : "
                            + getJsonContent(n.getTextContent()) + ",");
                }
            }
        }
        return attributesPart.toString();
    }

    private static String getJsonContent(String a_nodeContent)
    {
        Object o = stringToValue(a_nodeContent);
        if (o instanceof String)
        {
            // Strings are HTML-unescaped, then double quotes become &quot; and each backslash is
            // doubled before quoting; e.g. the text a &amp; "b" becomes "a & &quot;b&quot;".
            String s = StringEscapeUtils.unescapeHtml(o.toString());
            s = s.replaceAll("\"", "&quot;");
            s = s.replaceAll("\\\\", "\\\\\\\\");
            return "\"" + s + "\"";
        }
        // Booleans and numbers are written bare, e.g. "1.50" becomes 1.5.
        return o.toString();
    }

    static String getJsonValue(String a_string)
    {
        StrBuilder sb = new StrBuilder(a_string);
        // Tab, CR and LF become the two-character escapes \t, \r and \n; other control characters
        // are left unchanged.
        return sb.replaceAll("\t", "\\t").replaceAll("\r", "\\r").replaceAll("\n", "\\n")
                .toString();
    }

    private static boolean hasContextArrayAttr(Node a_node)
    {
        NamedNodeMap attributes = a_node.getAttributes();
        if (attributes != null && attributes.getLength() > 0)
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Node n = attributes.item(i);
                if (n.getNodeName().equals(INFOR_CONTEXT_ARRAY))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object stringToValue(String string)
    {
        if (string.equals(""))
        {
            return string;
        }
        if (string.equalsIgnoreCase("true"))
        {
            return Boolean.TRUE;
        }
        else if (string.equalsIgnoreCase("false"))
        {
            return Boolean.FALSE;
        }
        else if (string.equals("0"))
        {
            return 0;
        }

        try
        {
            // Numbers are recognised by the first digit after an optional minus; a zero followed
            // by another digit, as in "007", keeps the text as a string.
            char initial = string.charAt(0);
            boolean negative = false;
            if (initial == '-')
            {
                initial = string.charAt(1);
                negative = true;
            }
            if (initial == '0')
            {
                char nextChar = string.charAt(negative ? 2 : 1);
                if (nextChar >= '0' && nextChar <= '9')
                {
                    return string;
                }
            }
            else if (initial < '0' || initial > '9')
            {
                return string;
            }
            if (string.indexOf('.') >= 0)
            {
                return Double.valueOf(string);
            }
            else
            {
                // Exponent forms without a dot, such as "1e5", stay strings, while "1.5e3" went to
                // Double.valueOf above.
                if (string.indexOf('e') >= 0 || string.indexOf('E') >= 0)
                {
                    return string;
                }
                Long myLong = Long.valueOf(string);
                // Values that fit an int come back as Integer; larger ones such as 3000000000 come
                // back as Long.
                if (myLong.longValue() == (long) myLong.intValue())
                {
                    return myLong.intValue();
                }
                else
                {
                    return myLong;
                }
            }
        }
        catch (RuntimeException ignore)
        {
            // Malformed text such as "12ab" (NumberFormatException) or "-" (index past the end) is
            // kept as a string.
            return string;
        }
    }
}
