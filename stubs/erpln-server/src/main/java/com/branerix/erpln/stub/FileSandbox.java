// Stand-in for the ERP LN server: the server files, kept in a sandbox folder.
package com.branerix.erpln.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Server files of one session. Names are resolved inside the sandbox folder, with ${BSE_TMP}
 * expanded to its folder tmp; a name leaving it, or a missing file opened for read, gives file id -1.
 * Modes: 1 read, 2 write (0x10 text mode, no difference here).
 */
class FileSandbox {

	private static final int BLOCK_SIZE = 4096;

	private final Path m_root;
	private final Map<Integer, Object> m_open = new HashMap<>();
	private int m_nextId = 1;

	FileSandbox(Path a_root) {
		m_root = a_root.toAbsolutePath().normalize();
	}

	int open(String a_name, int a_mode) {
		String name = a_name.replace("${BSE_TMP}", "tmp");
		Path path = m_root.resolve(name.startsWith("/") ? name.substring(1) : name).normalize();
		if (!path.startsWith(m_root)) {
			return -1;
		}
		try {
			Object stream;
			if ((a_mode & 0x0F) == 2) {
				Files.createDirectories(path.getParent());
				stream = Files.newOutputStream(path);
			} else if ((a_mode & 0x0F) == 1 && Files.isRegularFile(path)) {
				stream = Files.newInputStream(path);
			} else {
				return -1;
			}
			int id = m_nextId++;
			m_open.put(id, stream);
			return id;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * @return the next block, null for an unknown id; a_eof[0] tells whether the file end is reached
	 */
	byte[] read(int a_id, boolean[] a_eof) throws IOException {
		Object stream = m_open.get(a_id);
		if (!(stream instanceof InputStream)) {
			return null;
		}
		InputStream in = (InputStream) stream;
		byte[] block = new byte[BLOCK_SIZE];
		int n = in.readNBytes(block, 0, BLOCK_SIZE);
		a_eof[0] = n < BLOCK_SIZE;
		return Arrays.copyOf(block, n);
	}

	/**
	 * @return false for an unknown id
	 */
	boolean write(int a_id, byte[] a_data) throws IOException {
		Object stream = m_open.get(a_id);
		if (!(stream instanceof OutputStream)) {
			return false;
		}
		((OutputStream) stream).write(a_data);
		return true;
	}

	/**
	 * @return false for an unknown id
	 */
	boolean close(int a_id) throws IOException {
		Object stream = m_open.remove(a_id);
		if (stream == null) {
			return false;
		}
		((java.io.Closeable) stream).close();
		return true;
	}

	void closeAll() {
		for (Object stream : m_open.values()) {
			try {
				((java.io.Closeable) stream).close();
			} catch (IOException e) {
				// session ends anyway
			}
		}
		m_open.clear();
	}
}
