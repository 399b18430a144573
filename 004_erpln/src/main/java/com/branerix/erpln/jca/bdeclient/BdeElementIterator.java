package com.branerix.erpln.jca.bdeclient;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

/** 
 *  This class transparently iterates over a BusinessDataArea Element.
 *  The first batch is requested on construction; follow-up batches are
 *  fetched as needed. Getting elements will be made through nextElement()
 * 
*/

public class BdeElementIterator implements Iterator {

	// BdeManager instance to be used for follow-up fetches
	private JcaBdeManager mManager;
	private int mIteratorFetchSize;
	
	// Bde contextual information to be used for follow-up fetches
	private String          mBdeName;
	private String          mMethodName;
	
	// Follow-up fetch related data
	private int           mIteratorId;
	
	// ElementIterator over current response
	private ElementIterator mElementIterator;

	public BdeElementIterator(JcaBdeManager iManager, int iMaxNrObjects, int iIteratorFetchSize, String iBdeName, String iMethodName, Element iSelection, Element iFilter) throws BdeException, JcaBdeResultException {
		mManager         = iManager;
		mIteratorFetchSize    = iIteratorFetchSize;
		mBdeName          = iBdeName;
		mMethodName       = iMethodName;
		// -1 marks "no further batches" for hasMoreBatches(); it holds until the first reply
		// supplies an iterator id.
		mIteratorId       = -1;
		
		doFirstRequest(iMaxNrObjects, iSelection,iFilter);
	}
	
	/**
	 * Iterates over the reply of a call that sends a BDE element and an optional selection.
	 * @param jcaBdeManager
	 * @param iteratorFetchSize
	 * @param selection
	 * @param bdeElement
	 * @param bdeName
	 * @param bdeMethod
	 * @throws BdeException
	 */
	public BdeElementIterator( 
			JcaBdeManager jcaBdeManager,  
			int iteratorFetchSize, 
			BdeSelection selection,
			Element bdeElement,
			String bdeName,
			String bdeMethod)
	throws BdeException {
		
		mManager = jcaBdeManager;
		mIteratorFetchSize = iteratorFetchSize;
		mBdeName = bdeName;
		mMethodName = bdeMethod;
		mIteratorId = -1;
		
		doFirstRequest(selection, bdeElement);
		
	}
	
	private void doFirstRequest(BdeSelection selection, Element bdeElement) throws BdeException {
		
		BdeRequest requestWrapper = new BdeRequest(mMethodName);
		
		if (selection != null) {
			requestWrapper.setSelection(selection.getRoot());
		}
		
		requestWrapper.setIteratorFetchSize(mIteratorFetchSize);
		requestWrapper.setBdeElement(bdeElement);
		
		// Request First response
		BdeReply replyWrapper = mManager.executeBdeCall(mBdeName,mMethodName,requestWrapper);
		handleListResponse(replyWrapper);
	}
	
	private void doFirstRequest(int iMaxNrObjects, Element iSelection, Element iFilter) throws BdeException, JcaBdeResultException {
		
		BdeRequest requestWrapper = new BdeRequest(mMethodName);
		
		requestWrapper.setSelection(iSelection);
		requestWrapper.setFilter(iFilter);
		requestWrapper.setMaxNrObjects(iMaxNrObjects);
		requestWrapper.setIteratorFetchSize(mIteratorFetchSize);
		
		// Request First response
		BdeReply replyWrapper = mManager.executeBdeCall(mBdeName,mMethodName,requestWrapper);
		handleListResponse(replyWrapper);
	}

	private void doNextRequest() throws BdeException,JcaBdeResultException {
		
		BdeRequest requestWrapper = new BdeRequest(mMethodName);

		requestWrapper.setIteratorFetchSize(mIteratorFetchSize);
		requestWrapper.setIteratorId(mIteratorId); 

		BdeReply replyWrapper = mManager.executeBdeCall(mBdeName,mMethodName,requestWrapper);
		handleListResponse(replyWrapper);
	}
	
	private void handleListResponse(
			BdeReply iReplyWrapper) 
	throws BdeException {
		
		// No iterator id in the reply means this was the last batch
		mIteratorId = -1;
		
		Element controlArea = iReplyWrapper.getControlArea();
		if (controlArea != null) {		
			BusinessDataEntity controlAreaWrapper = new BusinessDataEntity(controlArea);
			String iteratorStr = controlAreaWrapper.getValueNoChecks("iteratorID");
			
			// An empty iteratorID means the server holds no further batches, so the -1 set above
			// stays. A non-numeric value makes parseInt throw NumberFormatException.
			if (iteratorStr.length()>0) {
				mIteratorId = Integer.parseInt(iteratorStr);
			}
		}
		
		Element dataArea = iReplyWrapper.getBdeDataArea();
		// Without a data area the current ElementIterator is kept. nextElement() clears it before
		// each follow-up fetch, so such a reply simply yields no elements.
		if (dataArea!=null) {
			mElementIterator = new ElementIterator(dataArea);
		} 
	}

	@Override
	public boolean hasNext() {
		// May answer true for a pending server batch without fetching it. The fetch happens in
		// nextElement(), and that batch can turn out empty.
		if ((mElementIterator != null) && mElementIterator.hasMoreElements()) {
			return true;
		} else {
			// Current Response empty
			return hasMoreBatches();
		}
	}
	
	@Override
	public Object next() {
		
		// Iterator.next() cannot throw checked exceptions. Fetch failures therefore surface as
		// NoSuchElementException without the cause attached.
		if (hasNext()) {
			try {
				return nextElement();
			} catch (Exception e) {
				throw new NoSuchElementException();
			}
		} else {
			throw new NoSuchElementException();
		}
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	boolean hasMoreElements() {
		return hasNext();
	}
	
	/**
	 * Returns null rather than throwing once the current batch and all server batches are used up.
	 * Each empty follow-up batch that still carries an iterator id triggers one more fetch through
	 * the recursion.
	 */
	public Element nextElement() throws BdeException, JcaBdeResultException {

		Element retVal;
		if (mElementIterator != null) {
			if (mElementIterator.hasNext()) {
				// Objects left on current page
				retVal = mElementIterator.nextElement();
				return retVal;
			} else {
				// Cleared so that a follow-up reply without a data area does not leave the
				// exhausted batch in place.
				mElementIterator = null;
			}	
		}
		
		if (hasMoreBatches()) {
			// Get next batch of objects
			doNextRequest();
			
			return nextElement();
		} else {
			return null;
		}
	}
	
	private boolean hasMoreBatches() {
		// Zero is a valid iterator id; only negative values mean done.
		return (mIteratorId >= 0);
	}
}
