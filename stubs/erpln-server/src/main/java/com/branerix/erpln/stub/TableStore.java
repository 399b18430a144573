// Stand-in for the ERP LN server: the database tables, read from small CSV files of the stand-in.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Tables are files {@code <dir>/<table>.csv}: a header line with the column names,
 * then one line per row, values separated by commas.
 * Queries: {@code select <col>[, <col>...] | * from <table> [where <col> = '<value>']};
 * column names may have the table as prefix ({@code tccom001.nama}).
 * Each row is given as {@code <table><col>value</col>...</table>} with the selected columns.
 */
class TableStore {

	private static final Pattern SELECT = Pattern.compile(
			"\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+([\\w.]+)\\s*=\\s*'([^']*)')?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Path m_dir;

	TableStore(Path a_dir) {
		m_dir = a_dir;
	}

	List<Element> select(String a_query) throws FunctionException {
		Matcher m = SELECT.matcher(a_query == null ? "" : a_query);
		if (!m.matches()) {
			throw new FunctionException("Unsupported query: " + a_query);
		}
		String table = m.group(2);
		List<String> lines = readTable(table);
		List<String> header = Arrays.asList(lines.get(0).split(",", -1));

		List<String> columns = new ArrayList<>();
		if (m.group(1).trim().equals("*")) {
			columns.addAll(header);
		} else {
			for (String column : m.group(1).split(",")) {
				columns.add(columnIndex(header, column, table) >= 0 ? stripTable(column) : null);
			}
		}
		int whereColumn = (m.group(3) == null) ? -1 : columnIndex(header, m.group(3), table);

		Element root = Xml.newRoot("rows");
		List<Element> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.split(",", -1);
			if (whereColumn >= 0 && !values[whereColumn].equals(m.group(4))) {
				continue;
			}
			Element row = XmlUtil.createChildElement(root, table);
			for (String column : columns) {
				XmlUtil.createChildElementWithText(row, column, values[header.indexOf(column)]);
			}
			rows.add(row);
		}
		return rows;
	}

	private List<String> readTable(String a_table) throws FunctionException {
		try {
			List<String> lines = Files.readAllLines(m_dir.resolve(a_table + ".csv"), StandardCharsets.UTF_8);
			if (lines.isEmpty()) {
				throw new FunctionException("Table " + a_table + " has no columns");
			}
			return lines;
		} catch (IOException e) {
			throw new FunctionException("Table " + a_table + " does not exist");
		}
	}

	private static String stripTable(String a_column) {
		String column = a_column.trim();
		return column.substring(column.indexOf('.') + 1);
	}

	private static int columnIndex(List<String> a_header, String a_column, String a_table) throws FunctionException {
		int index = a_header.indexOf(stripTable(a_column));
		if (index < 0) {
			throw new FunctionException("Column " + a_column.trim() + " not in table " + a_table);
		}
		return index;
	}
}
