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
		assertTrue(pool.close("default"));
	}
}
