/*
 * Carries the BDE name and BDE method strings an interaction needs as a mutable bean that the CCI
 * interaction is given; both stay null until their setters are called.
 */
package com.branerix.erpln.jca;

import javax.resource.cci.InteractionSpec;

/**
 * Names the BDE and the BDE method an interaction calls.
 */
public class InteractionSpecBde implements InteractionSpec {

	private static final long serialVersionUID = 1L;

	private String mBdeName;
	private String mBdeMethod;

	public String getBdeName() {
		return mBdeName;
	}

	public void setBdeName(String iBdeName) {
		mBdeName = iBdeName;
	}

	public String getBdeMethod() {
		return mBdeMethod;
	}

	public void setBdeMethod(String iBdeMethod) {
		mBdeMethod = iBdeMethod;
	}
}
