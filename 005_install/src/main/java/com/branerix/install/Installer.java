/*
 * Drives an install or uninstall run apart from any window. The constructor merges the media
 * definition, the caller's variables, saved properties and unit defaults into one variable table,
 * finds the units and parses each unit's definition file. getSteps builds the ordered panels, with
 * a panel-less step marking where runActions executes the chosen units' actions, and finish runs
 * the checked final actions and the delayed commands. Variables are the shared state: panels and
 * actions read and write them through the InstallerSupport methods, and the chosen set and unit
 * list decide which panels and actions follow.
 */
package com.branerix.install;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.actions.Uninstaller;
import com.branerix.install.base.BaseFinalActionsPanel;
import com.branerix.install.base.BasePanel;
import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallFeaturesPanel;
import com.branerix.install.panels.InstallJavaVMPanel;
import com.branerix.install.panels.InstallSetsPanel;
import com.branerix.install.panels.InstallShowReadmePanel;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.panels.UninstallAllPanel;
import com.branerix.install.panels.UninstallBackupsPanel;
import com.branerix.install.panels.UninstallCompletePanel;
import com.branerix.install.panels.UninstallFeaturesPanel;
import com.branerix.install.panels.UninstallFinalActionsPanel;
import com.branerix.install.panels.UninstallSetsPanel;
import com.branerix.install.panels.UninstallSummaryPanel;
import com.branerix.install.panels.UninstallWelcomePanel;
import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The installer's run without its window: the variables, the definition of the media, the
 * sequence of panels and the actions. BaseFrame shows it; a silent run goes through it alone.
 * <p>
 * The definition: Installer.txt at the media root and UninstallActionList.txt in every unit,
 * both made of "[Section]" headers followed by lines. Installer.txt: [Variables] (NAME=value,
 * the defaults no code sets) and [InstallSets] (Set=UnitKey,UnitKey...; a set without units keeps
 * the units chosen, the first set is the default); ${name} in a default stands for the Java system
 * property name. A unit's UninstallActionList.txt (copied with
 * the unit): [Variables], [Panels], [Summary], [Install], [Uninstall], [FinalActions], each a class
 * name a line, loaded through JarFileLoader.
 */
public class Installer implements InstallerSupport {

	public static final String DEFINITION = "Installer.txt";
	public static final String UNIT_DEFINITION = "UninstallActionList.txt";

	/** The actions of the running installer (BaseFrame.getActions()). */
	static Vector<ESEAction> s_actions = new Vector<ESEAction>();

	private final boolean m_uninstall;
	private final boolean m_silent;
	private final boolean m_resume;
	/**
	 * One table for every variable: Installer.txt defaults first, then the caller's variables,
	 * then when uninstalling the saved Properties.txt, each overriding the earlier; unit defaults
	 * only fill names still unset.
	 */
	private final Properties m_vars = new Properties();
	/**
	 * Set names in file order; the first is the default chosen set.
	 */
	private final Vector<String> m_sets = new Vector<String>();
	/**
	 * Set name to its comma-separated unit keys, "" for a set listed without units.
	 */
	private final Properties m_setUnits = new Properties();
	/**
	 * Filled by panels and actions through getDelayedCommands and run at the end of finish.
	 */
	private final Vector<ESCommand> m_delayed = new Vector<ESCommand>();
	/**
	 * Cache keyed "unitKey/className" ("" as unit for the installer's own panels), so repeated
	 * getSteps calls reuse the same panel objects and what they hold.
	 */
	private final Map<String, BasePanel> m_panels = new LinkedHashMap<String, BasePanel>();
	/**
	 * Parsed UninstallActionList.txt of each unit by unit key.
	 */
	private final Map<String, Map<String, Vector<String>>> m_unitDefinitions = new Hashtable<String, Map<String, Vector<String>>>();
	private InstallableUnits m_units = new InstallableUnits();
	private InstallableUnit m_currentIU = null;
	/**
	 * Starts as this; setSupport swaps in the frame, and every panel and action is given the
	 * current value when it is fetched.
	 */
	private InstallerSupport m_support = this;
	private JFrame m_frame = null;
	private InstallSummaryPanel m_summary = null;
	private BaseFinalActionsPanel m_finals = null;
	/**
	 * Parallel to m_finalUnits: entry i belongs to the unit at i, which finish makes current while
	 * running it.
	 */
	private final Vector<InstallerAction> m_finalActions = new Vector<InstallerAction>();
	private final Vector<InstallableUnit> m_finalUnits = new Vector<InstallableUnit>();

	/** A panel to show, or the run of the actions (panel null). */
	public static class Step {
		public final BasePanel panel;
		public final InstallableUnit iu;

		Step(BasePanel panel, InstallableUnit iu) {
			this.panel = panel;
			this.iu = iu;
		}
	}

	/**
	 * @param variables - the variables MainProgram set (the answers file's included)
	 */
	public Installer(Properties variables, boolean uninstall, boolean silent, boolean resume) throws Exception {
		m_uninstall = uninstall;
		m_silent = silent;
		m_resume = resume;
		String extractor = variables.getProperty("INSTALLER_EXTRACTOR_DIR");
		String definitionDir = uninstall ? extractor : GeneralUtils.getParentDir(extractor, 2);
		Map<String, Vector<String>> definition = readSections(new File(definitionDir, DEFINITION));
		setDefaults(definition.get("Variables"));
		for (String line : section(definition, "InstallSets")) {
			int pos = line.indexOf('=');
			// A line without '=' is a set with no units; e.g. "Typical=core, docs" gives set
			// "Typical" with "core, docs", and getChosenUnits trims each key later.
			String set = pos < 0 ? line.trim() : line.substring(0, pos).trim();
			m_sets.addElement(set);
			m_setUnits.setProperty(set, pos < 0 ? "" : line.substring(pos + 1).trim());
		}
		// Put after the defaults, so the caller's values win over Installer.txt.
		m_vars.putAll(variables);
		if (uninstall) {
			Properties saved = new Properties();
			File properties = new File(extractor, "Properties.txt");
			if (properties.exists()) {
				GeneralUtils.readPropertiesFromFile(saved, properties.getPath(), InstallerProperties.definePropertiesMap());
				// Saved values override even the caller's variables.
				m_vars.putAll(saved);
			}
			if (!variables.containsKey("INSTALLER_USER_INSTALL_DIR")) {
				// Without a given install directory, the parent of the extractor directory is
				// used.
				m_vars.setProperty("INSTALLER_USER_INSTALL_DIR", new File(extractor).getAbsoluteFile().getParent());
			}
		}
		m_vars.setProperty("INSTALLER_INSTALL_LOG_DESTINATION", LogFile.getErrorFileName());
		if (!uninstall) {
			m_units = FindIUs.readIUs(definitionDir);
		}
		// Existing units are read from the install directory in both modes; uninstalling, they
		// replace the units list, since nothing was read from media.
		FindExistingIUs.readExistingIUs(this, substitute("INSTALLER_USER_INSTALL_DIR"));
		if (uninstall) {
			m_units = FindExistingIUs.getExistingIUs();
		}
		// Recreated so a new Installer does not keep an earlier one's list; filled with each
		// unit's [Uninstall] classes in unit order.
		s_actions = new Vector<ESEAction>();
		for (InstallableUnit iu : m_units) {
			Map<String, Vector<String>> unit = readSections(new File(iu.getDir(), UNIT_DEFINITION));
			m_unitDefinitions.put(iu.getKey(), unit);
			for (String line : section(unit, "Variables")) {
				int pos = line.indexOf('=');
				// pos > 0 drops lines without a name; a value already set by the caller, the files
				// or an earlier unit wins.
				if (pos > 0 && !m_vars.containsKey(line.substring(0, pos).trim())) {
					m_vars.setProperty(line.substring(0, pos).trim(), systemProperties(line.substring(pos + 1).trim()));
				}
			}
			for (String action : section(unit, "Uninstall")) {
				s_actions.addElement(new ESEAction(action, iu));
			}
		}
		// Only when no set was chosen: the first set becomes the choice, and its units the feature
		// list unless one was already given.
		if (!uninstall && !m_sets.isEmpty() && substitute("INSTALLER_CHOSENINSTALLSET").equals("")) {
			m_vars.setProperty("INSTALLER_CHOSENINSTALLSET", m_sets.firstElement());
			if (substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST").equals("")) {
				m_vars.setProperty("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST", m_setUnits.getProperty(m_sets.firstElement()));
			}
		}
		getLabel("L_OK"); // the installer's labels, which the units' fall back on
		LogFile.Log("Installer started: " + (uninstall ? "uninstall" : "install") + (silent ? ", silent" : "")
				+ (resume ? ", resumed" : "") + ", " + m_units.size() + " units", 0);
	}

	private void setDefaults(Vector<String> lines) {
		if (lines == null) {
			return;
		}
		for (String line : lines) {
			int pos = line.indexOf('=');
			if (pos > 0) {
				// Unlike unit defaults, a later line for the same name here overrides an earlier
				// one.
				m_vars.setProperty(line.substring(0, pos).trim(), systemProperties(line.substring(pos + 1).trim()));
			}
		}
	}

	/** value with each ${name} replaced by the Java system property name */
	private static String systemProperties(String value) {
		// E.g. "${user.home}/app" with user.home /home/u gives "/home/u/app"; an unknown property
		// becomes "", and quoteReplacement keeps '$' and '\' in values literal.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\$\\{([^}]+)\\}").matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** The lines of a "[Section]" file by section; empty when the file is missing. */
	static Map<String, Vector<String>> readSections(File file) throws Exception {
		Map<String, Vector<String>> sections = new LinkedHashMap<String, Vector<String>>();
		if (!file.exists()) {
			LogFile.Log(file + " not found", 30);
			return sections;
		}
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			Vector<String> current = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				// Lines before the first header, blank lines and "#" lines are dropped; a repeated
				// header replaces the earlier section's lines.
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new Vector<String>();
					sections.put(line.substring(1, line.length() - 1), current);
				} else if (current != null && !line.equals("") && !line.startsWith("#")) {
					current.addElement(line);
				}
			}
		} finally {
			in.close();
		}
		return sections;
	}

	private static Vector<String> section(Map<String, Vector<String>> sections, String name) {
		Vector<String> lines = sections == null ? null : sections.get(name);
		// A missing file or section yields an empty vector, so callers loop without null checks.
		return lines == null ? new Vector<String>() : lines;
	}

	/** Hands the panels and actions another support (the frame) and the frame. */
	void setSupport(InstallerSupport support, JFrame frame) {
		m_support = support;
		m_frame = frame;
	}

	// ------------------------------------------------------------ sequence

	/** The units chosen (installing) or to remove (uninstalling), the ones they depend on first. */
	public InstallableUnits getChosenUnits() {
		String list = substitute(m_uninstall ? "INSTALLER_FEATURE_UNINSTALL_LIST" : "INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		InstallableUnits chosen = new InstallableUnits();
		// Keys are trimmed, duplicates and keys of unknown units dropped.
		for (String key : list.split(",")) {
			InstallableUnit iu = m_units.containsValue("Key", key.trim());
			if (iu != null && !chosen.contains(iu)) {
				chosen.addElement(iu);
			}
		}
		InstallableUnits ordered = new InstallableUnits();
		for (InstallableUnit iu : chosen) {
			// A fresh visiting set for each root; e.g. list "B,A" with B depending on A yields A,
			// B. Dependencies outside the chosen units are not added.
			addInOrder(iu, chosen, ordered, new HashSet<InstallableUnit>());
		}
		return ordered;
	}

	private void addInOrder(InstallableUnit iu, InstallableUnits chosen, InstallableUnits ordered, Set<InstallableUnit> visiting) {
		// Already placed, or reached again through a dependency cycle: stop. A unit is appended
		// only after its chosen dependencies.
		if (ordered.contains(iu) || !visiting.add(iu)) {
			return;
		}
		for (InstallableUnit.Depend depend : iu.getDependencyList()) {
			InstallableUnit dep = chosen.containsValue("Key", depend.key);
			if (dep != null) {
				addInOrder(dep, chosen, ordered, visiting);
			}
		}
		ordered.addElement(iu);
	}

	/**
	 * The panels in their order, with the run of the actions (a step without panel) among them;
	 * the units' panels follow from the units chosen so far.
	 */
	public Vector<Step> getSteps() throws Exception {
		Vector<Step> steps = new Vector<Step>();
		// Uninstalling always uses this fixed list; no unit panels are shown.
		if (m_uninstall) {
			steps.add(new Step(panel(null, UninstallWelcomePanel.class.getName()), null));
			steps.add(new Step(panel(null, UninstallSetsPanel.class.getName()), null));
			steps.add(new Step(panel(null, UninstallFeaturesPanel.class.getName()), null));
			steps.add(new Step(panel(null, UninstallAllPanel.class.getName()), null));
			steps.add(new Step(panel(null, UninstallBackupsPanel.class.getName()), null));
			steps.add(new Step(panel(null, UninstallSummaryPanel.class.getName()), null));
			steps.add(new Step(null, null));
			steps.add(new Step(getFinalActionsPanel(), null));
			steps.add(new Step(panel(null, UninstallCompletePanel.class.getName()), null));
			return steps;
		}
		// A resumed run leaves out the set, feature, JVM, unit and summary panels and begins at
		// the action run.
		if (!m_resume) {
			steps.add(new Step(panel(null, InstallSetsPanel.class.getName()), null));
			steps.add(new Step(panel(null, InstallFeaturesPanel.class.getName()), null));
			steps.add(new Step(panel(null, InstallJavaVMPanel.class.getName()), null));
			// Unit panels follow the chosen list as it is when called, so steps must be rebuilt
			// after the set and feature panels change it.
			for (InstallableUnit iu : getChosenUnits()) {
				for (String name : section(m_unitDefinitions.get(iu.getKey()), "Panels")) {
					BasePanel panel = panel(iu, name);
					// panel() returns null when the class cannot be created; the step is left out
					// and the failure logged.
					if (panel != null) {
						steps.add(new Step(panel, iu));
					}
				}
			}
			steps.add(new Step(getSummaryPanel(), null));
		}
		steps.add(new Step(null, null));
		steps.add(new Step(panel(null, InstallShowReadmePanel.class.getName()), null));
		steps.add(new Step(getFinalActionsPanel(), null));
		return steps;
	}

	private BasePanel panel(InstallableUnit iu, String className) {
		String key = (iu == null ? "" : iu.getKey()) + "/" + className;
		BasePanel panel = m_panels.get(key);
		if (panel == null) {
			try {
				// Only a class that was created is cached, so a failed one is tried again on the
				// next call.
				panel = (BasePanel) newInstance(className);
				m_panels.put(key, panel);
			} catch (Exception e) {
				LogFile.Log("Cannot create the panel " + className + ". " + e, 20, e.getStackTrace());
				return null;
			}
		}
		// Refreshed on each fetch, so panels created before setSupport also get the frame's
		// support.
		panel.setSupport(m_support);
		return panel;
	}

	private Object newInstance(String className) throws Exception {
		// Classes in the installer's own panels and actions packages are created by their
		// no-argument constructor; any other name goes through
		// GeneralUtils.getInstanceFromClassname.
		if (className.startsWith("com.branerix.install.panels.") || className.startsWith("com.branerix.install.actions.")) {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		return GeneralUtils.getInstanceFromClassname(className);
	}

	private InstallSummaryPanel getSummaryPanel() throws Exception {
		// Built once from the [Summary] classes of all units, not only the chosen ones; a class
		// that cannot be created throws out of getSteps.
		if (m_summary == null) {
			m_summary = new InstallSummaryPanel();
			for (InstallableUnit iu : m_units) {
				for (String name : section(m_unitDefinitions.get(iu.getKey()), "Summary")) {
					BaseSummaryAction action = (BaseSummaryAction) newInstance(name);
					action.setSupport(m_support);
					m_summary.addSummaryAction(action, iu);
				}
			}
		}
		m_summary.setSupport(m_support);
		return m_summary;
	}

	private BaseFinalActionsPanel getFinalActionsPanel() throws Exception {
		if (m_finals == null) {
			// Built once from every unit's [FinalActions]; each class must be both an
			// InstallerAction and an IFinalAction, and is also recorded for finish.
			m_finals = m_uninstall ? new UninstallFinalActionsPanel() : new BaseFinalActionsPanel();
			for (InstallableUnit iu : m_units) {
				for (String name : section(m_unitDefinitions.get(iu.getKey()), "FinalActions")) {
					InstallerAction action = (InstallerAction) newInstance(name);
					action.setSupport(m_support);
					m_finals.addFinalAction((IFinalAction) action, iu);
					m_finalActions.addElement(action);
					m_finalUnits.addElement(iu);
				}
			}
		}
		m_finals.setSupport(m_support);
		return m_finals;
	}

	// ------------------------------------------------------------ actions

	/**
	 * Runs the actions: installing, each chosen unit's [Install] actions in order, then the
	 * Uninstaller; uninstalling, each unit's [Uninstall] actions in reverse order, the units in
	 * reverse order, then the Uninstaller. An action whose skip() is true is left out.
	 * @return false when an action failed
	 */
	public boolean runActions() {
		Vector<ESEAction> actions = new Vector<ESEAction>();
		for (InstallableUnit iu : getChosenUnits()) {
			Vector<String> names = section(m_unitDefinitions.get(iu.getKey()), m_uninstall ? "Uninstall" : "Install");
			for (String name : names) {
				actions.addElement(new ESEAction(name, iu));
			}
		}
		if (m_uninstall) {
			// Reversing the whole list reverses both unit order and each unit's actions; e.g.
			// units A (a1, a2) then B (b1) run as b1, a2, a1.
			java.util.Collections.reverse(actions);
		}
		// The Uninstaller runs last in both modes, appended after the reversal.
		actions.addElement(new ESEAction(Uninstaller.class.getName(), null));
		// Resuming skips every action up to and including the one named by INSTALLER_LAST_ACTION;
		// if no action has that name, all are skipped, Uninstaller included, and true is returned.
		String last = m_resume ? substitute("INSTALLER_LAST_ACTION") : "";
		int done = 0;
		for (ESEAction ese : actions) {
			if (!last.equals("")) {
				if (ese.getActionClassName().equals(last)) {
					last = "";
				}
				continue;
			}
			// Made current before creation, so the action sees its own unit; the Uninstaller runs
			// with none.
			setCurrentIU(ese.getIU());
			try {
				InstallerAction action = (InstallerAction) newInstance(ese.getActionClassName());
				action.setSupport(m_support);
				if (!action.skip()) {
					LogFile.Log((m_uninstall ? "Uninstall: " : "Install: ") + ese.getActionClassName(), 0);
					if (m_uninstall) {
						action.uninstall();
					} else {
						action.install();
					}
				}
			} catch (Throwable e) {
				LogFile.Log(ese.getActionClassName() + " failed: " + e, 10, e.getStackTrace());
				m_vars.setProperty("INSTALLER_ABORT", "1");
				setCurrentIU(null);
				return false;
			}
			// An action can request the stop itself by setting INSTALLER_ABORT to any non-empty
			// value.
			if (!substitute("INSTALLER_ABORT").equals("")) {
				LogFile.Log("Aborted after " + ese.getActionClassName(), 10);
				setCurrentIU(null);
				return false;
			}
			done++;
			setProgressPercentage(-1);
		}
		setCurrentIU(null);
		LogFile.Log(done + " actions done", 0);
		return true;
	}

	/** Runs the final actions whose check box is checked, then the delayed commands. */
	public void finish() {
		for (int i = 0; i < m_finalActions.size(); i++) {
			InstallerAction action = m_finalActions.elementAt(i);
			// Runs only when the variable named by getFinalActionName holds exactly "1".
			if (!substitute(((IFinalAction) action).getFinalActionName()).equals("1")) {
				continue;
			}
			setCurrentIU(m_finalUnits.elementAt(i));
			try {
				if (!action.skip()) {
					if (m_uninstall) {
						action.uninstall();
					} else {
						action.install();
					}
				}
			} catch (Exception e) {
				// A failure is logged and the remaining final actions and the delayed commands
				// still run.
				LogFile.Log(action.getClass().getName() + " failed: " + e, 20, e.getStackTrace());
			}
		}
		setCurrentIU(null);
		for (ESCommand command : m_delayed) {
			try {
				GeneralUtils.executeCmd(command);
			} catch (Exception e) {
				LogFile.Log("Delayed command failed: " + e, 20, e.getStackTrace());
			}
		}
		LogFile.Log("Installer finished", 0);
	}

	/**
	 * Goes through the panels without showing them: skip() first, then checkSilent(); then the
	 * actions and the final actions.
	 * @return 0 when done, 1 when a panel's answers or an action failed
	 */
	public int runSilent() {
		try {
			// getSteps is called again on each pass, so unit panels following from choices made by
			// earlier panels are picked up; cached panels keep their identity.
			for (int i = 0; i < getSteps().size(); i++) {
				Step step = getSteps().elementAt(i);
				if (step.panel == null) {
					if (!runActions()) {
						return 1;
					}
					continue;
				}
				setCurrentIU(step.iu);
				// An exception from building the steps, skip or checkSilent ends the run with 1
				// without running finish.
				if (!step.panel.skip()) {
					step.panel.checkSilent();
				}
				setCurrentIU(null);
			}
		} catch (Exception e) {
			LogFile.Log("Silent run stopped: " + e.getMessage(), 10, e.getStackTrace());
			return 1;
		}
		finish();
		return 0;
	}

	// ------------------------------------------------------------ InstallerSupport

	public String substitute(String variable) {
		// An unset variable reads as "", which the checks throughout this class compare against.
		return m_vars.getProperty(variable, "");
	}

	public void setVariable(String variable, String value) {
		setVariable(variable, value, true);
	}

	public void setVariable(String variable, String value, boolean save) {
		m_vars.setProperty(variable, value);
		if (save) {
			// With save false only the name is logged, keeping the value out of the log.
			LogFile.Log("Variable " + variable + "=" + value, 0);
		} else {
			LogFile.Log("Variable " + variable + " set", 0);
		}
		// E.g. choosing "Typical" with units "core, docs" replaces the feature list with that; a
		// set without units leaves the list as it is.
		if (variable.equals("INSTALLER_CHOSENINSTALLSET") && !m_setUnits.getProperty(value, "").equals("")) {
			m_vars.setProperty("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST", m_setUnits.getProperty(value));
		}
	}

	public Properties getProperties() {
		// The live table, so changes by the caller act on the run.
		return m_vars;
	}

	public InstallableUnit getCurrentIU() {
		return m_currentIU;
	}

	public void setCurrentIU(InstallableUnit iu) {
		m_currentIU = iu;
	}

	public boolean isUninstall() {
		return m_uninstall;
	}

	public boolean isSilent() {
		return m_silent;
	}

	public boolean isResume() {
		return m_resume;
	}

	public void setProgressPercentage(float percentage) {
	}

	public void setProgressStatusText(String text) {
		// Empty texts are not logged.
		if (!text.equals("")) {
			LogFile.Log(text, 0);
		}
	}

	public JFrame getFrame() {
		return m_frame;
	}

	public Vector<String> getAllKnownInstallSets() {
		// The live vector.
		return m_sets;
	}

	public Vector<ESCommand> getDelayedCommands() {
		return m_delayed;
	}

	/** The label of key for the installer (no unit current). */
	String getLabel(String key) {
		InstallableUnit current = m_currentIU;
		// The previous current unit is put back after the lookup.
		m_currentIU = null;
		String label = InstallerUtils.getLabel(m_support, key);
		m_currentIU = current;
		return label;
	}
}
