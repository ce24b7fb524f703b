/*
 * Loads the rows of one SQL query into memory, grouped by their first two values, and hands the
 * remaining values back as lists. loadDataFromDB opens a pooled connection, binds the parameters
 * as strings and passes each row through columns, which a subclass may override to read a row
 * differently. Each row's third and later values are appended under its group and key in the order
 * the query returns them. getSize counts stored rows over all keys, and getAllMatchesWithChildData
 * looks up one pair. A second load adds to the same map rather than replacing it.
 */
package net.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beldelix.InitializationException;
import net.db.DatabasePooling;

public class MultipleCache {
	// child data of the rows, by group and key, in load order
	private final Map<List<String>, ArrayList<ArrayList<String>>> rows = new HashMap<List<String>, ArrayList<ArrayList<String>>>();

	// type: the callers pass TYPE_QUERY_ID, the text is the query
	public void loadDataFromDB(String cacheName, String sql, String[] params, String dbID, int type) throws InitializationException {
		// A new pool object serves each load. A null dbID takes the pool's default connection, and
		// any other value takes the connection of that id.
		DatabasePooling pool = new DatabasePooling();
		try (Connection cn = dbID == null ? pool.getConnection() : pool.getConnection(dbID);
				PreparedStatement stmt = cn.prepareStatement(sql)) {
			// A null params binds nothing. Value i binds as a string to the 1-based placeholder i
			// + 1.
			for (int i = 0; params != null && i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				List<String> row = columns(rs);
				// A row needs at least group and key. For example, the row TV1, local, 100, min is
				// stored under [TV1, local] as the list [100, min], while a row of exactly two
				// values stores an empty list.
				rows.computeIfAbsent(Arrays.asList(row.get(0), row.get(1)), k -> new ArrayList<ArrayList<String>>())
						.add(new ArrayList<String>(row.subList(2, row.size())));
			}
		} catch (SQLException e) {
			// An SQLException from connecting, preparing, binding or reading becomes an
			// InitializationException whose message carries cacheName.
			throw new InitializationException("Failed to load cache " + cacheName + ": " + e.getMessage(), e, cacheName);
		}
	}

	// the values of one row: group, key, then the child data
	protected List<String> columns(ResultSet rs) throws SQLException {
		// Reads each column by its 1-based index as a string, so the row has as many values as the
		// query has columns, and SQL NULL becomes null.
		List<String> row = new ArrayList<String>();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			row.add(rs.getString(i));
		return row;
	}

	public int getSize() {
		// Counts rows, not keys: two rows under one group and key count 2.
		return rows.values().stream().mapToInt(List::size).sum();
	}

	public ArrayList<ArrayList<String>> getAllMatchesWithChildData(String group, String key) {
		// A known pair returns the stored list itself. An unknown pair gets a new empty list that
		// is not stored, so adding to it changes nothing in the cache.
		return rows.getOrDefault(Arrays.asList(group, key), new ArrayList<ArrayList<String>>());
	}
}
