/*
 * Serializable record of one property: code, description, label, and a flag that decides in
 * DemProperties.addProperty which list it lands in.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public class DemProperty implements Serializable {
	
	private String code;
	private String description;
	private String label; 
	/**
	 * Defaults to false, so a property whose flag is never set goes to the last-change list.
	 */
	private boolean isDetailProperty;
	
	public String getCode() {
		return code;
	}
	public void setCode(String a_code) {
		code = a_code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String a_description) {
		description = a_description;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String a_label) {
		label = a_label;
	}
	public boolean isDetailProperty() {
		return isDetailProperty;
	}
	public void setDetailProperty(boolean a_isDetailProperty) {
		isDetailProperty = a_isDetailProperty;
	}

}
