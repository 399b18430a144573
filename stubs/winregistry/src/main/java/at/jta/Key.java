// Stands in for at.jta.Key of the WinRegistry library (not served by any registry).
package at.jta;

/** An opened registry key: a root hive and the path below it, kept as a folder of the store (see Regor). */
public class Key {
	final String m_hive;
	final String m_path;

	Key(String hive, String path) {
		m_hive = hive;
		m_path = path;
	}

	/** The path below the hive, components separated by a backslash. */
	public String getPath() {
		return m_path;
	}

	@Override
	public String toString() {
		return m_path.isEmpty() ? m_hive : m_hive + "\\" + m_path;
	}
}
