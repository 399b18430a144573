/*
 * Builds a check-box tree of installable features from Features.txt, preselects nodes by one of
 * five selection modes, and turns the user's choice into WSF_ and WSFD_ installer variables.
 * setupUI first detects existing files and earlier choices to set variables. The buttons then call
 * select, which stores the mode in the static m_selection and rebuilds the whole tree through
 * getNodes and readFeaturesFromFile. okToContinue checks dependencies, writes variables and silent
 * properties, and switches the mode to current, so a later visit rebuilds the tree from the WSF_
 * values just written.
 */
package com.branerix.install.workspace;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseTreeSelectPanel;
import com.branerix.install.utils.CheckTreeNode;
import com.branerix.install.utils.FileFinder;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.tree.TreePath;

public class WSFeaturePanel extends BaseTreeSelectPanel  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Modes read by readFeaturesFromFile: none and all force every node, default and repair use
	 * WSFD_<KEY>, current uses WSF_<KEY>; repair also disables each node.
	 */
	private static final int WS_SELECT_NONE = 0;
	private static final int WS_SELECT_ALL = 1;
	private static final int WS_SELECT_DEFAULT = 2;
	private static final int WS_SELECT_CURRENT = 3;
	private static final int WS_SELECT_REPAIR = 4;
	
	/**
	 * Static so the static readFeaturesFromFile can read it; it is therefore shared by every
	 * instance of this panel.
	 */
	private static int m_selection = WS_SELECT_DEFAULT; 
	private static boolean m_isExistingFeaturesSet = false;
	private static boolean m_isUpdate = false;

	
	/**
	 * Detection must run before select so the WSFD_ variables exist when the tree is built. A
	 * WS_REPAIR of "1", as okToContinue stores after a repair choice, reopens the panel in repair
	 * mode instead of the stored mode.
	 */
	public boolean setupUI()  throws Exception{

		boolean bRet = super.setupUI();
		if (!m_isExistingFeaturesSet) {
			setExistingFeatures();
		}
		
		setInstalledFeatures();
		
		this.addButton("L_SELECT_ALL");
		this.addButton("L_SELECT_NONE");
		this.addButton("L_SELECT_DEFAULT");
		this.addButton("L_SELECT_CURRENT");
		JButton btnRepair = this.addButton("L_SELECT_REPAIR");
		// m_isUpdate is true once detection found an installed file, a .wsp package or the
		// uninstall entry, so with nothing detected repair cannot be chosen.
		if (!m_isUpdate) btnRepair.setEnabled(false);
		GeneralUtils.makeButtonsSameSize(m_eastPanel,true,false);
			
		if (m_support.substitute("WS_REPAIR").equals("1")) {
			selectRepair();
		} else {
			select(m_selection);
		}

		this.repaint();
				
		return bRet;
	}

	/**
	 * The root carries key "all" and an empty path. Features.txt is read from the current
	 * installable unit's directory, and any read error propagates to the caller.
	 */
	protected CheckTreeNode getNodes() throws Exception {
		CheckTreeNode root = new CheckTreeNode(); 
		root.setUserObject(new FeatureObject("all",InstallerUtils.getLabel(m_support, "L_FEATURES"),"","",false));
		
		InstallableUnit iu = m_support.getCurrentIU();

		String  filePath =  GeneralUtils.fixFileName(
				iu.getDir() + "\\Features.txt", false);
		
		readFeaturesFromFile(m_support, root, filePath);

		return root;
	}

	public boolean skip() {
		return false;
		
	}
	
	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_SELECT_WS_FEATURES_HEADER");
	}
	
	/**
	 * Walks the tree and, for each node counted as chosen, sets WSF_<KEY> to "1" and appends
	 * WSFD_<KEY> to the comma-separated WS_SELECTED_FEATURES; other nodes get WSF_<KEY> "0".
	 * Example: a chosen node keyed Application_Studio yields WSF_APPLICATION_STUDIO=1 and
	 * WSFD_APPLICATION_STUDIO in the list. Returns false after an error message when a dependency
	 * check fails.
	 */
	public boolean okToContinue() {
		boolean semantic_ok = true;
		Hashtable<String,String> tabTable = new Hashtable<String,String>();
		String strSelNames = "";
		String strSelFeatures = "";
		boolean bAppStudioSelected = false;
		boolean bIceSelected = false;
		
		CheckTreeNode rootNode = (CheckTreeNode)m_tree.getModel().getRoot();
		Enumeration<?> selections = rootNode.depthFirstEnumeration();
		while (selections.hasMoreElements()) {
			CheckTreeNode treeNode = (CheckTreeNode)selections.nextElement();
			FeatureObject fo = (FeatureObject)treeNode.getUserObject();
			
			CheckTreeNode parentNode = (CheckTreeNode)treeNode.getParent();
			
			// A node counts only if its parent is selected, partly selected or the root, so nodes
			// under a deselected branch are turned off even if they carry their own check mark.
			boolean bSemanticCheckOn = false;
			if (parentNode != null) {
				if (parentNode.isSelected() || parentNode.isPartlySelected() || parentNode == (CheckTreeNode)m_tree.getModel().getRoot())
					bSemanticCheckOn = true;
			} else {
				bSemanticCheckOn = true;
			}
			
			if (bSemanticCheckOn && (treeNode.isSelected() || treeNode.isPartlySelected()) && fo != null) {
				String strFeatureName = fo.getKey();

				//Semantic check
				if (strFeatureName.equals("Application_Studio")) {
					if (treeNode.isSelected() && !treeNode.isPartlySelected()) {
						bAppStudioSelected = true;
					}
				} else if (strFeatureName.startsWith("BI_")) {
					if (!bAppStudioSelected) {
						String L_WS_Application_Studio = InstallerUtils.getLabel(m_support, "WS_Application_Studio");
						String depName = InstallerUtils.getLabel(m_support, getLabel(strFeatureName));
						String strLabel = InstallerUtils.getLabeln(m_support, "L_INSTALL_PLUGIN", new String[] {depName, L_WS_Application_Studio});
						String L_error = InstallerUtils.getLabel(m_support, "L_ERROR");
						InstallerUtils.ShowMessage(m_support, L_error, strLabel);
						semantic_ok = false;
						// Breaking leaves the WSF_ variables already set in earlier iterations in
						// place, but nothing after the loop is written.
						break;
					}
				} else if (strFeatureName.equals("CollaborationEngine")) {
					bIceSelected = true;
				} else if (strFeatureName.equals("InforCE")) {
					if (!bIceSelected) {
						String L_CollaborationEngine = InstallerUtils.getLabel(m_support, "WS_CollaborationEngine");
						String depName = InstallerUtils.getLabel(m_support, getLabel(strFeatureName));
						String strLabel = InstallerUtils.getLabeln(m_support, "L_INSTALL_PLUGIN2", new String[] {depName, L_CollaborationEngine});
						String L_error = InstallerUtils.getLabel(m_support, "L_ERROR");
						InstallerUtils.ShowMessage(m_support, L_error, strLabel);
						semantic_ok = false;
						break;
					} 
				}
				
				//Semantic check done
				String strVarName = "WSF_" + strFeatureName.toUpperCase();
				String strFeatureDescName = "WSFD_" + strFeatureName.toUpperCase();
				
				if (!strSelFeatures.equals(""))
					strSelFeatures += ",";

				strSelFeatures += strFeatureDescName;
				
				String strPath = fo.getPath();
				
				m_support.setVariable(strVarName,"1");//setting variable to turn on installation for this feature
				tabTable.put(strVarName, "1");
				// Only leaves add to WS_SELECTED_NAMES. The path is split on backslashes and each
				// part replaced by its label key from getLabel, so "Core\Reports" becomes
				// "WS_Core\WS_Reports"; each entry ends with a comma.
				if (treeNode.getChildCount() == 0) { //get the display path for features in the child nodes only
					String[] names = strPath.split("\\\\");
					String strDispPath = "";
					if (names.length > 0) {
						for (int ix = 0; ix < names.length - 1; ix++) {
							String dispName = getLabel(names[ix]);
							strDispPath += dispName + "\\";
						}
						String dispName = getLabel(names[names.length - 1]);
						strDispPath += dispName;
						if (strDispPath.endsWith("\\"))
							strDispPath = strDispPath.substring(0, strDispPath.length() - 1);
					}					
					if (!strPath.equals("")) {
						strSelNames += strDispPath + ",";
					}
				}
			} else {
				// The deselection goes only into the installer variable, not into the silent
				// properties.
				FeatureObject rf = (FeatureObject)treeNode.getUserObject();			
				String strVarName = "WSF_" + rf.getKey().toUpperCase();
				m_support.setVariable(strVarName,"0");//deselect the feature
			}
		}

		if (semantic_ok) {
			m_support.setVariable("WS_SELECTED_NAMES", strSelNames);
			m_support.setVariable("WS_SELECTED_FEATURES", strSelFeatures);
			tabTable.put("WS_SELECTED_FEATURES", strSelFeatures);
			String key = "WS_REPAIR";
			String val = "";

			// Repair is recorded only when repair mode is active at the moment of continuing.
			if (m_selection == WS_SELECT_REPAIR) {
				val = "1";
			} else {
				val = "0";
			}
			
			m_support.setVariable(key, val);
			tabTable.put(key, val);

			SilentAction.writeSilentProperties(m_support, tabTable);
			// The next visit rebuilds the tree from the WSF_ values just written rather than from
			// defaults.
			m_selection = WS_SELECT_CURRENT;
		}
			
		return semantic_ok;
	}
	
	public boolean okToGoPrevious() {
		return true;
	}

	protected String getTopPanelText() {
		return getLabelHtml("L_SELECT_WS_FEATURES_PANEL","#303000",4);
	}

	protected String getBottomPanelText() {
		return " ";
	}

	protected boolean showCenterPanel() {
		return true;
	}
		
	/**
	 * Each line is one backslash-separated feature path, for example "Core\Reports". Parts are
	 * matched against existing children by key, so lines sharing a prefix hang under the same
	 * nodes, and missing nodes are created with label, description and path built from the part. A
	 * leading "#" skips the line, "@" makes the leaf always selected, and "^" makes it hidden and
	 * always selected. Errors are logged and rethrown.
	 */
	public static void readFeaturesFromFile(
			InstallerSupport support,
			CheckTreeNode rootNode,
			String filePath) throws Exception {
		
		BufferedReader input = null;
		try {

			input = new BufferedReader( new FileReader(filePath) );
			String line = input.readLine();

			while( line != null  ) {

				boolean bIsAllwaysSel = false;
				boolean bIsVisible = true;
				String[] names = line.trim().split("\\\\");
				CheckTreeNode curNode = rootNode;
				String strPath = "";
				String strName = names[0];

				if (strName.startsWith("#")) {//comment in Features.txt file
					line = input.readLine();
					continue;
				}
				
				if (strName.startsWith("@")) {
					bIsAllwaysSel = true;
					names[0] = strName.substring(1);
				}
				
				if (strName.startsWith("^")) {
					bIsVisible = false;
					bIsAllwaysSel = true;
					names[0] = strName.substring(1);
				}
				
				for (int ix = 0; ix < names.length; ix++) {
					String strSearch = names[ix];					
					CheckTreeNode node = null;
					boolean bIsFound = false;
					Enumeration<?> children = curNode.children();
					while (children.hasMoreElements()) {
						CheckTreeNode child = (CheckTreeNode)children.nextElement();
						FeatureObject fo = (FeatureObject)child.getUserObject();
						if (fo.getKey().equals(strSearch)) {
							node = child;
							bIsFound = true;
							break;
						}						
					}
					
					// strPath joins the parts with the platform separator, so each node's path is
					// its full key path from the root.
					if (!strPath.equals(""))
						strPath += File.separator;

					strPath += strSearch;
					
					// A node already present keeps its earlier flags and selection; only newly
					// created nodes are configured here.
					if (!bIsFound) { //add the feature in the tree here
						
						String strDisplayName = InstallerUtils.getLabel(support, getLabel(strSearch));
						String strDesc = InstallerUtils.getLabel(support, "WS_" + strSearch + "_DESC");
						
						FeatureObject sg = new FeatureObject(strSearch, strDisplayName, strDesc, strPath,false);
						node = new CheckTreeNode(sg);
						curNode.add(node);
						String strExtra = "";
						
						// Intermediate nodes are always visible and not always-selected; the
						// line's "@" or "^" mark goes on the leaf only.
						node.setVisible(true);
						if (ix == names.length - 1) { //leaf node
							node.setVisible(bIsVisible);
							node.setAllwaysSelected(bIsAllwaysSel);
						}
						
						// Always-selected nodes are checked whatever the mode; the rest follow
						// m_selection.
						if (node.isAllwaysSelected()) { //always selected feature set
							node.setSelected(true);
						} else {
							if (m_selection == WS_SELECT_CURRENT) {
								String strVarName = support.substitute("WSF_" + sg.getKey().toUpperCase());
								if (strVarName.equals("1")) {
									node.select(true, true);
								} else {
									node.select(false, true);
								}					
							} else if (m_selection == WS_SELECT_DEFAULT) {
								String strVarName = support.substitute("WSFD_" + sg.getKey().toUpperCase());
								if (strVarName.equals("1")) {
									node.select(true, true);
								} else {
									node.select(false, true);
								}					
							} else if (m_selection == WS_SELECT_ALL) {
								node.select(true, true);
							} else if (m_selection == WS_SELECT_NONE) {
								node.select(false, true);
							} else if (m_selection == WS_SELECT_REPAIR) {
								String strVarName = support.substitute("WSFD_" + sg.getKey().toUpperCase());
								if (strVarName.equals("1")) {
									node.select(true, true);
								} else {
									node.select(false, true);
								}
								node.setEnabled(false);
							} 
						}					
					}
					
					curNode = node;
				}
				
				line = input.readLine();
			}

			input.close();
			
		} catch ( Exception ex ) {
			LogFile.Log(ex.getMessage(), 20 );
			throw ex;
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException ex1) {
				throw ex1;
			}
		}
		
	}
	
	/**
	 * Maps a feature key to its label key: "BI_" keys share L_INCONTEXT, keys ending in
	 * "_Wk_Plugin" share L_WKPLUGIN, and others become "WS_" plus the key, so "Reports" gives
	 * "WS_Reports".
	 */
	public static String getLabel(String featureLabel) {
		String strLabel = "";
		String strName = featureLabel;
		if (featureLabel.startsWith("BI_")) {
			strLabel = "L_INCONTEXT";
		} else if (featureLabel.endsWith("_Wk_Plugin")) {
			strLabel = "L_WKPLUGIN";
		} else {
			strLabel = "WS_" + featureLabel;
		}
		
		return strLabel;
	}
	
	/**
	 * Shows the clicked feature's description in the bottom panel; a click that maps to no tree
	 * path leaves the text unchanged.
	 */
	public void mouseClicked(MouseEvent arg0) {
		int xpox = arg0.getX();
		int ypox = arg0.getY();
		int row = m_tree.getRowForLocation(xpox, ypox);
		TreePath path = m_tree.getPathForRow(row); 
		if (path != null) {
			CheckTreeNode treeNode = (CheckTreeNode)path.getLastPathComponent();				
			FeatureObject sg = (FeatureObject)treeNode.getUserObject();
			if (sg != null)
				setBottomPanelText(sg.getDesc());
			else 
				setBottomPanelText("");
		}
	}
	
	/**
	 * Marks features already present under the destination by setting their WSFD_ variables to
	 * "1", which default and repair modes then preselect. Fixed files are checked for five
	 * features, .wsp packages in Plug-ins and WebParts are mapped to variables, and an uninstall
	 * registry entry sets WSFD_SERVICE. Each hit sets m_isUpdate.
	 */
	public void setExistingFeatures() {
		String strDefPath = m_support.substitute("WS_U_DESTINATION_DIR");
		String strProgF64Bit = System.getenv("ProgramFiles");
		String strProgF32Bit = System.getenv("ProgramFiles(x86)");
		String strWspName = "";
		String strDefPath32Bit = strDefPath;

		// A destination under the 64-bit program folder is checked under the 32-bit one, e.g.
		// "C:\Program Files\X" becomes "C:\Program Files (x86)\X". The first prefix test is needed
		// because the 64-bit folder name is itself a prefix of the 32-bit one. Without a 32-bit
		// folder variable the path is used as is.
		if (strProgF32Bit != null && !strDefPath.startsWith(strProgF32Bit) && strDefPath.startsWith(strProgF64Bit))
			strDefPath32Bit = GeneralUtils.replaceAllOccInString(strDefPath, strProgF64Bit, strProgF32Bit);
		
		checkFeature(strDefPath32Bit + "\\BI\\Application Studio\\Mis.onVision.ApplicationControl.ocx", "WSFD_APP_STUDIO_CORE");
		checkFeature(strDefPath32Bit + "\\BI\\Application Studio\\WebServices\\default.aspx", "WSFD_APP_STUDIO_WEB");
		//check for repository support checking for admintools
		checkFeature(strDefPath32Bit + "\\BI\\Repository\\bin\\Infor.PM.Repository.AdminTools.exe", "WSFD_REPOSITORY_SUPPORT");
		
		checkFeature(strDefPath32Bit + "\\BI\\License Server\\bin\\loadls.exe", "WSFD_LICENSE_SERVER");
		
		checkFeature(strDefPath32Bit + "\\BI\\License Server\\tools\\HostID.exe", "WSFD_TOOLS");
		
		FilenameFilter wspFilter = new FilenameFilter() {
			@Override
			public boolean accept(File arg0, String arg1) {
				if (arg1.endsWith(".wsp"))
					return true;
				
				return false;
			}			
		};
		// This check and the two package scans use the unconverted destination path.
		checkFeature(m_support.substitute("WS_U_DESTINATION_DIR") + File.separator + "Infor.Workspace.wsp",
					"WSFD_DEFAULTFEATURE");
		setdefaultSelection(strDefPath + File.separator + "Plug-ins", wspFilter,
				"_Wk_Plugin", -1);
		setdefaultSelection(strDefPath + File.separator + "WebParts", wspFilter,
				"", -1);

		try {
			String LDAPServerUninstall = "Infor10 BI License Server";
			String serviceExeStr = InstallerUtils.getStringFromUninstallInReg(
					m_support, false, LDAPServerUninstall, "UninstallString");
			if (!serviceExeStr.equals("")){
				m_support.setVariable("WSFD_SERVICE", "1");
				m_isUpdate = true;
			}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Reads selectedFeatures.txt from the current installable unit's folder under the user install
	 * directory and sets each trimmed line, taken as a variable name, to "1". A missing file does
	 * nothing, and read errors are swallowed after closing the reader.
	 */
	protected void setInstalledFeatures() {
		String strUserInstallDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");

		InstallableUnit iu = m_support.getCurrentIU();
		
		String strDefDir = strUserInstallDir + File.separator + iu.getKey();
		String selectedFileName = strDefDir + File.separator + "selectedFeatures.txt";
		BufferedReader input = null;
		
		try {
			File selectedFile = new File(selectedFileName);
			if (selectedFile.exists()) {
				input = new BufferedReader( new FileReader(selectedFileName) );
				String line = input.readLine();				
				while( line != null  ) {
					m_support.setVariable(line.trim(),"1");
					line = input.readLine();
				}
				input.close();
			}
		} catch (Exception ex) {
			try {
				if (input != null)
					input.close();
			} catch (IOException ex1) {
				
			}		
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException ex) {
				
			}			
		}
	}
	
	/**
	 * Existence of one file is enough to mark the feature as installed and the run as an update.
	 */
	protected void checkFeature(String strPath, String strVarName) {
		if (new File(strPath).exists()) {
			m_support.setVariable(strVarName,"1");
			m_isUpdate = true;
		}
	}
	
	/**
	 * Each matching file becomes a WSFD_ variable: the extension is dropped, only the text after
	 * the last remaining dot is kept, three names are replaced by shorter keys, strKeySuffix is
	 * added unless the name is "Generic", and the result is upper-cased. Example:
	 * "A.B.Reports.wsp" with "_Wk_Plugin" gives WSFD_REPORTS_WK_PLUGIN.
	 */
	private void setdefaultSelection(String folder, FilenameFilter filter, String strKeySuffix, int depth) {
		File [] plugins = FileFinder.listFilesAsArray(new File(folder),filter,depth);
		for (int jx = 0 ; jx < plugins.length; jx++) { 
			String fileName = plugins[jx].getName();
			int lastDot = fileName.lastIndexOf(".");
			String varName = fileName.substring(0, lastDot);
			lastDot = varName.lastIndexOf(".");
			if (lastDot >= 0)
				varName = varName.substring(lastDot + 1);

			if (varName.equals("SmartStreamAssets"))
				varName = "SSAssets";
			else if (varName.equals("In-ContextBI"))
				varName = "EmbeddedBI";
			else if (varName.equals("TwitterTracker"))
				varName = "Twitter";
			
			String featureVarName = "WSFD_" + varName;

			if (!varName.equals("Generic"))
				featureVarName += strKeySuffix;
			m_isUpdate = true;
			m_support.setVariable(featureVarName.toUpperCase(), "1");
		}
	}
	
	/**
	 * Returns the child of parentNode whose feature path equals selectedNode's, or null when
	 * either argument is null or no child matches.
	 */
	public static CheckTreeNode findChild(CheckTreeNode parentNode, CheckTreeNode selectedNode) {
		if (parentNode == null || selectedNode == null)
			return null;
		
		FeatureObject fo = (FeatureObject)selectedNode.getUserObject();
		String strKey = fo.getPath();
		
		int children = parentNode.getChildCount();
		for (int ix = 0; ix < children; ix++) {
			CheckTreeNode child = (CheckTreeNode)parentNode.getChildAt(ix);
			FeatureObject foChild = (FeatureObject)child.getUserObject();
			if (foChild.getPath().equals(strKey))
				return child;
		}
		
		return null;
	}

    protected void selectAll() {
		select(WS_SELECT_ALL);
	}

	protected void selectNone() {
		select(WS_SELECT_NONE);
	}

	protected void selectDefault() {
		select(WS_SELECT_DEFAULT);
	}

	protected void selectCurrent() {
		select(WS_SELECT_CURRENT);
	}

	protected void selectRepair() {
		select(WS_SELECT_REPAIR);
	}

	/**
	 * Rebuilds the tree from Features.txt under the given mode and replaces the model root, so any
	 * manual check changes are discarded. Only the first rc rows are expanded, rc coming from
	 * getNumChildren(root). Any exception is swallowed, leaving the previous tree shown while
	 * m_selection already holds the new mode.
	 */
	protected void select(int selection) {
		try {
			m_selection = selection;
			CheckTreeNode root = getNodes();
			m_tree.setModelRoot(root);
			int rc = m_tree.getNumChildren(root);
			for (int ix = 0; ix<rc; ix++) {
				m_tree.expandRow(ix);
			}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Action commands are the label keys passed to addButton in setupUI.
	 */
	public void actionPerformed(ActionEvent arg0) {
		if (arg0.getActionCommand().equals("L_SELECT_ALL")) {
			selectAll();
		} else if (arg0.getActionCommand().equals("L_SELECT_NONE")) {
			selectNone();
		} else if (arg0.getActionCommand().equals("L_SELECT_DEFAULT")) {
			selectDefault();
		} else if (arg0.getActionCommand().equals("L_SELECT_CURRENT")) {
			selectCurrent();
		} else if (arg0.getActionCommand().equals("L_SELECT_REPAIR")) {
			selectRepair();
		}
	}

}
