package com.branerix.install.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LogFileTest {

	@Test
	public void levelsAreCountedAndWritten() throws Exception {
		String id = Long.toString(System.nanoTime());
		LogFile.Log("info " + id, 0);
		LogFile.Log("warning " + id, 30);
		assertTrue(LogFile.hasWarnings());
		LogFile.Log("error " + id, 20, new Exception().getStackTrace());
		assertTrue(LogFile.hasErrors());
		LogFile.Log("fatal " + id, 10);
		assertTrue(LogFile.hasFatalErrors());
		LogFile.close();

		String log = new String(Files.readAllBytes(new File(LogFile.getErrorFileName()).toPath()), "UTF-8");
		assertTrue(log.contains("INFO info " + id));
		assertTrue(log.contains("WARNING warning " + id));
		assertTrue(log.contains("ERROR error " + id + System.lineSeparator() + "\tat com.branerix.install.utils.LogFileTest"));
		assertTrue(log.contains("FATAL fatal " + id));
	}
}
