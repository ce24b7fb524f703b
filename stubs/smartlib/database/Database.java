// Stand-in for smartlib's Database (smartlib is an outside library that no registry serves):
// only the call TestExportData makes, handed on to JDBC's DriverManager.
package smartlib.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {
	public static Connection getConnection(String url, String user, String password) throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}
}
