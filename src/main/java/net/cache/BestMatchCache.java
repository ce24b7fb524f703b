/*
 * Reads each result row from one column of semicolon-separated text, not one value per column,
 * then groups it as MultipleCache does.
 */
package net.cache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class BestMatchCache extends MultipleCache {
	// each row is one text: group;key;value...
	@Override
	protected List<String> columns(ResultSet rs) throws SQLException {
		// Only column 1 is read. String.split drops trailing empty parts, so "1;2;3;;" gives [1,
		// 2, 3], which lands under group 1 and key 2 with child data [3]. A text of fewer than two
		// parts makes row.get(1) in loadDataFromDB throw IndexOutOfBoundsException.
		return Arrays.asList(rs.getString(1).split(";"));
	}
}
