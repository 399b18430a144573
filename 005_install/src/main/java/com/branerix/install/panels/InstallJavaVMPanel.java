/*
 * Lets the user choose the Java executable the installed product will run with, and whether a
 * bundled JRE should be updated. getJavaVMList gathers the candidates: the bundled JRE under the
 * install folder, JavaSoft registry keys on Windows, and the JAVA_HOME, JDK_HOME and JRE_HOME
 * environment variables, filtered by the required version. skip and okToContinue both end in
 * setVMData, which writes the chosen executable, its derived Java or JRE home and the update flag
 * into installer variables and the silent properties. getDefaultUpdate sets that flag by comparing
 * the JRE version and build with the Properties.txt of an earlier install, which readOldProperties
 * loads.
 */
package com.branerix.install.panels;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.InstallerProperties;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseFolderPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InstallJavaVMPanel extends BaseFolderPanel { 
	/**
	 * Executable shown as the current selection; an empty string means none was found, which keeps
	 * skip from skipping.
	 */
	private String m_currentJVM = "";
	/**
	 * Filled only by setCurrentJVM when the console executable does not lie in a bin folder,
	 * otherwise it stays empty; getDefaultFolder returns it for every index.
	 */
	private String m_defaultJVM = "";
    private static final long serialVersionUID = 45L;
	/**
	 * Created in setupUI; okToContinue, actionPerformed, selectCheckBox and handleUpdateJRE use it
	 * without a null check, so setupUI must have run first.
	 */
	private JCheckBox m_chkbox = null;
	/**
	 * Update flag passed on by setVMData, normally "0" or "1"; getDefaultUpdate also copies the
	 * raw INSTALLER_U_UPDATE_JRE value into it.
	 */
	private String m_updateJRE = "";
	/**
	 * Settings of an earlier install, reloaded by readOldProperties; with no earlier
	 * Properties.txt it stays empty, so the old version and build read as "0".
	 */
	private Properties m_oldProps = new Properties();


    /**
     * Returns true to skip the panel and choose the JVM silently. readOldProperties runs first
     * because getDefaultUpdate reads m_oldProps through compareJREVersionBuild. Any exception from
     * setCurrentJVM, such as a failed VM scan, shows the panel instead.
     */
    public boolean skip() { 
    	readOldProperties();
        String installSet = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
        if ( installSet.equals("Custom")) {
        	return false;  // never skip if Custom install is chosen
        }

        // first get the current JVM
        try {
        	setCurrentJVM();
        	if ( m_currentJVM.equals("")) {
                return false;  // current JVM not found. Will not skip.
        	}
        } catch(Exception e) {
        	LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        	return false;
        }

        // The current JVM is found; its version is checked, but the panel is skipped either way.
        checkVersion(m_support, m_currentJVM);
        // With no checkbox on screen, the computed default alone decides the update flag.
        boolean update = getDefaultUpdate();
        if ( update ) {
        	m_updateJRE = "1";
        } else {
        	m_updateJRE = "0";
        }
        // Stores the found executable the same way okToContinue stores a user's choice.
        setVMData(m_currentJVM);
        return true;  // skip this panel
    }
	
    
    /**
     * Fills m_currentJVM and m_defaultJVM before the base class builds its controls, because
     * getCurrentFolder and getDefaultFolder hand those fields to it.
     */
    public boolean setupUI() throws Exception { 
        setCurrentJVM();

        boolean status = super.setupUI();
        JPanel topPanel  = getCenterPane();


        String label = InstallerUtils.getLabel(m_support, "L_UPDATE_JRE");
        m_chkbox = new JCheckBox(label);
        selectCheckBox();
        m_chkbox.setBackground(this.getBackground());
        
        // The checkbox sits in a GridBag panel pinned to the NORTH of a BorderLayout panel, so it
        // stays at the top of the center area with 20 pixels above it.
        GridBagConstraints gbc = getDefaultGridBagConstraints();
        gbc.insets.top = 20;
        GridBagLayout gbLayout = new GridBagLayout();
        gbLayout.setConstraints(m_chkbox, gbc);
        JPanel tmpP = new JPanel();
        tmpP.setBackground(this.getBackground());
        tmpP.setLayout(gbLayout);
        tmpP.add(m_chkbox);
        JPanel cbp = new JPanel();
        cbp.setBackground(this.getBackground());
        cbp.setLayout(new BorderLayout());
        cbp.add(tmpP, BorderLayout.NORTH);
        topPanel.add(cbp, BorderLayout.CENTER);

        // Must come after the checkbox and the base controls exist, because it reads m_cb or m_tf
        // to decide whether the checkbox is enabled.
        handleUpdateJRE();
        return status;
    }


    /**
     * Checks the chosen executable before the panel is left; any failure shows an error that names
     * the required version and keeps the user on this panel.
     */
    public boolean okToContinue() { 
    	String exe = "";
		Vector vmList = null;
		try {
			vmList = getJavaVMList(m_support);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			return false;
		}
    	int size = vmList.size();
    	boolean notFound = false;
    	// With more than one candidate the choice is read from the combo box; with zero or one it
    	// comes from the free text field.
    	if ( size > 1 ) {
            exe = (String)m_cb[0].getSelectedItem();
    	} else {
            if ( m_tf.length > 0 ) {
        		exe = m_tf[0].getText().trim();

        		// A path under the current INSTALLER_JAVA_HOME skips the existence check here;
        		// checkVersion below still runs it.
        		if (!exe.startsWith(m_support.substitute("INSTALLER_JAVA_HOME"))) {
					
				if ( !(new File(exe)).exists()) {
	                notFound = true;
				}
        		}
    		} else {
                notFound = true;
    		}
    	}
    	// The path must end in bin/java, or bin\java.exe on Windows; for example
    	// /opt/jdk/bin/javac fails this test.
    	if ( GeneralUtils.isWindows() ) {
        	if ( !exe.endsWith(File.separator + "bin" + File.separator + "java.exe")) {
	            notFound = true;
        	}
    	} else {
        	if ( !exe.endsWith(File.separator + "bin" + File.separator + "java")) {
	            notFound = true;
        	}
    	}
    	
    	// Runs the executable with -version, so a path that cannot be run is rejected as well.
    	if ( !checkVersion(m_support, exe)) {
    		notFound = true;
    	}
    	
    	if ( notFound ) {
			String title = "";
			title = InstallerUtils.getLabel(m_support, "L_ERROR");
			String reqVer = m_support.substitute("INSTALLER_JRE_REQ_VERSION");
			String msg = "";
    		if ( GeneralUtils.isWindows() ) {
				// The Windows wording names a 64-bit VM, which matches the 64-Bit test in
				// checkVersion.
				msg = InstallerUtils.getLabeln(m_support, "E_NO_JAVA_VM", "64-bit", reqVer);
    		} else {
				msg = InstallerUtils.getLabel1(m_support, "E_NO_JAVA_VM2", reqVer);
    		}
			InstallerUtils.ShowMessage(m_support, title, msg);
            LogFile.Log( "Java Executable: " + exe, 0 );

    		return false;
    	}


    	// When the checkbox is hidden, because this installer carries no JRE or none is installed
    	// yet, the flag is "1". A checkbox that is visible but disabled still counts by its
    	// selection.
    	m_updateJRE = "0";  // default
    	if ( !m_chkbox.isVisible()) {
    		m_updateJRE = "1";  // update JRE if no chkbox is rendered
    	} else {
    		if ( m_chkbox.isSelected()) {
        		m_updateJRE = "1";  
    		}
    	}
    	setVMData(exe);
        LogFile.Log( "Java Executable: " + exe, 0 );
    	return true;
    }


    /**
     * Resets m_currentJVM and works it out again from the console Java variables, falling back to
     * the scanned VM list. It may rewrite INSTALLER_JAVA_HOME and INSTALLER_JAVA_EXECUTABLE, and
     * it throws when the VM scan throws.
     */
    public void setCurrentJVM() throws Exception {

    	m_currentJVM = "";
		// get current console java home
		String consoleJavaHome = "";
		String consoleJavaExe = m_support.substitute("INSTALLER_JAVA_EXECUTABLE");
		consoleJavaHome = m_support.substitute("INSTALLER_JAVA_HOME");
		
		// the executable is only valid if it lies in a bin folder
		boolean invalid = false;
    	// lastIndexOf must be above 0, so a path with no bin separator, or one that starts with
    	// it, counts as invalid; /usr/lib/jvm/bin/java, for example, is valid.
    	if ( consoleJavaExe.lastIndexOf(File.separator + "bin" + File.separator) > 0) {
    		invalid = false;
    	} else {
    		invalid = true;
    	}
    	

		// if not valid, take the first usable VM found on the system
		if ( invalid ) {
	        // Only this branch sets m_defaultJVM; when no entry lies in a bin folder, both fields
	        // stay empty.
	        Vector vmList = getJavaVMList(m_support);
	    	int size = vmList.size();
	        if ( size > 0 ) {
	        	for ( int i = 0; i < size; i++ ) {
	        		String exe = (String)vmList.elementAt(i);
	        		if ( exe.lastIndexOf(File.separator + "bin" + File.separator) > 0) {
	        			m_currentJVM = exe;
	        			m_defaultJVM = exe;
	        			break;
	        		}
	        	}
	        }
	        return;
		}

		// For an installer that carries its own JRE, a missing console executable is replaced by
		// the bundled JRE paths under the install folder, and the installer variables are updated
		// to match.
		if ( m_support.substitute("INSTALLER_WITHJRE").equals("1")) {
			if ( !(new File(consoleJavaExe)).exists()) {   // get bundled JRE's java.exe
		        consoleJavaHome = getBundledJavaHome(m_support);
		        consoleJavaExe = getBundledJavaExe(m_support);
		        
				m_support.setVariable("INSTALLER_JAVA_HOME", consoleJavaHome);
				m_support.setVariable("INSTALLER_JAVA_EXECUTABLE", consoleJavaExe);
			}
		}
		m_currentJVM = consoleJavaExe;   // use the console java executable
    }


    /**
     * Tells whether the bundled JRE, named after INSTALLER_JRE_VERSION, is already in the install
     * folder by looking for its java executable; both outcomes are logged.
     */
    public static boolean checkExistingJRE(InstallerSupport m_support) {
		boolean found = false;

    	String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String bundledDir = installDir + File.separator + "Bundled_JRE_" + m_support.substitute("INSTALLER_JRE_VERSION");

		String jreExe = GeneralUtils.fixFileName(bundledDir + "/bin/java", false);
		if ( GeneralUtils.isWindows() ) {
			jreExe = jreExe + ".exe";
		}
		File file = new File(jreExe);
		if ( file.exists()) {
			found = true;
            LogFile.Log( "JRE found in " + jreExe, 0 );
		} else {
            LogFile.Log( "JRE not found in " + jreExe, 0 );
		}
		return found;
    }

    
    /**
     * Returns true when the bundled JRE is newer than the one recorded by the earlier install;
     * versions are compared first and builds only when versions are equal. Each string is scaled
     * by 1000 and truncated: version 1.8 gives 1800 and old 1.7 gives 1700, so the result is true;
     * with both at 1800, builds 25 and 20 give 25000 against 20000. A value that is not a decimal
     * number makes Double.valueOf throw NumberFormatException, which is not caught here.
     */
    protected boolean compareJREVersionBuild() {
		boolean update = false;
		
		String buildStr = m_support.substitute("INSTALLER_JRE_BUILD");

		String versionStr = m_support.substitute("INSTALLER_JRE_VERSION");

		String ojreBuildStr = getOldJREBuild();
		String ojreVersionStr = getOldJREVersion();
		Integer jreVersion = (int)(1000 * Double.valueOf(versionStr));
		Integer ojreVersion = (int)(1000 * Double.valueOf(ojreVersionStr));
		Integer jreBuild = (int)(1000 * Double.valueOf(buildStr));
		Integer ojreBuild = (int)(1000 * Double.valueOf(ojreBuildStr));
		if ( ojreVersion < jreVersion ) {
			update = true;
		} else if ( ojreVersion.equals(jreVersion) ) {	
			if ( ojreBuild < jreBuild ) {
				update = true;
			}
		}
    	
    	return update;
    }


    /**
     * Reloads m_oldProps from Uninstall_<product key>/Properties.txt in the install folder, using
     * the installer's properties map. A new empty Properties is set before the file test, so a
     * missing file leaves no old values. Errors are logged, not thrown.
     */
    protected void readOldProperties() {
		try {
			String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");	
			String versionKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
			String uninstallFolder = installDir + File.separator + "Uninstall_" + versionKey;
			String uninstallProps = uninstallFolder + File.separator + "Properties.txt";
			File file = new File(uninstallProps);
	        m_oldProps = new Properties();
	        if ( file.exists()) {
	        	Properties propsMap = InstallerProperties.definePropertiesMap();
	        	GeneralUtils.readPropertiesFromFile(m_oldProps, uninstallProps, propsMap);
	        }
		} catch(Exception e) {
			LogFile.Log( e.getMessage(), 20, e.getStackTrace());
		}
    }

    
    /**
     * Returns the JRE version recorded by the earlier install, or "0" when none is recorded;
     * compareJREVersionBuild parses it as a number.
     */
    public String getOldJREVersion() {
		String ver = (String)m_oldProps.get("INSTALLER_JRE_VERSION");
		if ( ver == null ) ver = "0";
    	return ver;
    }
    
    
    public String getOldJREBuild() {
		String build = (String)m_oldProps.get("INSTALLER_JRE_BUILD");
		if ( build == null ) build = "0";
    	return build;
    }

    
    /**
     * Records the chosen executable and the home folder derived from it, both in installer
     * variables and in the silent-install properties. The home is the part before the last bin
     * separator. If it holds a jre subfolder or lies in a Bundled_JRE folder, it becomes
     * INSTALLER_JAVA_HOME and INSTALLER_JRE_HOME is cleared; otherwise the roles swap. For
     * example, /opt/jdk/bin/java with /opt/jdk/jre present sets JAVA_HOME to /opt/jdk. With no bin
     * separator, neither home variable is touched.
     */
    public void setVMData(String exe) {    
		Hashtable varsMap = new Hashtable();

		m_support.setVariable("INSTALLER_JAVA_EXECUTABLE", exe);
		varsMap.put("INSTALLER_JAVA_EXECUTABLE", exe);
		int idx = exe.lastIndexOf(File.separator + "bin" + File.separator);
		if ( idx > 0 ){
	        String dir = exe.substring(0, idx);
	        
	        File file1 = new File(dir + File.separator + "jre");
	        
	        if ( file1.exists() || dir.contains("Bundled_JRE")) { 
				m_support.setVariable("INSTALLER_JAVA_HOME", dir);
				varsMap.put("INSTALLER_JAVA_HOME", dir);

				m_support.setVariable("INSTALLER_JRE_HOME", ""); 
				varsMap.put("INSTALLER_JRE_HOME", "");
	        } else {
				m_support.setVariable("INSTALLER_JAVA_HOME", "");
				varsMap.put("INSTALLER_JAVA_HOME", "");

				m_support.setVariable("INSTALLER_JRE_HOME", dir); 
				varsMap.put("INSTALLER_JRE_HOME", dir);
	        }
		}
		
        m_support.setVariable("INSTALLER_U_UPDATE_JRE", m_updateJRE);
		varsMap.put("INSTALLER_U_UPDATE_JRE", m_updateJRE);

		SilentAction.writeSilentProperties(m_support, varsMap);		

    }
    
    
    public boolean okToGoPrevious() {
    	return true;
    }

    public String getTitle() {
        return InstallerUtils.getLabel(m_support, "L_JAVAVMPANEL_TITLE" );
    }

    
    protected String getTopPanelText() {
    	return "";
    }


    /**
     * Returns a single element: every candidate executable that lies in a bin folder, joined by
     * commas, as in "a/bin/java,b/bin/java". An empty list yields one empty string.
     */
    protected Vector<String> getFolders() throws Exception {
        Vector vmList = getJavaVMList(m_support);
    	int size = vmList.size();
    	String folderStr = "";
        for ( int i = 0; i < size; i++ ) {
        	String exe = (String)vmList.elementAt(i);
    		if ( exe.lastIndexOf(File.separator + "bin" + File.separator) > 0) {
    			if ( !folderStr.equals("")) folderStr = folderStr + ",";
    			folderStr = folderStr + exe;
    		}        	
        }
        Vector v = new Vector();
        v.addElement(folderStr);
        return v;
    }  

    
    protected String [] getLabels() {
		String s = InstallerUtils.getLabel(m_support, "L_JAVAVMPANEL_HEADER");
    	String [] ss = new String[1];
        ss[0] = "<html>" + GeneralUtils.getHTMLText(s, "#303000", InstallerUtils.GENFONTFACE, InstallerUtils.LARGE, true, false, false) + "</html>";
        return ss;
    }

    
    protected String getBottomButtonText() {
    	return "";
    }
    
    
    protected String getDefaultFolder(int idx) {
    	return m_defaultJVM;
    }


    protected String getCurrentFolder(int idx) {
    	return m_currentJVM;
    }

    
    protected String getBottomPanelText() {
		return "";
    }

    
    /**
     * Reports the current INSTALLER_JAVA_EXECUTABLE, which setCurrentJVM may have replaced with
     * the bundled JRE.
     */
    protected String getSelectedItem(int idx) {
        return m_support.substitute("INSTALLER_JAVA_EXECUTABLE");
    }

    
    /**
     * Browsing selects the executable file itself, not its folder, which matches the bin/java
     * check in okToContinue.
     */
    protected int getSelectionMode(int idx) {
    	return JFileChooser.FILES_ONLY;
    }


    public void focusGained(FocusEvent event) {
    }
    

    public void focusLost(FocusEvent event) {
    }


    /**
     * Builds the candidate list in this order: bundled JRE, registry JDKs, registry JREs, then
     * environment variables. The order matters because setCurrentJVM takes the first entry that
     * lies in a bin folder.
     */
    public static Vector<String> getJavaVMList(InstallerSupport support) throws Exception {

    	Vector vmList = new Vector();

    	// check if bundled JRE
        String withJRE = support.substitute("INSTALLER_WITHJRE");  
        String reqVersion = support.substitute("INSTALLER_JRE_REQ_VERSION");

    	String installDir = support.substitute("INSTALLER_USER_INSTALL_DIR");
    	String jreDir = installDir + File.separator + "Bundled_JRE_" + support.substitute("INSTALLER_JRE_VERSION");
    	
    	String targetFile = jreDir + File.separator + "bin" + File.separator + "java";
		if ( GeneralUtils.isWindows() ) {
			targetFile = targetFile + ".exe";
		}
    	File fileTemp = new File(targetFile);
    	// The bundled executable is listed whenever the installer carries a JRE, even before it is
    	// unpacked, and it is not version-checked here.
    	if ( fileTemp.exists() || withJRE.equals("1") ) {
            vmList.add(targetFile);
    	}
    	
		if ( GeneralUtils.isWindows() ) {
			Regor regor = new Regor();
			String javaDevKey="Java Development Kit";
			String javaRuntimeKey="Java Runtime Environment";
	        Key jkey1 = null, jkey2 = null;
	        // Registry errors are logged and the scan goes on to the environment variables;
	        // whichever keys were opened are closed in finally.
	        try {
	        	jkey1 = regor.openKey(Regor.HKEY_LOCAL_MACHINE,"SOFTWARE\\JavaSoft\\"+javaDevKey);
	            if ( jkey1 != null ) {               
		            findJavaVMInKey(regor, jkey1, vmList, reqVersion);
	            }      	       	 	                
	        	jkey2 = regor.openKey(Regor.HKEY_LOCAL_MACHINE,"SOFTWARE\\JavaSoft\\"+javaRuntimeKey);
	            if ( jkey2 != null ) {               
		            findJavaVMInKey(regor, jkey2, vmList, reqVersion);
	            }      	       	 	                
	        } catch(RegistryErrorException re) {
				LogFile.Log( re.getMessage(), 20, re.getStackTrace());
	        } finally {
	            if ( jkey1 != null ) {
	                regor.closeKey(jkey1);
	            }
	            if ( jkey2 != null ) {
	                regor.closeKey(jkey2);
	            }       
	        }       	
		}
		
		// Find from environment such as JAVA_HOME, JDK_HOME, and JRE_HOME
		findJavaInEnv(support, "JAVA_HOME", vmList);
		findJavaInEnv(support, "JDK_HOME", vmList);
		findJavaInEnv(support, "JRE_HOME", vmList);

    	return vmList;
    }
    
    
    /**
     * Adds the java executable under the folder named by envvar if it exists and passes
     * checkVersion, without adding duplicates. An unset or empty variable adds nothing.
     */
    public static void findJavaInEnv(InstallerSupport support, String envvar, Vector<String> vmList) throws Exception {
		String env = "";
    	String java_home = "";
    	String temppath = ""; 

		env = System.getenv(envvar);
		if ( env != null ) {
			if ( !env.equals("")) {
				if ( GeneralUtils.isWindows()) {
					// The temp path is used only to ignore a variable that points at
					// <temp>/Bundled_JRE; outside Windows it is $HOME/tmp, and a HOME of / gives
					// /tmp.
					temppath = System.getenv("TEMP");
				} else {
					String home = System.getenv("HOME");
					if ( home.equals("/")) home = "";
					temppath = home + "/tmp";
				}
	    		if ( temppath != null && !temppath.equals("")) {		
						if ( env.equals(temppath + File.separator + "Bundled_JRE") ) { // don't look for JAVA_HOME pointing to <temp>\Bundled_JRE
							return;
						} else {
				            java_home = javaHomeExists(env);
				            if ( !java_home.equals("") ) {
				            	// check if valid
				            	if ( !checkVersion(support, java_home)) {
				            		java_home = "";
				            	}
				            }
				            if ( !java_home.equals("") ) {				            	
								if ( !vmList.contains(java_home)) {
									vmList.add(java_home);
								}
				            }
						}
	    		} else {
		            // Reached only when the variable is set but no temp path is known; the whole
		            // VM scan then aborts, which skip treats as a reason to show the panel and
		            // okToContinue shows to the user.
		            String msg = "Temp folder unknown";
		         	LogFile.Log( msg, 20 );
		            Exception e = new Exception(msg);
					e.fillInStackTrace(); 
					throw e;
	    		}
			}
		}
		return;
    }
    
    
    /**
     * Accepts the bundled executable of a JRE-carrying installer without running it. Any other
     * path is run with -version from its own folder, with a 10 second limit, and any failure or
     * exception yields false.
     */
    private static boolean checkVersion(InstallerSupport support, String javaExe) {
    	boolean valid = false;

        String withJRE = support.substitute("INSTALLER_WITHJRE");  

        if ( getBundledJavaExe(support).equals(javaExe) && withJRE.equals("1")) { 
               	valid = true;
        } else {
        
        	String reqVersion = support.substitute("INSTALLER_JRE_REQ_VERSION");
	            try {
	            	
	            	List cmdResults = new ArrayList();    
	            	File exeFile = new File(javaExe);
	            	String folderPath = exeFile.getParent();
	            	String cmdLine = exeFile.getName() + " -version";
	            	
	            	// An exit value of -10001 is taken as the timeout signal from executeCmd, as
	            	// the message below says.
	            	int exitVal = GeneralUtils.executeCmd(cmdLine, null, new File(folderPath), true, 10000L, cmdResults);                
	                if ( exitVal == -10001 ) {
	                    String errorMsg = "Waited more than 10 seconds for command to complete. " + cmdLine ;
	                    throw new Exception( errorMsg );
	                }
	                
	                // The second collected line is treated as the version text, and only the three
	                // characters after the opening quote are parsed. For example, java version
	                // "1.8.0_292" gives 1.8, so 18 is compared with 10 times the required version,
	                // 17 for 1.7, and passes. Text without "java version" skips this comparison
	                // and stays valid.
	                String version = (String)cmdResults.get(1);	
	                valid = true;
	                int idx = version.indexOf("java version");
	                if ( idx >= 0 ) {
	                	idx = version.indexOf("\"", idx);
	                	if ( idx >= 0 ) {
	                		Double javaVersion = Double.valueOf(version.substring(idx+1, idx+4));
	                		if ( javaVersion != null ) {
	                    		Double reqVer = Double.valueOf(reqVersion);
	                			if ( (int)(10 * javaVersion) < (int)(10 * reqVer) ) {
	    				           	valid = false;
	                			}
	                		}
	                	}
	                }                   
				// on Windows only a 64-bit HotSpot VM is accepted
				if(GeneralUtils.isWindows()) {
					if(valid && (version.indexOf("HotSpot(TM) 64-Bit") < 0)) {
						valid = false;
					}
				}
	            } catch(Exception e) {
	    			LogFile.Log( e.getMessage(), 20, e.getStackTrace());
	    			valid = false;
	            }
        }
    	return valid;
    }
    
  
    /**
     * Lists the version subkeys of a JavaSoft key, skips those whose name starts with a version
     * below reqVersion, and adds the java executable under each remaining JavaHome value. For
     * example, subkey 1.6.0_45 with 1.7 required gives 16 < 17 and is skipped. A name whose first
     * three characters don't parse, or one shorter than three characters, is not filtered out.
     */
    public static void findJavaVMInKey(Regor regor, Key key, Vector<String> vmList, String reqVersion) {
    	if ( key == null ) return; 
        List l;
        Key sptr = null;

        try {          
			l = regor.listKeys(key);
			if (l != null) {
				Double version;
				Double requiredVer = Double.valueOf(reqVersion);
				for (Iterator it = l.iterator(); it.hasNext();) {
					String sname = (String) it.next();
					try {
						version = Double.valueOf((sname).substring(0, 3)); 
					} catch (RuntimeException ne) {
						version = null;  // version not readable from the key name
					}
					if ( version != null ) {											
						if ( (int)(10 * version) < 10 * requiredVer ) continue; // skip versions below the required one
					}					
					// Subkeys that cannot be opened are passed over.
					sptr = regor.openKey(key, sname);
					if (sptr == null)
						continue;
					String jhoName = null;
					byte [] v = regor.readValue(sptr, "JavaHome");
					if (v != null) {
						jhoName = Regor.parseValue(v);
	    				addIfJavaHomeExists(jhoName, vmList);
					}
				}
			}            
		} catch (RegistryErrorException re) {
			LogFile.Log( re.getMessage(), 20, re.getStackTrace());
        }finally {
            try {   
                if ( sptr != null ) regor.closeKey(sptr);
            } catch(RegistryErrorException re) {
            }
        }       
        return;        		
    }
    
    
    /**
     * Adds the java executable of jreHome unless it is missing or already listed; registry entries
     * are not run with -version on this path.
     */
    private static void addIfJavaHomeExists(String jreHome, Vector<String> vmList) {
        String exe = null;
        exe = javaHomeExists(jreHome);
        if ( !exe.equals("")) {
        	if ( !vmList.contains(exe) ) {
        		vmList.add(exe);
        	}
        }  	
    }
    

    /**
     * Returns the java executable under jreHome/bin, else the one under jreHome/jre/bin as in a
     * JDK layout, else an empty string; a null or empty jreHome also gives an empty string.
     */
    private static String javaHomeExists(String jreHome) {
        String exe = "java";
	    if (GeneralUtils.isWindows() ) {
		    exe = exe + ".exe";
	    }
        String javaFile;

        if ( jreHome == null || jreHome.equals("")) return "";
        
        javaFile =  GeneralUtils.fixFileName(jreHome + "/bin/" + exe, false);
        File file = new File(javaFile);
        if ( file.exists() ) return javaFile;
        
        javaFile =  GeneralUtils.fixFileName(jreHome + "/jre/bin/" + exe, false);
        file = new File(javaFile);
        if ( file.exists() ) return javaFile;
        
        return "";
    }
    

    /**
     * Install-folder path of the bundled JRE, Bundled_JRE_ followed by INSTALLER_JRE_VERSION;
     * getBundledJavaExe and checkExistingJRE build the same path.
     */
    private static String getBundledJavaHome(InstallerSupport support) {
        String installDir = support.substitute("INSTALLER_USER_INSTALL_DIR");
   	    return installDir + File.separator + "Bundled_JRE_" + support.substitute("INSTALLER_JRE_VERSION");
    }

    
    private static String getBundledJavaExe(InstallerSupport support) {
        String installDir = support.substitute("INSTALLER_USER_INSTALL_DIR");
   	    String bundledJava = installDir + File.separator + "Bundled_JRE_" + support.substitute("INSTALLER_JRE_VERSION");
   	    String targetExe = bundledJava + File.separator + "bin" + File.separator + "java";
   	    if ( GeneralUtils.isWindows() ) {
   	   	    targetExe = targetExe + ".exe";   	    	
   	    }
   	    return targetExe;
    }

    
    /**
     * Picking a Bundled_JRE entry in the combo box enables the update checkbox, and any other
     * entry disables it. The Default button clears INSTALLER_U_UPDATE_JRE, so getDefaultUpdate
     * works out the default from versions instead of returning an earlier choice. The base class
     * handles the event afterwards.
     */
    public void actionPerformed(ActionEvent event) {
        if ( event.getSource() instanceof JComboBox) {
            String str = (String)((JComboBox)event.getSource()).getSelectedItem();
            if ( str.contains("Bundled_JRE")) {
            	m_chkbox.setEnabled(true);
            } else {
            	m_chkbox.setEnabled(false);
            }
        } else {
			if ( event.getSource() instanceof JButton) {
				String sname = ((JButton)event.getSource()).getName();
				if ( m_b2[0].getName().equals(sname)) {   // pressed Default
			        m_support.setVariable("INSTALLER_U_UPDATE_JRE", ""); // initialize
					selectCheckBox();
				}
			}
        }
		super.actionPerformed(event);
	}

    
    protected void selectCheckBox() {
        // default value for the update JRE checkbox
    	boolean select = getDefaultUpdate();
    	m_chkbox.setSelected(select);
    }
    
    
    /**
     * An explicit INSTALLER_U_UPDATE_JRE of "0" or "1" wins; any other value means update only
     * when INSTALLER_JRE_NEEDED is "1" and the bundled JRE is newer. Whatever that gives, an
     * installer that carries a JRE not yet installed updates. As a side effect, m_updateJRE takes
     * the raw variable value.
     */
    protected boolean getDefaultUpdate() {
		String update = m_support.substitute("INSTALLER_U_UPDATE_JRE");
		String jreNeeded = m_support.substitute("INSTALLER_JRE_NEEDED");
		boolean buildNewer = false;
		boolean doUpdate = false;
		
        String withJRE = m_support.substitute("INSTALLER_WITHJRE");  
        if ( withJRE.equals("0")) doUpdate = false;

        buildNewer = compareJREVersionBuild();

		m_updateJRE = update;
		if ( m_updateJRE.equals("0")) {
			doUpdate = false;
		} else if ( m_updateJRE.equals("1")) {
			doUpdate = true;
		} else {
			if ( jreNeeded.equals("1") && buildNewer ) {
				doUpdate = true;
			} else {
				doUpdate = false;
			}
		}
		
		if ( withJRE.equals("1") && checkExistingJRE(m_support) == false ) {
			doUpdate = true;
		}
		
		return doUpdate;
    }


    /**
     * Shows the checkbox only when the installer carries a JRE and one is already installed. It is
     * then enabled only while the current selection, from the combo box or else the text field,
     * names a Bundled_JRE path.
     */
    protected void handleUpdateJRE() {
    	String withJRE = m_support.substitute("INSTALLER_WITHJRE");
    	if ( !withJRE.equals("1") ) {
    		m_chkbox.setVisible(false);
    		return;
    	}
        if ( checkExistingJRE(m_support)) {
        	m_chkbox.setVisible(true);

        	if ( m_cb[0] == null ) {
        		if ( m_tf[0] == null ) {
            		m_chkbox.setEnabled(false);
        		} else {
        			if ( m_tf[0].getText().contains("Bundled_JRE")) {
                    	m_chkbox.setEnabled(true);
        			} else {
                    	m_chkbox.setEnabled(false);
        			}
        		}
        	} else {
                String str = (String)m_cb[0].getSelectedItem();
                if ( str.contains("Bundled_JRE")) {
                	m_chkbox.setEnabled(true);
                } else {
                	m_chkbox.setEnabled(false);
                }
        	}            
        } else {
        	m_chkbox.setVisible(false);
        }
    }
}
