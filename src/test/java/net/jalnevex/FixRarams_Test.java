/*
 * Tests the caches that FixRarams_ builds. load_Charge_Price must group cost_voice rows by their
 * first two columns, keep the rows of one pair in order and count every row of the table.
 * loadZone_ must split semicolon text rows, and loadZone must pass a query failure on as
 * InitializationException. A failing loadDataFromDB must name its cache in the message.
 */
package net.jalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import net.beldelix.InitializationException;
import net.cache.MultipleCache;
import net.db.BillingSql;

import org.junit.After;
import org.junit.Test;

public class FixRarams_Test {

	@After
	public void removeRows() throws Exception {
		// Matches every charging_id starting with TV, so rows of other ids stay; runs after every
		// test.
		BillingSql.update("delete from cost_voice where charging_id like 'TV%'");
	}

	@Test
	public void voicePricesLoadByGroupAndKey() throws Exception {
		// Also runs first, so rows left by an earlier failed run add no matches.
		removeRows();
		BillingSql.update("insert into cost_voice values ('TV1', 'local', 100, 'min', 0, 'day'), ('TV1', 'local', 80, 'min', 5, 'night'),"
				+ " ('TV1', 'intl', 900, 'min', 0, null), ('TV2', 'local', 120, 'sec', 1, 'any')");

		MultipleCache prices = new FixRarams_().load_Charge_Price();

		// getSize counts rows under all keys, so it must equal the whole table's count, including
		// rows not added here.
		assertEquals(Integer.parseInt(BillingSql.rows("select count(*) from cost_voice").get(0)), prices.getSize());
		// The test expects the query to return the two TV1/local rows in insert order.
		assertEquals(Arrays.asList(Arrays.asList("100", "min", "0", "day"), Arrays.asList("80", "min", "5", "night")),
				prices.getAllMatchesWithChildData("TV1", "local"));
		assertEquals(Arrays.asList(Arrays.asList("120", "sec", "1", "any")), prices.getAllMatchesWithChildData("TV2", "local"));
		// TV2 has only a local row, so TV2/intl gives the empty list.
		assertTrue(prices.getAllMatchesWithChildData("TV2", "intl").isEmpty());
	}

	@Test
	public void bestMatchRowsSplitOnSemicolons() throws Exception {
		// The test expects a zone row with the text 1;2;3, giving group 1, key 2 and child data
		// [3].
		assertEquals(Arrays.asList(Arrays.asList("3")), new FixRarams_().loadZone_().getAllMatchesWithChildData("1", "2"));
	}

	@Test(expected = InitializationException.class)
	public void zoneQueryFailureReachesTheCaller() throws Exception {
		new FixRarams_().loadZone();
	}

	@Test
	public void failedQueryNamesTheCache() {
		try {
			// With null params and dbID, nothing is bound and the default connection is used; the
			// missing table makes executeQuery throw.
			new MultipleCache().loadDataFromDB("ZONE_X", "select * from no_such_table", null, null, 1);
			fail();
		} catch (InitializationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ZONE_X"));
		}
	}
}
