/*
 * Each call takes a default connection, binds every parameter in order with setObject, and closes
 * the connection, statement and result set before returning. update discards the affected row
 * count. rows turns each result row into one string, so tests compare whole rows as text such as
 * "1,OK".
 */
package net.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// Test helper: runs SQL on the billing database through DatabasePooling.
public class BillingSql {

	public static void update(String sql, Object... params) throws SQLException {
		// Resources close in reverse order, statement before connection, even when executeUpdate
		// throws.
		try (Connection cn = new DatabasePooling().getConnection(); PreparedStatement stmt = prepare(cn, sql, params)) {
			stmt.executeUpdate();
		}
	}

	// each row as its values joined by ","
	public static List<String> rows(String sql, Object... params) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection cn = new DatabasePooling().getConnection(); PreparedStatement stmt = prepare(cn, sql, params);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				// Columns are read by 1-based index, so each row string has as many values as the
				// query selects.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i));
				// String.join writes SQL NULL as the text "null", so an empty value in an expected
				// row means an empty string in the table.
				rows.add(String.join(",", row));
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection cn, String sql, Object... params) throws SQLException {
		// setObject lets the driver choose the SQL type from each value, so Integer and String
		// parameters both bind; no parameters binds nothing.
		PreparedStatement stmt = cn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			stmt.setObject(i + 1, params[i]);
		return stmt;
	}
}
