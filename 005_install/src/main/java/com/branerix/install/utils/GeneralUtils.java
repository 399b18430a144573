/*
 * Static helpers for an installer: path normalising and quoting, copying and deleting files and
 * folders, reading simple key=value files, running external commands, Windows registry reads and
 * service control, plus a few Swing and string utilities. The copy and delete walks pass each
 * child path through fixFileName and use deleteFile for retried deletes. chmod, CreateShortcut,
 * isServiceStarted, setSystemVar, listSQLServers and the service start and stop methods all run
 * their commands through executeCmdEx. It returns the exit code, -10001 when a timed wait runs out
 * or -100000 when any step throws, and puts standard output at index 0 and standard error at index
 * 1 of the caller's list. The class has no fields; each call works only on its arguments, the file
 * system, the registry and the environment.
 */
package com.branerix.install.utils;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.InstallerSupport;
import com.branerix.install.JarFileLoader;
import com.branerix.install.actions.SilentAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GeneralUtils {
	/**
	 * Converts separators to the platform's style. When the separator is not '/', every '/'
	 * becomes '\\' and nothing is prefixed. Otherwise every '\\' becomes '/', and a name that does
	 * not start with '/' or '.' gets "./" prepended, so "conf\\app.cfg" becomes "./conf/app.cfg".
	 * On '/' systems the name must be non-empty, because its first character is read.
	 */
	public static String fixFileName(String fileName) {
		String add="";
		char matchSeparator = '\\';
		char fromChar = '/';
		if (File.separatorChar == '/') {
			matchSeparator = '/';
			fromChar = '\\';
			if (!(fileName.charAt(0) == '/' || fileName.charAt(0) == '.')) {
				add="./";
			}
		}
		fileName = add + fileName.replace(fromChar, matchSeparator);
		return fileName;
	}

	/**
	 * Runs fixFileName and, when doubleQuote is set, wraps the result in double quotes if it
	 * contains a space and is not already enclosed in them, so it stays one word on a command
	 * line. On a '/' system "a b/c" becomes "\"./a b/c\"".
	 */
	public static String fixFileName(String fileName, boolean doubleQuote) {
		fileName = fixFileName(fileName);
		if (doubleQuote) {
			if (fileName.indexOf(' ') != -1) {
				if (!(fileName.charAt(0) == '"'
						&& fileName.charAt(fileName.length()-1) == '"')
					) {
					fileName = "\"" + fileName + "\"";
				}
			}
		}
		return fileName;
	}

	/**
	 * Replaces only the first occurrence of str, and returns text unchanged when str is absent:
	 * ("a-b-c", "-", "+") gives "a+b-c".
	 */
	public static String stringReplace(String text, String str,String with) {
		int i = text.indexOf(str);
		if (i==-1) {
			return text;
		}
		int endIndex = i + str.length();
		return text.substring(0,i)+with+text.substring(endIndex, text.length());
	}

	/**
	 * Cuts at the first match and recurses on the rest, so text inserted by a replacement is never
	 * rescanned: ("aXbX", "X", "XX") gives "aXXbXX". Recursion depth grows with the number of
	 * matches.
	 */
	public static String stringReplaceAll(String text, String str,String with) {
		int i = text.indexOf(str);
		if (i==-1) {
			return text;
		}
		int endIndex = i + str.length();
		return text.substring(0,i)+with+stringReplaceAll(text.substring(endIndex, text.length()),str,with);
	}

	/**
	 * Date.toString formats the instant in the JVM's default time zone.
	 */
	public static String getDateFromMilliSecs(long millis) {
		Date date = new Date(millis);
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal.getTime().toString();
	}
	
	/**
	 * Creates every folder before the last platform separator of a file path, so
	 * "/opt/app/conf/x.cfg" creates "/opt/app/conf". The path must contain a separator.
	 */
	public static void createDirectory(String fullPath) {
		String tmpPath = fullPath.substring(0,fullPath.lastIndexOf(File.separatorChar));
		new File(tmpPath).mkdirs();
	}
	
	/**
	 * Shows a ChoiceDialog offering the two options and returns true only when the answer it
	 * reports equals YesOption.
	 */
	public static boolean permissionToDelete(String title, String question, String YesOption, String NoOption) {
		String1Dialog LFPanel = null;
		ChoiceDialog createFolderDialog = new ChoiceDialog();
		Vector<String>  Value = new Vector<String>();
		Value.addElement(YesOption);
		Value.addElement(NoOption);
		createFolderDialog.create(title,question,Value);
		if (createFolderDialog.getAnswer().equals(YesOption)) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes a file or folder tree depth-first. Each directory's children are removed by a
	 * recursive call before the directory itself, because a directory can only be deleted once it
	 * is empty. A missing path counts as success. Otherwise the walk goes on past failures and
	 * returns false if any single delete failed. With deleteOnExit the entries are only scheduled
	 * for removal at JVM exit.
	 */
	public static boolean removeAllFilesAndFolders(String fname,boolean deleteOnExit) {
		File fp=new File (fname);
		boolean success = true;
		if (!fp.exists()) {
			return success;
		} else {
			// list() returns null for a plain file, so a single file skips the loop and is deleted
			// below.
			String[] children = fp.list();
			if (children != null) {
				LogFile.Log("Number of subfolders of "+fname+" is: " + new Integer(children.length).toString(), 0);
				for (int i = 0; i < children.length; i++) {
					String filename = fixFileName(fname+File.separator+children[i]);
					LogFile.Log("Delete "+filename, 0);
					File fp2=new File (filename);
					if (fp2.isDirectory()) {
						if (!removeAllFilesAndFolders(filename,deleteOnExit)) {
							success = false;
						}
					} else {
						LogFile.Log("Deleting "+filename, 0);
						if (!deleteFile(fp2,deleteOnExit)) {
							LogFile.Log("Cannot delete "+filename, 30);
							success = false;
						}
					}
				}
			}
			LogFile.Log("Deleting "+fname, 0);
			if (fp.exists()) {
				if (!deleteFile(fp,deleteOnExit)) {
					LogFile.Log("Cannot delete "+fname, 30);
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * Removes empty folders below fname and keeps every regular file. When fname has no entries or
	 * is not a listable directory, fname itself is deleted. Otherwise only its subfolders are
	 * visited, and fname is kept even if they all disappear. The result is false if any delete in
	 * the tree failed.
	 */
	public static boolean removeAllEmptyFolders(String fname,boolean deleteOnExit) {
		File fp=new File (fname);
		String[] children = fp.list();
		boolean success = true;
		if (children == null || children.length == 0) {
			LogFile.Log("Deleting "+fname, 0);
			if (fp.exists()) {
				if (!deleteFile(fp,deleteOnExit)) {
					success = false;
					LogFile.Log("Cannot delete "+fname, 30);
				}
			}
			return success;
		} else {
			LogFile.Log("Number of subfolders of "+fname+" is: " + new Integer(children.length).toString(), 0);
			for (int i = 0; i < children.length; i++) {
				String filename = fixFileName(fname+File.separator+children[i]);
				File fp2=new File (filename);
				if (fp2.isFile()) {
					continue;
				} else {
					// The recursive call already deletes a subfolder that was empty when it
					// started. The list() check here removes one that became empty only after its
					// own subfolders went. A subfolder that is already gone lists as null, and
					// deleteFile reports success for missing files.
					if (removeAllEmptyFolders(filename,deleteOnExit)) {
						LogFile.Log("Deleting "+filename, 0);
						String[] subChildren = fp2.list();
						if (subChildren == null || subChildren.length == 0) {
							if (!deleteFile(fp2,deleteOnExit)) {
								success = false;
								LogFile.Log("Cannot delete "+filename, 30);
							}
						}
					} else {
						success = false;
					}
				}
			}
		}
		return success;
	}
		
	/**
	 * Deletes the folder only when it exists and lists no entries; the result of deleteFile is not
	 * passed on.
	 */
	public static void removeFolderIfEmpty(String foldername,boolean deleteOnExit) {
		LogFile.Log("Trying to delete "+foldername, 0);
		File fp=new File (foldername);
		if (fp.exists()) {
			String[] children = fp.list();
			if (children.length == 0) {
				deleteFile(fp,deleteOnExit);
			}
		}
	}
	
	/**
	 * Fills "%1$s", "%2$s" and so on with values[0], values[1] in order, through stringReplace, so
	 * each placeholder is filled once: "Copy %1$s to %2$s" with {"a","b"} gives "Copy a to b".
	 */
	public static String translate(String text, String[] values) {
		int len = values.length;
		for (int i=0; i < len; i++) {
			text = stringReplace(text, "%"+(i+1)+"$s", values[i]);
		}
		return text;
	}
	
	/**
	 * Copies sourcefile to targetfile through a 10 MiB buffer, creating the target's parent
	 * folders first and replacing any existing target. Returns false without touching anything
	 * when the source does not exist.
	 */
	public static boolean copyFile(String sourcefile,String targetfile,boolean overwrite) throws IOException {
		boolean copied = false;
		int blockSize = 1024*1024*10;
		File source = new File(sourcefile);
		// The source's modification time is read before copying so that, when overwrite is true,
		// the copy can be stamped with it afterwards.
		long lastModified = source.lastModified();
		if (source.exists()) {
			File targetFolder = new File(targetfile);
			targetFolder.getParentFile().mkdirs();
			FileInputStream fis  = new FileInputStream(sourcefile);
			FileOutputStream fos = new FileOutputStream(targetfile);
			byte[] buf = new byte[blockSize];
			int i = 0;
			// read returns -1 at end of file, which ends the loop through the > 0 test.
			while((i = fis.read(buf))>0){
				fos.write(buf,0,i);
			}
			fis.close();
			fos.close();
			if (overwrite) {
				targetFolder.setLastModified(lastModified);
			}
			copied = true;
		}
		return copied;
	}

	public static String endLine() {
		String value = "";
		if (File.separatorChar == '/') {
			value = "\n";	// Unix
		} else {
			value = "\r\n";	// Windows
		}
		return value;
	}
	
	/**
	 * Walks relativeLevel steps up the parent chain; once a parent is null the result stays null.
	 * For "/a/b/c.txt" level 2 returns "/a", and level 0 returns the file itself.
	 */
	public static File getBaseDir(File file,int relativeLevel) {
		File values = file;
		for (int i=0; i < relativeLevel; i++) {
			if (values != null) {
				values = values.getParentFile();
			}
		}
		return values;
	}
	
	/**
	 * Mode 0 copies every file unconditionally.
	 */
	public static void copyDir(String sourcepath,String targetpath,boolean overwrite) throws IOException {
		copyDir(sourcepath,targetpath,overwrite,0);
	}
	
	/**
	 * Copies only the regular files directly inside sourcepath into targetpath, creating
	 * targetpath; subfolders are not entered. A missing source is silently ignored.
	 */
	public static void copyDir(String sourcepath,String targetpath,boolean overwrite,int copymode) throws IOException {
		String sourcefile;
		String targetfile;
		File source = new File(sourcepath);
		if (!source.exists()) {
			return;
		}
		File target = new File(targetpath);
		target.mkdirs();
		String[] children = source.list();
		if (children != null) {	
			for (int i = 0; i < children.length; i++) {
				sourcefile = fixFileName(sourcepath+File.separator+children[i]);
				targetfile = fixFileName(targetpath+File.separator+children[i]);
				source = new File(sourcefile);
				if (source.isFile()) {
					// Mode 1 copies only when the target is not newer than the source. A missing
					// target has lastModified 0, so it is always copied, and equal times also lead
					// to a copy. Any other mode copies every file.
					switch (copymode) {
						case 1:
							File file1 = new File(targetfile);
							long time1 = file1.lastModified();
							long time2 = source.lastModified();
							if (time1 <= time2) {
								copyFile(sourcefile,targetfile,overwrite);
							}
							break;
						default:
							copyFile(sourcefile,targetfile,overwrite);
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Matches "windows" anywhere in the lowercased os.name.
	 */
	public static boolean isWindows() {
		if (System.getProperties().getProperty("os.name").toLowerCase().contains("windows")) {
			return(true);
		}
		return(false);
	}
	
	/**
	 * On Windows only, writes path + ".url" as an internet-shortcut text file with URL, IconIndex
	 * and IconFile lines, replacing any existing file. Errors are logged and swallowed, so callers
	 * get no failure signal. getURLFromInternetShortcut reads the URL back.
	 */
	public static void CreateInternetShortcut(String path,String url,String iconfile) {
		try {
			if (isWindows()) {
				String shortcut=path+".url";
				File fp=new File(shortcut);
				if (fp.exists()) {
					fp.delete();
				}
				FileWriter of=new FileWriter(shortcut);
				of.write("[InternetShortcut]"+endLine());
				of.write("URL="+url+endLine());
				of.write("IconIndex=0"+endLine());
				of.write("IconFile="+iconfile+endLine());
				of.close();
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(),20,e.getStackTrace());
		}
	}
	
	/**
	 * On Windows only, builds switches for Shortcut.exe, which must sit in shortcutfolder, and
	 * runs it in that folder with no time limit. Paths go through fixFileName with quoting. Each
	 * optional switch is added only when its value is non-null and non-empty, and the icon index
	 * follows a comma only when an icon file is given. A non-zero exit is logged, and every
	 * exception is logged and swallowed.
	 */
	public static void CreateShortcut(String shortcutfolder,String shortcutfilename,String shortcutarguments, String destinationfile,String startpoint,String hotkey,String iconfilename,String iconIndex, String windowminimized,String description) {
		try {
			if (isWindows()) {
				StringBuffer command = new StringBuffer();
				command.append("/F:");
				command.append(fixFileName(shortcutfilename,true));
				command.append(" /A:");
				command.append(shortcutarguments);
				command.append(" /T:");
				command.append(fixFileName(destinationfile,true));
				if (startpoint != null && !startpoint.equals("")) {
					command.append(" /W:");
					command.append(fixFileName(startpoint,true));
				}
				if (hotkey != null && !hotkey.equals("")) {
					command.append(" /R:");
					command.append(hotkey);
				}
				if (iconfilename != null && !iconfilename.equals("")) {
					command.append(" /I:");
					command.append(fixFileName(iconfilename,true));
					if (iconIndex!=null && !iconIndex.equals("")) {
						command.append(",");
						command.append(iconIndex);
					}
				}
				if (windowminimized!=null && !windowminimized.equals("")) {
					command.append(" /H:");
					command.append(windowminimized);
				}
				if (description != null && !description.equals("")) {
					command.append(" /D:");
					command.append(description);
				}
				String cmd = fixFileName(shortcutfolder+"/Shortcut.exe",true) + " " + command.toString();
				File dir = new File(shortcutfolder);
				int timeout = 30;
				List<String> results = new ArrayList<String>();
				int result = executeCmd(cmd,null,dir,true,0,results);
				if (result == -10001) {
					String message = "Waited more than "+timeout+" seconds for command to complete." + cmd;
					LogFile.Log(message, 20);
					Exception e = new Exception(message);
					throw e;
				} else if (result != 0) {
					LogFile.Log("command failed: "+cmd, 30);
				}
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}

	}
	
	/**
	 * Runs "chmod permissions name" in the file's parent folder with only the bare file name, and
	 * waits up to 10 seconds. A null or missing file is a no-op. A timeout or a non-zero exit is
	 * logged and thrown, and the non-zero message carries the standard error text from index 1 of
	 * the output list.
	 */
	public static void chmod(File file,String permissions) throws Exception {
		if (file == null || !file.exists()) {
			return;
		}
		String cmd = "chmod "+permissions+" "+file.getName();
		File dir = file.getParentFile();
		LogFile.Log("Command: "+cmd, 0);
		try {
			int result = 0;
			int timeout = 10;
			List<String> message = new ArrayList<String>();
			// timeout * 1000 converts the seconds into the milliseconds executeCmdEx expects.
			result = executeCmd(cmd,null,dir,true,timeout * 1000,message);
			if (result == -10001) {
				String msg = "Waited more than "+timeout+" seconds for command to complete. "+cmd;
				LogFile.Log(msg, 20);
				Exception e = new Exception(msg);
				throw e;
			} else if (result != 0) {
				String msg = "Error in command "+cmd;
				msg += " "+message.get(1);
				LogFile.Log(msg, 20);
				Exception e = new Exception(msg);
				throw e;
			}
		} catch (Exception e) {
			LogFile.Log("error executing " + cmd + ". " + e.getMessage(),	20);
			throw e;
		}
	}

	/**
	 * Runs the command held in an ESCommand and discards the captured output.
	 */
	public static int executeCmd(ESCommand es) throws Exception {
		return (executeCmdEx(es.m_command,es.m_params,es.m_dir,es.m_pwait, es.m_time));
	}

	/**
	 * The single string becomes a one-element array, so executeCmdEx hands it to
	 * Runtime.exec(String), which splits it at whitespace. cmdArray reaches Runtime.exec as the
	 * environment, not as arguments.
	 */
	public static int executeCmd(String command, String[] cmdArray, File dir, boolean pwait, long timeOut) throws Exception {
		String[] cmdArray1={command};
		return(executeCmdEx(cmdArray1,cmdArray, dir,pwait,timeOut));
	}

	/**
	 * Supplies a throwaway output list for callers that only need the exit code.
	 */
	public static int executeCmdEx(String[] command, String[] cmdArray, File dir, boolean pwait, long timeOut) throws Exception {
		List<String> map=new ArrayList<String>();
		return(executeCmdEx(command, cmdArray, dir,pwait,timeOut,map));
	}
	
	public static int executeCmd(String command, String[] cmdArray, File dir, boolean pwait, long timeOut, List<String> map) throws Exception {
		String[] cmdArray1={command};
		return(executeCmdEx(cmdArray1,cmdArray, dir,pwait,timeOut,map));
	}

	/**
	 * Starts the process, drains its standard error and standard output on two background threads,
	 * optionally waits, and returns the exit code. -10001 means pwait was set and the process
	 * outlived timeOut milliseconds; the process is then left running. -100000 means some step
	 * threw. With pwait, a timeOut of 0 waits without limit. Without pwait, timeOut is only a
	 * delay before the exit value is read.
	 */
	public static int executeCmdEx(String[] command, String[] cmdArray, File dir, boolean pwait, long timeOut,List<String> output) throws Exception {
		int exit = 0;
		Process proc = null;
		InputStream is1 = null;
		InputStream is2 = null;
		// err1 collects standard error and err2 standard output; the gobbler threads write into
		// them.
		final StringWriter err1 = new StringWriter();
		final StringWriter err2 = new StringWriter();
		// Local thread that reads one stream line by line into err1 for type "ERROR" or err2 for
		// type "OUTPUT", ending each line with endLine(). It starts itself in the constructor, so
		// creating it begins the reading. Draining both pipes at once keeps a child that writes a
		// lot from blocking on a full pipe buffer.
		class StreamGobbler extends Thread
		{
			InputStream is;
			String type;

			StreamGobbler(InputStream is, String type)
			{
				this.is = is;
				this.type = type;
				this.start();
			}

			public void run()
			{
			  BufferedReader rd = null;
			  try
			  {
				InputStreamReader isr = new InputStreamReader(is);
				rd = new BufferedReader(isr);
				String line = null;
				while ( (line = rd.readLine()) != null)
				{
					if ( type.equals("ERROR") )
						err1.write(line+GeneralUtils.endLine());
					else if ( type.equals("OUTPUT") )
						err2.write(line+GeneralUtils.endLine());
				}
			  } catch (IOException ioe) {
				  // A read failure is also appended to err1, so it appears in the standard error
				  // text handed back.
				  LogFile.Log(ioe.getMessage(),20,ioe.getStackTrace());
				  err1.write(ioe.getMessage());
			  } finally {
			  	try {
			  		if (rd != null) {
			  			rd.close();
			  		}
			  	} catch (IOException ioe1) {
			  		LogFile.Log(ioe1.getMessage(),20,ioe1.getStackTrace());
			  		err1.write(ioe1.getMessage());
			  	}
			  }
		  }
		}
		if (command.equals(""))
			return(exit);
		String exitstr;
		try
		{
			Runtime rt = Runtime.getRuntime();
			// A one-element command goes through exec(String), which splits at whitespace, and a
			// longer array is passed as the argument vector unchanged. A null environment makes
			// the process inherit the current one, including in the forms that also take dir.
			if (dir==null) {
				if (cmdArray==null) {
					if (command.length == 1) {
						proc = rt.exec(command[0]);
					} else {
						proc = rt.exec(command);
					}
				} else {
					if (command.length == 1) {
						proc = rt.exec(command[0], cmdArray);
					} else {
						proc = rt.exec(command, cmdArray);
					}
				}
			} else {
				if (command.length == 1) {
					proc = rt.exec(command[0], cmdArray, dir);
				} else {
					proc = rt.exec(command, cmdArray, dir);
				}
			}
			is1 = proc.getErrorStream();
			is2 = proc.getInputStream();
			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(is1, "ERROR");
			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(is2, "OUTPUT");
			String exitcode = "";
			if (pwait)
			{
				if (timeOut>0) {
					// waitFor with a limit returns false while the process is still running;
					// -10001 then marks the timeout for callers.
					if (proc.waitFor(timeOut, TimeUnit.MILLISECONDS)) {
						exit = proc.exitValue();
					} else {
						exit = -10001;
					}
				} else {
					exit = proc.waitFor();
				}
				exitstr = new Integer(exit).toString();
				LogFile.Log("Result: " + exitstr, 0);
			}
			else
			{
				// milliseconds to wait before reading the exit value
				if (timeOut > 0) {
					Thread.sleep(timeOut);
				}
				// exitValue throws IllegalThreadStateException if the process has not finished
				// yet; that lands in the catch below and gives -100000.
				exit = proc.exitValue();
				exitstr = new Integer(exit).toString();
			}
			// After a timeout the readers are not joined, so the text handed back may be only part
			// of the output.
			if (exit != -10001) {
				// a child left running (e.g. by "start") may keep the pipes open
				errorGobbler.join(10000);
				outputGobbler.join(10000);
			}
			// The output list is filled only here; when an earlier step throws, the caller's list
			// stays as it was.
			output.clear();
			output.add(0,err2.toString());
			output.add(1,err1.toString());
			LogFile.Log("StdOut output: "+output.get(0), 0);
			LogFile.Log("StdErr output: "+output.get(1), 0);
			LogFile.Log("Exit code: "+ exitstr, 0);
		} catch(Exception e) {
			String argumentsout="";
			String msg = "";
			if (cmdArray!=null) {
				for (int i=0; i < cmdArray.length; i++) {
					argumentsout += cmdArray[i] + "; ";
				}
				msg = "Error executing command: "+command+" Environment variables: "+argumentsout;
			} else {
				msg = "Error executing command: "+command;	
			}
			LogFile.Log(msg, 20, e.getStackTrace());
			exit = -100000;
		}
		return(exit);
	}
		
	/**
	 * Splits values by the regex, takes the first piece and returns the part before its last
	 * separator, or "" if it has none. With ";" as regex, "/opt/a/x.jar;/b/y.jar" gives "/opt/a".
	 */
	public static String getFirstOfStringList(String values, String regex) {
		String value = "";
		String[] results = values.split(regex);
		String first = results[0];
		int pos = first.lastIndexOf(File.separator);
		if (pos >= 0) {
			value = first.substring(0, pos);
		}
		return value;
	}
		
	/**
	 * A missing file counts as success. With deleteOnExit the file is only registered for removal
	 * at JVM exit and true is returned. Otherwise delete is tried up to 20 times with a 200 ms
	 * sleep after each failure, about four seconds in all, and an interrupt during a sleep is
	 * ignored.
	 */
	public static boolean deleteFile(File fp,boolean deleteOnExit) {
		boolean result = true;
		if (!fp.exists()) {
			return(result);
		}
		if (deleteOnExit) {
			fp.deleteOnExit();
		} else {
			result = false;
			int count = 0;
			while (!result && count < 20) {
				result = fp.delete();
				if (!result) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {}
					count++;
				}
			}
		}
		return result;
	}
		
	/**
	 * Appends addvalue only when no element equals it, and returns true only when it was added.
	 */
	public static boolean addToVectorIfNotExists(Vector<String> values, String addvalue) {
		boolean result = false;
		if (!values.contains(addvalue)) {
			values.addElement(addvalue);
			result = true;
		}
		return(result);
	}
	
	/**
	 * getUsableSpace gives the bytes available to this JVM on the partition holding dirname, or 0
	 * when the path does not name a partition.
	 */
	public static long getAvailableDiskSpace(String dirname) {		
		File directory = new File(dirname);
		return(directory.getUsableSpace());
	}
	
	/**
	 * Cuts the string at its last separator once per level: "/opt/app/bin" with level 2 gives
	 * "/opt". A trailing separator counts as one level, so "/a/b/" with level 1 gives "/a/b".
	 * Throws when a step finds no separator left; level 0 returns dirname unchanged.
	 */
	public static String getParentDir(String dirname, int level) throws Exception {
		String current = dirname;
		for (int i=0; i<level; i++) {
			int pos = current.lastIndexOf(File.separator);
			if (pos >= 0) {
				current = current.substring(0, pos);
			} else {
				throw new Exception("ParentDir doesnot exist");
			}
		}
		return current;
	}
	
	/**
	 * Loads the class through JarFileLoader.getLoader() and calls its no-argument constructor
	 * through newInstance. Class-not-found and access failures are logged and rethrown; other
	 * failures propagate without logging.
	 */
	public static Object getInstanceFromClassname(String classname) throws Exception {
		Object instance = null;
		try {
		    instance = JarFileLoader.getLoader().loadClass(classname).newInstance();
		} catch (ClassNotFoundException e) {
			LogFile.Log(e.getMessage(), 20);
			throw e;
		} catch(IllegalAccessException e) {
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
		return instance;
	}
	
	/**
	 * Returns the first public method, inherited ones included, whose name matches and whose
	 * parameter types equal partype position by position, compared as Class.toString text. A null
	 * partype never matches, so a method without parameters needs an empty array. Returns null
	 * when nothing matches; a match is made accessible first.
	 */
	public static Method getMethodFromInstance(Object instance, String methodname, Class<?>[] partype) {
		Method method = null;
		Method[] methods = instance.getClass().getMethods();
		for (int i=0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodname)) {
				Class<?>[] methodPar = methods[i].getParameterTypes();
				if (partype == null || partype.length != methodPar.length) {
					continue;
				}
				boolean found = true;
				for (int j=0; j < partype.length; j++) {
					if (!partype[j].toString().equals(methodPar[j].toString())) {
						found = false;
					}
				}
				if (found) {
					method = methods[i];
					method.setAccessible(true);
					break;
				}
			}
		}
		return method;
	}
	
	/**
	 * A service counts as existing when its key opens under the Services branch of
	 * HKEY_LOCAL_MACHINE; the key is closed at once. Registry errors are logged and rethrown.
	 */
	public static boolean serviceExists(String service, InstallerSupport installer) throws Exception {
		boolean exists = false;
		try {
			Regor reg = new Regor();
			Key key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\" + service);
			if (key != null) {
				reg.closeKey(key);
				key = null;
				exists = true;
			}
		} catch (RegistryErrorException e) {
			LogFile.Log(e.getMessage(),20);
			throw e;
		}
		if (exists) {
			LogFile.Log("Service exists. Service: "+service, 0);
		} else {
			LogFile.Log("Service doesn't exist. Service: "+service, 0);			
		}
		return exists;
	}
	
	/**
	 * Runs "sc query" for the service with a 10-second limit and returns the state number found in
	 * its standard output: 1 for STOPPED, 4 for RUNNING and so on, following the texts searched
	 * below. Returns 0 when the command exits non-zero or no listed state text appears. A timeout
	 * is thrown.
	 */
	public static int isServiceStarted(String service,InstallerSupport installer) throws Exception {
		int Func = 0;
		String cmd = "sc query "+"\""+service+"\"";
		List<String> message = new ArrayList<String>();
		String Line = "";
		String State = "";
		int timeout = 10;	// seconds
		int result = executeCmd(cmd,null,null,true,timeout * 1000,message);
		if (result == -10001) {
			String msg = "Waited more than "+timeout+" seconds for command to complete." + cmd;
			LogFile.Log(msg, 20);
			Exception e = new Exception(msg);
			throw e;
		} else if (result != 0) {
			LogFile.Log("Error in "+cmd, 20);
			return Func;
		}
		// Each searched text starts at the colon before the number. ": 4  RUNNING" gives " 4
		// RUNNING", which trims to "4  RUNNING", whose first character "4" parses to 4.
		Line = message.get(0);
		int pos = Line.indexOf(": 1  STOPPED");
		if (pos < 0) {
			pos = Line.indexOf(": 2  START_PENDING");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 3  STOP_PENDING");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 4  RUNNING");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 5  CONTINUE_PENDING");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 6  PAUSE_PENDING");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 7  PAUSED");
		}
		if (pos < 0) {
			pos = Line.indexOf(": 8  UNKNOWN");
		}
		if (pos >= 0) {
			State = Line.substring(pos+1).trim();
			State = State.substring(0,1);
			Func = Integer.parseInt(State);
		}
		return(Func);
	}
	
	/**
	 * Adds key=value lines to properties without clearing it. Each line is split at its first '=',
	 * and key and value are trimmed. Lines with no '=' or starting with one are skipped. There is
	 * no comment or escape handling, and a repeated key keeps its last value. A missing file
	 * throws.
	 */
	public static void readAllPropertiesFromFile(Properties properties,String filename) throws Exception {
		String line;
		BufferedReader rd = null;
	    try
	    {
	    	rd = new BufferedReader(new FileReader(filename));
			line = rd.readLine();
			while (line != null)
			{
				int index = line.indexOf("=");
				if (index>0) {
					properties.put(
						line.substring(0,index).trim(),
						line.substring(index+1).trim().trim()
					);
				}
				line = rd.readLine();
			}
	    	rd.close();
	    } catch (IOException ioe) {
	    		throw ioe;
	    } finally {
		  	try {
		  		if (rd != null) {
		  			rd.close();
		  		}
		  	} catch (IOException ioe) {
		  		throw ioe;
		  	}
		}
	}
		
	/**
	 * Appends every line in order, untrimmed, without clearing the list first.
	 */
	public static void readAllLinesFromFile(List<String> properties,String filename) throws Exception {
		String line;
		BufferedReader rd = null;
	    try
	    {
	    	rd = new BufferedReader(new FileReader(filename));
			line = rd.readLine();
			while (line != null)
			{
				properties.add(line);
				line = rd.readLine();
			}
	    	rd.close();
	    } catch (IOException ioe) {
	    		throw ioe;
	    } finally {
		  	try {
		  		if (rd != null) {
		  			rd.close();
		  		}
		  	} catch (IOException ioe1) {
		  		throw ioe1;
		  	}
		}
	}

	/**
	 * With no installer, nothing is passed to SilentAction.
	 */
	public static void readPropertiesFromFile(Properties properties,String filename, Properties keysearch) throws IOException {
		readPropertiesFromFile(null,properties,filename,keysearch);
	}

	/**
	 * keysearch maps a key as written in the file to the property name to store it under. For each
	 * line, the text before the first '=' is trimmed and compared with each key, both lowercased.
	 * On a match the trimmed value goes under the mapped name into properties and a local table,
	 * and the search for that line stops. Later lines win for a repeated key. After the whole file
	 * is read, the table is passed to SilentAction.writeSilentProperties when installer is not
	 * null.
	 */
	public static void readPropertiesFromFile(InstallerSupport installer, Properties properties,String filename, Properties keysearch) throws IOException {
		String line;
		BufferedReader rd = null;
		Hashtable<String,String> writeProperties = new Hashtable<String,String>();
        try
        {
			String key, key2, value;
            rd = new BufferedReader(new FileReader(filename));
            line = rd.readLine();
            while (line != null)
            {
				key2 = line.toLowerCase();
				for (Enumeration<?> e = keysearch.keys(); e.hasMoreElements();) {   
					key = (String)e.nextElement();
					int pos = key2.indexOf("=");
					// With keysearch {"InstallDir" -> "install.dir"}, the line "INSTALLDIR =
					// /opt/app" sets install.dir to "/opt/app".
					if (pos>0 && key2.substring(0,pos).trim().equals(key.toLowerCase()) ) {
						value = getPropertyValueFromLine(key,line);
						// key2 is reused for the mapped name; the break right after ends its use
						// for this line.
						key2 = (String)keysearch.get(key);
						properties.setProperty(key2,value.trim());
						writeProperties.put(key2, value.trim());
						break;
					}
				}
                line = rd.readLine();
            }
            rd.close();
            if (installer != null) {
            	SilentAction.writeSilentProperties(installer, writeProperties);
            }
        } catch (IOException ioe) {
        		throw ioe;
        } finally {
        	  	try {
        	  		if (rd != null) {
        	  			rd.close();
        	  		}
        	  	} catch (IOException ioe) {
        	  		throw ioe;
            }
        }
	}

	/**
	 * Returns the value from the first line whose trimmed key equals keysearch case-insensitively,
	 * or null when no line matches.
	 */
	public static String readPropertyFromFile(String keysearch, String filename) throws IOException {
		String line,Result = null;
		BufferedReader rd = null;
		try
		{
			String key2;
			rd = new BufferedReader(new FileReader(filename));
			line = rd.readLine();
			while (line != null)
			{
				key2 = line.toLowerCase();
				int pos = key2.indexOf("=");
				if (pos>0 && key2.substring(0,pos).trim().equals(keysearch.toLowerCase()) ) {
					Result = getPropertyValueFromLine(keysearch,line);
					break;
				}
				line = rd.readLine();
			}
			rd.close();
		} catch (IOException ioe) {
            throw ioe;
		} finally {
		  	try {
		  		if (rd != null) {
		  			rd.close();
		  		}
		  	} catch (IOException ioe) {
		  		throw ioe;
		  	}
		}
		return Result;
	}
    
	/**
	 * Takes everything after the first '=' and trims it; searchkey only appears in the log. A line
	 * without '=' comes back whole and trimmed, since indexOf gives -1 and substring starts at 0.
	 */
	public static String getPropertyValueFromLine(String searchkey,String line) {
		String result;
		result = line.substring(line.indexOf("=")+1);
		LogFile.Log("Read property " + searchkey + ": "+result.trim(), 0);
		return(result.trim());
	}
	
	/**
	 * Replaces every occurrence in one left-to-right pass, resuming after each match so inserted
	 * text is never rescanned: "a.b.c" with "." and "/" gives "a/b/c". If any of the three strings
	 * is empty, text is returned unchanged, so an empty replacement cannot delete occurrences.
	 */
	public static String replaceAllOccInString(String text,final String str, final String replace) {
		if (str.isEmpty() || text.isEmpty() || replace.isEmpty()) {
			return text;
		}
		int index = 0;
		int index2 = 0;
		StringBuffer sb = new StringBuffer();
		do {
			index2 = text.indexOf(str, index);
			if (index2 >= 0) {
				sb.append(text.substring(index, index2));
				sb.append(replace);
			} else {
				sb.append(text.substring(index));
			}
			// After the last match index2 is -1; the value computed here is then unused, because
			// the loop ends on its condition.
			index = index2 + str.length();
		} while (index2 >= 0);
		return sb.toString();
	}
    
	/**
	 * Joins the names of the subfolders directly inside dirname with commas, in the order
	 * listFiles returns them, which is not guaranteed to be sorted.
	 */
	public static String getDirectoryStringList(String dirname) {
		String result = "";
		File directory = new File(dirname);
		File[] fileList = directory.listFiles();
		int length = fileList.length;
		for (int i = 0; i < length; ++i) {
			File file = fileList[i];
			if (file.isDirectory()) {
				if (i < length-1) {
					result += file.getName() + ",";
				} else {
					result += file.getName();
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Returns the subfolder names in a Vector, and an empty one when dirname does not exist.
	 */
	public static Vector<String> getDirectoryList(String dirname) {
		Vector<String> result = new Vector<String>();
		File directory = new File(dirname);
		if (directory.exists()) {
			File[] fileList = directory.listFiles();
			for (File file : fileList) {
				if (file.isDirectory()) {
						result.addElement(file.getName());
				}
			}		
		}
		return result;
	}
	
	/**
	 * Resolves ".." textually by walking segments from the end. Each ".." raises a counter, and
	 * while it is positive the next ordinary segment to the left is dropped, so "a/b/../c" gives
	 * "a/c". The empty first segment of an absolute path keeps the leading separator.
	 */
	public static String removeUpDir(String path) {
		StringBuffer sb = new StringBuffer();
		boolean bSeparator = false;
		// split drops trailing empty segments, so a trailing separator is remembered here and
		// appended again at the end.
		if (path.endsWith(File.separator)) {
			bSeparator = true;
		}
		String Path2[] = path.split("\\"+File.separator);
		int ientry = Path2.length-1;
		int chain = 0;
		for (int i=ientry;i>=0;i--) {
			String fname = Path2[i];
			if (fname.equals("..")) {
				++chain;
				continue;
			}
			if (chain>0) {
				--chain;
				continue;
			}
			sb.insert(0, fname);
			if (i!=0) {
				sb.insert(0, File.separator);
			}
		}
		if (bSeparator) {
			sb.append(File.separator);
		}
		return sb.toString();
	}
	
	/**
	 * Uses only the TEMP environment variable. It throws when TEMP is unset, empty or not an
	 * existing directory, and otherwise ensures a trailing separator.
	 */
	public static String getTmpFolder() throws Exception {
		String TmpFolder = System.getenv("TEMP");
		if (TmpFolder==null|| TmpFolder.equals("") || !new File(TmpFolder).isDirectory() ) {
			String errorMsg="Temp folder unknown";
			LogFile.Log(errorMsg, 20);
			Exception e=new Exception(errorMsg);
			e.fillInStackTrace();
			throw e;
		}

		if (!TmpFolder.endsWith(File.separator)) {
			TmpFolder+=File.separator;
		}
		return(TmpFolder);
	}
	
	/**
	 * Gives the JButtons directly inside panel a common size. The first pass finds the largest
	 * preferred width and height, and the second applies them to the chosen dimensions. Minimum,
	 * preferred and maximum are all set, so layout managers that honour limits keep the size.
	 * Other components and nested panels are left alone.
	 */
	public static void makeButtonsSameSize(JPanel panel, boolean width, boolean height) {
		panel.doLayout();		
        int numComp = panel.getComponentCount();
        int buttonWidth = 0;
        int buttonHeight = 0;
        for( int i = 0 ; i < numComp ; i++ ) {
            Component comp = panel.getComponent( i );
            if( comp instanceof JButton ) {
				Dimension size = comp.getPreferredSize();
                buttonWidth = Math.max( size.width, buttonWidth );
                buttonHeight = Math.max( size.height, buttonHeight );
            } 
        }
        for( int i = 0 ; i < numComp ; i++ ) {
            Component comp = panel.getComponent( i );
            if( comp instanceof JButton ) {
                Dimension preferredSize = comp.getPreferredSize();
                if (width) {
                	preferredSize.width = buttonWidth;                	
                }
                if (height) {
                	preferredSize.height = buttonHeight;
                }
                comp.setPreferredSize( preferredSize );
                comp.setMaximumSize( preferredSize );
                comp.setMinimumSize( preferredSize );
            }
        }
	}
	
	/**
	 * Reads the list file commondir/filename and deletes each path it names, one per trimmed line.
	 * With withBaseDir the line is appended directly to commondir, so entries carry their own
	 * leading separator: "/opt/app" and "/lib/old.jar" give "/opt/app/lib/old.jar". A missing list
	 * file does nothing, missing entries are skipped, and failed deletes and read errors are only
	 * logged.
	 */
	public static void removeFilesFromFile(String commondir, String filename, boolean withBaseDir) {
		BufferedReader rd = null;
		String entry;
		String baseDir = "";
		String filename1 = commondir + File.separator + filename;
		File file = new File(filename1);
		if (!file.exists()) {
			return;
		}
    	try {
    		rd = new BufferedReader(new FileReader(filename1));
    		entry = "";
    	    while ( ( entry = rd.readLine() ) != null) {
    	    	if (withBaseDir) {
    	    		baseDir = fixFileName(commondir + entry.trim());
    	    	} else {
    	    		baseDir = entry.trim();
    	    	}
	    		file = new File(baseDir);
	    		if (file.exists()) {
	    			if (file.delete()) {
	    				LogFile.Log("Removed depecated file: " + baseDir, 0);
	    			} else {
	    				LogFile.Log("Couldn't Remove depecated file: " + baseDir, 0);
	    			}
	    		}
    		}
    	} catch (IOException ioe) {
    		LogFile.Log(ioe.getMessage(), 20, ioe.getStackTrace());
    	} finally {
    		try {
    			if (rd != null) {
    				rd.close();
    			}
    		} catch (IOException ioe1) {
    			LogFile.Log(ioe1.getMessage(), 30, ioe1.getStackTrace());
    		}
    	}
  	}
	
	/**
	 * Passes SetX its name, value and "-m" as separate arguments, so a value with spaces stays one
	 * argument; cmd is only for the log. Waits without limit and throws on any non-zero exit,
	 * including -100000 when SetX cannot be started.
	 */
	public static void setSystemVar(String envvariable, String envvalue) throws Exception {
		String cmd = "SetX "+envvariable+" "+envvalue+" -m";
		LogFile.Log("Command = "+ cmd, 0);
		if ( executeCmdEx(new String[] {"SetX", envvariable, envvalue, "-m"},null,null,true,0,new ArrayList<String>() ) != 0 ) {
			String errorMsg="Error executing "+cmd;
			LogFile.Log(errorMsg, 20);
			Exception e=new Exception(errorMsg);
			throw e;
		}
	}
	
	/**
	 * Reads a machine-wide environment variable directly from the registry's Session Manager
	 * Environment key. Type 5 is read with readExpand and converted by Regor.parseHexString, and
	 * type 1 is read as a plain string. Any other nonzero type, an unreadable type-5 value or a
	 * missing key throws. Every exception is logged and rethrown, and the key is closed in
	 * finally.
	 */
	public static String getSystemVar(String envvariable) throws Exception {
		Key keysys = null;
		Regor reg = new Regor();
		Exception errorException;
		String path = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment"; 
		String envvalue = ""; 
		try {
			keysys = reg.openKey(Regor.HKEY_LOCAL_MACHINE, path);
			if( keysys != null ) {
				int keytype = reg.getKeyType(keysys, envvariable);
				// a type of 0 leaves the value empty
				if (keytype != 0) {
					switch( keytype ) {
						case 5:
							byte[] output = reg.readExpand(keysys, envvariable);
							if (output == null) {
								String errorMsg="Cannot read environment variable "+envvariable+" from registry.";
								errorException=new Exception(errorMsg);
								throw errorException;
							}
							envvalue = Regor.parseHexString(output, true);
							break;
						case 1:
							envvalue = reg.readValueAsString(keysys, envvariable);
							break;
						default:
							String errorMsg="Requested system variable "+envvariable+" has not a string type";
							errorException=new Exception(errorMsg);
							throw errorException;
					}
				}
			} else {
				String errorMsg="Cannot find system variable "+envvariable+" in registry";
				errorException=new Exception(errorMsg);
				throw errorException;
			}
		} catch (Exception e) {
	        e.fillInStackTrace();
	        LogFile.Log(e.getMessage(), 20, e.getStackTrace());
	        throw e;
		} finally {
	        if( keysys != null ) {
	        	try {
	        		reg.closeKey(keysys);
	        	} catch (Exception e) {}
	        }
		}
		return(envvalue);
	}
	
	/**
	 * Replaces the five XML special characters with entity references, so "a<b & c" becomes
	 * "a&lt;b &amp; c". When none occur, the original string object is returned rather than the
	 * builder's copy.
	 */
	public static String xmlEscape(String s) {
		boolean bfound = false;
		StringBuilder out = new StringBuilder(s.length() * 2);
		for (int i=0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '<':
					out.append("&lt;");
					bfound = true;
					break;
				case '>':
					out.append("&gt;");
					bfound = true;
					break;
				case '"':
					out.append("&quot;");
					bfound = true;
					break;
				case '&':
					out.append("&amp;");
					bfound = true;
					break;
				case '\'':
					out.append("&apos;");
					bfound = true;
					break;
				default:
					out.append(c);
					break;
			}
		}
		if (bfound) {
			return(out.toString());
		}
		return(s);
	}
	
	/**
	 * Climbs the parent chain to the first JFrame and returns null when comp is not inside one,
	 * for example before it has been added.
	 */
	public static JFrame getFrame(JComponent comp) {
		Container parent = comp;
		while(!(parent instanceof JFrame) && parent != null) {
			parent = parent.getParent();
		}
		return((JFrame)parent);
	}
	
	/**
	 * Runs "SQLCMD /L" with no time limit and returns its standard output text. A non-zero exit,
	 * including -100000 when the command cannot start, is thrown without logging.
	 */
	public static String listSQLServers() throws Exception {
		String cmd = "SQLCMD /L";
		List<String> message = new ArrayList<String>();
		if ( executeCmd(cmd,null,null,true,0,message ) != 0 ) {
			String errorMsg="Error in command "+cmd;
			Exception e = new Exception(errorMsg);
			e.fillInStackTrace();
			throw e;
		}
		return(message.get(0));
	}
	
	/**
	 * A successful connect to localhost means something is listening, so false is returned. An
	 * IOException while connecting means the port is free and gives true. A port outside 0 to
	 * 65535 makes Socket throw IllegalArgumentException, which is logged and rethrown, and a
	 * failing close is rethrown as well.
	 */
	public static boolean checkPort(int port) throws IOException, IllegalArgumentException, SecurityException {
		boolean result = false;
		Socket socket = null;
		try {
			socket = new Socket("localhost", port);
			LogFile.Log("Port "+port+" is not available", 0);
		} catch (IOException e) {
			result = true;
			LogFile.Log("Port "+port+" is available", 0);
		} catch (IllegalArgumentException e) {
			LogFile.Log("Port "+port+" is not available. "+e.getMessage(),0, e.getStackTrace());
			throw e;
		} catch (SecurityException e) {
			LogFile.Log("Port "+port+" is not available. " + e.getMessage(),0, e.getStackTrace());
			throw e;			
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					LogFile.Log("SocketError during testing port",20, e.getStackTrace());
					throw e;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads back the URL from a file such as CreateInternetShortcut writes: the first line
	 * containing "URL=" gives the trimmed text after its first '='. A missing file, no match or a
	 * logged read error gives "".
	 */
	public static String getURLFromInternetShortcut(File file) {
		String url = "";
		if (!file.exists()) {
			return url;
		}
		BufferedReader rd = null;
        try
        {
            rd = new BufferedReader(new FileReader(file));
            String line = rd.readLine();
            while (line != null)
            {
            	if (line.contains("URL=")) {
            		int pos = line.indexOf("=");
            		url = line.substring(pos+1).trim();
            		break;
            	}
				line = rd.readLine();
            }
            // rd is set to null after closing so that finally does not close it again.
            rd.close();
            rd = null;
        } catch (IOException e) {
        	LogFile.Log(e.getMessage(), 30, e.getStackTrace());
        } finally {
		  	try {
		  		if (rd != null) {
		  			rd.close();
		  		}
		  	} catch (IOException ioe1) {
		  		LogFile.Log("Cannot close " + file, 30);
		  	}
		}
		return url;
	}
	
	/**
	 * On Windows returns what LnkParser reports as the real file name of the shortcut. Elsewhere,
	 * for a missing file or on a read error, the result is "".
	 */
	public static String getTargetDirFromShortcut(File file) {
		String result = "";
		if (!file.exists()) {
			return result;
		}
		try {
			if (isWindows()) {
				LnkParser lk = new LnkParser(file);
				result = lk.getRealFilename();
			}
		} catch (IOException e) {
			LogFile.Log(e.getMessage(), 30, e.getStackTrace());
		}
		return result;
	}

	/**
	 * Wraps text in a font tag with color, size and face, then opens b, i and u and closes them in
	 * reverse so they nest: bold plus italic gives "<font ...><b><i>text</i></b></font>". Text and
	 * attribute values are inserted without escaping.
	 */
	public static String getHTMLText(String text, String color, String fontface, int fontsize, boolean bold, boolean italic, boolean underline) {
		StringBuffer sb = new StringBuffer();
		sb.append("<font");
		sb.append(" color=\"");
		sb.append(color);
		sb.append("\"");
		sb.append(" size=\"");
		sb.append(fontsize);
		sb.append("\"");
		sb.append(" face=\"");
		sb.append(fontface);
		sb.append("\">");
		if (bold) {
			sb.append("<b>");
		}
		if (italic) {
			sb.append("<i>");
		}
		if (underline) {
			sb.append("<u>");
		}
		sb.append(text);
		if (underline) {
			sb.append("</u>");
		}
		if (italic) {
			sb.append("</i>");
		}
		if (bold) {
			sb.append("</b>");
		}
		sb.append("</font>");
		return sb.toString();
	}

	/**
	 * Replaces any existing content of filename and flushes before closing; the parent folder must
	 * already exist. Write and close failures are logged and rethrown.
	 */
	public static void writeFile(String filename, String filecontent) throws Exception {
		BufferedWriter wf = null;
		try {
			wf = new BufferedWriter(new FileWriter(filename));
			wf.write(filecontent);
			wf.flush();
			LogFile.Log(filename+" created", 0);
		} catch (FileNotFoundException e) {
			LogFile.Log(e.getMessage(),20, e.getStackTrace());
			throw e;
		} catch (IOException e) {
			LogFile.Log("Cannot write to file " + filename + ". " + e.getMessage(), 20, e.getStackTrace());
			throw e;
		} finally {
			try {
		  		if (wf != null) {
		  			wf.close();
		  		}
		  	} catch (IOException ioe1) {
		  		LogFile.Log("Cannot close file. " + filename + ". " + ioe1.getMessage(),30, ioe1.getStackTrace());
		  		throw ioe1;
		  	}
		}
	}
	
	/**
	 * Sums attribute sizes of the files Files.walkFileTree visits, which does not follow symbolic
	 * links by default; directories add nothing themselves. Unreadable files or folders are logged
	 * and skipped, so the total can come out low instead of the call failing. The AtomicLong
	 * carries the total because the anonymous visitor cannot assign a local variable.
	 */
	public static long getFolderSize(Path folder) {
		final AtomicLong size = new AtomicLong(0);
		try {
			Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					size.addAndGet(attrs.size());
					return FileVisitResult.CONTINUE;
				}
				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
					if (exc != null) {
						LogFile.Log("Skipped: " + file + " (" + exc.getMessage() + ")", 30, exc.getStackTrace());
					}
					return FileVisitResult.CONTINUE;
				}
				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					if (exc != null) {
						LogFile.Log("Skipped: " + dir + " (" + exc.getMessage() + ")", 30, exc.getStackTrace());
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			throw new AssertionError("walkFileTree will not throw IOException if the FileVisitor does not");
		}
		return size.get();
	}

	/**
	 * Finds the folder of the JVM runtime library through the registry, and bKey32 selects the
	 * Wow6432Node view. CurrentVersion names a version subkey whose RuntimeLib value is a file
	 * path, and the text before its last separator is returned. Returns "" when a key or value is
	 * missing or the version is below 1.8.
	 */
	public static String getJvmDllFolder(boolean bKey32) throws Exception {
		Regor reg = null;
		Key keysys = null;
		Key keysys2 = null;
		String Key1 = "";
		String envvalue = "";
		String ServerDir = "";
		String RuntimeLib = "";
		int Position = 0;
		if (bKey32) {
			Key1 = "SOFTWARE\\Wow6432Node\\JavaSoft\\Java Runtime Environment";
		} else {
			Key1 = "SOFTWARE\\JavaSoft\\Java Runtime Environment";
		}
		try {
			reg = new Regor();
			keysys = reg.openKey(Regor.HKEY_LOCAL_MACHINE, Key1);
			if (keysys != null) {
				byte[] outputs = reg.readValue(keysys, "CurrentVersion");
				if (outputs != null && outputs.length!=0) {
					envvalue = Regor.parseValue(outputs);
					if (bKey32){
						LogFile.Log("JRE 32 bits version: " + envvalue, 0);
					} else {
						LogFile.Log("JRE 64 bits version: " + envvalue, 0);				
					}
					// The version is scaled by ten and rounded down after adding 0.5: "1.8" gives
					// 18 and passes, "1.7" gives 17 and stops the search. A non-numeric value
					// throws NumberFormatException, which is rethrown.
					int version = (int) ((Double.parseDouble(envvalue) * 10) + 0.5);
					if(version < 18) {
						LogFile.Log("Current JRE version: " + envvalue + " should be > 1.8", 0);
					} else {
						keysys2 = reg.openKey(Regor.HKEY_LOCAL_MACHINE, Key1 + "\\" + envvalue);
						if (keysys2 != null) {
							outputs = reg.readValue(keysys2, "RuntimeLib");						
							if (outputs != null && outputs.length!=0) {						
								envvalue = Regor.parseValue(outputs);
								Position = envvalue.lastIndexOf(File.separator);
								ServerDir = envvalue.substring(0, Position);
								LogFile.Log("JRE server dir: " + ServerDir, 0);
							}
							reg.closeKey(keysys2);
							keysys2 = null;		
						}
					}
				}
				// Keys are nulled after closing so that finally closes only keys left open by an
				// exception.
				reg.closeKey(keysys);
				keysys = null;
			}
			if (ServerDir.equals("")) {
				LogFile.Log("jvm.dll folder not found", 0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (keysys != null) {
					reg.closeKey(keysys);
				}
				if (keysys2 != null) {
					reg.closeKey(keysys2);
				}
			} catch (Exception e) {}
		}
		return ServerDir;
	}
	
	/**
	 * Acts only when the service exists, and stops it only in state 4 (RUNNING). While the state
	 * is neither 1 nor 4 it re-queries every 10 seconds, at most waitTimes times, and throws if no
	 * settled state arrives; state 1 leaves the service alone. "net stop" then gets waitTimes *
	 * 10000 ms, and a timeout or non-zero exit throws. With waitTimes 6, polling and the command
	 * each get up to 60 seconds. Exceptions are logged and rethrown.
	 */
	public static void stopService(InstallerSupport installer, String service,int waitTimes) throws Exception {
		int exitcode;
		int servicestatus = 0;
		String cmd = "";
		int count = 0;
		try {
			if (serviceExists(service,installer)) {
				servicestatus = isServiceStarted(service,installer);
				if (servicestatus != 1) {
					// State 0, which isServiceStarted returns when the query fails, counts as
					// unsettled and keeps the loop polling.
					while (count < waitTimes && servicestatus != 4 && servicestatus != 1) {
						Thread.sleep(10000);	// 10 seconds
						servicestatus = isServiceStarted(service,installer);
						count++;
					}
				}
				if (count == waitTimes && servicestatus != 4 && servicestatus != 1) {
					String msg = "Waited more than "+waitTimes*10+" seconds before the running service was stopped. Status: "+servicestatus;
					LogFile.Log(msg,20);
					Exception e = new Exception(msg);
					throw e;
				}
				if (servicestatus == 4) {
					cmd = "net stop "+"\""+service+"\"";
					LogFile.Log("Command: "+ cmd, 0);
					exitcode = executeCmd(cmd,null,null,true,waitTimes*10000);
					if ( exitcode == -10001 ) {
						String msg = "Waited more than "+waitTimes*10+" seconds for command to complete. Status: "+servicestatus+"Command: " + cmd;
						LogFile.Log(msg, 20);
						Exception e = new Exception(msg);
						throw e;
					} else if ( exitcode != 0) {
						String errorMsg="Error in command "+cmd;
						LogFile.Log(errorMsg, 20);
						Exception e=new Exception(errorMsg);
						throw e;
					}
				}
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
	}

	/**
	 * Acts only when the service exists, and starts it only in state 1 (STOPPED); state 4 is left
	 * as it is. While the state is neither 1 nor 4 it re-queries every 10 seconds for up to
	 * maxcount rounds, 300 rounds or 50 minutes; waitTimes only appears in message texts. "net
	 * start" then runs with no time limit, and a non-zero exit throws. Exceptions are logged and
	 * rethrown.
	 */
	public static void startService(InstallerSupport installer, String service, int waitTimes) throws Exception {
		int exitcode;
		int servicestatus = 0;
		String cmd = "";
		List<String> message = new ArrayList<String>();
		int count = 0;
		int maxcount = 300;
		try {
			if (serviceExists(service, installer)) {
				servicestatus = isServiceStarted(service, installer);
				if (servicestatus != 4) {
					while (count < maxcount && servicestatus != 1 && servicestatus != 4) {
						Thread.sleep(10000);	// 10 seconds
						servicestatus = isServiceStarted(service, installer);
						count++;
					}
				}
				if (count == maxcount) {
					String msg = "Waited more than "+waitTimes*10+" seconds before the running service was started/stopped. Status: "+servicestatus;
					LogFile.Log(msg, 20);
					Exception e = new Exception(msg);
					throw e;
				}
				if (servicestatus == 1) {
					cmd = "net start "+"\""+service+"\"";
					LogFile.Log("Command: "+ cmd, 0);
					exitcode = executeCmd(cmd, null, null, true, 0, message);
					if ( exitcode != 0) {
						String errorMsg="Error in command "+cmd;
						LogFile.Log(errorMsg,20);
						errorMsg="Waited more than "+waitTimes*10+" seconds for service to start. Status: "+servicestatus;
						LogFile.Log(errorMsg,20);
						Exception e=new Exception(errorMsg);
						throw e;
					}
				}
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
	}
	
}
