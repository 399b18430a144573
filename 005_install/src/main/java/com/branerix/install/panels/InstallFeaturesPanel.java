/*
 * Runs the installer's feature-selection panel. It lists the installable units (IUs) found for
 * installation, sorted and coloured by type from the IUTypeList.txt properties, and keeps the
 * checkbox list consistent with what is already installed. Whenever the base panel asks for
 * disabled items, updateDisabledItems resets shared state and runs a fixed chain of checks:
 * old-style units, downgrades, exclusions, dependencies, one-instance units and the previous
 * installer interface. These checks disable, check or uncheck list entries and record the first
 * error in m_ErrorMsg. okToContinue refuses to leave while that error is set; otherwise it turns
 * the checked descriptions into a comma-separated key list, which setFeatureData stores with the
 * JRE flag as installer variables and silent properties.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseSelectionPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnit.Depend;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.Color;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class InstallFeaturesPanel extends BaseSelectionPanel {

	static final long serialVersionUID = 42;

	private String m_Title = "";
	/**
	 * Holds the first user-facing error found by the last updateDisabledItems run; every check
	 * writes it only while it is empty, so earlier checks in the chain win, and a non-empty value
	 * blocks okToContinue.
	 */
	private String m_ErrorMsg = "";
	/**
	 * English text logged alongside m_ErrorMsg when okToContinue rejects; it is always set
	 * together with m_ErrorMsg so the two describe the same problem.
	 */
	private String m_LogErrorMsg = "";
	/**
	 * Set when a checked unit depends on Bundled_JRE, directly or through a dependency's depends
	 * string; cleared at the start of each updateDisabledItems run and published by
	 * setFeatureData.
	 */
	private boolean m_JRE_Needed = false;

	/**
	 * Static table read from IUTypeList.txt whose keys have the form prefix.type and whose values
	 * are r,g,b colours; it is loaded once, on the first skip() call of any instance, and shared
	 * by sorting and colouring.
	 */
	private static Properties m_iuTypes = null;

	/**
	 * Per-unit counters shared by disableIUsInvalidDeps, disableInvalidDeps and
	 * handleNeededDependency: the first counts optional dependencies found nowhere, the second
	 * starts at the dependency count and is lowered for each dependency that cannot satisfy the
	 * unit.
	 */
	private int m_numdependsnotfound = 0;
	private int m_numdependsfound = 0;

	@Override
	public boolean skip() {
		// Loads the type table here because getListData and getListItemBKColor read it without a
		// null check; the panel itself is never skipped.
		if (m_iuTypes == null) {
			readIUTypes();
		}
		return false;
	}

	@Override
	public boolean setupUI() throws Exception {
		m_Title = InstallerUtils.getLabel(m_support, "L_FEATURES_TITLE");
		InstallableUnits ius = FindIUs.getIUs();
		InstallableUnits existing = FindExistingIUs.getExistingIUs();
		// Set previously installed IU as available. All others are unavailable
		if ((ius == null) || (existing == null)) {
			// Should not happen...
		} else {
			// Every unit starts unavailable; only one whose key, version and build all match an
			// installed unit is marked available, so a newer or older package of an installed
			// feature stays unavailable.
			for (int i = 0; i < ius.size(); i++) {
				InstallableUnit iu = ius.elementAt(i);
				iu.setAvailable(false);
				// See if it is already installed
				InstallableUnit iu2 = existing.containsValue("Key", iu.getKey());
				if (iu2 != null) {
					if (iu.getVersion().equals(iu2.getVersion()) &&
							iu.getBuild().equals(iu2.getBuild())) {
						iu.setAvailable(true);
					}
				}
			}
		}
		return super.setupUI();
	}

	@Override
	protected Vector<String> getComboData() {
		return m_support.getAllKnownInstallSets();
	}

	@Override
	public String getCurrentComboSelection() {
		return m_support.substitute("INSTALLER_CHOSENINSTALLSET");
	}

	@Override
	protected String getLabelText() {
		return InstallerUtils.getLabel(m_support, "L_FEATURES_INSTALLSET");
	}

	@Override
	protected Vector<String> getListData() {
		Vector<String> listVec = new Vector<>();
		InstallableUnits ius = FindIUs.getIUs();
		// Sorts the collection returned by FindIUs.getIUs() in place by the type rank from
		// IUTypeList.txt.
		Collections.sort(ius, new IusByType());
		int n = ius.size();
		for (int i = 0; i < n; i++) {
			InstallableUnit iu = ius.elementAt(i);
			// Entries are extended descriptions, which the rest of the panel uses as the identity
			// of a list item when mapping back to units.
			listVec.addElement(iu.getExtendedDesc());
		}
		return listVec;
	}

	@Override
	protected Vector<String> getSelectedItems() {
		String iulist = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		InstallableUnits ius = FindIUs.getIUs();
		// The stored variable is a comma-separated key list; keys with no matching unit are
		// dropped, so for a value of A,B where only A is known the result holds just A's
		// description.
		String[] lits = iulist.split(",");
		Vector<String> listVec = new Vector<>();
		for (int i = 0; i < lits.length; i++) {
			InstallableUnit iu = ius.containsValue("Key", lits[i]);
			if (iu != null) {
				listVec.addElement(iu.getExtendedDesc());
			}
		}
		return listVec;
	}

	@Override
	protected void doComboActionPerformed(String newSelection) {
		// Choosing index 0 of the install-set combo re-reads the saved feature list as the checked
		// items before the new set name is stored.
		if (m_Combo.getSelectedIndex() == 0) {
			m_SelectedItems = getSelectedItems();
		}
		// The user selected another INSTALLERSET
		m_support.setVariable("INSTALLER_CHOSENINSTALLSET", newSelection);
	}

	@Override
	public boolean okToContinue() {
		// Are we ok?
		if (!m_ErrorMsg.isEmpty()) {
			String headmsg = InstallerUtils.getLabel(m_support, "L_ERROR");
			InstallerUtils.ShowMessage(m_support, headmsg, m_ErrorMsg);
			LogFile.Log(m_LogErrorMsg, 20);
			return false;
		}
		// They must select at least one
		InstallableUnits ius = FindIUs.getIUs();
		Object[] items = m_CheckBoxList.getSelectedValues();
		String key_list = "";
		String name_list = "";
		int nitems = items.length;
		if (nitems == 0) {
			// Must select at least one
			String num = InstallerUtils.getLabel(m_support, "M_NO_FEATURES");
			String headmsg = InstallerUtils.getLabel(m_support, "L_ERROR");
			InstallerUtils.ShowMessage(m_support, headmsg, num);
			return false;
		}

		// Create a list of selected menu item keys that can be
		// put as a variable to be used in the primary panel.
		for (int i = 0; i < nitems; i++) {
			InstallableUnit iu = ius.containsValue("ExtendedDescription", (String) items[i]);
			String iukey = iu.getName();
			if (i < (nitems - 1)) {
				key_list = key_list + iu.getKey() + ",";
				name_list = name_list + iukey + ",";
			} else {
				key_list = key_list + iu.getKey();
				name_list = name_list + iukey;
			}
		}

		LogFile.Log("Selected Features: " + name_list, 0);
		LogFile.Log("JRE needed: " + m_JRE_Needed, 0);

		// Set the JRE_Needed flag and the feature list
		setFeatureData(key_list);
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public String getTitle() {
		// Refreshes m_Title from the label table on each call rather than relying on the value set
		// in setupUI.
		m_Title = InstallerUtils.getLabel(m_support, "L_FEATURES_TITLE");
		return m_Title;
	}

	@Override
	protected String getBottomDescription(String selectedListItem) {

		String yes = InstallerUtils.getLabel(m_support, "L_YES");
		String no = InstallerUtils.getLabel(m_support, "L_NO");
		String none = InstallerUtils.getLabel(m_support, "L_NONE");
		String all = InstallerUtils.getLabel(m_support, "L_ALL");
		String atleast = InstallerUtils.getLabel(m_support, "L_ATLEAST");
		InstallableUnits ius = FindIUs.getIUs();
		// The selected list item is matched back to its unit by extended description; when no unit
		// matches, only the generic description header is returned.
		InstallableUnit iu = ius.containsValue("ExtendedDescription", selectedListItem);

		StringBuffer bottomDesc = new StringBuffer();
		String desc = InstallerUtils.getLabel(m_support, "L_FEATURES_DESC");
		// Builds HTML: the translated description, then one bold label and value row per unit
		// property.
		bottomDesc.append(GeneralUtils.translate(desc, new String[] {selectedListItem}));
		bottomDesc.append("<br><br>");

		if (iu != null) {
			String label = InstallerUtils.getLabel(m_support, "L_IU_TYPE");
			String value = iu.getType();
			bottomDesc.append("<b>").append(label).append(":</b> ");
			bottomDesc.append(value).append("<br>");

			label = InstallerUtils.getLabel(m_support, "L_IU_DEPENDS");
			value = iu.getDepends();
			if ((value == null) || (value.isEmpty())) {
				value = none;
			} else {
				// A non-empty depends string is shown prefixed with the at-least label; an empty
				// or null one shows the none label.
				value = atleast + value;
			}
			bottomDesc.append("<b>").append(label).append(": </b>");
			bottomDesc.append(value).append("<br>");

			label = InstallerUtils.getLabel(m_support, "L_IU_EXCLUDES");
			value = iu.getExcludes();
			if ((value == null) || (value.isEmpty())) {
				value = none;
			}
			bottomDesc.append("<b>").append(label).append(":</b> ");
			bottomDesc.append(value).append("<br>");

			label = InstallerUtils.getLabel(m_support, "L_IU_PLATFORMS");
			value = iu.getPlatforms();
			if ((value == null) || (value.isEmpty())) {
				// No platform restriction is shown as all platforms.
				value = all;
			}
			bottomDesc.append("<b>").append(label).append(":</b> ");
			bottomDesc.append(value).append("<br>");

			label = InstallerUtils.getLabel(m_support, "L_IU_ONE_INSTANCE");
			value = iu.getOneInstance();
			// One-instance shows yes for any value other than null, empty or 0 after trimming, so
			// both 1 and 2 show yes.
			if ((value == null) || (value.trim().equals("0")) || (value.isEmpty())) {
				value = no;
			} else {
				value = yes;
			}
			bottomDesc.append("<b>").append(label).append(":</b> ");
			bottomDesc.append(value).append("<br>");
		}
		return bottomDesc.toString();
	}

	@Override
	protected boolean updateDisabledItems(Vector<String> inDisabledItems) {

		// This is the part where we have to disable elements in the list,
		// i.e. have the elements appear in gray and unselectable

		m_ErrorMsg = "";
		inDisabledItems.clear();
		m_JRE_Needed = false;
		m_support.setVariable("INSTALLER_JRE_NEEDED", "0");
		InstallableUnits ius = FindIUs.getIUs();
		InstallableUnits existing = FindExistingIUs.getExistingIUs();
		// Snapshot of the checked units, taken before any check unchecks entries; checkForExcluded
		// works from this snapshot.
		InstallableUnits selectedIus = getSelectedIUsFromCheckBox(ius);

		// disableOldStyleIUs
		disableOldStyleIUs(ius, inDisabledItems);
		// checkExistingVersion
		checkExistingVersion(ius, existing, inDisabledItems);
		// checkExistingIUBuilds
		checkExistingIUBuilds(ius, existing, inDisabledItems);
		// checkForExcluded
		checkForExcluded(ius, existing, selectedIus, inDisabledItems);
		// Re-read because the checks above may have unchecked entries; the dependency and instance
		// checks must see the current selection.
		selectedIus = getSelectedIUsFromCheckBox(ius);
		// disableProductsWithInvalidDependencies
		disableIUsInvalidDeps(ius, existing, selectedIus, inDisabledItems);
		// checkForExistingInstances
		checkForExistingInstances(ius, selectedIus, inDisabledItems);
		// checkForPrevInstaller
		checkForPrevInstaller(inDisabledItems);
		return true;
	}

	@Override
	protected Color getListItemBKColor(Object value) {
		// Return the background color of a list item, based on its IU type
		int blueval;
		int greenval;
		int redval;
		redval = 255;
		greenval = 255;
		blueval = 255;
		InstallableUnits ius = FindIUs.getIUs();
		InstallableUnit iu = null;
		String color = "";
		try {
			iu = ius.containsValue("ExtendedDescription", (String) value);
			if ((iu == null) || (iu.getType().isEmpty())) {
				return new Color(redval, greenval, blueval);
			}
			Enumeration<?> enu = m_iuTypes.keys();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					// A key without a dot throws on subs[1] and lands in the catch, which logs and
					// keeps the colour components assigned so far.
					String[] subs = key.split("\\.");
					if (subs.length != 2) {
						LogFile.Log("Error in file IUTypeList.txt for " + key, 30);
					}
					// If several keys share the type, the last one in Hashtable enumeration order
					// wins, and that order is unspecified.
					if (subs[1].equals(iu.getType())) {
						color = (String) m_iuTypes.get(key);
					}
				}
				Object tok;
				tok = null;
				if (!color.isEmpty()) {
					// Example: key 2.Tool with value 200,220,255 and a unit of type Tool gives
					// Color(200, 220, 255).
					String[] colorStr = color.split(",");
					redval = Integer.parseInt(colorStr[0]);
					greenval = Integer.parseInt(colorStr[1]);
					blueval = Integer.parseInt(colorStr[2]);
				}
			}
		} catch (Exception e0) {
			LogFile.Log("Error getting color for " + value + " type = " + iu.getType() + " color = " + color, 30);
		}
		return new Color(redval, greenval, blueval);
	}

	protected void setFeatureData(String flist) {

		// This method must set INSTALLER_JRE_NEEDED and
		// INSTALLER_CHOSEN_INSTALL_FEATURE_LIST for the primary actions.
		// Both are also passed on to the silent properties.

		Hashtable<String, String> silentProps = new Hashtable<>();
		if (m_JRE_Needed) {
			m_support.setVariable("INSTALLER_JRE_NEEDED", "1");
			silentProps.put("INSTALLER_JRE_NEEDED", "1");
		} else {
			m_support.setVariable("INSTALLER_JRE_NEEDED", "0");
			silentProps.put("INSTALLER_JRE_NEEDED", "0");
		}
		// Save these for later use
		m_support.setVariable("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST", flist);
		silentProps.put("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST", flist);
		SilentAction.writeSilentProperties(m_support, silentProps);
	}

	private InstallableUnits getSelectedIUsFromCheckBox(InstallableUnits ius) {
		InstallableUnits selIus = new InstallableUnits();
		// Get the selected items from the checkbox
		Object[] items = m_CheckBoxList.getSelectedValues();
		for (Object item : items) {
			// And add them to an InstallableUnits object.
			InstallableUnit iu = ius.containsValue("ExtendedDescription", (String) item);
			if (iu != null) {
				selIus.add(iu);
			}
		}
		return selIus;
	}

	private boolean disableOldStyleIUs(InstallableUnits ius, Vector<String> inDisabledItems) {
		String eDesc = "";
		for (int j = 0; j < ius.size(); j++) {
			// Old style IUs have no IUBuild; disable and deselect them
			InstallableUnit iu = ius.elementAt(j);
			// A null IUBuild marks an old-style unit; it is disabled and unchecked, and later
			// checks see it already in inDisabledItems.
			if (iu.getIUBuild() == null) {
				eDesc = iu.getExtendedDesc();
				if (!inDisabledItems.contains(eDesc)) {
					inDisabledItems.addElement(eDesc);
					setItemSelected(eDesc, false);
				}
			}
		}
		return true;
	}

	private boolean disableIUsInvalidDeps(InstallableUnits ius, InstallableUnits existing, InstallableUnits selectedIUs,
			Vector<String> inDisabledItems) {
		boolean errFound = false;
		for (int i = 0; i < selectedIUs.size(); i++) {
			InstallableUnit iu = selectedIUs.elementAt(i);
			Vector<Depend> depVec = iu.getDependencyList();
			// Counters are reset per checked unit; found starts at the dependency count, and
			// disableInvalidDeps and handleNeededDependency lower it for each dependency that
			// cannot satisfy this unit.
			m_numdependsnotfound = 0;
			m_numdependsfound = depVec.size();
			// A false result means an error was found in stop-at-first-error mode, which only
			// happens when inDisabledItems is null.
			if (!disableInvalidDeps(ius, iu, existing, selectedIUs, inDisabledItems, depVec)) {
				return false;
			}
			// Collect the dependent IUs that are in the InstallableUnit list
			String missingDepIuNames = "";
			int found = 0;
			// Names only dependencies present in the available list, joined with and, for the
			// messages below; dependencies that exist only as installed units are left out.
			for (int ii = 0; ii < depVec.size(); ii++) {
				Depend dep = depVec.elementAt(ii);
				InstallableUnit depIU = ius.containsValue("Key", dep.key);
				if (depIU != null) {
					if (found == 0) {
						missingDepIuNames = missingDepIuNames + depIU.getName() +
								", Version: " + dep.version + ", Build: " + dep.build + ", IUBuild: " + dep.iubuild;
					} else {
						missingDepIuNames = missingDepIuNames + " and " + depIU.getName() +
								", Version: " + dep.version + ", Build: " + dep.build + ", IUBuild: " + dep.iubuild;
					}
					found++;
				}
			} // Next item in the dependency list
			// Still a problem?
			if ((depVec.size() > 0) && (m_numdependsnotfound == depVec.size())) {
				// Yes, none of the required IUs were found or were previously installed
				// add to error message and do not proceed.
				errFound = true;
				if (m_ErrorMsg.isEmpty()) {
					m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_DEPENDENT_IUS_NOT_FOUND", missingDepIuNames);
					m_LogErrorMsg = "None of the dependent Installable Units (" + missingDepIuNames + ") are " +
							"found in the InstallableUnit directory and none installed yet. " +
							"Please add at least one of the Installabe Units to the InstallableUnit directory " +
							"and select it to install.";
				}
				if (inDisabledItems == null) {
					break; // Done checking for errors
				}
			}
			// Second failure case: nothing still counts toward satisfying the unit while at least
			// one dependency is available. Example: dependencies Bundled_JRE and an optional,
			// uninstalled X that is available but unchecked start found at 2; the JRE lowers it to
			// 1, handleNeededDependency lowers it to 0, and the error names X.
			if ((m_numdependsfound == 0) && (depVec.size() > 0) && (!missingDepIuNames.isEmpty())) {
				// No dependencies were found selected or previously installed
				errFound = true;
				if ((m_ErrorMsg.isEmpty()) && (selectedIUs.containsValue("Key", iu.getKey()) != null)) {
					m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_DEPENDENT_IUS_NOT_SELECTED", iu.getName(),
							missingDepIuNames);
					m_LogErrorMsg = "None of the dependent Installable Units for " + iu.getName() + " (" +
							missingDepIuNames + ") are selected or " +
							" are installed yet. " +
							"Please select at least one of these Installabe Units with the right version.";
				}
				if (inDisabledItems == null) {
					break; // Done checking for errors
				}
			}
		} // Next selected IU
		// Returns false only in stop-at-first-error mode with an error found; with a disabled
		// list, errors are left in m_ErrorMsg.
		return !(errFound && inDisabledItems == null);
	}

	private boolean disableInvalidDeps(InstallableUnits ius, InstallableUnit iu, InstallableUnits existing,
			InstallableUnits selectedIUs, Vector<String> inDisabledItems, Vector<Depend> depVec) {
		for (int ii = 0; ii < depVec.size(); ii++) {
			Depend dep = depVec.elementAt(ii);
			// See if its in the InstallableUnit list
			InstallableUnit depIU = ius.containsValue("Key", dep.key);
			// Bundled_JRE is not looked up as a unit: it only raises the JRE flag and stops
			// counting toward found.
			if (dep.key.equals("Bundled_JRE")) {
				// This is our own special IU
				m_JRE_Needed = true;
				m_numdependsfound--;
			} else if (dep.key.equals("Base_Installer")) {
				// We have to make sure that the installer is new enough
				String biver = m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER");
				String bibld = m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
				// A false result from comparing the required version and build with the running
				// installer's own version variables is treated as the installer being too old.
				if (!InstallerUtils.checkVersionAndBuild(dep.version, dep.build, biver, bibld)) {
					// We have a problem. Build the message
					if (m_ErrorMsg.isEmpty()) {
						m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_INSTALLER_TOO_OLD", iu.getExtendedDesc(),
								dep.version, dep.build);
						m_LogErrorMsg =
								"InstallabeUnit %1$s needs an installer version %2$s.%3$s. Please download this installer from the ftp site";
					}
					if (inDisabledItems == null) {
						return false;
					}
				}
				// Base_Installer lowers found whether or not the check passed.
				m_numdependsfound--;
			} else {
				// Look the dependency up among the installed IUs
				InstallableUnit existingDepIU = null;
				// An available unit is preferred over the installed one with the same key;
				// existingDepIU is kept separately because handleNeededDependency treats installed
				// dependencies differently.
				if (existing != null) {
					existingDepIU = existing.containsValue("Key", dep.key);
				}
				if (depIU == null) {
					depIU = existingDepIU;
				}
				if (depIU != null) {
					// See if we have the same or newer stuff installed
					boolean needed = checkForNeeded(dep, depIU);
					if (needed) {
						// Either we dont have this, or we have a version that is too old
						if (!handleNeededDependency(depIU, dep, iu, ius, existingDepIU, selectedIUs, inDisabledItems)) {
							return false;
						}
					}
				} else if (!dep.key.equals("")) {
					// not found in IU list. Is it required?
					if (dep.required) {
						if (m_ErrorMsg.isEmpty()) {
							if (selectedIUs.containsValue("Key", iu.getKey()) != null) {
								// Its selected: prepare error message
								m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_DEPENDENT_IU_NOT_FOUND", dep.key);
								m_LogErrorMsg = "Dependent IU " + dep.key + " not in the InstallableUnit directory " +
										" and not installed yet. " +
										"Please add this Installabe Unit to the InstallableUnit directory " +
										"and select it to install.";
							}
						}
						if (inDisabledItems == null) {
							return false;
						}
					} else {
						m_numdependsnotfound++;
					}
				}
			}
		}
		return true;
	}

	private boolean handleNeededDependency(InstallableUnit depIU, Depend dep, InstallableUnit iu, InstallableUnits ius,
			InstallableUnit existingDepIU, InstallableUnits selectedIUs, Vector<String> inDisabledItems) {
		// We need to install something that may be selected
		String errMsg;
		// instIU is null when depIU came only from the installed list, which leads to the
		// installed-only branch below.
		InstallableUnit instIU = ius.containsValue("Key", depIU.getKey());
		if (instIU != null) {
			// It is in the InstallableUnit list. We have to make sure that we have
			// at least the required version and build
			boolean okay = InstallerUtils.checkVersionAndBuild(dep, instIU);
			if (okay) {
				// Do the actual IUBuild check
				boolean consistent = InstallerUtils.isRequiredVersionPartOK(instIU.getIUBuild(), dep.iubuild) >= 0;
				okay = consistent;
			}
			if (!okay) {
				// Without an IUBuild in the dependency, the old-style message is set first, and
				// because messages are only written while empty, it hides the not-found message
				// below.
				if (dep.iubuild == null || dep.iubuild.isEmpty()) {
					// we have an old style dependency list.
					// Ask user to download a newer installable unit
					if ((m_ErrorMsg.isEmpty())
							&& (selectedIUs.containsValue("Key", iu.getKey()) != null)) {
						m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_IU_OLD_STYLE", iu.getName(), depIU.getName(),
								dep.version, dep.build, dep.iubuild);
						m_LogErrorMsg = iu.getName() +
								" has an old style dependency list. " +
								"Please download a newer version of this installable unit.";
					}
				}
				// A failing optional dependency is still an error when it is already installed,
				// because the installed copy does not satisfy the dependency either.
				if (dep.required || (existingDepIU != null)) {
					// Either the dependency is required, or it is installed
					// but not consistent with the dependency
					if ((m_ErrorMsg.isEmpty())
							&& (selectedIUs.containsValue("Key", iu.getKey()) != null)) {
						m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_IU_NOT_FOUND", iu.getName(), depIU.getName(),
								dep.version, dep.build, dep.iubuild);
						m_LogErrorMsg = iu.getName() + " needs" +
								" Name: " +
								depIU.getName() + ", Version: " + dep.version +
								", Build " + dep.build + ", IUBuild " + dep.iubuild + ", which is not " +
								"found in the InstallableUnits directory.";
					}
					if (inDisabledItems == null) {
						return false;
					}
				}
			}
			// An optional dependency stops counting toward found when it fails the checks or is
			// not checked in the list.
			if (!dep.required && (!okay || selectedIUs.containsValue("Key", depIU.getKey()) == null)) {
				// Optional dependency that is not usable or not selected
				m_numdependsfound--;
			}
		} else if (existingDepIU != null) {
			if ((m_ErrorMsg.isEmpty())
					&& (selectedIUs.containsValue("Key", iu.getKey()) != null)) {
				m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_IU_NOT_FOUND", iu.getName(), depIU.getName(),
						dep.version, dep.build, dep.iubuild);
				m_LogErrorMsg = iu.getName() + " needs" +
						" Name: " + depIU.getName() + ", Version: " + dep.version +
						", Build " + dep.build + ", IUBuild " + dep.iubuild + ", which is not " +
						"found in the InstallableUnits directory.";
			}
			if (inDisabledItems == null) {
				return false;
			}
		}
		// A required dependency is locked, disabled and forced checked, so it is installed with
		// the unit that needs it; this happens even when it failed the checks above.
		if ((inDisabledItems != null) && (dep.required)) {
			errMsg = depIU.getExtendedDesc();
			if (!inDisabledItems.contains(errMsg)) {
				// Lock the required dependency as selected
				inDisabledItems.addElement(errMsg);
				setItemSelected(errMsg, true);
			}
		}
		return true;
	}

	private boolean checkForNeeded(Depend dep, InstallableUnit depIU) {
		boolean needed = false;
		// Looks up the installed copy through FindExistingIUs.getExistingIU rather than the
		// installed list the callers pass around.
		InstallableUnit iuinst = FindExistingIUs.getExistingIU(m_support, depIU.getKey());
		if (iuinst != null) {
			// We already have it but is it new enough?
			checkForNeededJRE(depIU);
			// Needed when the installed copy fails the version and build check or, if that passes,
			// the IUBuild part check.
			needed = !InstallerUtils.checkVersionAndBuild(dep, iuinst);
			if (!needed) {
				// Do the IUBuild checking here
				boolean consistent = InstallerUtils.isRequiredVersionPartOK(iuinst.getIUBuild(), dep.iubuild) >= 0;
				needed = !consistent;
			}
		} else {
			// We do not have it... we need it
			needed = true;
		}
		return needed;
	}

	private void checkForNeededJRE(InstallableUnit iu) {
		String dep = iu.getDepends();
		// Plain substring test on the depends string.
		if (dep.contains("Bundled_JRE")) {
			m_JRE_Needed = true;
		}
	}

	private boolean checkExistingVersion(InstallableUnits ius, InstallableUnits existing, Vector<String> inDisabledItems) {
		for (InstallableUnit iu : ius) {
			InstallableUnit existingIu = existing.containsValue("Key", iu.getKey());
			if (existingIu != null) {
				// The installed version and build go first and the available ones second; a false
				// result is treated as a downgrade.
				boolean okay = InstallerUtils.checkVersionAndBuild(existingIu.getVersion(), existingIu.getBuild(),
						iu.getVersion(), iu.getBuild());
				if (!okay) {
					// trying to install an older version... not allowed
					LogFile.Log(iu.getName() + " is older than " + existingIu.getName() + " with Version: " +
							existingIu.getVersion() + " and Build " + existingIu.getBuild() +
							". Downgrading not allowed.", 0);
					String eDesc = iu.getExtendedDesc();
					if (!inDisabledItems.contains(eDesc)) {
						inDisabledItems.addElement(eDesc);
						setItemSelected(eDesc, false);
					}
				}
			}
		}
		return true;
	}

	private boolean checkExistingIUBuilds(InstallableUnits ius, InstallableUnits existing, Vector<String> inDisabledItems) {
		for (InstallableUnit iu : ius) {
			// Check that the IUBuild is not older than the installed one
			InstallableUnit existingIu = existing.containsValue("Key", iu.getKey());
			if (existingIu != null) {
				int err = 1;
				int iubuild = 0;
				int iubuild2 = 0;
				String sIubuild = iu.getIUBuild();
				String sIubuild2 = existingIu.getIUBuild();
				// Compare even older installed builds sothat we report an error in
				// case
				// of
				// trying to downgrade a lower version
				if ((sIubuild2 != null) && (!sIubuild2.isEmpty())) {
					try {
						double temp = Double.valueOf(sIubuild).doubleValue();
						iubuild = (int) (temp * 1000);
					} catch (java.lang.NumberFormatException | NullPointerException mfe) {
						LogFile.Log(iu.getName() + " has invalid IUBuild: " + sIubuild, 20,
								mfe.getStackTrace());
						err = 0;
					}
					try {
						double temp = Double.valueOf(sIubuild2).doubleValue();
						iubuild2 = (int) (temp * 1000);
					} catch (java.lang.NumberFormatException mfe) {
						LogFile.Log(existingIu.getName() + " has invalid IUBuild: " + sIubuild2, 20, mfe
								.getStackTrace());
						err = 0;
					}
					if (iubuild < iubuild2) {
						err = 0;
					}
				}
				if (err == 0) {
					// What? The user wants to degrade a feature. Not a good thing
					LogFile.Log("Installable Unit for " + iu.getName() + " is older than "
							+ existingIu.getName() + " with Version: " + existingIu.getVersion() + " and Build "
							+ existingIu.getBuild() + " and IUBuild " + existingIu.getIUBuild() + ". Downgrading not allowed.", 0);
					String eDesc = iu.getExtendedDesc();
					if (!inDisabledItems.contains(eDesc)) {
						inDisabledItems.addElement(eDesc);
						setItemSelected(eDesc, false);
					}
				}
			}
		}
		return true;
	}

	private boolean checkForExcluded(InstallableUnits ius, InstallableUnits existing, InstallableUnits selectedIus, Vector<String> inDisabledItems) {
		String[] excluded = null;
		String key = null;
		InstallableUnit instUnit = null;
		InstallableUnit iu = null;
		int num;
		num = 0;
		// First pass: for each available unit checked in the snapshot, every key in its
		// comma-separated Excludes that names an available unit is disabled, together with the
		// units requiring it. Example: checked A excluding B,C disables B and C.
		for (num = 0; num < ius.size(); num++) {
			iu = ius.elementAt(num);
			excluded = iu.getExcludes().split(",");
			key = iu.getKey();
			if (selectedIus != null) {
				instUnit = selectedIus.containsValue("Key", key);
			}
			for (String entry : excluded) {
				// iu is reused here for the excluded unit; instUnit already records whether the
				// excluding unit is checked.
				iu = ius.containsValue("Key", entry);
				if ((iu != null) && (instUnit != null) && (inDisabledItems != null)) {
					disableIU(ius, selectedIus, iu, inDisabledItems);
				}
			}
		}
		// Also disable the IUs that are excluded by already installed IUs
		for (num = 0; num < existing.size(); num++) {
			iu = existing.elementAt(num);
			excluded = iu.getExcludes().split(",");
			for (String entry : excluded) {
				iu = ius.containsValue("Key", entry);
				if ((iu != null) && (inDisabledItems != null)) {
					disableIU(ius, selectedIus, iu, inDisabledItems);
				}
			}
		}
		return true;
	}

	private boolean checkForPrevInstaller(Vector<String> inDisabledItems) {
		InstallableUnits ius = FindIUs.getIUs();
		InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();

		if (existingIUs == null) {
			// No previous IUs installed!
			return true;
		}

		// Properties file of the uninstaller of the existing installation
		String userInstallDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String prodkey = m_support.substitute("INSTALLER_PRODUCT_KEY");
		// The previous installation's properties are read from the install dir under Uninstall_
		// plus the product key, in Properties.txt; if that file is absent, the properties stay
		// empty and the saved interface defaults to 1.0.
		String uninstall = userInstallDir + File.separator + "Uninstall_" + prodkey;
		String propsfilename = uninstall + File.separator + "Properties.txt";
		File propsfile = null;
		Properties props = new Properties();

		try {
			// Read the properties file from the uninstall
			propsfile = new File(propsfilename);
			if (propsfile.exists()) {
				GeneralUtils.readAllPropertiesFromFile(props, propsfilename);
			}
			String installer_interface = m_support.substitute("INSTALLER_INTERFACE");
			String saved_interface = (String) props.get("Interface");
			// Interfaces are compared as numbers for the older-installer test but as strings
			// below, so a current 1 against a saved 1.0 is not older yet still counts as a
			// different interface.
			Double j_value = Double.parseDouble(installer_interface);
			if (saved_interface == null) {
				saved_interface = "1.0";
			}
			Double a_value = Double.parseDouble(saved_interface);

			boolean ret = false;
			if (j_value < a_value) {
				// They apply an old Installer to a newer installation.
				ret = true;
			}
			if (ret) {
				if (m_ErrorMsg.isEmpty()) {
					m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_OLDINSTALLER", saved_interface, installer_interface);
					m_LogErrorMsg = "Installed interrface (" + saved_interface + ") of the Installer " +
							"is newer than the current interface (" + installer_interface + "). " +
							"You need a newer version of the installer to update the features.";
				}
				if (inDisabledItems == null) {
					return false;
				}
			}

			// A different interface locks every installed unit's list entry: it is disabled but
			// forced checked.
			if (!installer_interface.equals(saved_interface)) {
				// We are going with a previously installed version
				// of a different interface. Disable all
				// existing ones
				String eDesc = "";
				for (int i = 0; i < existingIUs.size(); i++) {
					// Disable these existing ones
					InstallableUnit existingIU = existingIUs.elementAt(i);
					String key = existingIU.getKey();
					// An installed key ReportV is matched against the available key ReportViewer.
					if (key.equals("ReportV")) {
						key = "ReportViewer";
					}
					InstallableUnit iu = ius.containsValue("Key", key);
					// An installed unit with no available counterpart is an error, and its own
					// description is added to the disabled list.
					if (iu == null) {
						if ((m_ErrorMsg.isEmpty())) {
							m_ErrorMsg = InstallerUtils.getLabeln(m_support, "E_IU_NOT_FOUND2",
									existingIU.getName());
							m_LogErrorMsg = existingIU.getName() + " was created with a previous installer.\n" +
									"You must either remove or update this feature before continuing.";
						}
						eDesc = existingIU.getExtendedDesc();
						if (inDisabledItems == null) {
							return false;
						}
					} else {
						eDesc = iu.getExtendedDesc();
					}
					if ((inDisabledItems != null) && (!inDisabledItems.contains(eDesc))) {
						// Disable this product. It was previously installed with
						// another installer!
						inDisabledItems.addElement(eDesc);
						setItemSelected(eDesc, true);
					}
				}
			}
		} catch (Exception el) {
			if (m_ErrorMsg.isEmpty()) {
				m_ErrorMsg = InstallerUtils.getLabel1(m_support, "E_PROP_FILE_NOT_FOUND", propsfilename);
				m_LogErrorMsg = "Cannot read " + propsfilename;
			}
			LogFile.Log(el.getMessage(), 20, el.getStackTrace());
			return false;
		}
		return true;
	}

	private boolean checkForExistingInstances(InstallableUnits ius, InstallableUnits selectedIus,
			Vector<String> inDisabledItems) {
		String name;
		// Now check if a oneInstance products is installable
		String[] userInstallDirs = InstallerUtils.getInstalldirsFromReg(m_support).split(",");
		String userInstallDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		for (InstallableUnit iu : ius) {
			if (iu.getOneInstance().equals("1")) {
				for (String installDir : userInstallDirs) {
					// Only other installations count: for unit key K and directory D, the marker
					// file D/K/InstallableUnit.info means the unit exists elsewhere, so here it is
					// disabled and unchecked.
					if (!installDir.equals(userInstallDir)) {
						String fullPath = installDir + File.separator + iu.getKey() + File.separator
								+ "InstallableUnit.info";
						File f = new File(fullPath);
						if (f.exists()) {
							// Disable this product. It was installed once
							name = iu.getExtendedDesc();
							if (inDisabledItems == null) {
								if (m_ErrorMsg.isEmpty()) {
									if ((selectedIus.containsValue("Key", iu.getKey()) != null)) {
										// Its selected: prepare error message
										m_ErrorMsg = InstallerUtils.getLabel1(m_support, "E_ONE_INSTANCE", name);
										m_LogErrorMsg = "An instance of feature " + name +
												" already exists on this machine and cannot be installed twice.";
									}
								}
								return false;
							} else {
								if (!inDisabledItems.contains(name)) {
									inDisabledItems.addElement(name);
								}
								setItemSelected(name, false);
							}

						}
					}
				}
			}
		}
		return true;
	}

	private void disableIU(InstallableUnits ius, InstallableUnits selectedIus, InstallableUnit iu,
			Vector<String> inDisabledItems) {
		// The description is added only once, but the unit is unchecked and its dependents are
		// visited on every call.
		String eDesc = iu.getExtendedDesc();
		if (!inDisabledItems.contains(eDesc)) {
			inDisabledItems.addElement(eDesc);
		}
		setItemSelected(eDesc, false);
		// Each unit that requires this one is disabled as well, and so on down the chain, so
		// excluding a base unit also removes the units that require it.
		Vector<InstallableUnit> list = getDependentIUs(ius, iu);
		if (list.size() > 0) {
			// Recursively disable all IUs that depend on this unit
			for (InstallableUnit iu2 : list) {
				disableIU(ius, selectedIus, iu2, inDisabledItems);
			}
		}
	}

	private Vector<InstallableUnit> getDependentIUs(InstallableUnits ius, InstallableUnit iu) {
		// Let's get depends
		InstallableUnits list = new InstallableUnits();
		// Collects each available unit with a required dependency whose key equals iu's key;
		// optional dependencies do not cascade.
		for (InstallableUnit iu2 : ius) {
			Vector<Depend> depVec = iu2.getDependencyList();
			for (Depend dep : depVec) {
				if (ius.containsValue("Key", dep.key) != null) {
					if (dep.key.equals(iu.getKey()) && (list.containsValue("Key", dep.key) == null)
							&& (dep.required)) {
						list.add(iu2);
					}
				}
			}
		}
		return list;
	}

	private void readIUTypes() {
		// Replaces the shared table before reading, so a read failure leaves it empty rather than
		// null; sorting then falls back to raw type names and colouring to white.
		m_iuTypes = new Properties();
		String extractorDir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
		// IUTypeList.txt is looked for in the directory GeneralUtils.getBaseDir derives from the
		// extractor directory with depth argument 2.
		File basedir = GeneralUtils.getBaseDir(new File(extractorDir), 2);
		try {
			String iutypes = basedir.getCanonicalPath() + File.separator + "IUTypeList.txt";
			GeneralUtils.readAllPropertiesFromFile(m_iuTypes, iutypes);
		} catch (Exception e1) {
			LogFile.Log(e1.getMessage(), 30, e1.getStackTrace());
		}
	}

	/**
	 * Orders units by the rank prefix IUTypeList.txt gives their type: with keys 1.Core and
	 * 2.Tool, Core units sort before Tool units. A type without a key is compared by its own name,
	 * and the comparator needs m_iuTypes loaded by skip().
	 */
	public class IusByType implements Comparator<InstallableUnit> {
		@Override
		public int compare(InstallableUnit iu1, InstallableUnit iu2) {
			return compare(iu1.getType(), iu2.getType());
		}

		private int compare(String s1, String s2) {
			String sx1 = s1;
			String sx2 = s2;
			Enumeration<?> enu = m_iuTypes.keys();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					String[] subs = key.split("\\.");
					if (subs.length != 2) {
						LogFile.Log("Error in file IUTypeList.txt for " + key, 30);
					}
					if (subs[1].equals(s1)) {
						sx1 = subs[0];
					}
					if (subs[1].equals(s2)) {
						sx2 = subs[0];
					}
				}
			}
			// Ranks are compared as strings, so a prefix of 10 sorts before 2.
			return sx1.compareTo(sx2);
		}
	}
}
