/*
 * Walks the element children of one container in document order, skipping text, comment and other
 * non-element nodes.
 */
package com.branerix.erpln.jca.bdeclient;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * This class supports traversing over Element classes, using next() and hasNext()
 *  It has been designed to support iterators over ListResponse BusinessDataAreas
 */

public class ElementIterator implements Iterator {

    NodeList mList;
    /**
     * Index of the first child not yet examined; only nextElement moves it, setting it to one past
     * the element it returns.
     */
    int    mCurrentIndex;

    public ElementIterator( Element iContainerElement ) 
    {
        mList = iContainerElement.getChildNodes();
        mCurrentIndex = 0;
    }

    boolean hasMoreElements()
    {
    	return hasNext();
    }

    @Override
    public boolean hasNext()
    {
        if ( mList != null )
        {
            // Scans ahead without moving mCurrentIndex, so repeated calls are harmless; for
            // children text, A, text, B it finds A at index 1.
            for (int i=mCurrentIndex; i<mList.getLength(); i++) 
            {
                if (mList.item(i).getNodeType() == Node.ELEMENT_NODE) 
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public Object next() {
    	if (hasNext()) {
    		return nextElement(); 
    	} else {
    		throw new NoSuchElementException();    		
    	}
    }

    public Element nextElement() 
    {
        if ( mList != null )
        {
            for (int i=mCurrentIndex; i<mList.getLength(); i++) 
            {
                if (mList.item(i).getNodeType() == Node.ELEMENT_NODE) 
                {
                	mCurrentIndex = i+1;
                    return (Element) mList.item(i);
                }			
            }
        }
        // Reached when no element child remains; next() turns this case into
        // NoSuchElementException instead.
        return null;
    }
    
    @Override
    public void remove() {
    	throw new UnsupportedOperationException();
    }
}
