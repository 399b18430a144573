// Stand-in for the ERP LN server: a BDE method (BDE name + method) the stand-in serves with its own logic.
package com.branerix.erpln.stub;

import org.w3c.dom.Element;

/**
 * A BDE method. It reads the request's DataArea and fills the response's DataArea;
 * a FunctionException answers with return value 1 and the message in the InformationArea.
 */
public interface BdeFunction {

	void call(Element a_requestDataArea, Element a_responseDataArea) throws FunctionException;
}
