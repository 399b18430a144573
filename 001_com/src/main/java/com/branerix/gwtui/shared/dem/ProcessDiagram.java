/*
 * Describes one process diagram: identifying strings such as id, parent id, company, version,
 * model, node path and repository id, plus the set of its diagram elements. Elements go in through
 * addDiagramElement and come out of getDiagramElements in insertion order.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProcessDiagram  implements Serializable {
	
	private String m_description;
	private String m_processId;
	private String m_company;
	private String m_version;
	private String m_model;
	private String m_nodePath;
	private String m_parentProcessId;
	/**
	 * LinkedHashSet keeps insertion order for iteration and ignores an element equal, by equals
	 * and hashCode, to one already held.
	 */
	private LinkedHashSet<DiagramElement> m_diagramElements = new LinkedHashSet<DiagramElement>();
	private String m_repositoryUid;
	
	/**
	 * Returns the live set, so callers that add or remove through it change this diagram directly.
	 */
	public Set<DiagramElement> getDiagramElements() {
		return m_diagramElements;
	}
	
	public void addDiagramElement(DiagramElement a_element) {
		m_diagramElements.add(a_element);
		// Runs only when assertions are enabled; adding a duplicate leaves the set unchanged and
		// still passes.
		assert m_diagramElements.contains(a_element);
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String a_description) {
		this.m_description = a_description;
	}

	public String getId() {
		return m_processId;
	}

	public void setId(String a_id) {
		this.m_processId = a_id;
	}

	public String getCompany() {
		return m_company;
	}

	public void setCompany(String a_company) {
		this.m_company = a_company;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String a_version) {
		m_version = a_version;
	}

	public String getModel() {
		return m_model;
	}

	public void setModel(String a_model) {
		m_model = a_model;
	}

	public String getNodePath() {
		return m_nodePath;
	}

	public void setNodePath(String a_nodePath) {
		m_nodePath = a_nodePath;
	}
	
	public void setRepositoryUid(String a_repositoryUid) {
		m_repositoryUid = a_repositoryUid;
	}
	
	public String getRepositoryUid() {
		return m_repositoryUid;
	}
	
	public String getParentId() {
		return m_parentProcessId;
	}

	public void setParentId(String a_parentId) {
		m_parentProcessId = a_parentId;
	}

}
