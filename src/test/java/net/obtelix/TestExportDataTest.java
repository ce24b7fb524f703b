/*
 * Checks that TestExportData.main writes one day's S-CDRs from gprs_cdr to a text file. The test
 * reads export_url from conf/config.properties, inserts three rows through plain JDBC, runs main
 * and reads the file named for those rows' day. Only lines with a field starting 849000 are kept,
 * so other rows in the table are ignored. Only the first row may appear; the rows with pdp_type
 * IPV4 and with an IMSI starting 452 must be left out.
 */
package net.obtelix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import net.conf.Props;

import org.junit.Test;

public class TestExportDataTest {

	@Test
	public void exportsTheDaysSCdrs() throws Exception {
		String url = Props.loadProperties("conf/config.properties").getString("export_url");
		// Auto-commit, JDBC's default, commits each insert, so main sees the rows over its own
		// connection.
		try (Connection cn = DriverManager.getConnection(url, "DB_USER", "DB_PASSWORD"); Statement stmt = cn.createStatement()) {
			String ids = "(4294979641, 9001, 9002)";
			// Deletes the same ids first, so rows left by an earlier run cannot break the inserts.
			stmt.executeUpdate("delete from gprs_cdr where id in " + ids);
			String columns = "insert into gprs_cdr (id, record_opening_time, call_type, imsi, msisdn, serv_pdp_address, access_point_name_ni,"
					+ " access_point_name_oi, duration, data_volume_downlink, data_volume_uplink, location_area, cell_id, ggsn_address,"
					+ " sgsn_address, routing_area_code, pdp_type) values ";
			// an S-CDR by its pdp_type, an eG-CDR, and an S-CDR of an IMSI starting with 452
			stmt.executeUpdate(columns + "(4294979641, '2017-01-10 08:30:15', null, '457990001', '84900001', '10.0.0.1', 'internet',"
					+ " 'mnc004.gprs', 60, 2048, 1024, '1201', '3301', '192.0.2.1', '192.0.2.2', '7', 'F121')");
			stmt.executeUpdate(columns + "(9001, '2017-01-10 09:00:00', null, '457990002', '84900002', '10.0.0.2', 'internet',"
					+ " 'mnc004.gprs', 60, 1, 1, '1201', '3301', '192.0.2.1', '192.0.2.2', '7', 'IPV4')");
			stmt.executeUpdate(columns + "(9002, '2017-01-10 10:00:00', 'S_CDR', '452040003', '84900003', '10.0.0.3', 'internet',"
					+ " 'mnc004.gprs', 60, 1, 1, '1201', '3301', '192.0.2.1', '192.0.2.2', '7', 'F121')");
			try {
				TestExportData.main(new String[0]);

				// The inserted numbers all start 849000, so this filter keeps only their lines.
				List<String> lines = Files.readAllLines(new File("filedata20170110.txt").toPath()).stream()
						.filter(line -> line.contains(";849000")).collect(Collectors.toList());
				// Opening time as yyMMddHHmmss, then imsi, msisdn twice and the other columns in
				// insert order, ending with 12345.
				assertEquals(List.of("170110083015;457990001;84900001;84900001;10.0.0.1;internet;mnc004.gprs;60;2048;1024;1201;3301;"
						+ "192.0.2.1;192.0.2.2;7;F121;12345"), lines);
			} finally {
				stmt.executeUpdate("delete from gprs_cdr where id in " + ids);
				// Deletes the files for days 10 to 16 of the month; delete does nothing where a
				// file is absent.
				for (int day = 10; day <= 16; day++)
					new File("filedata201701" + day + ".txt").delete();
			}
		}
	}
}
