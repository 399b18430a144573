package com.branerix.install.workspace;

import com.branerix.install.base.BaseInstallScriptAction;
import com.branerix.install.utils.CheckTreeNode;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class InstallWSAction extends BaseInstallScriptAction 
{
  public static String EOL = GeneralUtils.endLine(); 	// used in File operations -- OS specific

  protected void init() throws Exception
  {
	// This flag is set ahead of super.init(), so the base initialisation already sees it as true.
	m_restartInstallAfterReboot = true;
    super.init();
  }
  
  //  the directory where the Install script files are located
  protected String getInstallScriptDir()
  {
    return m_iu.getDir() + "/WSInstallerSoc/";
  }

  //  name of the silent properties file
  protected String getSilentPropertiesFile()
  {
    String retFile = "";
    String uninstallFile = this.getUninstallFile("setup.ini");
    // getUninstallFile returns "" when setup.ini is in neither Program Files location. A setup.ini
    // that exists means an earlier install, so the repair or update files are used. For example,
    // an existing install with WS_REPAIR=1 gives silentrepair.txt. No install with
    // WSFD_COLLABORATIONENGINE selected gives silentinstallc.txt.
    boolean setupIniFileExists = !uninstallFile.equals("");
    if (setupIniFileExists)
    {
      // check repair
      String repair = m_support.substitute("WS_REPAIR");
      if (repair.equals("1"))
      {
        retFile = "silentrepair.txt";
      }
      else 
      {
    	// check for the CollaborationEngine feature
        if (m_support.substitute("WS_SELECTED_FEATURES").contains("WSFD_COLLABORATIONENGINE"))
        {
          retFile = "silentupdatec.txt";
        }
        else
          retFile = "silentupdate.txt";
      }
    }
    else
    {
      
      // check for the CollaborationEngine feature
      if (m_support.substitute("WS_SELECTED_FEATURES").contains("WSFD_COLLABORATIONENGINE"))
      {
        retFile = "silentinstallc.txt";
      }
      else
        retFile = "silentinstall.txt";
      
    }
    return retFile;
  }

  //  name of the Silent Install executable file
  protected String getSetupExeName()
  {
	  return "Setup.exe";
  }

  public String getExtraInstallArgs() {
	 String retval  = "";
	 String httpport = m_support.substitute("WS_U_PORT");
	 String usessl = m_support.substitute("WS_U_SSL_ENABLED");
	 String http = "http";
	 if (usessl.equals("1"))
	   http = "https";
	 
	 // For a destination of C:\WS this gives C:\WS\Log\wssetuplog.txt.
	 String logname = m_DestinationDirectory + File.separator + "Log\\wssetuplog.txt";
	 
	 // Any WS_U_SSL_ENABLED value other than "1" means http. With port 8080 and SSL on, the result
	 // is /v"PM_APP_STUDIO_PORT=8080" /v"PM_APP_STUDIO_PROTOCOL=https" /verbose"<log>".
	 retval = "/v\"PM_APP_STUDIO_PORT=" + httpport + "\" " +
		     "/v\"PM_APP_STUDIO_PROTOCOL=" + http + "\" /verbose\"" +logname+"\"";
	 return retval;
  }

  //  command line that silently uninstalls the product registered in the registry, or "" if it isn't registered
  public String getUninstallString() throws Exception
  {
    // get the display name and look up its uninstall string in the registry
    String uninstallName = m_support.substitute("WS_UNINSTALLNAME");
    String uninstallString =
      InstallerUtils.getStringFromUninstallInReg(m_support, true, uninstallName, "UninstallString");
    
    // An empty string means the product is not registered, and "" is returned.
    if(!uninstallString.equals(""))
    {
      // this iu
      InstallableUnit iu =  m_support.getCurrentIU();

      // the silent uninstall file lives in the user install dir
      String destDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
      String silentFile = GeneralUtils.fixFileName(destDir+File.separator+iu.getKey() +"\\silentuninstall.txt", true);

      // strip the path of the setup.exe out of the uninstall string
      // && strip the dquote off the front if necessary
      int iPos = uninstallString.toLowerCase().indexOf("setup.exe");
      int startPos = 0;
      if (uninstallString.startsWith("\"")) //starts with a quote
    	  startPos = 1;
      String insdir = uninstallString.substring(startPos, iPos-1);

      // create a temp uninstall dir in TEMP && copy the installdir there
      String uninDir = System.getenv("TEMP")+File.separator+"Uninstall_"+uninstallName;
      // setup.exe runs from this TEMP copy. afterUninstall deletes the same directory, so both
      // places must build the path identically.
      GeneralUtils.copyDir(insdir, uninDir, true);
      String uninsexe = GeneralUtils.fixFileName(uninDir+File.separator+"setup.exe", true);
      // create the command line string that will uninstall the product
      String uninstallCmd = uninsexe + " -removeonly /s /f1"+GeneralUtils.fixFileName(silentFile, true);
      return uninstallCmd;
    }
    return "";
  }

  // return a full path to an uninstall script file
  public String getUninstallFile(String fileName)
  {
    String productID = m_support.substitute("WS_ID");
    // ProgramFiles is tried first, then ProgramFiles(x86). If neither holds the file, "" is
    // returned.
    String path = System.getenv("ProgramFiles") + "\\InstallShield Installation Information\\" + productID + "\\" + fileName;
    File file = new File(path);
    if (!file.exists())
    {
      path = System.getenv("ProgramFiles(x86)") + "\\InstallShield Installation Information\\" + productID + "\\" + fileName;
      file = new File(path);
      if (!file.exists())
        path = "";
    }

    return path;
  }

  // Define the properties that get substituted in the Setup.ini or *.txt file
  // build the custom properties from the resource
  protected Properties setProperties() throws Exception
  {
    // Only the values go through substitute; the keys are copied as they are. The map is read but
    // never changed, and the results go into a new Properties.
    Properties aProps = WSProperties.definePropertiesMap();
    Properties retProps = new Properties();

    Enumeration keys = aProps.keys();
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      String val = (String)aProps.get(key);

      // now substitute any values
      val = m_support.substitute(val);
      retProps.put(key, val);
    }
    return retProps;
  }
  
  // update the silent properties file and then add the selected features to it
  protected void updateSilentPropertiesFile(String templateFile, String targetFile) throws Exception
  {
    // nothing to update on a repair
    if (m_support.substitute("WS_REPAIR").equals("1"))
      return;
    
    // This runs only when not repairing. On a repair, neither the template substitution nor the
    // feature list is written.
    super.updateSilentPropertiesFile(templateFile, targetFile);

    // now update the target file with the selected features - they look like this
    
    //Component-type=string
    //Component-count=<n>
    //Component-0=Default_Hidden
    //Component-1=<feature key>

    String path = GeneralUtils.fixFileName(m_iu.getDir() + "\\Features.txt", false);
    String featuresFile = readFeaturesFromFile(path);
    String subDir = m_DestinationDirectory + File.separator + m_iu.getKey();
    String target = subDir + File.separator + targetFile;
    writeFeaturesToFile(target, featuresFile);
  }

  protected Properties setSilentInstallProperties() throws Exception
  {
	Properties aProps = new Properties();
    
    // destination dir
    setSilentInstallProperty(aProps, "WS_U_DESTINATION_DIR", "szDir");
    //only use the social centre if the collaboration engine is selected
    if (m_support.substitute("WS_SELECTED_FEATURES").contains("WSFD_COLLABORATIONENGINE"))
    {
        // The social properties are written only when WSFD_COLLABORATIONENGINE appears as a
        // substring of the selected features. SummaryAction tests the same condition.
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_DB_SERVER", "SOCIAL_DB_SERVER");
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_USER", "SOCIAL_USER");
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_USER_PASSWORD", "SOCIAL_USER_PASSWORD");

        setSilentInstallProperty(aProps, "WS_U_SOCIAL_CORE_PROTOCOL", "SOCIAL_CORE_PROTOCOL");
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_CORE_PORT", "SOCIAL_CORE_PORT");
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_SRVC_PROTOCOL", "SOCIAL_SRVC_PROTOCOL");
        setSilentInstallProperty(aProps, "WS_U_SOCIAL_SRVCE_PORT", "SOCIAL_SRVCE_PORT");

        setSilentInstallProperty(aProps, "WS_U_SOCIAL_USER_DATA_LOC", "SOCIAL_USER_DATA_LOC");
    }
    
    return aProps;
  }

  // empty values are written as a quoted blank
  protected void setSilentInstallProperty(Properties props, String wsKey, String silKey)
  {
    String val = m_support.substitute(wsKey);
    // A null or empty value becomes the literal quote, space, quote.
    if((val == null) ||
       (val.equals("")))
      val = "' '";
	props.put(silKey, val);
  }

  // Utility methods
  // *************************************************************************
  
  // This reads the features from a Features.txt file and returns the text to add to
  // the silent properties file. filepath is the pathname of the Features.txt file
  protected String readFeaturesFromFile(String filepath) throws Exception
  {
    // build a somewhat standard root node
    FeatureObject fo = new FeatureObject("all", "Features","","",false);
    CheckTreeNode node = new CheckTreeNode();
    node.setUserObject(fo);

    // populate it from the features file
    WSFeaturePanel.readFeaturesFromFile(m_support, node, filepath);

    StringBuffer sb = new StringBuffer();
    // The output order is szDir, then the group entries from the tree, then the Component list.
    sb.append("szDir="+m_support.substitute("WS_U_DESTINATION_DIR")+EOL);
    
    convertTreeToString(node, sb);
   
    return sb.toString();
  }
  
  protected void convertTreeToString(CheckTreeNode node, StringBuffer sb)
  {
    // the selected features
    Vector<String> vFeature = new Vector<String>();

    // write out all the nodes & keep track of the ones selected while we do it
    for (int ii=0; ii < node.getChildCount(); ii++)
    {
      CheckTreeNode cNode = (CheckTreeNode)node.getChildAt(ii);
      if (cNode.isSelected())
      {
        writeNode(cNode, sb);
        FeatureObject fo = (FeatureObject)cNode.getUserObject();
        vFeature.addElement(fo.getKey());
      }
    }

    sb.append("Component-type=string"+EOL);
    // The count includes Default_Hidden. With A and B selected, the lines are Component-count=3,
    // Component-0=Default_Hidden, Component-1=A, Component-2=B. The last line has no EOL;
    // writeFeaturesToFile adds one.
    sb.append("Component-count="+(vFeature.size()+1)+EOL);
    sb.append("Component-0=Default_Hidden"+EOL);
    for (int ii=0; ii < vFeature.size(); ii++)
    {
      String feature = vFeature.elementAt(ii);
      sb.append("Component-"+(ii+1)+"="+feature);
      if (ii < vFeature.size()-1)
        sb.append(EOL);
    }
  }

  private void writeNode(CheckTreeNode node, StringBuffer sb)
  {
    // the selected features
    Vector<CheckTreeNode> vSelected = new Vector<CheckTreeNode>();

    // do the kids first
    int childcnt = node.getChildCount();
    // Children are visited depth first, so the deepest groups come before their parents' groups.
    // The node itself is written by its caller.
    for (int ii=0; ii < childcnt; ii++)
    {
      CheckTreeNode cNode = (CheckTreeNode)node.getChildAt(ii);
      if (cNode.isSelected())
      {
        writeNode(cNode, sb);
        vSelected.addElement(cNode);
      }
    }
    writeBuffer(vSelected, sb);
  }

  private void writeBuffer(Vector<CheckTreeNode> vSelected, StringBuffer sb)
  {
    StringBuffer lsb = new StringBuffer();

    String paths = "";

    for (int ii=0; ii < vSelected.size(); ii++)
    {
      CheckTreeNode node = vSelected.elementAt(ii);
      FeatureObject fo = (FeatureObject)node.getUserObject();
      String path = fo.getPath();
      // The group name is the path before the last backslash, and the last selected child's value
      // is kept. Siblings are expected to share one parent path. For A\B\x and A\B\y this gives
      // A\B-type=string, A\B-count=2, A\B-0=A\B\x and A\B-1=A\B\y. A path with no backslash gives
      // lines starting with "-".
      paths = getSubPath(path);
      lsb.append(paths+"-"+ii+"="+path+EOL);
    }
    // A node with no selected children writes nothing.
    if (lsb.length() != 0)
    {
      sb.append(paths+"-type=string"+EOL);
      sb.append(paths+"-count="+vSelected.size()+EOL);
      sb.append(lsb);
    }
  }

  private String getSubPath(String path)
  {
    int lastslash = path.lastIndexOf("\\");
    String retval = "";
    if (lastslash >= 0)
      retval = path.substring(0, lastslash);
    return retval;
  }

  // Inserts buff after the "-SdComponentTree-0]" section line of the file.
  // filepath is the pathname of the silent properties file
  protected void writeFeaturesToFile (String filepath, String buff) throws Exception
  {
    String EOL = GeneralUtils.endLine();	// used in File operations -- OS specific
    BufferedReader br = null;
    try
    {
      StringBuffer sb = new StringBuffer();
      br = new BufferedReader(new FileReader(filepath));
      String line = br.readLine();
      while(line != null)
      {
        sb.append(line+EOL);
        // buff goes after every line containing the marker, so a repeated marker repeats the
        // block. With no marker, the file is rewritten unchanged. The whole file is held in memory
        // and overwritten in place.
        if (line.contains("-SdComponentTree-0]"))
        	sb.append(buff+EOL);
        line = br.readLine();
      }
      br.close();

      // write it out
      FileWriter rw = new FileWriter(filepath);
      rw.write(sb.toString());
      rw.close();

    }
    catch (Exception e)
    {
      // The message is logged at level 20 and the exception is rethrown.
      LogFile.Log(e.getMessage(), 20);
      throw e;
    }
    finally
    {
      try
      {
        if (br != null) br.close();
      }
      catch (IOException e)
      {
        throw e;
      }
    }
  }
  
  // this writes a file called selectedFeatures.txt into the product's subdirectory of the destination dir
  protected void writeSelectedFeatures() throws Exception
  {
	// this is where we want whatever select info to go
    String subDir = m_DestinationDirectory + File.separator + m_iu.getKey();
    String target = subDir + File.separator + "selectedFeatures.txt";
    String EOL = GeneralUtils.endLine();	// used in File operations -- OS specific
    BufferedReader br = null;
    try
    {
      StringBuffer sb = new StringBuffer();
      
      // a comma-separated list of feature keys
      String selectedFeatures = m_support.substitute("WS_SELECTED_FEATURES");
      
      // An empty WS_SELECTED_FEATURES splits to one empty element, which writes a single blank
      // line. Trailing empty entries are dropped by split.
      String[] featuresArr = selectedFeatures.split(",");
      
      for (int i = 0; i < featuresArr.length; i++)
      {
        String line = featuresArr[i];
        sb.append(line+EOL);
      }
      
      // write it out
      FileWriter rw = new FileWriter(target);
      rw.write(sb.toString());
      rw.close();
      // add to installed files list - so uninstall gets rid of it
      GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, target);

    }
    catch (Exception e)
    {
      LogFile.Log(e.getMessage(), 20);
      throw e;
    }
    finally
    {
      try
      {
        if (br != null) br.close();
      }
      catch (IOException e)
      {
        throw e;
      }
    }
  }
  
  // pre and post processing before/after install/uninstall
  protected void beforeInstall() throws Exception
  {

    this.writeSelectedFeatures();

  }

  protected void afterInstall() throws Exception
  {

    // keep copies of the setup logs in the install's Log dir
    String wssetuplog = m_support.substitute("WS_U_DESTINATION_DIR");

    String base =  m_support.substitute("INSTALLER_USER_INSTALL_DIR");
	  // The logs are read from WS_U_DESTINATION_DIR and copied into INSTALLER_USER_INSTALL_DIR\Log
	  // with a WS_ prefix.
	  GeneralUtils.copyFile(wssetuplog+"\\Setup_log.log",base+"\\Log\\WS_Setup_log.log", false);
	  GeneralUtils.copyFile(wssetuplog+"\\install.txt",base+"\\Log\\WS_install.txt", false);
	  GeneralUtils.copyFile(wssetuplog+"\\CustomUtils_log.txt",base+"\\Log\\WS_CustomUtils_log.txt", false);

  }

  protected void beforeUninstall() throws Exception
  {
  }

  protected void afterUninstall() throws Exception
  {
	  String uninstallName = m_support.substitute("WS_UNINSTALLNAME");
      // This must match uninDir built in getUninstallString.
      String tempDir = System.getenv("TEMP")+File.separator+"Uninstall_"+uninstallName;

	  GeneralUtils.removeAllFilesAndFolders(tempDir, false);
  }

  protected void onInstallError()
  {
  }

  protected void onUninstallError()
  {
  }
}
