/*
 * Checks against the live database that a default pooled connection reaches the schema named
 * billing with a cdr_data_detail table, and that the pool reports true when closing "default".
 * Connections opened by id and then closed must leave the server's session count for user billing
 * as it was.
 */
package net.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DatabasePoolingTest {

	@Test
	public void connectionQueriesTheBillingDatabase() throws Exception {
		DatabasePooling pool = new DatabasePooling();
		try (Connection cn = pool.getConnection();
				ResultSet rs = cn.createStatement().executeQuery("select database(), count(*) from cdr_data_detail")) {
			assertTrue(rs.next());
			assertEquals("billing", rs.getString(1));
		}
		// Runs after the try has closed the connection.
		assertTrue(pool.close("default"));
	}

	@Test
	public void connectionByIdOpensOnlyTheOneReturned() throws Exception {
		String connections = "select count(*) from information_schema.processlist where user = 'billing'";
		// Read through BillingSql, which opens and closes its own connection for each count.
		String before = BillingSql.rows(connections).get(0);
		for (int i = 0; i < 3; i++)
			new DatabasePooling().getConnection("default").close();
		// Polls up to 50 times at 100 ms, about 5 seconds, because the server may list a closed
		// session a little longer.
		for (int i = 0; i < 50 && !before.equals(BillingSql.rows(connections).get(0)); i++)
			Thread.sleep(100);
		assertEquals(before, BillingSql.rows(connections).get(0));
	}
}
