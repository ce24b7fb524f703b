package net.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class DataAccess {

	// sql holds the call with its out value as the first "?": begin ?:=<function>; end;
	public String getValue(String sql, String[] params) throws SQLException {
		// The connection is closed in finally even when the call throws.
		Connection cn = new DatabasePooling().getConnection();
		try {
			CallableStatement stmt = cn.prepareCall(sql);
			stmt.registerOutParameter(1, Types.VARCHAR);
			// params must not be null. Values start at index 2 because index 1 is the out value.
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 2, params[i]);
			stmt.execute();
			String value = stmt.getString(1);
			stmt.close();
			return value;
		} finally {
			cn.close();
		}
	}
}
