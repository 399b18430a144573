/*
 * Reads the XML properties file into a JDOM document with external entity and external DTD loading
 * turned off, then answers queries on it with XPath. parse must succeed before any getter is
 * called, since every getter reads the document it stores. Each single-value getter returns the
 * text of the first matching PROPERTY, or an empty string when none exists. The two list getters
 * walk the PROPERTY children of one category through a lazy iterator. Environments are further
 * filtered by a NAME prefix, which is stripped, and by their ERP type field.
 */
package com.branerix.gwtui.server.install;

import com.branerix.gwtui.server.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Parses the WebtopProperties.xml file into a logical representation
 */
public class WebtopPropertiesParser implements WebtopPropertiesSource {
	
	private static final String XPATH_IFS_RPID = "/PROPERTIES/CATEGORY[@NAME=\"ADFS_SSO\"]/PROPERTY[@NAME=\"rpid\"]";

	private static final String XPATH_IFS_WEBSERVICE = "/PROPERTIES/CATEGORY[@NAME=\"ADFS_SSO\"]/PROPERTY[@NAME=\"webservice\"]";

	private static final String XPATH_HTTPS_PORT = "/PROPERTIES/CATEGORY[@NAME=\"Login\"]/PROPERTY[@NAME=\"https.port\"]";
	
	private static final String XPATH_SSO_TYPE = "/PROPERTIES/CATEGORY[@NAME=\"Login\"]/PROPERTY[@NAME=\"sso.type\"]";
	
	private static final String XPATH_LID_ALL = "/PROPERTIES/CATEGORY[@NAME=\"LogicalIdMapping\"]/*";

	private static final String XPATH_ENVIRONMENT_ALL = "/PROPERTIES/CATEGORY[@NAME=\"BaanERP\"]/*";

	private static final String ELEMENT_PROPERTY = "PROPERTY";

	private static final String ENVIRONMENT_PREFIX = "ds.connection.";

	/**
	 * Set by parse and read by every getter.
	 */
	private Document m_doc;
    
    private final XPathFactory m_xpathFactory = XPathFactory.instance();
    
    @Override
    public void parse(File propertiesFile) throws ConfigurationException {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            // JDOMException for malformed XML and IOException for read failures are both wrapped
            // in ConfigurationException, which doImport catches and reports.
            m_doc = builder.build(propertiesFile);
        } catch (JDOMException e) {
            throw new ConfigurationException(e);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }
    
    @Override
    public String getIfsRelyingPartyId() {
    	XPathExpression<?> xpe = m_xpathFactory.compile(XPATH_IFS_RPID);
    	// evaluateFirst gives null when the property is absent, and getElementValue turns that
    	// into an empty string.
    	Element element = (Element) xpe.evaluateFirst(m_doc);
        return getElementValue(element);
    }

    @Override
    public String getIfsWebService() {
    	XPathExpression<?> xpe = m_xpathFactory.compile(XPATH_IFS_WEBSERVICE);
    	Element element = (Element)xpe.evaluateFirst(m_doc);
        return getElementValue(element);
    }

    @Override
    public String getHttpsPort() {
    	XPathExpression<?> xpe = m_xpathFactory.compile(XPATH_HTTPS_PORT);
    	Element element = (Element)xpe.evaluateFirst(m_doc);
        return getElementValue(element);
    }
    
    @Override
    public String getSsoType() {
    	XPathExpression<?> xpe = m_xpathFactory.compile(XPATH_SSO_TYPE);
    	Element element = (Element)xpe.evaluateFirst(m_doc);
        return getElementValue(element);
    }

	@Override
	public List<WebtopLogicalId> getLidMappings() {
		List<WebtopLogicalId> mapping = new ArrayList<WebtopLogicalId>();
		Iterator<Element> elementIterator = getIterator(XPATH_LID_ALL);
		while (elementIterator.hasNext()) {
		    Element element = elementIterator.next();
		    // The NAME attribute is the Logical ID, and the element text is the environment name
		    // it maps to.
		    WebtopLogicalId item = new WebtopLogicalId(element.getAttributeValue("NAME"), element.getValue()); 
		    mapping.add(item);
		}
		return mapping;
	}

	@Override
	public List<WebtopEnvironment> getEnvironments() {
		List<WebtopEnvironment> mapping = new ArrayList<WebtopEnvironment>();
		Iterator<Element> elementIterator = getIterator(XPATH_ENVIRONMENT_ALL);
		while (elementIterator.hasNext()) {
		    Element element = elementIterator.next();
		    // Example: NAME "ds.connection.prod" yields the environment name "prod". Elements in
		    // the category with other NAME values are ignored.
		    if (element.getAttributeValue("NAME").startsWith(ENVIRONMENT_PREFIX)) {
		        String name = element.getAttributeValue("NAME");
		        name = name.substring(ENVIRONMENT_PREFIX.length());
		        WebtopEnvironment item = new WebtopEnvironment(name, element.getValue()); 
		        // Only entries whose seventh comma-separated field equals "BaanERP" are kept.
		        if (item.isBaanErp()) {
		            mapping.add(item);
		        }
		    }
		}
		return mapping;
	}

    /**
     * Gets an element's String value
     * @param element the {@link Element}
     * @return the String value of the element
     */
    private String getElementValue(Element element) {
    	String elementValue = "";
        if (element != null && element.getValue() != null) {
        	elementValue = element.getValue();
        }
    	return elementValue;
    }
    
	/**
	 * Gets an iterator to a list of elements that can be filtered by an XPath expression.
	 * The expression is evaluated on the first call to hasNext().
	 * @param xpath The XPath filter expression
	 * @return An iterator over the matching {@link Element} objects
	 */
	private Iterator<Element> getIterator(final String xpath) {
		// current starts at -1 to mark that the XPath has not run yet; the first hasNext evaluates
		// it once and sets current to 0. hasNext must be called before the first next, because
		// next reads elements.get(current).
		return new Iterator<Element>() {
			private List<Object> elements = new ArrayList<Object>();

		    private int current = -1;

			@Override
			public boolean hasNext() {
			    if (current < 0) {
			        current = 0;
			    	XPathExpression<Object> xpe = m_xpathFactory.compile(xpath);
			    	elements = xpe.evaluate(m_doc);
			    }
				return current < elements.size();
			}

			@Override
			public Element next() {
				Object node = elements.get(current);
				// A matched node that is not a PROPERTY element makes next throw
				// IllegalStateException. That ends the caller's loop and propagates out of
				// getLidMappings or getEnvironments.
				if (node instanceof Element
						&& (ELEMENT_PROPERTY.equals(((Element)node).getName()))) {
					current++;
					return (Element)node;
				}
				// Not a PROPERTY element
				throw new IllegalStateException();
			}

			@Override
			public void remove() {
				// Unsupported operation
                throw new IllegalStateException();
			}
		};
	}
}
