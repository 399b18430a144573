package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * The Class ErpLnCalendarGetter.
 */
public class ErpLnCalendarGetter extends ErpLnGetter<CalendarEvent> {

	private static final Logger LOGGER = ESAPI.getLogger(ErpLnCalendarGetter.class);
	
	private final CalendarConverter converter;
	
	private final String username;

	/**
	 * Instantiates a new erp ln calendar getter.
	 * 
	 * @param erpLnService
	 */
	public ErpLnCalendarGetter(IErpLnService erpLnService, CalendarConverter calenderConverter, String username) {
		super(erpLnService);
	    this.converter = calenderConverter;
	    this.username = username;
	}

	/**
	 * This method gets a CalendarEvent from the ErpLnService. If the key is
	 * null, or the service returns a null value or an element without children,
	 * it returns a null value. Else it creates a new CalendarEvent from the
	 * returned element.
	 */
	@Override
	public CalendarEvent get(String key) throws DataIntegritySynchronizationException {
		
	    CalendarEvent foundEvent = null;
	    // A null key skips the service call, and null is returned.
	    if (key != null) {
	    	Element element = getErpLnService().getCalendarEventElement(key, username);
	    	if (element != null && element.getFirstChild() != null) {
	    		// The service returns a wrapper element, and the event is its first child element.
	    		// Without any child, the converter is not called and null is returned.
	    		foundEvent = converter.convert(XmlUtil.getFirstChildElement(element));
	    	}
	    }
	    // The key is logged even when nothing was found, so misses show up in the debug log.
	    if (LOGGER.isDebugEnabled()) {
	    	LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Event key=" + key + "\n" + AbstractObjectPrinter.toString(foundEvent));
	    }
		return foundEvent;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("user", this.username)
				.toString();
	}
}
