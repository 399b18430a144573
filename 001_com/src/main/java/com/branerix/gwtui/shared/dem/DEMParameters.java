/*
 * Serializable pair carrying a session code string and an Activity, set and read through plain
 * accessors; both stay null until their setters run.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public class DEMParameters  implements Serializable {
	
	private String m_demSessionCode;
	private Activity m_activity;
	
	public String getDemSessionCode() {
		return m_demSessionCode;
	}
	
	public void setDemSessionCode(String a_demSessionCode) {
		m_demSessionCode = a_demSessionCode;
	}

	public Activity getActivity() {
		return m_activity;
	}

	public void setActivity(Activity a_activity) {
		m_activity = a_activity;
	}
	

}
