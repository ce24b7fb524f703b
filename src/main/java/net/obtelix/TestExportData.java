/*
 * Exports one day of S_CDR records per listed date from a database table into a
 * semicolon-separated text file per date, printing counts and timings. Each row becomes one line
 * of text columns followed by a derived charging id. A row that fails to format is logged and
 * counted as an error, and the remaining rows continue.
 */
package net.obtelix;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import net.conf.Props;
import smartlib.database.Database;
import smartlib.util.StringUtil;

public class TestExportData {

	public TestExportData() {
	}

	public static void main(String[] args) {
		// Only the filled slots are processed, because the loop stops at the first null entry.
		String strFileDate[] = new String[18];
		strFileDate[0] = "20170110";
		strFileDate[1] = "20170111";
		strFileDate[2] = "20170112";
		strFileDate[3] = "20170113";
		strFileDate[4] = "20170114";
		strFileDate[5] = "20170115";
		strFileDate[6] = "20170116";
		try {
			// The connection URL comes from the export_url key of conf/config.properties.
			Connection mcn = Database.getConnection(Props.loadProperties("conf/config.properties").getString("export_url"), "DB_USER", "DB_PASSWORD");
			PreparedStatement stmt = null;
			ResultSet rs = null;
			for (int i = 0; i < strFileDate.length && strFileDate[i] != null; i++) {
				System.out.println("Process file date : " + strFileDate[i]);
				System.out.println("Start  Time : " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new GregorianCalendar().getTime()));
				// The two TO_DATE bounds select one whole day: from midnight of the date up to,
				// but not including, midnight of the next day. Rows with no call_type count as
				// S_CDR only when pdp_type is F121.
				String strSQL = "SELECT\t id, "
						+ "TO_CHAR (record_opening_time, 'yyMMddHH24miss') record_opening_time, imsi, msisdn, "
						+ "serv_pdp_address, access_point_name_ni, access_point_name_oi, "
						+ "duration, data_volume_downlink, data_volume_uplink, location_area, cell_id, "
						+ "ggsn_address, sgsn_address, routing_area_code, pdp_type " + "FROM\t gprs_cdr "
						+ "WHERE\t record_opening_time >= " + "\t\t\t TO_DATE ('" + strFileDate[i]
						+ "', 'yyyymmdd') " + "\t\t AND record_opening_time < " + "TO_DATE ('" + strFileDate[i]
						+ "', 'yyyymmdd') + 1 "
						+ "\t\t AND NVL (call_type, DECODE (pdp_type, 'F121', 'S_CDR', 'eG-CDR')) = "
						+ "\t\t\t\t'S_CDR' " + "\t\t AND access_point_name_ni IS NOT NULL "
						+ "\t\t AND access_point_name_oi IS NOT NULL " 
						+ "\t\t AND imsi NOT LIKE '452%' and ggsn_address is not null";
				stmt = mcn.prepareStatement(strSQL);
				rs = stmt.executeQuery();

				// Create file
				FileWriter fstream1 = new FileWriter("filedata" + strFileDate[i] + ".txt");
				BufferedWriter out = new BufferedWriter(fstream1);

				int iTotalRecords = 0;
				int iErrorCount = 0;
				int iSuccessCount = 0;
				// The pattern has no decimal places and no grouping separator, so the charging id
				// is printed as a plain whole number.
				DecimalFormat df = new DecimalFormat("##########");
				while (rs.next()) {
					iTotalRecords++;
					try {

						// The line is built in memory and written only when every column succeeds,
						// so a failing row leaves no partial line in the file.
						StringBuffer buff = new StringBuffer();
						buff.append(StringUtil.nvl(rs.getString("RECORD_OPENING_TIME"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("IMSI"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("MSISDN"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("MSISDN"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("SERV_PDP_ADDRESS"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("ACCESS_POINT_NAME_NI"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("ACCESS_POINT_NAME_OI"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("DURATION"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("DATA_VOLUME_DOWNLINK"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("DATA_VOLUME_UPLINK"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("LOCATION_AREA"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("CELL_ID"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("GGSN_ADDRESS"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("SGSN_ADDRESS"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("ROUTING_AREA_CODE"), ""));
						buff.append(";");
						buff.append(StringUtil.nvl(rs.getString("PDP_TYPE"), ""));
						buff.append(";");
						// charging id is the record id modulo 2^32
						Double dID = Double.parseDouble(StringUtil.nvl(rs.getString("ID"), ""));
						Double dChargingID = dID % (Math.pow(2, 32));
						String CHARGINGID = df.format(dChargingID);
						buff.append(StringUtil.nvl(CHARGINGID, ""));

						out.write(buff.toString());
						out.newLine();
						iSuccessCount++;

					} catch (Exception e) {
						e.printStackTrace();
						iErrorCount++;
					}

				}
				// TOTAL always equals SUCCE plus ERROR, since each fetched row increments exactly
				// one of the two counters.
				System.out.println("TOTAL : " + iTotalRecords);
				System.out.println("SUCCE : " + iSuccessCount);
				System.out.println("ERROR : " + iErrorCount);

				// Close the output stream
				out.close();
				rs.close();
				stmt.close();
				System.out.println("Finish Time : " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new GregorianCalendar().getTime()));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

}
