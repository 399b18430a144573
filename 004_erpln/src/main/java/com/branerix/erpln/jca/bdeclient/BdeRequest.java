/*
 * Gathers the settings for one BDE call and turns them into a request element named after the
 * method, so methodName "List" gives ListRequest. Setters only store values, and
 * createRequestElement reads them all at once, so every setter must be called before it. Each call
 * builds the element in a fresh document. Numeric settings use -1 to mean unset, and unset values
 * are left out of the ControlArea.
 */
package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  This class wraps BDE request documents.
 *  It collects ControlArea and DataArea settings and builds the
 *  request element from them.
 */

public class BdeRequest {

    private Element mSelection;
    private Element mFilter;
    private Element mApplicationControlData;
	private String  mMethodName;
	private Element mBdeElement;
	private int     mProcessingScope;
	private int		mMaxNrObjects;
	private int		mIteratorFetchSize;
	private int     mIteratorId;
    /**
     * Extra ControlArea values, keyed by tag name; a second put with the same name replaces the
     * first, and Hashtable rejects null names or values.
     */
    private Hashtable m_ControlTags;
    private boolean mLocalTime = false;

    public BdeRequest(String methodName) {
 
        mMethodName	= methodName;
        mProcessingScope = -1;
        mMaxNrObjects = -1;
        mIteratorFetchSize = -1;
        mIteratorId = -1;
        m_ControlTags = new Hashtable();
    }

    public void setSelection( Element selection ) {
        mSelection = selection;
    }

    public void setFilter( Element filter ) {
        mFilter = filter;
    }
    
    public void setApplicationControlData(Element applicationControlData) {
    	mApplicationControlData = applicationControlData;
    }

    public Element getApplicationControlData() {
        return mApplicationControlData;
    }
    
    public void setBdeElement(Element bdeElement) {
    	mBdeElement = bdeElement;
    }
    
    public void setProcessingScope(int processingScope) {
    	mProcessingScope = processingScope;
    }
    
    public void setLocalTime(boolean iSet) {
    	mLocalTime = iSet;
    }
    
    public void setIteratorFetchSize(int iIteratorFetchSize) {
    	mIteratorFetchSize = iIteratorFetchSize;
    }
    
    public void setMaxNrObjects(int iMaxNrObjects)
    {
        mMaxNrObjects=iMaxNrObjects;
    }
    
    public void setIteratorId(int iIteratorId) {
    	mIteratorId = iIteratorId;
    }
    
    public Element createRequestElement() {

        Document doc = XmlUtil.newDocument();
        
        Element request = doc.createElement(mMethodName + "Request");
        
        Element controlArea = XmlUtil.createChildElement(request, "ControlArea");
        BusinessDataEntity controlAreaWrapper = new BusinessDataEntity(controlArea);
        
        if (mSelection != null) {
        	XmlUtil.appendChild(controlArea, mSelection);
        }

        if (mFilter != null) {
        	XmlUtil.appendChild(controlArea, mFilter);
        }
        
        if (mApplicationControlData != null) {
        	XmlUtil.appendChild(controlArea, mApplicationControlData);
        }
      
        // The scope is an index into BdeConstants.PROCESSING_SCOPE and the value written is the
        // array entry; an index outside the array is skipped without any error.
        if (mProcessingScope >= 0 && mProcessingScope < BdeConstants.PROCESSING_SCOPE.length) {
        	controlAreaWrapper.addValue("processingScope", BdeConstants.PROCESSING_SCOPE[mProcessingScope]);
        }
        
        if (mLocalTime == true) {
        	controlAreaWrapper.setAttribute("LocalTime", "true");
        }

        // Zero is written here, while iteratorFetchSize below needs a positive value, so
        // maxNrObjects 0 sends maxNumberOfObjects 0 but a fetch size of 0 sends nothing.
        if (mMaxNrObjects >= 0) {
            controlAreaWrapper.addValue("maxNumberOfObjects", mMaxNrObjects);
        }
       
        if (mIteratorId >= 0) {
        	controlAreaWrapper.addValue("iteratorID", mIteratorId);
        }
        
        if (mIteratorFetchSize > 0) {
        	controlAreaWrapper.addValue("iteratorFetchSize", mIteratorFetchSize);
        }
       
        // Free-form tags are added after the fixed values, in Hashtable enumeration order, which
        // is not defined.
        setControlAreaTags(controlAreaWrapper);
        
        // DataArea is created only when an element was supplied, so a request without one contains
        // only a ControlArea.
        if (mBdeElement != null) {
        	Element dataArea = XmlUtil.createChildElement(request, "DataArea");
        	XmlUtil.appendChild(dataArea, mBdeElement);
        }
        
	return request;
    }    
    
    public void setControlAreaTag(String attribute, String value) {
    	m_ControlTags.put(attribute,value);
    }
    
    private void setControlAreaTags(BusinessDataEntity controlAreaWrapper) {
    	Enumeration attributes = m_ControlTags.keys();
    	while (attributes.hasMoreElements()) {
			String attribute = (String)attributes.nextElement();
			String value = (String)m_ControlTags.get(attribute);
			controlAreaWrapper.addValue(attribute,value);
		}
    }
        
}
