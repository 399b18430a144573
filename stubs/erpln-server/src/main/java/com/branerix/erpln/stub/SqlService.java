// Stand-in for the ERP LN server: answers BaanSQL queries with block fetching.
package com.branerix.erpln.stub;

import org.w3c.dom.Element;

/**
 * Handles {@code <constructor language="BaanSQL" id=".."><query/><cursor numRows position/></constructor>}:
 * the rows are computed from the table store; each reply carries one block of
 * {@code numRows} tuples and the constructor for the next block (empty position at the end).
 */
class SqlService {

	private final TableStore m_tables;

	SqlService(TableStore a_tables) {
		m_tables = a_tables;
	}

	byte[] handle(byte[] a_request) {
		try {
			Element request = Xml.parse(a_request);
			if (!"constructor".equals(request.getNodeName()) || !"BaanSQL".equals(request.getAttribute("language"))) {
				throw new FunctionException("Not a BaanSQL request: " + request.getNodeName());
			}
			if (com.branerix.erpln.util.XmlUtil.getFirstChildElementNamed(request, "cursor", false) == null) {
				throw new FunctionException("BaanSQL request without cursor");
			}
			Element reply = Xml.newRoot("reply");
			Xml.appendPage(reply, m_tables.select(Xml.childText(request, "query")), request,
					"sql" + Integer.toHexString(request.getAttribute("id").hashCode()));
			return Xml.bytes(reply);
		} catch (FunctionException e) {
			return Xml.error(e.getMessage());
		}
	}
}
