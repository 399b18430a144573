/*
 * Serializable pair of type and code strings; Activity creates one lazily and callers fill both
 * fields through the setters.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public class Help implements Serializable {
	
	private String type;
	private String code;

	public String getType() {
		return type;
	}

	public void setType(String a_type) {
		this.type = a_type;
	}

	public void setCode(String a_code) {
		this.code = a_code;
	}

	public String getCode() {
		return code;
	}

}
