/*
 * Holds the user name, product name, product version and protocol version passed to the
 * constructor and returns each one unchanged through the EISMetaData getters.
 */
package com.branerix.erpln.protocol;

public class EISMetaDataImpl implements EISMetaData {
	
	/**
	 * The fields have no access modifier and are not final, so other classes in this package can
	 * read or reassign them directly.
	 */
	String m_eisUserName;
	String m_productName;
	String m_productVersion;
	int    m_eisProtocolVersion;

	public EISMetaDataImpl(
		String a_eisUserName,
		String a_productName,
		String a_productVersion,
		int    a_eisProtcolVersion){

		m_eisUserName        = a_eisUserName;
		m_productName        = a_productName;
		m_productVersion     = a_productVersion;
		m_eisProtocolVersion = a_eisProtcolVersion;
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.EISMetaData#getEISUserName()
	 */
	@Override
	public String getEISUserName() {
		return m_eisUserName;
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.EISMetaData#getProductName()
	 */
	@Override
	public String getProductName() {
		return m_productName;
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.EISMetaData#getProductVersion()
	 */
	@Override
	public String getProductVersion() {
		return m_productVersion;
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.EISMetaData#getEISprotocolVersion()
	 */
	@Override
	public int getEISprotocolVersion() {

		return m_eisProtocolVersion ;
	}

}
