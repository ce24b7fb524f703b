/*
 * Runs FixRating_DATA.main end to end on CDR files written under data/input/DATA. It then checks
 * the rated file under data/output/DATA, the cdr_data_detail rows, and what became of the input
 * file. A package with rat_id and seq_id 9901 is inserted before each test and removed after it,
 * together with the run's rows and files. The first test checks pricing, the split of a record
 * that crosses the package, and that neither a repeated name nor repeated content is rated twice.
 * The second checks that a file whose rating fails stays unrecorded and is rated on the next run.
 */
package net.jalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.db.BillingSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FixRating_DATATest {
	// a package of 1000 units for data_limit 990001, priced 2 a unit inside it and 5 past it
	private static final String LIMIT = "990001";
	/**
	 * 849 then the current milliseconds mod 100000000; all rows and files of the run are found by
	 * it.
	 */
	private final String msisdn = "849" + System.currentTimeMillis() % 100000000;
	private final File inputDir = new File("data/input/DATA");
	private final String name = "cdr_" + msisdn + "_DATA";

	private String cdr(long before, long after) {
		String[] f = new String[42];
		// 42 fields, all empty except the ones set below.
		Arrays.fill(f, "");
		f[0] = "DATA"; f[1] = "MO"; f[2] = "prepaid"; f[3] = "GPRS"; f[6] = msisdn; f[9] = "2017-04-10 12:00:00";
		// Field 12 is the usage, after minus before; fields 38 and 39 are the counters. For
		// example, cdr(900, 1100) gives usage 200.
		f[12] = String.valueOf(after - before); f[35] = LIMIT; f[38] = "" + before; f[39] = "" + after; f[40] = "C01"; f[41] = "PX";
		return String.join(",", f);
	}

	private File input(String suffix, String content) throws Exception {
		inputDir.mkdirs();
		// Name, then suffix, then .csv: suffix _again gives cdr_, the number, then
		// _DATA_again.csv.
		File file = new File(inputDir, name + suffix + ".csv");
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	@Before
	public void addPackage() throws Exception {
		// The inserts give no column list, so they rely on each table having exactly these columns
		// in this order.
		BillingSql.update("insert into cost_data values (9901, 1000, ?)", LIMIT);
		BillingSql.update("insert into cost_data_mbiz values (9901, 2, 5)");
	}

	@Test
	public void ratesEachCdrFileOnce() throws Exception {
		// 100 to 300 lies inside the 1000 units, 1200 to 1500 lies past them, and 900 to 1100
		// crosses them.
		String content = cdr(100, 300) + "\n" + cdr(1200, 1500) + "\n" + cdr(900, 1100) + "\n";
		File file = input("", content);

		FixRating_DATA.main(new String[0]);

		// The output writes the record date as day/month/year.
		String head = "DATA,MO,prepaid,GPRS," + msisdn + ",10/04/2017," + LIMIT + ",";
		// 200 units inside at 2 give 400, type 0. 300 units past at 5 give 1500, type 1. The
		// crossing record splits into 100 inside for 200, type 0, and a fourth record from 1000 of
		// 100 past for 500, type 1.
		assertEquals(Arrays.asList(
				"1," + head + "100,300,200,0,400,0,C01,PX",
				"2," + head + "1200,1500,300,300,1500,1,C01,PX",
				"3," + head + "900,1100,100,0,200,0,C01,PX",
				"4," + head + "1000,1100,0,100,500,1,C01,PX"),
				Files.readAllLines(new File("data/output/DATA/" + name + ".txt").toPath()));
		String details = "select data_before, data_after, data_use, data_vn, money_data, type_charge, data_date from cdr_data_detail where a_sub = ? order by id";
		assertEquals(Arrays.asList(
				"100,300,200,0,400,0,2017-04-10",
				"1200,1500,0,300,1500,1,2017-04-10",
				"900,1000,100,0,200,0,2017-04-10",
				"1000,1100,0,100,500,1,2017-04-10"),
				BillingSql.rows(details, msisdn));
		// A rated input is renamed with .rated added.
		assertFalse(file.exists());
		assertTrue(new File(file.getPath() + ".rated").exists());

		// the same content under another name, and the same name with other content: neither is rated again
		File sameContent = input("_again", content);
		// The original was renamed, so this makes a new file under the original name.
		File sameName = input("", cdr(100, 200) + "\n");
		FixRating_DATA.main(new String[0]);

		// Still four rows: the second run rated nothing.
		assertEquals(4, BillingSql.rows(details, msisdn).size());
		assertTrue(sameContent.exists());
		assertTrue(sameName.exists());
		assertFalse(new File("data/output/DATA/" + name + "_again.txt").exists());
	}

	@Test
	public void fileWhoseRatingFailsIsRatedOnTheNextRun() throws Exception {
		File file = input("", cdr(100, 300) + "\n");
		// A folder sits where the output's .rating file would go; the test expects this to make
		// the rating fail.
		File blocked = new File("data/output/DATA/" + name + ".rating");
		blocked.mkdirs();

		FixRating_DATA.main(new String[0]);

		assertTrue(file.exists());
		// No filename_cdr row, so the file does not count as rated.
		assertTrue(BillingSql.rows("select file_name from filename_cdr where file_name = ?", file.getName()).isEmpty());
		// Removes any .err output of the failed run and the blocking folder, so the next run can
		// write.
		new File("data/output/DATA/" + name + ".err").delete();
		blocked.delete();

		FixRating_DATA.main(new String[0]);

		assertTrue(new File(file.getPath() + ".rated").exists());
		// One row: the failed run left nothing that the second run added to.
		assertEquals(1, BillingSql.rows("select id from cdr_data_detail where a_sub = ?", msisdn).size());
	}

	@After
	public void removeRun() throws Exception {
		// Covers every input name a test can leave: the original, its renamed form and the second
		// copy.
		for (String suffix : new String[] { ".csv", ".csv.rated", "_again.csv" })
			new File(inputDir, name + suffix).delete();
		new File("data/output/DATA/" + name + ".txt").delete();
		BillingSql.update("delete from cdr_data_detail where a_sub = ?", msisdn);
		// The pattern name% also covers the _again file's record.
		BillingSql.update("delete from filename_cdr where file_name like ?", name + "%");
		BillingSql.update("delete from cost_data where rat_id = 9901");
		BillingSql.update("delete from cost_data_mbiz where seq_id = 9901");
	}
}
