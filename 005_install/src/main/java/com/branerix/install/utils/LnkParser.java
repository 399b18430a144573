package com.branerix.install.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads the target of a Windows shell link (.lnk): the local base path of its LinkInfo, or the
 * network share name, followed by the common path suffix.
 */
public class LnkParser {

	private static final int HAS_LINK_TARGET_ID_LIST = 0x01;
	private static final int HAS_LINK_INFO = 0x02;
	private static final int VOLUME_ID_AND_LOCAL_BASE_PATH = 0x01;
	private static final int COMMON_NETWORK_RELATIVE_LINK = 0x02;
	private static final int HEADER_SIZE = 0x4C;

	private String m_realFilename = "";

	public LnkParser(File file) throws IOException {
		byte[] link = Files.readAllBytes(file.toPath());
		if (link.length < HEADER_SIZE || getInt(link, 0) != HEADER_SIZE) {
			throw new IOException(file + " is not a shell link");
		}
		int flags = getInt(link, 0x14);
		int pos = HEADER_SIZE;
		if ((flags & HAS_LINK_TARGET_ID_LIST) != 0) {
			pos += 2 + getShort(link, pos);
		}
		if ((flags & HAS_LINK_INFO) == 0) {
			return;
		}
		int infoFlags = getInt(link, pos + 8);
		String suffix = getString(link, pos + getInt(link, pos + 24));
		if ((infoFlags & VOLUME_ID_AND_LOCAL_BASE_PATH) != 0) {
			m_realFilename = getString(link, pos + getInt(link, pos + 16)) + suffix;
		} else if ((infoFlags & COMMON_NETWORK_RELATIVE_LINK) != 0) {
			int network = pos + getInt(link, pos + 20);
			m_realFilename = getString(link, network + getInt(link, network + 8)) + "\\" + suffix;
		}
	}

	/** The file the link points to, "" when the link holds no path. */
	public String getRealFilename() {
		return m_realFilename;
	}

	private static int getShort(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
	}

	private static int getInt(byte[] b, int pos) {
		return getShort(b, pos) | getShort(b, pos + 2) << 16;
	}

	private static String getString(byte[] b, int pos) {
		int end = pos;
		while (end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, pos, end - pos, Charset.defaultCharset());
	}
}
