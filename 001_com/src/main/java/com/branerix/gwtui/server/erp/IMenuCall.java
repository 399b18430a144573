package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.shared.navigation.FolderNode;

/**
 * Represents the business logic that interacts with the backend to read menu structure.
 */
public interface IMenuCall {

	/**
	 * Get the root node level. This is typically called as the start of a call fetching the menu tree.
	 * 
	 * @return Root node with children
	 * @throws BaanDLLCallException On client or backend side exception
	 */
	public FolderNode getRootNode() throws BaanDLLCallException;

	/**
	 * Gets the children of the supplied parent node. This is typically called as result of the user expanding a node
	 * in the menu tree that wasn't expanded before.
	 * 
	 * @param aParent Parent node
	 * @param maxDepth The maximum children depth to fetch.
	 * @return <code>aParent</code> node with children
	 * @throws BaanDLLCallException On client or backend side exception
	 */
	public FolderNode getChildNodes(final FolderNode aParent, final int maxDepth) throws BaanDLLCallException;
}
