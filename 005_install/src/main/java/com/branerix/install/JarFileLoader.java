package com.branerix.install;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the panels and actions of the units: a class loader over the jars in the lib folder of
 * every unit on the media and every installed unit, and in the lib folder of the working folder
 * (the uninstaller's).
 */
public class JarFileLoader {

	private static URLClassLoader m_loader = null;
	private static List<URL> m_urls = null;

	/**
	 * The lib folders are listed on every call; a new loader is made only when the list of jars
	 * changed, else the same loader is returned.
	 */
	public static synchronized ClassLoader getLoader() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		// The working folder's jars come first, then the media units', then the installed ones;
		// the loader searches them in that order after its parent.
		addJars(new File("lib"), urls);
		// getIUs() is null before the media is read; addJars passes over null.
		addJars(FindIUs.getIUs(), urls);
		addJars(FindExistingIUs.getExistingIUs(), urls);
		if (m_loader == null || !urls.equals(m_urls)) {
			m_loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), JarFileLoader.class.getClassLoader());
			m_urls = urls;
			LogFile.Log("Class path of the units: " + urls, 0);
		}
		return m_loader;
	}

	private static void addJars(InstallableUnits ius, List<URL> urls) throws Exception {
		if (ius != null) {
			for (InstallableUnit iu : ius) {
				addJars(new File(iu.getDir(), "lib"), urls);
			}
		}
	}

	private static void addJars(File lib, List<URL> urls) throws Exception {
		// null when lib is missing or not a folder; sorting keeps an unchanged folder giving an
		// equal list, so no new loader is made.
		File[] jars = lib.listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				if (jar.getName().endsWith(".jar")) {
					URL url = jar.getAbsoluteFile().toURI().toURL();
					if (!urls.contains(url)) {
						urls.add(url);
					}
				}
			}
		}
	}
}
