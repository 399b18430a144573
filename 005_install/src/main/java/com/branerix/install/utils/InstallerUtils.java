package com.branerix.install.utils;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.actions.SilentAction;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;

public class InstallerUtils
{
    private static long m_lastInstallDate = -1;
    public static Hashtable<String,Hashtable<String,String>> m_labels = new Hashtable<String, Hashtable<String,String>>();
    public static String GENFONTFACE = "Arial,Helvetica,Geneva,Swiss,SunSans-Regular"; 
    public static int TINY = 2;
    public static int SMALL = TINY + 1;
    public static int NORMAL = TINY + 2;
    public static int LARGE = TINY + 3;
    public static int XLARGE = TINY + 4;

    /**
     * Checks if the file in the InstallDir is newer than the last install/update.
     * This detection of changed files is based on the file modification date/time.
     * A file which is changed/updated by the user can be recognized and can be saved.
     *
     * @param installDir - install directory holding the uninstall information
     * @param filename - file name to be checked
     * @param uninstallDir - suffix of the uninstall directory
     * @return a boolean value indicating if the file is changed or not.
     */
    public static boolean fileIsChanged(String installDir,  String filename, String uninstallDir)
    {
        File file = new File(filename);
        if (!file.exists())
            return false;
        long fileDate = file.lastModified();
        long lastInstall = getLastInstallDate(installDir, uninstallDir);
        if (fileDate>lastInstall)
        {
            LogFile.Log("Changed file detected. "+ filename + " has been changed on " + GeneralUtils.getDateFromMilliSecs(fileDate), 0);
        }
        return (fileDate>lastInstall); 
    }

    /*
     * Get the date of the last installation.
     * We use the InstalledFiles created at the last installation date/time
     * The InstalledFiles contain the canonical path name of every file which has been installed by the Installer.
     *
     * @return the last installation or update date
     */
    private static long getLastInstallDate(String installDir, String uninstallDir) 
    {
        if (m_lastInstallDate==-1)
        {
            String fileName = GeneralUtils.fixFileName(installDir + "/Uninstall_" + uninstallDir + "/InstalledFiles");
            File file = new File(fileName);
            if (!file.exists())
            {
            	fileName=GeneralUtils.fixFileName(installDir + "/Uninstall_" + uninstallDir + "/Uninstall_Infor_Enterprise_Server_Extensions.lax");
            	file = new File(fileName);
            }
            m_lastInstallDate = file.lastModified();
            LogFile.Log("Last installation or update of " + fileName + " was on: " + GeneralUtils.getDateFromMilliSecs(m_lastInstallDate), 0); //$NON-NLS-1$
        }
        return m_lastInstallDate;
    }
    public static boolean renameFile(InstallerSupport is, String srcfile, String targetfile) throws Exception
    {
        File src = new File(srcfile);
        File dest = new File(targetfile);
        boolean renamed = false;
        if (!dest.exists() && src.exists())
        {
            GeneralUtils.createDirectory(dest.getCanonicalPath());
            renamed = src.renameTo(dest);
            if (!renamed)
            {
                // Fall back to copy and delete
                if (src.isFile())
                {
                    if (GeneralUtils.copyFile(srcfile, targetfile, true))
                        renamed = src.delete();
                }
                else
                {
                    copyAllFilesAndFolders(is, srcfile, targetfile, true);
                    if (getNumFilesInPath(targetfile) == getNumFilesInPath(srcfile))
                        renamed = GeneralUtils.removeAllFilesAndFolders(srcfile, false);
                }
            }
        }
        return renamed;
    }

    // stop the service, or stop and uninstall it with the <command>Service.bat in directory
    public static void handleService(InstallerSupport is, String directory, String servicename, String command) throws Exception
    {
        if (servicename.equals(""))
            return;
        LogFile.Log(command + " Service: " + servicename, 0);
        if (command.equals("stop") || command.equals("uninstallTomcat"))
        {
            GeneralUtils.stopService(is, servicename, 30);
        }
        if (command.equals("uninstallTomcat"))
        {
            String cmd = directory + File.separator +  command + "Service.bat";
            cmd = "cmd /c \"" + cmd + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            LogFile.Log("Command: " + cmd, 0); //$NON-NLS-1$
            try
            {
                int listsize = 1000 * 60 * 5; // 5 minutes
                int errlist = GeneralUtils.executeCmd(cmd, null, null, true, listsize); 
                if (errlist == -10001)
                {
                    String msg = "Waited more than " + listsize/1000 + " command to complete. " + cmd; //$NON-NLS-1$ //$NON-NLS-2$
                    LogFile.Log(msg, 20);
                    throw new Exception(msg);
                }
                else if (errlist != 0)
                {
                    String msg = "Error in command " + cmd; //$NON-NLS-1$
                    LogFile.Log(msg, 20);
                    throw new Exception(msg);
                }
            }
            catch (Exception e)
            {
                throw e;
            }
        }
    }

    /**
     * @param is - the InstallerSupport
     * @param msg - message to display
     * @param e - Exception to throw
     */
    public static void abort(InstallerSupport is, String msg, java.lang.Exception e) throws Exception
    {
        if (is != null)
        {
            String caption = getLabel(is, "L_ERROR"); //$NON-NLS-1$
            ShowMessage(is, caption, msg);
            is.setVariable("INSTALLER_ABORT", "1"); //$NON-NLS-1$
        }
        throw e;
    }

    /**
     * Calls ChoiceDialog to show a message with an OK button.
     *
     * @param is - the InstallerSupport
     * @param caption - caption for the message box
     * @param msg - message to display
     */
    public static void ShowMessage(InstallerSupport is, String caption, String msg)
    {
        if (!SilentAction.isSilent(is))
        {
            String label = InstallerUtils.getLabel(is, "L_OK"); //$NON-NLS-1$
            ChoiceDialog cd = new ChoiceDialog();
            Vector<String> v = new Vector<String>();
            v.addElement(label);
            cd.create(caption, msg, v);
        }
    }

    /**
     * Get the label from label tags of English and Localized "properties".
     * It replaces the placeholder {0} in the label by the data
     *
     * @param is - the InstallerSupport
     * @param key - key identifying the label in the properties
     * @param data - array of strings used as values for {0}, {1},...
     * @return String - the localized value or the English value.
     */
    public static String getLabeln(InstallerSupport is, String key, String ... data)
    {
        String msg = getLabel(is, key);
        String retString = key + " " + data; //$NON-NLS-1$
        if (msg != null)
        {
            retString = GeneralUtils.translate(msg, data);
            if (retString.equals(msg))
            {
                retString = msg;
                for (int num = 0; num < data.length; ++num)
                    retString = retString + " " + data[num]; //$NON-NLS-1$
            }
        }
        return retString;
    }

    /**
     * Get the label from label tags of English and Localized "properties".
     * It replaces the placeholder {0} in the label by data
     *
     * @param is - the InstallerSupport
     * @param key - key identifying the label in the properties
     * @param _data - String used as value for placeholder {0}
     * @return String - the localized value or the English value.
     */
    public static String getLabel1(InstallerSupport is, String key, String _data)
    {
        String msg = getLabel(is, key);
        String[] data = new String[1];
        data[0] = _data;
        String retString = key + " " + _data; //$NON-NLS-1$
        if (msg != null)
        {
            retString = GeneralUtils.translate(msg, data);
            if (retString.equals(msg))
            {
                retString = msg + " " + _data; //$NON-NLS-1$
            }
        }
        return retString;
    }

   
    /**
     * Get the label from the English and Localized "properties"
     *
     * @param is - the InstallerSupport
     * @param key - key identifying the value in the properties
     * @return String - the localized value.
     */
    public static String getLabel(InstallerSupport is, String key)
    {
        String msg = "";
        String script = ""; //$NON-NLS-1$ //$NON-NLS-2$;
        InstallableUnit currentIU = is.getCurrentIU();
        if (currentIU == null)  // IBASE labels
        {
            if (!m_labels.containsKey("IBASE")) //$NON-NLS-1$
            {
                String fileName;
                try
                {
                    fileName = checkForMainLabelFile(is);
                }
                catch (Exception e)
                {
                    LogFile.Log(e.getMessage(), 20, e.getStackTrace());
                    return e.getMessage();
                }
                try
                {
                    Hashtable<String, String> iBase = InstallerUtils.readLabelFile(fileName);
                    m_labels.put("IBASE", iBase); //$NON-NLS-1$
                }
                catch (Exception e)
                {
                    LogFile.Log("Error reading labels from " + fileName + " " + e.getMessage(), 20, e.getStackTrace());
                }
            }
            Hashtable<String, String> iBase = m_labels.get("IBASE"); //$NON-NLS-1$
            msg = iBase.get(key);
        }
        else // IU Labels
        {
            if (!m_labels.containsKey(currentIU.getKey()))
            {
                readLabelsFromFile(is, currentIU);
            }
            Hashtable<String, String> iULabels = m_labels.get(currentIU.getKey());
            if (iULabels != null)
                msg = iULabels.get(key);
            if (msg==null)
            {
                msg = getLabelFromMaster(is, currentIU, key);
            }
            if (msg==null)
            {
                Hashtable<String, String> iBase = m_labels.get("IBASE"); //$NON-NLS-1$
                msg = iBase.get(key);
            }
        }
        if (msg==null)
        {
            msg = key;
        }
        return msg;
    }

    /**
     * Return label from master CU
     * 
     * Get Dependency list of currentIU and then get dependency keylist. Search dependency keylist for master
     * Read label from master and return.
     * @param is
     * @param currentIU
     * @param key
     * @return label string
     */
    private static String getLabelFromMaster(InstallerSupport is, InstallableUnit currentIU, String key)
    {
        String msg = null;
        InstallableUnit depencyIU = null;
        Vector<InstallableUnit.Depend> dependencies = currentIU.getDependencyList();
        if (dependencies!=null)
        {
            for (InstallableUnit.Depend d : dependencies)
            {
                Hashtable<String, String> m_master_labels = m_labels.get(d.key);
                if (m_master_labels==null)
                {
                    InstallableUnits ius = FindIUs.getIUs();
                    if(ius!=null)
                        depencyIU = ius.containsValue("Key", d.key);
                    else
                    {
                        ius = FindExistingIUs.getExistingIUs();
                        depencyIU = ius.containsValue("Key", d.key);
                    }
                    if (depencyIU!=null)
                    {
                        readLabelsFromFile(is, depencyIU);
                        m_master_labels = m_labels.get(d.key);
                    }
                }
                if (m_master_labels!=null)
                {
                    msg = m_master_labels.get(key);
                    if (msg!=null)
                        break;
                }
            }
        }
        return msg;
    }

    /**
     * Reads the localized (or else the English) labels of the IU into m_labels.
     *
     * @param is
     * @param currentIU
     */
    private static void readLabelsFromFile(InstallerSupport is, InstallableUnit currentIU)
    {
        String loc = is.substitute("INSTALLER_INSTALLER_LOCALE");
        String iUName = currentIU.getDir();
        String fileName = iUName + File.separator + "Labels_" + loc + ".txt";
        try
        {
            if (new File(fileName).exists())
            {
                Hashtable<String, String> iULabels = InstallerUtils.readLabelFile(fileName);
                m_labels.put(currentIU.getKey(), iULabels);
            }
            else
            {
                fileName = iUName + File.separator + "Labels_en.txt";
                if (new File(fileName).exists())
                {
                    Hashtable<String, String> iULabels = InstallerUtils.readLabelFile(fileName);
                    m_labels.put(currentIU.getKey(), iULabels);
                }
            }
        }
        catch (Exception e)
        {
            LogFile.Log("Error reading labels from " + fileName + " " + e.getMessage(), 20, e.getStackTrace());
        }
    }

    /**
     * Locates the iBase label file for the installer locale, falling back to the English one.
     *
     * @param is - the InstallerSupport
     * @return the full name of the label file
     */
    public static String checkForMainLabelFile(InstallerSupport is) throws Exception
    {
        String fileName = "";
        String loc = is.substitute("INSTALLER_INSTALLER_LOCALE");
        String script;
        String origScript = is.substitute("INSTALLER_EXTRACTOR_DIR");
        script = origScript;
        if (!is.isUninstall())
            script = GeneralUtils.getParentDir(script, 2);
        fileName = script + File.separator + "Labels_" + loc + ".txt";
        if (!new File(fileName).exists())
        {
            fileName = script + File.separator + "Labels_en.txt";
            if (!new File(fileName).exists())
            {
                String msg = "File not found: " + fileName;
                throw new Exception(msg);
            }
        }
        return fileName;
    }


    /**
     * Reads the lines of the "property" file into a Hashtable.
     *
     * @param fileName - file to read into the Hashtable
     * @return Hashtable containing the lines of the file as a key and value pairs.
     */
    private static Hashtable<String,String> readLabelFile(String fileName) throws Exception
    {
        BufferedReader in = null;
        Hashtable<String, String> iBase = new Hashtable<String, String>();
        try
        {
            in = new BufferedReader(new FileReader(fileName));
            String line;

            for (line = in.readLine(); line != null; line = in.readLine())
            {
                int pos = line.indexOf("=");
                if (pos >= 0)
                {
                    String key = line.substring(0, pos).trim();
                    String val = line.substring(pos + 1, line.length());
                    if (!iBase.containsKey(key))
                        iBase.put(key, val);
                }
            }
            in.close();
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();

            }
            catch (IOException e)
            {
                throw e;
            }
        }

        return iBase;
    }

    /**
     * Read the file "InstalledFiles" into a string vector.
     * <p>
     * the "InstalledFiles" contains a list of all files one line per file
     * <p>
     * Add all files in the list to the vector.
     *
     * @param path - fully qualified path & name of "InstalledFiles".
     * @param files - vector of all files read from "InstalledFiles".
     * @return none
     */
    public static void readInstalledFiles(String path, Vector<String> files) throws IOException
    {
        BufferedReader in = null;
        try
        {
            File f = new File(path);
            if (f.exists())
            {
                in = new BufferedReader(new FileReader(path));

                String line;

                for (line = in.readLine(); line != null; line = in.readLine())
                {
                    if (!files.contains(line))
                        files.addElement(line);
                }

                in.close();
            }
        }
        catch (IOException e)
        {
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                LogFile.Log(e.getMessage(), 30);
                throw e;
            }
        }
    }

    /**
     * Save the string in the vector into a file InstalledFiles.
     * The InstalledFiles contains a list of all files (fullname with path) which have been installed or updated by the Installer.
     * Each file is saved in a separate line. 
     *
     * @param path - fully qualified path/file for "InstalledFiles"
     * @param files - vector of file names (one file per element)
     * @return None
     */
    public static void saveInstalledFiles(String path, Vector<String> files) throws IOException
    {
        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new FileWriter(path));
            Enumeration<String> e = files.elements();
            while (e.hasMoreElements())
            {
                String element = e.nextElement();
                bw.write(element);
                bw.newLine();
            }
            LogFile.Log(path + " created", 0);
        }
        catch (FileNotFoundException e)
        {
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
        catch (IOException e)
        {
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
        finally
        {
            try
            {
                // Always close the file.
                if (bw != null)
                {
                    bw.flush();
                    bw.close();
                }
            }
            catch (IOException e)
            {
                LogFile.Log(e.getMessage(), 30);
                throw e;
            }
        }
    }
    public static boolean removeInstalledFiles(String installDir, Vector<?> installedFiles, String dir, boolean save)
    {
        int numfiles = installedFiles.size();
        boolean succ = false;
        boolean retval = true;
        for (int i = 0; i < numfiles; i++)
        {
            String filename = (String) installedFiles.elementAt(i);
            File file = new File(filename);
            if (file.exists())
            {
                if (save)
                {
                    if (file.isFile())
                    {
                        try
                        {
                            if (!fileIsChanged(installDir, file.getCanonicalPath(), dir))
                                succ = file.delete();
                        }
                        catch (IOException e)
                        {
                            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
                        }
                    }
                    else
                    {
                        int num = file.list().length; // return number of files in this path.
                        // check for directories: only remove if empty.
                        if (num == 0)
                            succ = file.delete();
                    }
                }
                else
                    succ = file.delete();

                if (!succ)
                {
                    LogFile.Log("Cannot remove " + filename, 30); //$NON-NLS-1$
                    retval = false;
                }
            }
        }
        return retval;
    }

    /**
     * Copy files as well as directories (including sub-directories & their files) from the source path to the target path.
     * The progressPercentage is handled in subroutine copyAllFilesAndFoldersWithProgress
     *
     * @param is - the InstallerSupport
     * @param sourcePath - path name to copy from
     * @param targetPath - path name to copy to
     * @param overwrite - overwrite existing files
     * @return None
     */

    public static void copyAllFilesAndFolders(InstallerSupport is, String sourcePath, String targetPath, boolean overwrite) throws Exception
    {
        long fileCount = getNumFilesInPath(sourcePath);
        InstallerUtils.copyAllFilesAndFoldersWithProgress(is, sourcePath, targetPath, overwrite, fileCount, 0);
        is.setProgressPercentage(-1.0f);
    }

    /**
     * Copy files as well as directories (including sub-directories & their files) from the source path to the target path.
     * InstallerSupport.setProgressPercentage is called to update the User Interface progress bar.
     *
     * @param is - the InstallerSupport
     * @param sourcePath - path name to copy from
     * @param targetPath - path name to copy to
     * @param overwrite - overwrite existing files
     * @param fileCount - total number of files used for the progress
     * @param p - number of files already handled
     * @return current progress (number of files handled)
     */
    
    public static long copyAllFilesAndFoldersWithProgress(InstallerSupport is, String sourcePath, String targetPath, boolean overwrite,long fileCount,long p) throws Exception
    {
        return copyAllFilesAndFoldersWithFilterAndProgress(is,sourcePath,targetPath,null,overwrite, fileCount, p);
    }

    /**
     * Copy files (one by one) and copies the subfolder content.
     * InstallerSupport.setProgressPercentage is called to update the User Interface progress bar.
     * <p>
     * filter, which filenames should be excluded
     * <p>
     *
     * @param is - the InstallerSupport
     * @param srcPath - path name to copy from
     * @param destPath - path name to copy to
     * @param filters - file names or directories to be excluded from the copy process
     * @param overwrite - overwrite existing files
     * @param numfiles - total number of files used for the progress
     * @param progress - number of files already handled
     * @return current progress (number of files handled)
     */
    public static long copyAllFilesAndFoldersWithFilterAndProgress(InstallerSupport is, String srcPath, String destPath, Vector<String> filters, boolean overwrite, long numfiles, long progress) throws Exception
    {
        String destFile = "";
        String srcFile = "";
        File fileToCopy;

        fileToCopy = new File(srcPath);
        if (fileToCopy != null)
        {
            String[] fileList = fileToCopy.list();
            if (fileList != null)
            {
                LogFile.Log("Number of subfolders of " + srcPath + " is: " + (new Integer(fileList.length)).toString(), 0);
                for (int i = 0; i < fileList.length; i++)
                {
                    srcFile = GeneralUtils.fixFileName(srcPath + File.separator + fileList[i]);
                    destFile = GeneralUtils.fixFileName(destPath + File.separator + fileList[i]);

                    File test = null;
                    boolean continueLoop = false;
                    test = new File(srcFile);
                    if (test.isFile()) // a file
                    {
                        if (filters != null)
                        {
                            for (String s : filters)
                                if (srcFile.equals(s))
                                {
                                    continueLoop = true;
                                    ++progress;
                                    break;
                                }
                            if (continueLoop)
                                continue;
                        }
                        String logString = "Copying " + srcFile + " to " + destFile;
                        if (numfiles > 0)
                        {
                            is.setProgressPercentage((float) progress / numfiles);
                            ++progress;
                        }
                        LogFile.Log(logString, 0);
                        new File(destPath).mkdirs();
                        try
                        {
                            if (!GeneralUtils.copyFile(srcFile, destFile, overwrite))
                            {
                                LogFile.Log("Couldn't copy " + srcFile + " to " + destFile, 20);
                            }
                        }
                        catch (IOException e)
                        {
                            LogFile.Log("Error copying " + srcFile + " to " + destFile + ". " + e.getMessage(), 20, e.getStackTrace());
                        }
                    }
                    else
                    {
                        if (filters != null)
                        {
                            for (String s : filters)
                                if (srcFile.equals(s))
                                {
                                    continueLoop = true;
                                    long files = getNumFilesInPath(srcFile);
                                    progress += files;
                                    break;
                                }
                            if (continueLoop)
                                continue;
                        }
                        progress = copyAllFilesAndFoldersWithFilterAndProgress(is, srcFile, destFile, filters, overwrite, numfiles, progress);
                    }
                }
            }
            LogFile.Log("Copying " + srcPath + " to " + destPath, 0);
            // Create folder even if it is empty.
            if (fileToCopy.exists())
            {
                new File(destPath).mkdirs(); // create all directories if needed.
            }
        }
        return progress;
    }

    /**
     * Returns the number of files in the full directory including subdirectories. It is recursive.
     * It uses listFiles which returns an array of Files which is needed to identify subdirectories.
     * <p>
     *
     * @param sourcePath - The path which needs to be checked
     * @return - Return the number of files in the full directory including subdirectories.
     */
    public static long getNumFilesInPath(String sourcePath)
    {
        long files = 0;
        File subdir = new File(sourcePath);
        File[] f = subdir.listFiles();
        if (f != null)
            for (int i = 0; i < f.length; i++)
            {
                File file = f[i];
                if (file.isDirectory())
                {
                    files += getNumFilesInPath(file.getAbsolutePath());
                }
                else
                {
                    files++;
                }
            }
        return files;
    }

    /**
     * Copy all files from install/uninstall history to parent location and remove all.
     * <p>
     *
     * @param installDir - install dir which is used as source
     * @param tmpDir - Temp directory which holds a backup of replaced files.
     * @param currentlyInstalledFiles - vector holding all files which have been copied to install dir
     * @return
     */
    public static void rollback(String installDir, String tmpDir, Vector<String> currentlyInstalledFiles) throws Exception
    {
        String history = installDir + File.separator + "InstalledFiles";
        Vector<String> vec = new Vector<String>();
        readInstalledFiles(history, vec);
        int num = 0;
        if (currentlyInstalledFiles != null)
            num = currentlyInstalledFiles.size();

        if (vec.size() == 0)
        {
            // 1st install - just delete all files with full paths
            for (int i = 0; i < num; i++)
            {
                String filename = currentlyInstalledFiles.elementAt(i);
                File file = new File(filename);
                if (file.exists())
                    file.delete();
            }
            GeneralUtils.removeAllEmptyFolders(installDir, false);
        }
        else
        {
            File tmp = new File(tmpDir);
            if (tmp.isDirectory())
            {
                // 2nd + installs -> restore from backup
                for (int i = 0; i < num; i++)
                {
                    String partialDir = "";
                    String absDir = currentlyInstalledFiles.elementAt(i);
                    if (absDir.contains(installDir))
                    {
                        int length = installDir.length();
                        partialDir = absDir.substring(absDir.indexOf(installDir) + length);
                        String src = tmpDir + partialDir;
                        GeneralUtils.copyFile(src, absDir, true);
                    }
                }
            }
        }
    }

    /**
     * Copy files that are listed in the CopyList.txt of copyDir.
     * <p>
     * Test for windows or linux platform and skip shell scripts if on a different platform.
     * <p>
     * 
     * @param copyDir - The dir to copy from.
     * @param installDir - The dir to copy to.
     * @param filescopied - vector containing all files copied to installDir in order to keep track of those files.
     * @return - no return value
     */
    public static void copyFilesFromCopyList(InstallerSupport is, String copyDir, String installDir, Vector<String> filescopied) throws Exception
    {
        is.setProgressStatusText(getLabel(is, "L_COPY_FROMCOPYLIST"));
        String inputfile = GeneralUtils.fixFileName(copyDir + "/CopyList.txt");
        LogFile.Log("Copy files from " + inputfile, 0);

        BufferedReader in = null;
        String line;
        int iNumLines = 0;

        try
        {
            // Count the lines
            in = new BufferedReader(new FileReader(inputfile));
            line = null;
            while ((line = in.readLine()) != null)
            {
                iNumLines++;
            }
            in.close();
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        try
        {
            in = new BufferedReader(new FileReader(inputfile));

            String date = "";
            line = null;
            int iCurrLine = 0;
            while ((line = in.readLine()) != null)
            {
                is.setProgressPercentage((float) (iCurrLine) / iNumLines);
                iCurrLine++;
                if (line.endsWith(".sh") && GeneralUtils.isWindows())
                    continue;
                if (line.endsWith(".bat") && !GeneralUtils.isWindows())
                    continue;
                if (line.trim().equals(""))
                    continue;
                String source = GeneralUtils.fixFileName(copyDir + line, false);
                String dest = GeneralUtils.fixFileName(installDir + line, false);
                GeneralUtils.copyFile(source, dest, true);

                GeneralUtils.addToVectorIfNotExists(filescopied, dest);
                LogFile.Log(source + " copied to: " + dest, 0);
            }
            is.setProgressPercentage(1.0f);
            // done copying:
            in.close();
            is.setProgressPercentage(-1);
            is.setProgressStatusText("");
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
    }

    /**
     * Returns the size of all files in the copylist.
     * If a copylist entry is a zip or war file, the uncompressed file size is added.
     * @param is - the InstallerSupport
     * @param copyDir
     * @return datasize needed to copy the files in copylist
     */
    public static long sizeFromCopyList(InstallerSupport is, String copyDir) throws Exception
    {
        String inputfile = GeneralUtils.fixFileName(copyDir + "/CopyList.txt");
        long datasize = 0;
        if (!new File(inputfile).exists())
        	return datasize;
        BufferedReader in = null;
        String line;

        try
        {
            String date = "";
            in = new BufferedReader(new FileReader(inputfile));
            line = null;
            while ((line = in.readLine()) != null)
            {
                String srcfile = copyDir + line.trim();
                File file = new File(srcfile);
                String fname = file.getCanonicalPath();
                if (fname.toLowerCase().endsWith(".war") || fname.toLowerCase().endsWith(".zip"))
                {
                    Vector<String> dummy = new Vector<String>();
                    Unpack packfile = new Unpack(is, fname, dummy);
                    datasize += packfile.getSize();
                }
                else
                    datasize += file.length();
            }
            in.close();
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        return datasize;
    }

    /**
     * Returns the full path to the resources for the current IU or the iBase.
     * ResourceFile contains the file name without path.
     *
     * @param is - the InstallerSupport
     * @param ResourceFile - name of the resource file
     * @return String - full path & file name of the resource (icon...)
     */
    public static String getResourcePath(InstallerSupport is, String ResourceFile) throws Exception
    {
        String search = is.substitute("INSTALLER_EXTRACTOR_DIR");
        String script = search;
        if (!is.isUninstall())
        {
            script = GeneralUtils.getParentDir(script, 2);
        }
        search = script + File.separator + "resources" + File.separator + ResourceFile;
        return search;
    }

    /**
     * Returns a BufferedImage to be used with ImageIO.
     * <p>
     * @param is - the InstallerSupport
     * @param ResourceFile - name of icon/logo file in the resources directory.
     * @return - the image, or null if it cannot be read
     */
    public static BufferedImage getBufferedImage(InstallerSupport is, String ResourceFile)
    {
        BufferedImage myPicture = null;
        try
        {
            String rpath = InstallerUtils.getResourcePath(is, ResourceFile);
            myPicture = ImageIO.read(new File(rpath));
        }
        catch (Exception e)
        {
            LogFile.Log("Can not read " + ResourceFile, 0);
        }
        return myPicture;
    }

    /**
     * Returns true if a backupdir is part of the currently installed products.
     *
     * @param is - the InstallerSupport for values
     * @param backup - the backup dir which is checked
     * @return Boolean indicating if the backup files should be reused or not.
     */
    public static boolean isKeySelectedInBackupDir(InstallerSupport is, String backup)
    {
        String list = is.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
        String features[] = list.split(",");
        String iuInfo = InstallableUnits.getIUInfoFileFromDir(backup);
        if (iuInfo.equals(""))
            return false;
        String backupkey = InstallableUnits.getKeyFromIUInfo(iuInfo);
        if (backupkey.equals(""))
            return false;
        InstallableUnits ius = FindIUs.getIUs();
        for (int count = 0; count < features.length; count++)
        {
            String key = features[count];
            if (key.equals(backupkey))
            {
                InstallableUnit iu = ius.containsValue("Key", key);
                if (!backup.endsWith(key + "_" + iu.getVersion() + "_" + iu.getBuild() + "_" + is.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" + is.substitute("INSTALLER_PRODUCT_BUILD_NUMBER")))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Copies the label file and the help folder of the installer locale from the source dir to the install dir.
     * Nothing is done for English.
     * 
     * @param is - the InstallerSupport
     * @param lang - the dir containing the localized files
     * @param _installDir - the dir to copy to
     */
    public static void installLanguage(InstallerSupport is, String lang, String _installDir)
    {
        String loc = is.substitute("INSTALLER_INSTALLER_LOCALE");
        if (loc.equals("en")) //$NON-NLS-1$
            return;
        /*
        ** inputs labels - Labels_<language>.txt
        ** writes label file if not english.
        */
        String helpDir = "help_" + loc;
        File file = new File(lang);
        if (file.exists())
        {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++)
            {
                String s = list[i];
                if (s.equals("Labels_" + loc + ".txt"))
                {
                    // 1. labels.
                    String srcFile = lang + File.separator + s;
                    String destFile = _installDir + File.separator + s;
                    try
                    {
                        GeneralUtils.copyFile(srcFile, destFile, true);
                    }
                    catch (IOException e)
                    {
                        LogFile.Log(e.getMessage(), 30);
                    }
                }
                else if (s.equals(helpDir))
                {
                    // 2. help labels
                    String srcDir = lang + File.separator + s;
                    String destDir = _installDir + File.separator + s;
                    try
                    {
                        copyAllFilesAndFolders(is, srcDir, destDir, true);
                    }
                    catch (Exception e)
                    {
                        LogFile.Log(e.getMessage(), 30);
                    }
                }
            }
        }
    }

    /**
     * Reads the properties file from iUDir, replaces the values of the given keys and writes it to instDir.
     * 
     * @param name filename to read, update and write.
     * @param iUDir directory name to read from
     * @param instDir directory name to write udpated file to.
     * @param replacements - replacement data like parameter details, product details...
     * @return None
     */
    public static void updatePropertiesFile(String name, String iUDir,String instDir, java.util.Properties replacements) throws Exception
    {
        String srcfile = iUDir + File.separator + name;
        String destfile = instDir + File.separator + name;
        File srcFl = new File(srcfile);
        if (!srcFl.exists())
        {
            String msg = "Propertiesfile" + srcfile + " doesn't exist";
            Exception exc = new Exception(msg);
            exc.fillInStackTrace();
            LogFile.Log(msg, 30, exc.getStackTrace());
            throw exc;
        }
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(srcfile));
            String line;
            line = in.readLine();
            String content="";
            for (; line != null; line = in.readLine())
            {
                String data;
                data = updateData(line, replacements);
                if (data.equals(""))
                {
                    content += line;
                    content += GeneralUtils.endLine();
                }
                else
                {
                    content += data;
                    LogFile.Log("Replaced " + line + " with " + data, 0);
                }
            }
            in.close();
            FileWriter fileWriter = new FileWriter(destfile);
            fileWriter.write(content);
            fileWriter.close();
            LogFile.Log("Replaced " + name, 0);
        }
        catch (IOException e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                LogFile.Log("Cannot close " + name, 30);
            }
        }
    }

    private static String updateData(String line, java.util.Properties replacements)
    {
        Enumeration<Object> keys = replacements.keys();
        String data = "";
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            String value = (String) replacements.get(key);
            if (line.startsWith(key))
            {
                int pos1 = line.indexOf("=");
                int pos2 = line.indexOf("\t");
                int pos = pos1;
                if (pos1>pos2 && pos2>=0)
                    pos = pos2;
                if (line.substring(0, pos).trim().equals(key))
                {
                    data += line.substring(0, pos1 + 1);
                    data += value;
                    data += GeneralUtils.endLine();
                    break;
                }
            }
        }

        return data;
    }
    /**
     * Create the necessary files to restart the installer and reboot the system.
     * Instructions to the OS can be given via certain bat files.
     * <p>
     * 1. Store installer properties (Key=Value) in a boot Properties file.
     * 2. Create a restart Setup.bat file containing the restart command
     * 3. Add the restart Setup.bat file to the "Run Once" registry
     * 4. Create a boot.bat command to execute the reboot
     * 5. Execute the boot.bat
     *
     * @param is - the InstallerSupport
     * @return None
     */
    public static void reboot(InstallerSupport is, Class<?> action) throws Exception
    {
        if (GeneralUtils.isWindows())
        {
            LogFile.Log("Initializing reboot", 0);
            String bootProperties = GeneralUtils.getTmpFolder() + "bootProperties";
            is.setVariable("INSTALLER_LAST_ACTION", action.getCanonicalName());
            FileWriter fw = new FileWriter(bootProperties, false);
            Properties p = is.getProperties();
            Enumeration<Object> keys = p.keys();
            while(keys.hasMoreElements())
            {
            	String key = (String) keys.nextElement();
            	String value = (String) p.get(key);
            	fw.append(key + "=" + value + GeneralUtils.endLine());
            }
            fw.close();
     		
            // create bat file for setting Setup.bat in windows runonce
            String installDir = is.substitute("INSTALLER_EXTRACTOR_DIR");
            String restartInstaller = GeneralUtils.getTmpFolder() + "restart.bat";
            String setUpBatFile = "start \"Restart Setup\" " + GeneralUtils.fixFileName(installDir + File.separator + "Setup.bat", true)  + " -b -p:" + GeneralUtils.fixFileName(bootProperties, true);
            FileWriter bat = new FileWriter(restartInstaller);
            bat.append(setUpBatFile);
            bat.close();
            Key runKey = null;
		    Regor regor = null;
		    try 
		    {
		        regor = new Regor();
		            
		        runKey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\RunOnce");
		        if (runKey==null)
		        {
		        	runKey =regor.createKey(Regor.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\RunOnce");
			        LogFile.Log("RunOnce key created.", 0);
		        }
		        regor.saveValue(runKey, "Setup", restartInstaller);
		    }
		    catch(Exception e)
		    {
		        LogFile.Log("Error creating RunOnce key.", 20, e.getStackTrace());
		        throw e;
		    }
		    finally
		    {
		    	if (runKey!=null)
		    		try { regor.closeKey(runKey); } catch (Exception e){}
		    }
            // create bat file to reboot
            String bootFile = GeneralUtils.getTmpFolder() + "boot.bat";
            bat = new FileWriter(bootFile);
            String reboot = "shutdown -r";
            bat.append(reboot);
            bat.close();
            LogFile.Log("Ready to reboot", 0);
            // reboot system
            GeneralUtils.executeCmd("cmd /c \"" + bootFile + "\"", null, null, false, 1000);
            LogFile.close();
            System.exit(0);
        }
    }
    
    /**
     * Delete the files needed to reboot the system and restart the installer.
     *
     * @return None
     */
    public static void removeBootFiles()
    {
    	try
    	{
    	    String folder = GeneralUtils.getTmpFolder();
    	    String bootProperties = folder + "bootProperties";
    	    File f = new File(bootProperties);
    	    GeneralUtils.deleteFile(f, false);
    	    String bootSh = folder + "boot.bat";
            f = new File(bootSh);
            GeneralUtils.deleteFile(f, false);
            String restartSh = folder + "restart.bat";
            f = new File(restartSh);
            GeneralUtils.deleteFile(f, false);
    	}
    	catch (Exception e)
    	{
    	    LogFile.Log("Cannot find temp folder.", 30, e.getStackTrace());
    	}
    }
    
    /**
     * Always reports a 64bit windows.
     *
     * @param is - The InstallerSupport
     * @return true
     */
    @Deprecated
    public static boolean isWindows_x64(InstallerSupport is)
    {
		return true;
    }

    /**
     * Searches the Uninstall entries of the registry for the entry whose DisplayName equals searchourceName
     * and returns the value searchTarget of that entry.
     * If nothing is found in the 64bit view, the Wow6432Node is searched as well.
     *
     * @param is - the InstallerSupport
     * @param wow - search the Wow6432Node
     * @param searchourceName - the DisplayName to search for
     * @param searchTarget - the name of the value to return
     * @return String - the value found, or an empty string
     */
    public static String getStringFromUninstallInReg(InstallerSupport is, boolean wow, String searchourceName, String searchTarget) throws Exception
    {
        String source1 = null; 
        Key key = null;
        Key subkey = null;
        Regor regor = new Regor();
        try 
        {
            String name = "";
            if(wow)
            	name = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
            else
            	name="SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
            key = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name);
            if (key!=null)
            {
                List<String> dirs = regor.listKeys(key);
                if (dirs!=null)
                {
                    for (int i=0; i<dirs.size(); i++)
                    {
                    	source1=null;
                        String pname=dirs.get(i);
                        subkey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name + pname);
                        if (subkey!=null)
                        {
                            byte[] source= regor.readValue(subkey, "DisplayName"); //$NON-NLS-1$
                            if (source!=null && source.length!=0)
                                source1 = Regor.parseValue(source);
                            if (source1!=null && source1.equals(searchourceName))
                            {
                                byte[] target= regor.readValue(subkey, searchTarget);
                                source1 = null;
                                if (target!=null && target.length!=0)
                                    source1 = Regor.parseValue(target);
                                if (source1==null)
                                {
                                    byte []t = regor.readExpand(subkey, searchTarget);
                                    source1=Regor.parseHexString(t, true);
                                }
                                regor.closeKey(subkey);
                                subkey=null;
                                if (source1!=null)
                                    break;// break out of for loop
                            }
                            else
                            {
                                source1 = null;
                            }
                        }
                    }
                }
                regor.closeKey(key);
                key = null;
            }
        }
        catch (Exception e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        finally
        {
            if (subkey!=null)
                regor.closeKey(subkey);
            if (key!=null)
                regor.closeKey(key);
        }
        if (wow==false)
        {
        	if (source1 == null || (source1 != null && source1.equals("")))
        	{
        		// We have 64 bit Windows then ...
        		if (isWindows_x64(is))
        			source1=getStringFromUninstallInReg(is,true,searchourceName, searchTarget);
        	}
        }
        if(source1==null)
        	source1="";
        return source1;
    }

    /**
     * Shows the SQL servers listed in the given output (after the first non-empty line) in a selection dialog.
     *
     * @param is - the InstallerSupport
     * @param machine - the list of servers, separated by line breaks
     * @return - the server the user has chosen, or an empty string if cancelled.
     */
    public static String getSQLServerFromList(InstallerSupport is, String machine)
    {
        // ----------------------------------------------------------
        // combine "response list" into di.
        Vector<String> arr_di = new Vector<String>();
    	String[] follow=machine.split("\r\n");
    	int i=0;
    	while (i < follow.length && follow[i].equals(""))
    		++i;
    	String caption = getLabel(is, "L_SELECT_SQL_SERVER"); //$NON-NLS-1$
    	++i;
        while (i < follow.length)
        {
            if (!follow[i].equals(""))
            {
                arr_di.add(follow[i]);
            }
            ++i;
        }
        // ----------------------------------------------------------
        // Show dialog.
        Vector<String> opts = new Vector<String>();
        String ok = getLabel(is, "L_OK");
        String cancel = getLabel(is, "L_CANCEL");
        opts.addElement(ok);
        opts.addElement(cancel);
        ListSelectDialog lsd = new ListSelectDialog();
        lsd.create(caption, arr_di, opts, -1);
        // ----------------------------------------------------------
        String answer = lsd.getAnswer();
        String sourcefile = "";
        if (answer.equals(ok))
        {
            sourcefile = lsd.getSelected();
        }
        return sourcefile;
    }
    public static String getInstalldirsFromReg(InstallerSupport is)
    {
        if (!GeneralUtils.isWindows())
    	    return "";
        
        Regor regor = null;
        Key key = null;
        Key subkey = null;
        Key uninstall = null;
    	String dirs = "";
    	
    	try
    	{
    		regor = new Regor();
    		String product = is.substitute("INSTALLER_PRODUCT_KEY");
    		String name = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    		String productname = name + "\\" + product;
    		// first check for product key:
    		key = regor.openKey(Regor.HKEY_LOCAL_MACHINE, productname);
    		if (key!=null)
    		{
    		    byte[] found = regor.readValue(key, "InstallLocation");
    		    if (found!=null && found.length!=0)
    		    	dirs = Regor.parseValue(found);
    	    	regor.closeKey(key);
    	    	key=null;
    		}
    		
    		// look for other product keys with the same product
            uninstall = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name);
            if (uninstall!=null)
            {
                List<String> rcv = regor.listKeys(uninstall);
                boolean iFoundOne = false;
                for (int i=0; i<rcv.size(); i++)
                {
                    iFoundOne = false;
                    String pname=rcv.get(i);
                    if (pname.equals(product))
                    	continue;
                    subkey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name + "\\" + pname);
                    if (subkey!=null)
                    {
                        byte[] found = regor.readValue(subkey, "ProductKey");
                        if (found!=null && found.length!=0)
                        {
                        	String key_value = Regor.parseValue(found);
                        	if (key_value.equals(product))
                        		iFoundOne=true;
                        }
                        if (iFoundOne==true)
                        {
                            byte[] target= regor.readValue(subkey, "InstallLocation");
                            if (target!=null && target.length!=0)
                            {
                            	String path = Regor.parseValue(target);
                            	if (!dirs.equals(""))
                            		dirs += ",";
                            	dirs += path;
                            }
                        }
                	    regor.closeKey(subkey);
	                    subkey=null;
                    }
                }
                
                regor.closeKey(uninstall);
                uninstall=null;
            }
         
    		LogFile.Log("Found dirnames: " +dirs , 0);
    	}
    	catch(RegistryErrorException e)
    	{
    		LogFile.Log(e.getMessage(), 20, e.getStackTrace());
    	}
    	finally
    	{
    		try 
    		{
				if (key!=null)
					regor.closeKey(key);
				if (subkey!=null)
					regor.closeKey(subkey);
				if (uninstall!=null)
				    regor.closeKey(uninstall);
			} catch (RegistryErrorException e) {
				// Exception is hidden!
			}
    	}
    	return dirs;
    }
    public static String getUninstallKeyFromReg(String installdir, InstallerSupport is)
    {
        if (!GeneralUtils.isWindows())
    	    return "";
        
        Regor regor = null;
        Key key = null;
        Key subkey = null;
        Key uninstall = null;
    	String foundKey= "";
    	try
    	{
    		regor = new Regor();
    		String product = is.substitute("INSTALLER_PRODUCT_KEY");
    		String name = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    		String productname = name + "\\" + product;
    		// first check for product key:
    		key = regor.openKey(Regor.HKEY_LOCAL_MACHINE, productname);
    		boolean iFoundIt = false;
    		if (key!=null)
    		{
    		    byte[] found = regor.readValue(key, "InstallLocation");
    		    if (found!=null && found.length!=0)
    		    {
    		    	String path = Regor.parseValue(found);
		    		if (installdir.equals(path))
		    		{
		    			iFoundIt=true;
		    			foundKey = product;
		    		}
    		    }
    	    	regor.closeKey(key);
    	    	key=null;
    		}
    		
    		if (iFoundIt==false)
            {
                uninstall = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name);
                if (uninstall!=null)
                {
                    List<String> rcv = regor.listKeys(uninstall);
                    iFoundIt = false;
                    
                    for (int i=0; i<rcv.size(); i++)
                    {
                        String pname=rcv.get(i);
                        if (pname.equals(product))
                        	continue;
                        subkey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, name + "\\" + pname);
                        if (subkey==null)
                        	continue;
                       	byte[] found = regor.readValue(subkey, "ProductKey");
                        if (found!=null && found.length!=0)
                        {
                        	String key_value = Regor.parseValue(found);
                        	if (key_value.equals(product))
                        		iFoundIt=true;
                        }
                        if (iFoundIt==true)
                        {
                            byte[] target= regor.readValue(subkey, "InstallLocation");
                            if (target!=null && target.length!=0)
                            {
                            	String path = Regor.parseValue(target);
                            	if (installdir.equals(path))
                            	{
                            		foundKey=pname;
                            		regor.closeKey(subkey);
                        	    	subkey=null;
                            		break;
                            	}
                            }
                        }
                        regor.closeKey(subkey);
                        subkey=null;
                    }

                    regor.closeKey(uninstall);
                    uninstall=null;
                }
            }
    		if (iFoundIt)
    			LogFile.Log("Found uninstall key: " + foundKey , 0);
    		else
    			LogFile.Log("Uninstall key not Found for: " + installdir , 0);
    	}
    	catch(RegistryErrorException e)
    	{
    		LogFile.Log(e.getMessage(), 20, e.getStackTrace());
    	}
    	finally
    	{
    		try 
    		{
				if (key!=null)
					regor.closeKey(key);
			    if (subkey!=null)
			        regor.closeKey(subkey);
			    if (uninstall!=null)
				    regor.closeKey(uninstall);
			} catch (RegistryErrorException e) {
				// Exception is hidden!
			}
    	}
    	return foundKey;
    }
   /**
     * Compare 2 version STRINGS with max 4 positions each- returns 1 if ver2 is higher than ver1.
     * returns 0 if equal and -1 if lower.
     *
     * @param ver1
     * @param ver2
     * @return
     */
    public static int compareversionsFromStrings(String ver1, String ver2) throws Exception
    {
        final int maxdepth = 4;
        return compareVersionsFromStrings( ver1, ver2, maxdepth);
    }
    
    /**
     * Compare 2 version STRINGS with max up to maxDepth positions each- returns 1 if ver2 is higher than ver1.
     * returns 0 if equal and -1 if lower.
     *
     * @param ver1
     * @param ver2
     * @param maxDepth
     * @return
     */
    public static int compareVersionsFromStrings(String ver1, String ver2, int maxDepth) throws Exception
    {
        String ver_1[] = ver1.split("\\.");
        String ver_2[] = ver2.split("\\.");
        final int maxdepth = 4;
        int arr1[] = new int[maxdepth];
        int arr2[] = new int[maxdepth];
        for (int i = 0; i < maxdepth; ++i)
        {
            arr1[i] = 0;
            arr2[i] = 0;
            if (i < ver_1.length && i<maxDepth)
                arr1[i] = Integer.parseInt(ver_1[i]);
            if (i < ver_2.length && i<maxDepth)
                arr2[i] = Integer.parseInt(ver_2[i]);
        }
        return compareversion(arr1, arr2, 0, maxDepth);
    }

    /**
     * compare 2 version arrays containing integers - returns 1 if ver2 is higher than ver1.
     * returns 0 if equal and -1 if lower.
     *
     * @param ver1
     * @param ver2
     * @param index
     * @param maxindex
     * @return
     */
    public static int compareversion(int[] ver1, int[] ver2, int index, int maxindex)
    {
        int retval = 0;
        maxindex = Math.max(0, Math.min(maxindex,4));
        if (ver1[index]<ver2[index])
            retval=1;
        else if (ver1[index]==ver2[index])
        {
            if (index+1<maxindex) // a lower maxindex gives a lower precision
                retval=compareversion(ver1,ver2,index+1,maxindex);
            else
                retval=0;
        }
        else
            retval=-1;
        return retval;
    }

    /**
     * Asks the user whether to reboot.
     *
     * @param is - the InstallerSupport
     * @param iu - the IU whose name is shown in the message
     * @param required - whether the reboot is required
     * @param lastAction
     * @return false in silent mode or if the user declines, else true
     */
    public static boolean askForReboot(InstallerSupport is, InstallableUnit iu, boolean required, Class<?> lastAction) throws Exception
    {
        boolean retval = true;
        String msg = "";
        if (!is.isSilent())
        {
            if (required)
                msg = getLabel1(is, "L_REBOOT1", iu.getName());//$NON-NLS-1$
            else
                msg = getLabel1(is, "L_REBOOT2", iu.getName());//$NON-NLS-1$
            
            ChoiceDialog cd = new ChoiceDialog();
            
            String yes = getLabel(is, "L_YES"); //$NON-NLS-1$
            String no = getLabel(is, "L_NO"); //$NON-NLS-1$
            Vector<String> v = new Vector<String>();
            v.add(yes);
            v.add(no);
            cd.create(getLabel(is, "L_INFO"), msg, v);//$NON-NLS-1$
            String answer = cd.getAnswer();
            if (answer.equals(no))
                retval = false;
        }
        else
            retval = false;
        return retval;
    }

    /**
     * Compare two versions STRINGS
     * @param currentversion
     * @param testversion
     * @return 0 : current equals test
     * 1  : current higher test
     * -1 : current lower test
     */
    public static int isRequiredVersionPartOK(String currentversion, String testversion)
    {
        int retsomething = -1;
        if (currentversion.equals(testversion))
            retsomething = 0;
        else if (currentversion != null && currentversion.isEmpty() == false && testversion != null && testversion.isEmpty() == false)
        {
            int current = 0;
            int test = 0;
            boolean bThey_are_numbers = true;

            try
            {
                current = Integer.valueOf(currentversion);
            }
            catch(NumberFormatException nfe)
            {
                bThey_are_numbers = false;
            }
            if (bThey_are_numbers)
            {
                try
                {
                    test = Integer.valueOf(testversion);
                }
                catch(NumberFormatException nfe)
                {
                    bThey_are_numbers = false;
                }
            }
            if (bThey_are_numbers)
            {
                if (current == test)
                    retsomething = 0;
                else if (current < test)
                    retsomething = -1;
                else
                    retsomething = 1;
            }
            else // str comparison:
            {
                int length = Math.min(currentversion.length(), testversion.length());
                int i = 0;
                while(i < length)
                {
                    char c1 = currentversion.charAt(i);
                    char c2 = testversion.charAt(i);
                    if (c1 < c2)
                        return -1; // current is smaller
                    if (c1 > c2)
                        return 1; // current is bigger
                    else
                        i++;
                }
                if (i == length && currentversion.length() < testversion.length())
                    retsomething = -1;
                else
                    retsomething = 1;
            }
        }
        return retsomething;
    }

    /**
     * Checks if the version and build required by the dependency are lower than or equal to those of the IU.
     * @param depend
     * @param installableUnit
     * @return true if the required version/build is satisfied
     */
    public static boolean checkVersionAndBuild(InstallableUnit.Depend depend, InstallableUnit installableUnit)
    {
        return checkVersionAndBuild(depend.version, depend.build, installableUnit.getVersion(), installableUnit.getBuild());
    }

    /**
     * Checks if requiredversion of the build (in format xxx.xxx.xxx.xxx) is lower or equal to the currentVersion. Checks all parts of the
     * version and stops if one is not in a compatible range.
     * 
     * @param requiredversion
     * @param requiredBuild
     * @param currentversion
     * @param currentBuild
     * @return true if the requiredVersion/build is lower than or equal to the currentVersion/build
     */
    public static boolean checkVersionAndBuild(String requiredversion, String requiredBuild, String currentversion, String currentBuild)
    {
        int iver = 0;
        
        String uversion = currentversion;
        String dBversion = requiredversion;
        String[] u_version = uversion.split("\\.");
        String[] db_version = dBversion.split("\\.");
        
        // check version and build
        for (int i = 0; i < db_version.length && i<u_version.length; i++)
        {
            iver = isRequiredVersionPartOK(u_version[i], db_version[i]); 
            if (iver != 0) // iver >0 means current is higher than required, < 0 current is smaller
                break;
        }
        if (iver == 0)
        {
            if (db_version.length>u_version.length)
            {
                // the required version has more parts - check the additional ones
                for (int i = u_version.length; i < db_version.length; i++)
                {
                    iver = isRequiredVersionPartOK("00", db_version[i]);
                    if (iver != 0)
                        break;
                }
            }
            if (u_version.length>db_version.length)
            	iver = 1;
            else if (iver == 0) // equal, check the build
            {
                final String any = "any";
                if (!requiredBuild.equals(any))
                    iver = isRequiredVersionPartOK(currentBuild,requiredBuild);
            }
        }
        return iver >= 0;
    }
    
    /**
     * Executes the SetEnv1 command and returns the output.The SetEnv1 command can be used to update the system 
     * Environment variables via the GUI
     * @param is
     * @param value
     * @param option
     * @param _systemVariable
     * @param seperator
     * @return String - the output of the SetEnv1 command.
     * @throws Exception
     */
    public static String executeSetEnv1(InstallerSupport is,String value, String option, String _systemVariable, String seperator) throws Exception
    {
        String result = "";
        String userInstallDir = is.substitute("INSTALLER_USER_INSTALL_DIR");
        String productKey = is.substitute("INSTALLER_PRODUCT_KEY");
        String uninstalldir = userInstallDir + File.separator + "Uninstall_" + productKey;
        String resourcesdir = uninstalldir + File.separator + "resources";
        if (option.equals("-m"))
            option = "-";
        String commandline = resourcesdir + File.separator + "SetEnv1.exe " + option + _systemVariable + " " + value;
        if (seperator != null && seperator.isEmpty() == false)
            commandline += " \"" + seperator + "\"";
        try
        {
            List<String> errlist = new ArrayList<String>();
            int exitValue = GeneralUtils.executeCmd(commandline, null, new File(resourcesdir), true, 1000 * 60, errlist);
            if (exitValue == -10001)
            {
                String msg = "Waited more than 60 seconds for command to complete. " + commandline; //$NON-NLS-1$
                LogFile.Log(msg, 20);
                throw new Exception(msg);
            }

            if (errlist.size() > 0 && errlist.get(1).length() > 0 && seperator != null)
            {
                String msg = "Error executing " + commandline; //$NON-NLS-1$
                LogFile.Log(msg + " " + errlist.get(1), 20); //$NON-NLS-1$
            }
            if ((seperator == null && exitValue > 1) || (seperator != null && exitValue > 0))
            {
                LogFile.Log("Error executing " + commandline, 20); //$NON-NLS-1$
            }
            if (errlist.size() > 0)
            {
                result = errlist.get(0);

            }
        }
        catch (Exception e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        return result;
    }

    /**
     * Sets environment variable: split the existing environment variable by the _seperator.
     * If an entry is part of the values, it is not added. Only values which are not in the existing value are added. 
     * For a single value no split is needed.
     * @param is
     * @param _systemVar name of the system variable like path
     * @param append - boolean indicating if the items should be appended. (true = append; false = don't append)
     * @param _action possible values:-o: overwrite; -m multible values; -s Substitute variables; n-r Reset
     * @param _seperator - the seperator used to split the value
     * @param values - list of values to be added to _systemVar
     * @return no return value
     * @throws Exception
     */
    public static void setEnvVar(InstallerSupport is, String _systemVar, boolean append, String _action, String _seperator, Vector<String> values) throws Exception
    {
        if (!GeneralUtils.isWindows())
            return;
        try
        {
            String pathItems = getEnvVar(is, _systemVar, _action);
            LogFile.Log("Current " + _systemVar + " items: " + pathItems, 0);
            if (pathItems == null || pathItems.equals("\r\n"))
                pathItems = "";
            if (pathItems.endsWith("\r\n"))
            {
                pathItems = pathItems.substring(0, pathItems.indexOf("\r\n"));
            }
            if (append)
            {
                String[] pathArray = (pathItems).split(_seperator);
                for (String val : values)
                {
                    String val1 = val.trim().toLowerCase();
                    boolean notfound = true;
                    for (String s : pathArray)
                    {
                        s = s.trim().toLowerCase();
                        if (s.equals(val1))
                        {
                            notfound = false;
                            break;
                        }
                    }
                    if (notfound)
                    {
                        if (pathItems.length() != 0 && !pathItems.endsWith(_seperator))
                        {
                            pathItems += _seperator;
                        }
                        pathItems += val;
                    }
                }
            }
            else
            {
                if (values != null && values.size() > 0)
                {
                    pathItems = values.get(0);
                }
                else
                    pathItems = "";
            }
            executeSetEnv(is, _systemVar, _action, pathItems);
        }
        catch (Exception e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
    }

    public static String getEnvVar(InstallerSupport is, String _systemVar, String _action) throws Exception
    {
        String items = "";
        return items = executeSetEnv(is, _systemVar, _action, null);
    }
    /**
     * Executes setenv.exe to get,set or delete Environment variables.
     * @param is - InstallerSupport to get UserInstallDir & ProductKey
     * @param _systemVariable - the name of the system variable to get,set or delete
     * @param _action - the action. Possible actions are
     *                              -o: overwrite; 
     *                             -m multible values; 
     *                             -s Substitute variables; 
     *                             -r Reset 
     * @param _value the value to substitute the variable. 
     *               If the _value is empty, -delete is added to setenv.exe. (remove variable).
     *               If _value is null, setenv.exe is run to get the current value. In that case the output of setenv is returned.
     * @return The output / error of setenv.exe
     * @throws Exception
     */
    public static String executeSetEnv(InstallerSupport is, String _systemVariable, String _action, String _value) throws Exception
    {
        String result = "";
        String userInstallDir = is.substitute("INSTALLER_USER_INSTALL_DIR");
        String productKey = is.substitute("INSTALLER_PRODUCT_KEY");
        String uninstalldir = userInstallDir + File.separator + "Uninstall_" + productKey;
        String resourcesdir = uninstalldir + File.separator + "resources";
        String commandline = resourcesdir + File.separator + "setenv.exe " + _action + " " + _systemVariable;
        // an empty _value means the variable is deleted, if null we want to read
        if ( _value != null)
        {
            if ( _value.isEmpty() )
                commandline += " -delete";
            else
                commandline += " \"" + _value + "\"";
        }
        try
        {
            List<String> errlist = new ArrayList<String>();
            // wait max 1 minute
            int exitValue = GeneralUtils.executeCmd(commandline, null, new File(resourcesdir), true, 1000 * 60, errlist);
            if (exitValue == -10001)
            {
                String msg = "Waited more than 60 seconds for command to complete." + commandline; //$NON-NLS-1$
                LogFile.Log(msg, 20);
                throw new Exception(msg);
            }
            // handling of error output of setenv.exe: only log if _value != null
            if (errlist.size() > 0 && errlist.get(1).length() > 0 && _value != null)
            {
                String msg = "Error executing " + commandline; //$NON-NLS-1$
                LogFile.Log(msg + " " + errlist.get(1), 20); //$NON-NLS-1$
            }
            // handling of return values of setenv.exe:
            if ((_value == null && exitValue > 1) || (_value != null && exitValue > 0))
            {
                LogFile.Log("Error executing " + commandline, 20); //$NON-NLS-1$
            }
            // that's what we want when _value == null
            if (errlist.size() > 0)
            {
                result = errlist.get(0);
            }
        }
        catch (Exception e)
        {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        return result;
    }
    /**
     * Resets environment variable: split the existing environment variable by ";".
     * If an entry is part of the values (case insensitive), it is removed with remove == true.
     * For a single value no split is needed.
     * @param is
     * @param _systemVar name of the system variable like path
     * @param remove - boolean indicating if the values should be removed (true) or the variable set to the first value (false)
     * @param _action possible values:-o: overwrite; -m multible values; -s Substitute variables; n-r Reset
     * @param _seperator - the seperator
     * @param values - list of values to be removed from _systemVar
     * @return no return value
     * @throws Exception
     */
    public static void resetEnvVar(InstallerSupport is, String _systemVar, boolean remove, String _action, String _seperator, Vector<String> values) throws Exception
    {
        String pathItems = getEnvVar(is, _systemVar, _action);
        if (pathItems == null || pathItems.equals("\r\n"))
            pathItems = "";
        if (pathItems.endsWith("\r\n"))
        {
            pathItems = pathItems.substring(0, pathItems.indexOf("\r\n"));
        }
        String stripped = "";
        if (remove)
        {
            String[] pathArray = (pathItems).split(";");
            for (String s : pathArray)
            {
                String s1 = s.trim().toLowerCase();
                boolean notfound = true;
                for (String val : values)
                {
                    val = val.trim().toLowerCase();
                    if (s1.equals(val))
                    {
                        notfound = false;
                        break;
                    }
                }
                // s will be not empty at all times, but just in case: 
                if (notfound && !s.trim().isEmpty())
                {
                    stripped += s.trim() + ";";
                }
            }
        }
        else
        {
            if (values != null)
                stripped = values.get(0);
        }

        if (!stripped.isEmpty() || !pathItems.isEmpty() )
            executeSetEnv(is, _systemVar, _action, stripped);
    };
}
