/*
 * Folder node in the navigation tree, holding child nodes in a list created on first use, a loaded
 * flag and a subtype. addSession builds a SessionNode from an id and text and appends it through
 * addChild.
 */
package com.branerix.gwtui.shared.navigation;

import com.branerix.gwtui.shared.NodeType;

import java.util.ArrayList;

public class FolderNode extends BaseNode{
	private ArrayList<BaseNode> m_children;
	/**
	 * Independent of hasChildren: a folder can be marked loaded with no children, or hold children
	 * while this is still false.
	 */
	private boolean m_childrenLoaded = false;
	private NodeType m_subtype;
	
	public ArrayList<BaseNode> getChildren() {
		return m_children;
	}
	
	public void setChildren(ArrayList<BaseNode> m_children) {
		this.m_children = m_children;
	}
	
	public void addChild(BaseNode nodeInfo) {
		// The list stays null until the first add, so getChildren returns null on a fresh folder;
		// hasChildren checks for that.
		if (m_children == null) {
			m_children = new ArrayList<BaseNode>();
		}
		
		m_children.add(nodeInfo);
	}
	
	public void addSession(String nodeId, String text) {
		SessionNode session = new SessionNode();
		session.setCode(nodeId);
		session.setDescription(text);
		this.addChild(session);
	}
	
	public boolean hasChildren() {
		return m_children != null && !m_children.isEmpty();
	}
	
	public boolean isChildrenLoaded() {
		return m_childrenLoaded;
	}
	
	public void setChildrenLoaded(boolean loaded) {
		this.m_childrenLoaded = loaded;
	}
	
	public void setSubType(NodeType type) {
		m_subtype = type;
	}
	
	public NodeType getSubType() {
		return m_subtype;
	}
}
