// Stand-in for the ERP LN server: a function (dll + method) the stand-in serves to BaanDLL calls.
package com.branerix.erpln.stub;

/**
 * A backend function. It reads the in parameters of the call and sets the
 * return value and the out parameters; a FunctionException answers with an error.
 */
public interface BackendFunction {

	void call(FunctionCall a_call) throws FunctionException;
}
