package com.branerix.install.utils;

import com.branerix.install.InstallerSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip, war or jar archive into a folder, recording the files it writes.
 */
public class Unpack {

	private final ZipFile m_archive;
	private final Vector<String> m_installedFiles;

	/**
	 * @param is - the InstallerSupport
	 * @param archiveFile - the archive
	 * @param installedFiles - the full names of the files written are added to it
	 */
	public Unpack(InstallerSupport is, String archiveFile, Vector<String> installedFiles) throws Exception {
		m_archive = new ZipFile(archiveFile);
		m_installedFiles = installedFiles;
	}

	/** The size of the archive's files when unpacked. */
	public long getSize() {
		long size = 0;
		Enumeration<? extends ZipEntry> entries = m_archive.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (entry.getSize() > 0) {
				size += entry.getSize();
			}
		}
		return size;
	}

	/**
	 * Unpacks the archive into targetDir. A file that the user changed since the last install of
	 * the product is saved as &lt;file&gt;_&lt;its time&gt; before it is overwritten. Shell scripts are
	 * made executable (off Windows).
	 *
	 * @param is - the InstallerSupport
	 * @param targetDir - the folder to unpack to
	 * @param ignore - the entries not to unpack, as GeneralUtils.fixFileName(entry name); may be null
	 * @param productKey - the key of the product whose uninstall folder holds the last install's file list
	 */
	public void deflate(InstallerSupport is, String targetDir, Hashtable<String, String> ignore, String productKey) throws Exception {
		String installDir = is.substitute("INSTALLER_USER_INSTALL_DIR");
		int count = m_archive.size();
		int done = 0;
		byte[] buffer = new byte[64 * 1024];
		Enumeration<? extends ZipEntry> entries = m_archive.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			is.setProgressPercentage((float) done++ / count);
			if (ignore != null && ignore.containsKey(GeneralUtils.fixFileName(entry.getName()))) {
				LogFile.Log("Skipped " + entry.getName(), 0);
				continue;
			}
			File target = new File(targetDir, entry.getName());
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			target.getParentFile().mkdirs();
			String fileName = target.getPath();
			if (target.exists() && InstallerUtils.fileIsChanged(installDir, fileName, productKey)) {
				GeneralUtils.copyFile(fileName, fileName + "_" + target.lastModified(), true);
			}
			try (InputStream in = m_archive.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			}
			if (entry.getTime() > 0) {
				target.setLastModified(entry.getTime());
			}
			if (fileName.endsWith(".sh") && !GeneralUtils.isWindows()) {
				target.setExecutable(true, false);
			}
			GeneralUtils.addToVectorIfNotExists(m_installedFiles, fileName);
		}
		is.setProgressPercentage(-1);
		LogFile.Log(m_archive.getName() + " unpacked to " + targetDir, 0);
	}

	public void closeArchiveFile() throws Exception {
		m_archive.close();
	}
}
