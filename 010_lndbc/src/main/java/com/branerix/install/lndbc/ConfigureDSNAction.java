/*
 * Configures an ODBC system DSN for the lndbc driver by writing a temporary batch file that sets
 * CLASSPATH, the JVM locations and PATH, and then runs ODBCCONF with a CONFIGSYSDSN command. This
 * runs first for the 64-bit registry view, and again for the 32-bit view unless the installer
 * reports that no 32-bit jvm.dll exists. skip() has to run before install(), because it fills the
 * static DRIVER name that getDriver() and the ODBCCONF command both read. After a batch run
 * succeeds, a PROPERTIES value is written under the DSN's ODBC.INI key. Uninstall removes the DSN
 * key and its "ODBC Data Sources" entry in both views, and only logs registry errors. The
 * final-action methods offer this step only when the lndbc feature is chosen or already installed.
 */
package com.branerix.install.lndbc;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.IFinalAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class ConfigureDSNAction extends InstallerAction implements IFinalAction
{
    /**
     * Static, so it is shared by every instance; it stays empty until skip() runs. It is the
     * subkey looked up under ODBCINST.INI and the first argument of CONFIGSYSDSN.
     */
    static String DRIVER = "";
    /**
     * Set by install() and decides whether the second, 32-bit pass runs.
     */
    private boolean m_jvmdll32 = false;

    @Override
    public boolean skip()
    {
        // skip() is used only for this side effect of loading the driver name; it never asks for
        // the action to be skipped.
        DRIVER = m_support.substitute("LNDBC_DRIVERNAME");
        return false;
    }

    @Override
    public void install() throws Exception
    {
        String jvmdll32 = m_support.substitute("LNDBC_JVMDLL32FOUND");
        // A null result counts as "found", so both passes run; only a non-null value other than
        // "1" limits configuration to the 64-bit DSN.
        if (jvmdll32 != null && ! jvmdll32.equals("1")) //$NON-NLS-1$
        {
            // no 32 bit jvm.dll: only the 64 bit DSN is configured
            m_jvmdll32 = false;
        }
        else
        {
            // 32 bit jvm.dll available: the 32 bit DSN is configured as well
            m_jvmdll32 = true;
        }
        // The 64-bit pass runs first; if it throws, the 32-bit pass is never attempted.
        doInstall(false);
        if (m_jvmdll32)
        {
            doInstall(true);
        }
    }

    private void doInstall(boolean wow64) throws Exception
    {
        String tmp = System.getenv("TMP"); //$NON-NLS-1$
        // Both passes reuse the same file name, so the file is deleted before it is written and
        // again right after it runs, so no stale batch from the other pass is executed.
        String fileName = tmp + "\\ConfigDSN" + ".bat";  //$NON-NLS-1$ //$NON-NLS-2$
        File batFile = new File(fileName);
        GeneralUtils.deleteFile(batFile, false);
        // A false result means createDSN produced an empty string; then nothing is executed and no
        // properties are written, and no error is raised.
        if (createConfigDSNbat(fileName, wow64))
        {
            ArrayList<String> errMessages = new ArrayList<String>();
            // The batch runs with TMP as the working directory and a 60000 ms limit; error output
            // is collected into errMessages.
            int ret = GeneralUtils.executeCmd(fileName, null, new File(tmp), true, 60000, errMessages);
            // The file holds the real passwords and passphrases, so it is removed before the exit
            // code is checked; this way it is gone even when an exception follows.
            GeneralUtils.deleteFile(batFile, false);
            // -10001 is the value this code treats as the 60-second timeout coming from
            // executeCmd.
            if (ret == -10001)
            {
                    String txt = "Waited more than 60 seconds for command to complete." + fileName;  //$NON-NLS-1$
                    Exception e = new Exception(txt);
                    LogFile.Log(txt, 20, e.getStackTrace());
                    throw e;
            }
            // Any other non-zero exit code from the batch is reported as a failure with a hint
            // about the runtime library.
            if (ret != 0)
            {
                String txt = "Error executing " + fileName + " Did you forget to install msvcr100.dll?  See es_lndb_adminguide-10.5.1-en-US, chapter Troubleshooting";  //$NON-NLS-1$ //$NON-NLS-2$
                Exception e = new Exception(txt);
                LogFile.Log(txt, 20, e.getStackTrace());
                throw e;
            }
                
            // PROPERTIES is written only after ODBCCONF has returned 0, because the ODBC.INI key
            // for the DSN has to exist before addKeyValue can open it.
            addProperties2Reg(wow64);
        }
    }
    
    /**
     * Writes the batch file for one pass. It returns false without writing anything when the DSN
     * string is empty, and true once the file is written. Exceptions, including a driver missing
     * from the registry, are logged and rethrown.
     */
    protected boolean createConfigDSNbat(String fileName, boolean wow64) throws Exception
    {
        String lineEnd = GeneralUtils.endLine();
        // Only the first line of the returned PATH is kept; for example, "C:\a;C:\b\r\nmore"
        // becomes "C:\a;C:\b".
        String PATH = InstallerUtils.executeSetEnv1(m_support, "PATH", "-m", "v", "");
        int idx = PATH.indexOf("\r\n");
        if (idx >= 0)
        {
            PATH = PATH.substring(0, idx);
        }
        try
        {
            String CLASSPATH = ""; //$NON-NLS-1$
            if (wow64)
            {
                // A missing JVM location is only logged; the batch is still written, with an empty
                // set line for that JVM.
                if (m_support.substitute("LNDBC_U_JVM32").isEmpty())
                {
                    Exception e = new Exception();
                    LogFile.Log("No Java 32 bits jvm.dll found", 20, e.getStackTrace()); //$NON-NLS-1$
                }
            }
            else
            {
                if (m_support.substitute("LNDBC_U_JVM64").isEmpty())
                {
                    Exception e = new Exception();
                    LogFile.Log("No Java 64 bits jvm.dll found", 20, e.getStackTrace()); //$NON-NLS-1$
                }
            }
            String odbcDSN = createDSN(true, wow64);
            if (odbcDSN.isEmpty())
            {
                return(false);
            }
            // same DSN without secrets, used for logging only
            String odbcDSN_print = createDSN(false, wow64);
            // Jar directory: <INSTALLER_USER_INSTALL_DIR>\lndbc\lndbc.
            String libpath = m_support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + "lndbc" + File.separator + "lndbc"; //$NON-NLS-1$ //$NON-NLS-2$
            StringBuffer cmd = new StringBuffer();
            // CLASSPATH order is lndbc.jar, the directory itself, lndbc3p.jar and then jbdb2.jar;
            // only the last entry is followed by a line end.
            cmd.append("set CLASSPATH="); //$NON-NLS-1$
            cmd.append(libpath + "\\" + "lndbc.jar" + ";");  //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append(libpath + ";"); //$NON-NLS-1$
            cmd.append(libpath + "\\" + "lndbc3p.jar" + ";");  //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append(libpath + "\\" + "jbdb2.jar" + lineEnd);  //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append("set LNDBC_JVM32=" + m_support.substitute("LNDBC_U_JVM32") + lineEnd); //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append("set LNDBC_JVM64=" + m_support.substitute("LNDBC_U_JVM64") + lineEnd); //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append("set PATH=" + PATH + ";"); //$NON-NLS-1$ //$NON-NLS-2$
            cmd.append(lineEnd);
            // Snapshot of the set lines taken before the ODBCCONF line is appended, so the log can
            // show them together with the masked command.
            String tmp = cmd.toString();
            String SystemRoot = System.getenv("WINDIR"); //$NON-NLS-1$
            String system_dir = "";
            // The 32-bit pass calls the ODBCCONF in SysWOW64, so the DSN is created in the 32-bit
            // registry view; the 64-bit pass uses the one in System32.
            if (wow64)
            {
                system_dir = SystemRoot + "\\Syswow64"; //$NON-NLS-1$
            }
            else
            {
                system_dir = SystemRoot + "\\System32"; //$NON-NLS-1$
            }
            // DRIVER and the DSN string are escaped for cmd here but not in the logged copy below,
            // which uses the unescaped driver name and the DSN with its secrets left out.
            cmd.append(system_dir + "\\ODBCCONF.exe /a {CONFIGSYSDSN \"" + quoteForBatch(DRIVER) + "\" \"" + quoteForBatch(odbcDSN) + "\"}" + lineEnd); //$NON-NLS-1$ //$NON-NLS-2$
            LogFile.Log(tmp + system_dir + "\\ODBCCONF.exe /a {CONFIGSYSDSN \"" + DRIVER+ "\" \"" + odbcDSN_print + "\"}" + lineEnd, 0);   //$NON-NLS-1$ //$NON-NLS-2$
    
            FileWriter fw = new FileWriter(fileName); 
            fw.write(cmd.toString());
            fw.close();
        }
        catch (Exception e)
        {
            // Logged here and rethrown to doInstall, which then throws to install().
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        return(true);
    }

    /**
     * Doubles every percent sign so cmd does not expand it as a variable; a passphrase "a%b" is
     * written as "a%%b" and reaches ODBCCONF as "a%b".
     */
    private static String quoteForBatch(String value)
    {
        return value.replace("%", "%%"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds the pipe-separated attribute list that CONFIGSYSDSN takes, in the form
     * "DSN=...|BSE_PROTOCOL=...|...|Driver=<path>". When realSecrets is false, the OS password and
     * both passphrases are written with empty values, and that copy is meant only for logging.
     */
    protected String createDSN (boolean realSecrets, boolean wow64 ) throws Exception
    {
        String driver = this.getDriver(wow64);
        StringBuffer odbcDSN = new StringBuffer(); 
        String protocol = m_support.substitute("LNDBC_U_BSE_PROTOCOL");  //$NON-NLS-1$
        
        odbcDSN.append("DSN=" + m_support.substitute("LNDBC_U_DSN"));  //$NON-NLS-1$ //$NON-NLS-2$
        odbcDSN.append("|BSE_PROTOCOL=" + protocol); //$NON-NLS-1$
        odbcDSN.append("|BSE_PORT=" + m_support.substitute("LNDBC_U_BSE_PORT")); //$NON-NLS-1$ //$NON-NLS-2$
        odbcDSN.append("|BSE_HOSTNAME=" + m_support.substitute("LNDBC_U_BSE_HOSTNAME")); //$NON-NLS-1$ //$NON-NLS-2$
        odbcDSN.append("|BSE=" + m_support.substitute("LNDBC_U_BSE"));  //$NON-NLS-1$ //$NON-NLS-2$
        // The SSL protocol uses the key and trust stores and leaves the OS user and password
        // empty; any other protocol does the reverse. Every attribute name is written in both
        // cases, some with empty values.
        if (protocol.equals("BaanLoginSSL"))   //$NON-NLS-1$
        {
            odbcDSN.append("|BSE_OSUSER=");  //$NON-NLS-1$
            odbcDSN.append("|BSE_OSPASSWORD=");  //$NON-NLS-1$
            odbcDSN.append("|KEY_STORE=" + m_support.substitute("LNDBC_U_KEY_STORE"));  //$NON-NLS-1$ //$NON-NLS-2$
            if (realSecrets) 
            {
                odbcDSN.append("|KEY_STORE_PASSPHRASE=" + m_support.substitute("LNDBC_U_KEY_STORE_PASSPHRASE")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                odbcDSN.append("|KEY_STORE_PASSPHRASE=");
            }
            odbcDSN.append("|TRUST_STORE=" + m_support.substitute("LNDBC_U_TRUST_STORE"));//$NON-NLS-1$ //$NON-NLS-2$
            if (realSecrets) 
            {
                odbcDSN.append("|TRUST_STORE_PASSPHRASE=" + m_support.substitute("LNDBC_U_TRUST_STORE_PASSPHRASE")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                odbcDSN.append("|TRUST_STORE_PASSPHRASE=");
            }
            odbcDSN.append("|MULTIPLE_DOMAINS=" + m_support.substitute("LNDBC_U_MULTIPLE_DOMAINS"));  //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            odbcDSN.append("|BSE_OSUSER=" + m_support.substitute("LNDBC_U_BSE_OSUSER"));  //$NON-NLS-1$ //$NON-NLS-2$
            if (realSecrets) 
            {
                odbcDSN.append("|BSE_OSPASSWORD=" + m_support.substitute("LNDBC_U_BSE_OSPASSWORD")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                odbcDSN.append("|BSE_OSPASSWORD="); //$NON-NLS-1$
            }
            odbcDSN.append("|KEY_STORE=");  //$NON-NLS-1$
            odbcDSN.append("|KEY_STORE_PASSPHRASE=");  //$NON-NLS-1$
            odbcDSN.append("|BSE_TRUST_STORE=");  //$NON-NLS-1$
            odbcDSN.append("|TRUST_STORE_PASSPHRASE=");  //$NON-NLS-1$
            odbcDSN.append("|MULTIPLE_DOMAINS=");  //$NON-NLS-1$
        }
        // The driver file path read from the registry is always the last attribute.
        odbcDSN.append("|Driver=" + driver); //$NON-NLS-1$
        return(odbcDSN.toString());
    }
    
    /**
     * Reads the "Driver" value under HKLM\SOFTWARE\[Wow6432Node\]ODBC\ODBCINST.INI\<DRIVER>. A
     * missing key, or an empty value, ends in a plain Exception that is not logged here. Registry
     * errors are logged and rethrown, and the key is always closed in finally.
     */
    protected String getDriver(boolean wow64) throws Exception
    {
        String path, name ="";
        String odbcinstPath;
        Key key_driver = null;
        String result = null;
        Regor regor = new Regor();
        try
        {
            if (wow64)
            {
                odbcinstPath = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\"; //$NON-NLS-1$
            }
            else
            {
                odbcinstPath = "SOFTWARE\\ODBC\\ODBCINST.INI\\";
            }
            path = odbcinstPath + DRIVER;
            key_driver = regor.openKey(Regor.HKEY_LOCAL_MACHINE, path);
            if (key_driver != null)
            {
                byte[] value = regor.readValue(key_driver, "Driver"); //$NON-NLS-1$
                if (value != null && value.length != 0)
                {
                    result = Regor.parseValue(value);
                }
            }
            if (result == null)
            {
                String txt = "Driver not found in registry: HKLM\\" + path;  //$NON-NLS-1$
                Exception e = new Exception(txt);
                throw(e);         
            }
        }
        catch (RegistryErrorException e) 
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        finally 
        {
            // Failing to close the key is ignored, so it cannot hide the result or the exception
            // being thrown.
            if (key_driver != null)
            {
                try
                {
                    regor.closeKey(key_driver);
                }
                catch(Exception e)
                {
                    //it makes no sense to report errors here
                }
            }
        }
        return (result);
    }

    /**
     * Removes the DSN from both the 64-bit and 32-bit views no matter which were configured; each
     * removal logs its own failure and goes on to the next.
     */
    @Override
    public void uninstall() throws Exception
    {
        String dsn = m_support.substitute("LNDBC_U_DSN"); //$NON-NLS-1$
        Regor regor = new Regor();
        String odbcIniPath = "SOFTWARE\\ODBC\\ODBC.INI\\";  //$NON-NLS-1$
        // The DSN has a subkey under ODBC.INI and a same-named value under "ODBC Data Sources";
        // both are removed.
        removeKey(regor, Regor.HKEY_LOCAL_MACHINE, odbcIniPath, dsn); // 64 bit
        removeValue(regor, Regor.HKEY_LOCAL_MACHINE, odbcIniPath + "ODBC Data Sources", dsn); //$NON-NLS-1$
        odbcIniPath = "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI\\"; //$NON-NLS-1$
        removeKey(regor, Regor.HKEY_LOCAL_MACHINE, odbcIniPath, dsn); // 32 bit
        removeValue(regor, Regor.HKEY_LOCAL_MACHINE, odbcIniPath + "ODBC Data Sources", dsn); //$NON-NLS-1$
    }

    /**
     * Deletes the subkey keyName under path and logs whether delKey returned 0. If the parent key
     * cannot be opened, nothing is done or logged; registry errors are logged but never thrown.
     */
    protected void removeKey(Regor regor, Key key, String path, String keyName) 
    {
        Key key_DSN = null;
        try
        {
            key_DSN = regor.openKey(key, path);
            if (key_DSN != null)
            {
                String remkey = key_DSN.toString() + "\\" + keyName; //$NON-NLS-1$
                String txt;
                int ret = regor.delKey(key_DSN, keyName); 
                if (ret != 0)
                {
                    txt = remkey + " not removed"; //$NON-NLS-1$
                }
                else 
                {
                    txt = remkey + " removed";   //$NON-NLS-1$
                }
                LogFile.Log(txt, 0);
            }
        }
        catch (RegistryErrorException e) 
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
        finally 
        {
            if (key_DSN != null)
            {
                try
                {
                    regor.closeKey(key_DSN);
                }
                catch(RegistryErrorException e)
                {
                    //no need for reporting
                }
            }
        }
    }
    
    /**
     * Same pattern as removeKey, but it deletes the named value through deleteEntry instead of a
     * subkey.
     */
    protected void removeValue(Regor regor, Key key, String path, String value) 
    {
        Key key_DSN = null;
        try
        {
            key_DSN = regor.openKey(key, path);
            if (key_DSN != null)
            {
                String remkey = key_DSN.toString() + "\\" + value; //$NON-NLS-1$
                String txt;
                int ret = regor.deleteEntry(key_DSN, value); 
                if (ret != 0)
                {
                    txt = remkey + " not removed"; //$NON-NLS-1$
                }
                else 
                {
                    txt = remkey + " removed";   //$NON-NLS-1$
                }
                LogFile.Log(txt, 0);
            }
        }
        catch (RegistryErrorException e) 
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
        finally 
        {
            if (key_DSN != null)
            {
                try
                {
                    regor.closeKey(key_DSN);
                }
                catch(RegistryErrorException e)
                {
                    //no need for reporting
                }
            }
        }
    }
    

    /**
     * Any failure is logged and swallowed, so a problem writing PROPERTIES does not fail the
     * install.
     */
    private void addProperties2Reg(boolean wow64)
    {
        try 
        {
            String dsn = m_support.substitute("LNDBC_U_DSN");
            String propstr = m_support.substitute("LNDBC_U_PROPERTIES"); //$NON-NLS-1$
            Regor regor = new Regor();

            if (! wow64)
            {
                addKeyValue(regor, Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\ODBC\\ODBC.INI\\" + dsn, "PROPERTIES", propstr); //$NON-NLS-1$ //$NON-NLS-2$

            }
            else
            {
                addKeyValue(regor, Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI\\" + dsn, "PROPERTIES", propstr); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch (Exception e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace()); 
        }
    }

    /**
     * Opens an existing key and writes a string value. A negative saveValue result is logged as an
     * error, yet the "created" message is still logged after it; a key that cannot be opened is
     * logged at level 30.
     */
    private void addKeyValue(Regor regor, Key key, String path, String valuename, String value) 
    {
        int ret = 0;
        Key hKey = null;
        try 
        {
            ret = 0;
            hKey = regor.openKey(key, path);
            if (hKey != null)
            {
                if (regor.saveValue(hKey, valuename, value) < 0)
                {
                    Throwable e = new Throwable();
                    LogFile.Log("Error writing data to " + hKey.toString() + "\\" + valuename, 30, e.getStackTrace()); //$NON-NLS-1$
                }
                LogFile.Log("Registry key: " + path.toString() + " created", 0); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                ret = 2;
                Throwable e = new Throwable();
                LogFile.Log("Cannot open registry key: " + path.toString(), 30, e.getStackTrace());  //$NON-NLS-1$
            }
            regor.closeKey(hKey);
            regor.flushKey(hKey);
            // Cleared after the explicit close so the finally block closes the key only when an
            // exception came before this point.
            hKey = null;
        } 
        catch (RegistryErrorException e) 
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
        finally 
        {
            if (hKey != null)
            {
                try
                {
                    regor.closeKey(hKey);
                }
                catch(RegistryErrorException e)
                {
                    //no need for reporting
                }
            }
        }
    }

    @Override
    public String getFinalActionName()
    {
        return "LNDBC_CONFIGUREDSN";
    }

    @Override
    public String getFinalActionDesc()
    {
        return "L_CONFIGURE_DSN";
    }

    /**
     * True when "lndbc" exactly matches one of the comma-separated chosen features (there is no
     * trimming, so " lndbc" would not match), or when the existing installed units contain a Key
     * of lndbc.
     */
    @Override
    public boolean showFinalAction()
    {
        //check if LNDBC feature is installed
        boolean found = false;
        String str = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
        String[] iuNames = str.split(",");
        for (int i = 0; i < iuNames.length; i++)
        {
            if ("lndbc".equals(iuNames[i]))
            {
                found = true;
                break;
            }
        }
        if (FindExistingIUs.getExistingIUs().containsValue("Key","lndbc") != null)
        {
            found = true;
        }
        return found;
    }
}
