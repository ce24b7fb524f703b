/*
 * Tests three FixRarams operations on the billing database, using rows found by a per-run number
 * starting 847. update_charge_diameter_ must return "1" and set status 1 and the given text on the
 * record with that id. Insert_file_data must return "0" for content of 65 characters, and the
 * server's session count for user billing must come back to its earlier value. load_Charge_Data,
 * pointed at a configuration whose database does not exist, must throw InitializationException.
 * Rows and files the tests add are removed in finally blocks.
 */
package net.jalnevex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.beldelix.InitializationException;
import net.db.BillingSql;
import net.db.DatabasePooling;

import org.junit.Test;

public class FixRaramsTest {
	/**
	 * JUnit 4 makes a new instance for each test, so each test builds its own number.
	 */
	private final String msisdn = "847" + System.currentTimeMillis() % 100000000;

	@Test
	public void updateChargeDiameterMarksTheRecord() throws Exception {
		BillingSql.update("insert into cdr_data_detail (service, a_sub, money_data) values ('DATA', ?, 400)", msisdn);
		try {
			// The id is generated by the insert and read back by number; get(0) takes the first
			// row returned.
			int id = Integer.parseInt(BillingSql.rows("select id from cdr_data_detail where a_sub = ?", msisdn).get(0));

			assertEquals("1", new FixRarams().update_charge_diameter_(id, msisdn, "OK"));
			assertEquals(Arrays.asList("1,OK"), BillingSql.rows("select status, return_ from cdr_data_detail where a_sub = ?", msisdn));
		} finally {
			BillingSql.update("delete from cdr_data_detail where a_sub = ?", msisdn);
		}
	}

	@Test
	public void failedFileInsertReportsFailureAndReleasesItsConnection() throws Exception {
		String connections = "select count(*) from information_schema.processlist where user = 'billing'";
		String before = BillingSql.rows(connections).get(0);
		// 65 characters of 'a'; the test expects this content to make the insert fail.
		char[] content = new char[65];
		Arrays.fill(content, 'a');

		assertEquals("0", new FixRarams().Insert_file_data("cdr_" + msisdn + "_DATA.csv", new String(content)));
		// Polls up to about 5 seconds, since the server may list a closed session a little longer.
		for (int i = 0; i < 50 && !before.equals(BillingSql.rows(connections).get(0)); i++)
			Thread.sleep(100);
		assertEquals(before, BillingSql.rows(connections).get(0));
	}

	// the rating run stops instead of pricing with an empty cache
	@Test(expected = InitializationException.class)
	public void chargeDataFailureReachesTheCaller() throws Exception {
		// The same keys as the usual file, but the URL names a database that does not exist.
		File conf = File.createTempFile("database", ".properties");
		Files.write(conf.toPath(), Arrays.asList("IdentifyDB=mysql", "mysql_url=jdbc:mysql://127.0.0.1:3306/no_such_db?useSSL=false",
				"mysql_username=billing", "mysql_password=billing"));
		// setDBConfigFile is static and affects every later DatabasePooling, so finally puts back
		// conf/database.properties for the other tests.
		DatabasePooling.setDBConfigFile(conf.getPath());
		try {
			new FixRarams().load_Charge_Data();
		} finally {
			DatabasePooling.setDBConfigFile("conf/database.properties");
			conf.delete();
		}
	}
}
