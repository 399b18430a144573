// Stands in for at.jta.Regor of the WinRegistry library (not served by any registry).
// A file-backed registry: every key is a folder below the store root (system property
// "winregistry.root", default ~/.winregistry), the values of a key are kept in the key's
// "values.properties" as name=type:data. Key names match case-insensitively, as on Windows.
package at.jta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Regor {
	/** The HKEY_LOCAL_MACHINE hive. */
	public static final Key HKEY_LOCAL_MACHINE = new Key("HKEY_LOCAL_MACHINE", "");

	private static final String VALUES = "values.properties";
	private static final int REG_SZ = 1;
	private static final int REG_EXPAND_SZ = 5;
	private static final int REG_DWORD = 4;

	public Regor() {
	}

	/** Opens the sub key path below key; null when it does not exist. */
	public Key openKey(Key key, String path) throws RegistryErrorException {
		return resolve(key, path, false);
	}

	/** Opens the sub key path below key, creating the missing keys. */
	public Key createKey(Key key, String path) throws RegistryErrorException {
		return resolve(key, path, true);
	}

	public void closeKey(Key key) throws RegistryErrorException {
		// nothing is held open: every change is written at once
	}

	public void flushKey(Key key) throws RegistryErrorException {
		// nothing is buffered: every change is written at once
	}

	/** Deletes the sub key name of key with all it holds; 0 when deleted, 2 when not found. */
	public int delKey(Key key, String name) throws RegistryErrorException {
		Key sub = resolve(key, name, false);
		if (sub == null) {
			return 2;
		}
		delete(folder(sub));
		return 0;
	}

	/** Deletes the value name of key; 0 when deleted, 2 when not found. */
	public int deleteEntry(Key key, String name) throws RegistryErrorException {
		Properties values = load(key);
		if (values.remove(name) == null) {
			return 2;
		}
		store(key, values);
		return 0;
	}

	/** The names of the sub keys of key. */
	public List<String> listKeys(Key key) throws RegistryErrorException {
		List<String> names = new ArrayList<String>();
		File[] children = folder(key).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					names.add(child.getName());
				}
			}
		}
		Collections.sort(names);
		return names;
	}

	/** The data of the value name, null-terminated; null when there is no such value. */
	public byte[] readValue(Key key, String name) throws RegistryErrorException {
		String data = readValueAsString(key, name);
		if (data == null) {
			return null;
		}
		byte[] text = data.getBytes(StandardCharsets.UTF_8);
		byte[] value = new byte[text.length + 1];
		System.arraycopy(text, 0, value, 0, text.length);
		return value;
	}

	/** The raw data of an expandable string (UTF-16LE, null-terminated); null when there is no such value. */
	public byte[] readExpand(Key key, String name) throws RegistryErrorException {
		String data = readValueAsString(key, name);
		if (data == null) {
			return null;
		}
		return (data + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	public String readValueAsString(Key key, String name) throws RegistryErrorException {
		String entry = load(key).getProperty(name);
		if (entry == null) {
			return null;
		}
		return entry.substring(entry.indexOf(':') + 1);
	}

	/** 1 for a string, 4 for a dword, 5 for an expandable string, 0 when there is no such value. */
	public int getKeyType(Key key, String name) throws RegistryErrorException {
		String entry = load(key).getProperty(name);
		if (entry == null) {
			return 0;
		}
		return Integer.parseInt(entry.substring(0, entry.indexOf(':')));
	}

	/** Saves a string value; 0 when saved. */
	public int saveValue(Key key, String name, String value) throws RegistryErrorException {
		return save(key, name, REG_SZ, value);
	}

	/** Saves a dword value given in decimal; 0 when saved. */
	public int saveDword(Key key, String name, String value) throws RegistryErrorException {
		return save(key, name, REG_DWORD, value);
	}

	/** The text of the data readValue returned, without its terminating null. */
	public static String parseValue(byte[] data) {
		if (data == null) {
			return null;
		}
		int length = data.length;
		while (length > 0 && data[length - 1] == 0) {
			length--;
		}
		return new String(data, 0, length, StandardCharsets.UTF_8);
	}

	/** The text of raw string data: two bytes a character (UTF-16LE) when unicode, else one; without terminating nulls. */
	public static String parseHexString(byte[] data, boolean unicode) {
		if (data == null) {
			return null;
		}
		String text = new String(data, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		int length = text.length();
		while (length > 0 && text.charAt(length - 1) == '\0') {
			length--;
		}
		return text.substring(0, length);
	}

	private int save(Key key, String name, int type, String value) throws RegistryErrorException {
		Properties values = load(key);
		values.setProperty(name, type + ":" + value);
		store(key, values);
		return 0;
	}

	private static File root() {
		String root = System.getProperty("winregistry.root");
		if (root == null) {
			root = System.getProperty("user.home") + File.separator + ".winregistry";
		}
		return new File(root);
	}

	private static File folder(Key key) {
		File folder = new File(root(), key.m_hive);
		if (!key.m_path.isEmpty()) {
			folder = new File(folder, key.m_path.replace('\\', File.separatorChar));
		}
		return folder;
	}

	private static Key resolve(Key key, String path, boolean create) throws RegistryErrorException {
		File folder = folder(key);
		if (!folder.isDirectory()) {
			if (!create || !folder.mkdirs()) {
				if (!folder.isDirectory()) {
					return null;
				}
			}
		}
		StringBuilder resolved = new StringBuilder(key.m_path);
		for (String name : path.split("\\\\")) {
			if (name.isEmpty()) {
				continue;
			}
			File child = null;
			String[] children = folder.list();
			if (children != null) {
				for (String existing : children) {
					if (existing.equalsIgnoreCase(name) && new File(folder, existing).isDirectory()) {
						child = new File(folder, existing);
						name = existing;
						break;
					}
				}
			}
			if (child == null) {
				if (!create) {
					return null;
				}
				child = new File(folder, name);
				if (!child.mkdir()) {
					throw new RegistryErrorException("Cannot create key " + key + "\\" + path);
				}
			}
			if (resolved.length() > 0) {
				resolved.append('\\');
			}
			resolved.append(name);
			folder = child;
		}
		return new Key(key.m_hive, resolved.toString());
	}

	private static Properties load(Key key) throws RegistryErrorException {
		Properties values = new Properties();
		File file = new File(folder(key), VALUES);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new RegistryErrorException("Cannot read " + file + ": " + e.getMessage());
			}
		}
		return values;
	}

	private static void store(Key key, Properties values) throws RegistryErrorException {
		File file = new File(folder(key), VALUES);
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new RegistryErrorException("Cannot write " + file + ": " + e.getMessage());
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
