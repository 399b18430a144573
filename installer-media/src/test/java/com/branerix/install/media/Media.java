package com.branerix.install.media;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The media the build assembled (target/media) and the running of its scripts, for the tests. */
class Media {
	static final File MEDIA = new File("target/media").getAbsoluteFile();
	static final File BIN = new File(MEDIA, "installer/bin");
	static final String JAVA_HOME = System.getProperty("java.home");

	/**
	 * Binding port 0 makes the system pick an unused port. The socket is closed again before the
	 * port is returned.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** An answers file in dir: the lines given, with the install and shortcut folders inside dir. */
	static File answers(File dir, String name, String... lines) throws IOException {
		List<String> all = new ArrayList<String>(Arrays.asList(lines));
		// Appended after the given lines, so every answers file installs and writes under dir.
		all.add("INSTALLER_USER_INSTALL_DIR=" + new File(dir, "install"));
		all.add("INSTALLER_USER_SHORTCUTS=" + new File(dir, "shortcuts"));
		all.add("INSTALLER_SILENT_FILE=" + new File(dir, name + ".written"));
		File file = new File(dir, name);
		Files.write(file.toPath(), all);
		return file;
	}

	/** The output of the last run. */
	static String output = "";

	/** Runs command in dir with JAVA_HOME set; @return its exit code */
	static int run(File dir, String... command) throws Exception {
		File out = File.createTempFile("run", ".out");
		// Standard error is merged into the same temporary file, so output holds both streams in
		// order.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out);
		// Gives the scripts the same Java that runs the tests.
		builder.environment().put("JAVA_HOME", JAVA_HOME);
		Process process = builder.start();
		// After 240 s the test fails instead of waiting on a hung script.
		assertTrue("timed out: " + Arrays.asList(command), process.waitFor(240, TimeUnit.SECONDS));
		output = read(out);
		out.delete();
		return process.exitValue();
	}

	/** Runs the media's Setup.sh with the options given. */
	static int setup(String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("sh", "Setup.sh"));
		command.addAll(Arrays.asList(options));
		return run(BIN, command.toArray(new String[0]));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * True only if some PATH directory holds an executable file of that name. Tests use it with
	 * assumeTrue to skip when a tool is missing.
	 */
	static boolean has(String program) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, program).canExecute()) {
				return true;
			}
		}
		return false;
	}
}
