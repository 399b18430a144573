/*
 * Sorts DemProperty objects into two lists by their detail flag, keeping insertion order within
 * each list.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DemProperties implements Serializable {
 
	private List<DemProperty> detailList = new ArrayList<DemProperty>();
	private List<DemProperty> lastChangeList = new ArrayList<DemProperty>();
	
	/**
	 * Detail properties go to one list and all others to the last-change list; a null argument
	 * throws NullPointerException at the flag check. Both getters return the live lists, so
	 * callers' changes show up here.
	 */
	public void addProperty(DemProperty property) {
		if(property.isDetailProperty()) {
			detailList.add(property);
		} else {
			lastChangeList.add(property);
		}
	}
	
	public List<DemProperty> getDetailProperties() {
		return detailList;
	}
	
	public List<DemProperty> getLastChangeProperties() {
		return lastChangeList;
	}
}
