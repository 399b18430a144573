/*
 * FolderNode that also holds one DemInfo value through plain accessors.
 */
package com.branerix.gwtui.shared.navigation;

import com.branerix.gwtui.shared.DemInfo;

public class DemFolderNode extends FolderNode{

	private DemInfo m_demInfo;

	public void setDemInfo(DemInfo demInfo) {
		m_demInfo = demInfo;		
	}
	
	public DemInfo getDemInfo() {
		return m_demInfo;
	}
}
