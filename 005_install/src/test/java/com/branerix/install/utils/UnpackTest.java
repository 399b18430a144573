/*
 * Builds a zip holding one directory entry and two files, then unpacks it into a temporary install
 * folder with Unpack while one entry is listed as ignored. It checks which files were written,
 * that the ignored file is absent, that the directory was created and that the installed list
 * names only the unpacked file.
 */
package com.branerix.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.install.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksAllButTheIgnoredEntries() throws Exception {
		File zip = tmp.newFile("tomcat.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("apache-tomcat-9/conf/"));
			out.putNextEntry(new ZipEntry("apache-tomcat-9/LICENSE"));
			out.write("licence".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("apache-tomcat-9/bin/startup.sh"));
			out.write("#!/bin/sh".getBytes("UTF-8"));
		}
		TestSupport support = new TestSupport();
		File target = tmp.newFolder("install");
		support.setVariable("INSTALLER_USER_INSTALL_DIR", target.getPath());
		Vector<String> installed = new Vector<String>();
		Hashtable<String, String> ignore = new Hashtable<String, String>();
		// The ignore table is keyed by the entry name after GeneralUtils.fixFileName; this test
		// does not use the value.
		ignore.put(GeneralUtils.fixFileName("apache-tomcat-9/LICENSE"), "1");

		Unpack unpack = new Unpack(support, zip.getPath(), installed);
		// The size is 16 bytes: 7 for "licence" plus 9 for "#!/bin/sh". The ignored entry still
		// counts, and the directory entry adds nothing.
		assertEquals(16, unpack.getSize());
		unpack.deflate(support, target.getPath(), ignore, "ESE");
		unpack.closeArchiveFile();

		File startup = new File(target, "apache-tomcat-9/bin/startup.sh");
		assertEquals("#!/bin/sh", new String(Files.readAllBytes(startup.toPath()), "UTF-8"));
		assertFalse(new File(target, "apache-tomcat-9/LICENSE").exists());
		assertTrue(new File(target, "apache-tomcat-9/conf").isDirectory());
		// Only the unpacked file is recorded; neither the directory nor the ignored entry appears
		// in the list.
		assertEquals(1, installed.size());
		assertEquals(startup.getPath(), installed.get(0));
	}
}
