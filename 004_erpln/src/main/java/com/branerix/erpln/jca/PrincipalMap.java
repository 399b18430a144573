package com.branerix.erpln.jca;

import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Maps a (backend, user) principal on an ERP user and password.
 * <p>
 * The map file has one mapping per line, fields separated by white space:
 * <pre>
 * # backend  user  erpUser  encryptedErpPassword
 * lnhost     jdoe  erpjdoe  4F1A...
 * </pre>
 * The password is encrypted as in connectionpoints.xml (PasswordEncryption).
 * Empty lines and lines starting with # are skipped.
 */
public class PrincipalMap {

	private static final Logger LOG = ESAPI.getLogger(PrincipalMap.class);

	private final URL mUrl;
	private final Map<String, PrincipalMapEntry> mEntries = new HashMap<String, PrincipalMapEntry>();

	public PrincipalMap(URL iUrl) {
		mUrl = iUrl;
	}

	/**
	 * Reads the map file.
	 *
	 * @return false when the file cannot be read or has a malformed line
	 */
	public boolean init() {
		mEntries.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(mUrl.openStream(), StandardCharsets.UTF_8))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\s+");
				if (fields.length != 4) {
					LOG.error(Logger.EVENT_FAILURE, "Malformed line " + lineNumber + " in principal map " + mUrl);
					return false;
				}
				mEntries.put(key(fields[0], fields[1]),
						new PrincipalMapEntry(fields[2], PasswordEncryption.getDecryptedPasswords(fields[3])));
			}
			return true;
		} catch (IOException | IllegalArgumentException e) {
			LOG.error(Logger.EVENT_FAILURE, "Reading principal map " + mUrl + " failed", e);
			return false;
		}
	}

	/**
	 * @return the mapping of the user on the backend, null when there is none
	 */
	public PrincipalMapEntry getEntry(String iBackend, String iUser) {
		return mEntries.get(key(iBackend, iUser));
	}

	private static String key(String iBackend, String iUser) {
		return iBackend + '\n' + iUser;
	}
}
