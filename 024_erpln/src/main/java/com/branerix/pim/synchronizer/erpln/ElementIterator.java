package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.model.AbstractObject;

import java.util.Iterator;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Iterates over the child elements of a container element and converts each
 * one with the given converter.
 */
public class ElementIterator<T extends AbstractObject> implements Iterator<T> {

	private static final Logger LOGGER = ESAPI.getLogger(ElementIterator.class);

	private final Element containerElement;

	private final ObjectConverter<T> converter;

	private Element nextElement;

	public ElementIterator(Element containerElement, ObjectConverter<T> converter) {
		
		if (LOGGER.isDebugEnabled()) {
			
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ElementIterator constructor. Converter : " + converter);
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ElementIterator constructor. containerElement : " + containerElement);
			
		}

		this.containerElement = containerElement;
		this.converter = converter;

		// A null container leaves nextElement null, so the iterator is empty from the start:
		// hasNext is false and next returns null.
		if (containerElement != null) {
			nextElement = XmlUtil.getFirstChildElement(this.containerElement);
		}
	}

	@Override
	public boolean hasNext() {
		return nextElement != null;
	}

	/**
	 * Returns the next converted object, or {@code null} when there are no more
	 * elements.
	 */
	@Override
	public T next() {
		T nextObject = null;

		if (nextElement != null) {
			nextObject = converter.convert(nextElement);

			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "next CALLED");
			
			// The iterator advances only after converting, so each element is converted exactly
			// once. Iteration ends when no next sibling element is found.
			nextElement = XmlUtil.getNextSiblingElement(nextElement);
		}

		return nextObject;
	}

	/**
	 * Not supported.
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() {
		// not supported
	}
}
