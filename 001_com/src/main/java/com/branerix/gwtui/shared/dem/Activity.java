/*
 * Holds the data for one activity node of a process diagram: numeric activity and control type
 * codes, a nested process id, descriptive strings, repository, component and release identifiers,
 * two flags, a menu flag and an indicator counter. Help is created lazily through getOrCreateHelp,
 * while getHelp only reads what exists. accept double-dispatches to the visitor's Activity
 * overload, and subclasses override it to pick their own overload.
 */
package com.branerix.gwtui.shared.dem;

public class Activity extends Node {
	
	private int m_activityType;
	private int m_controlType;
	private String m_nestedProcessId;
	
	private String m_description;
	private String m_url;
	private String m_utility;
	private String m_application;
	private String nodePath;
	private String m_repositoryUid;
	
	private String m_component;
	private String m_release;
	
	private boolean m_activityHasLink = false;
	private boolean m_activityHasExternalApp = false;
	
	/**
	 * Counter moved only by addIndicator and removeIndicator; it starts at zero and has no bounds
	 * in either direction.
	 */
	private int m_indicators = 0;
	
	private boolean m_isInDemMenu = false;
	
	/**
	 * Stays null until getOrCreateHelp runs, so a caller that only uses getHelp may see null.
	 */
	private Help m_help;

	public int getActivityType() {
		return m_activityType;
	}

	public void setActivityType(int a_activityType) {
		m_activityType = a_activityType;
	}
	
	public int getControlType() {
		return m_controlType;
	}

	public void setControlType(int a_controlType) {
		m_controlType = a_controlType;
	}

	public String getNestedProcessId() {
		return m_nestedProcessId;
	}

	public void setNestedProcessId(String a_nestedProcessId) {
		m_nestedProcessId = a_nestedProcessId;
	}

	/**
	 * Overload resolution picks visit(Activity) because this has static type Activity here; a
	 * subclass that overrides accept gets the overload matching its own static type.
	 */
	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
	}

	public void setDescription(String a_description) {
		m_description = a_description;
	}

	public String getDescription() {
		return m_description;
	}

	public String getURL() {
		return m_url;
	}

	public void setURL(String a_url) {
		m_url = a_url;
	}

	public String getUtility() {
		return m_utility;
	}

	public void setUtility(String a_utility) {
		m_utility = a_utility;
	}

	public String getApplication() {
		return m_application;
	}

	public void setApplication(String a_application) {
		m_application = a_application;
	}

	public String getNodePath() {
		return nodePath;
	}
	
	public void setNodePath(String a_nodePath) {
		nodePath = a_nodePath;
	}
	
	public String getRepositoryUid() {
		return m_repositoryUid;
	}

	public void setRepositoryUid(String a_repositoryUid) {
		m_repositoryUid = a_repositoryUid;
	}

	public boolean isActivityHasLink() {
		return m_activityHasLink;
	}

	public void setActivityHasLink(boolean a_activityHasLink) {
		m_activityHasLink = a_activityHasLink;
	}

	public boolean isActivityHasExternalApp() {
		return m_activityHasExternalApp;
	}

	public void setActivityHasExternalApp(boolean a_activityHasExternalApp) {
		m_activityHasExternalApp = a_activityHasExternalApp;
	}

	/**
	 * Creates the Help on the first call and returns that same instance afterwards, so callers can
	 * set type and code directly on the returned object.
	 */
	public Help getOrCreateHelp() {
		if (m_help == null) {
			m_help = new Help();
		}
		return m_help;
	}

	/**
	 * Unlike getOrCreateHelp, returns null when no Help was ever created, letting callers tell an
	 * absent help from an empty one.
	 */
	public Help getHelp() {
		return m_help;
	}

	public boolean isInDemMenu() {
		return m_isInDemMenu;
	}

	public void setInDemMenu(boolean a_isInDemMenu) {
		m_isInDemMenu = a_isInDemMenu;
	}

	public int getIndicators() {
		return m_indicators;
	}
	
	public void addIndicator() {
		m_indicators++;
	}
	
	/**
	 * No check against zero; starting from 0, one call gives -1.
	 */
	public void removeIndicator() {
		m_indicators--;
	}

	public String getComponent() {
		return m_component;
	}

	public void setComponent(String a_component) {
		this.m_component = a_component;
	}

	public String getRelease() {
		return m_release;
	}

	public void setRelease(String a_release) {
		this.m_release = a_release;
	}

}
