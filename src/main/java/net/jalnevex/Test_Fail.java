/*
 * Rates mobile data usage records read from CSV files and stores the results. processSession walks
 * the input directory tree, keeps files matching the name filter and skips any whose name or MD5
 * checksum is already recorded through pdb. Before the first such file it loads the price cache
 * and recreates the error files. rating_data then splits each line's usage into in-package and
 * over-package parts, prices them from the cached tiers, and writes rated lines to a .rating file.
 * It also inserts each rated row into the database, and on success renames the output to .txt and
 * the input to .rated.
 */
package net.jalnevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cache.MultipleCache;
import net.conf.Props;
import net.db.DataAccess;
import net.taldatec.CDR_DATA;
import net.taldatec.CDR_MBF;
import net.obtelix.PortalThread;
import net.beldelix.ConversionUtils;
import net.beldelix.InitializationException;

public class Test_Fail extends PortalThread {

	private boolean notifyNoFiles = true;
	private boolean exportFileDayTotal = false;
	private static int call_type_voice = 1;

	private String startWith = "";
	/**
	 * With startWith empty, every name passes the prefix test, so only the .csv suffix filters
	 * files.
	 */
	private String endWith = ".csv";
	/**
	 * The current date in yyyyMMdd form, fixed when the instance is built; rating_data only prints
	 * it.
	 */
	private String yyyymm = getDateTime("yyyyMMdd");
	private String numOfNotify = "1000";
	/**
	 * Progress is logged every this many lines of a file.
	 */
	private int numOfRecord = 10000;

	private String inputDir = "";
	private String errDir = "";
	private String outDir = "";
	private static final int IDX_SERV_CODE = 0;
	private static final int IDX_TARIFF_PLAN = 1;

	DataAccess da = new DataAccess();
	FileWriter fw = null;
	FileWriter fin = null;
	public ConversionUtils cnvUtils = new ConversionUtils();

	private FixRarams pdb = new FixRarams();

	/**
	 * Price tiers keyed by the DATA type and a rate id; replaced by preparingData before the first
	 * file is rated.
	 */
	MultipleCache chargePrice = new MultipleCache();

	/**
	 * Returns -1 when the cache cannot be loaded, which makes processSession stop the whole loop;
	 * the file argument is not read.
	 */
	private int preparingData(File file) {
		// load data for rating
		logMonitor("1.Loading load_Charge_Data.......... ");
		try {
			chargePrice = pdb.load_Charge_Data();
		} catch (InitializationException e) {
			return -1;
		}
		logMonitor("\t\t\t\t\t" + chargePrice.getSize() + "  records");

		return 0;
	}

	protected List<File> listf(String directoryName) {

		File directory = new File(directoryName);

		// get all the files from a directory
		List<File> resultList = new ArrayList<File>();

		// listFiles returns null for a path that is not a directory or cannot be read, which gives
		// an empty list.
		File[] fList = directory.listFiles();
		if (fList == null)
			return resultList;
		// Directories are added as well as files and then searched depth first, so the caller's
		// filter must reject directory names.
		resultList.addAll(Arrays.asList(fList));
		for (File file : fList) {
			if (file.isFile()) {

			} else if (file.isDirectory()) {
				resultList.addAll(listf(file.getAbsolutePath()));
			}
		}
		return resultList;
	}

	protected void processSession() throws Exception {
		System.out.println("111--------------------processSession-------------------222");
		Props props = Props.loadProperties("conf/config.properties");
		// The directory values are joined directly to names later, so each must end with a path
		// separator.
		inputDir = props.getString("inputDir");
		outDir = props.getString("outDir");
		errDir = props.getString("errDir");
		List<File> files = listf(inputDir);
		boolean loadData = true;
		boolean flag = true;
		int index = -1;
		String Code_Service = "";

		try {
		for (File file : files) {

			final FileFilter fileFilter = new FileFilter() {
				public boolean accept(File file) {
					if (file.getName().startsWith(startWith) && file.getName().endsWith(endWith)) {
						return true;
					}
					return false;
				}
			};

			if (fileFilter.accept(file)) {
				// if file are valid then process
				// first time process
				// get charge information
				int ret;
				// The cache is loaded once per session, on the first matching file, and not when
				// no file matches.
				if (loadData) {
					ret = preparingData(file);
					if (ret == -1)
						break;
					loadData = false;
				}

				// service code is the name of the parent directory
				index = file.getParent().lastIndexOf("\\");
				Code_Service = file.getParent().substring(index + 1);
				// Runs once per session, so error.txt and incoming.txt are reset only for the
				// first service seen.
				if (flag) {
					ret = create_error(Code_Service);
					if (ret == -1)
						break;
					flag = false;
				}

				// Only the result "0" lets a file through; the checksum is computed even for a
				// file whose name is already recorded.
				String file_name = pdb.check_file(file.getName());
				MessageDigest md5Digest = MessageDigest.getInstance("MD5");
				// Get the checksum
				String checksum = getFileChecksum(md5Digest, file);
				// skip files whose name or content was already processed
				if (file_name.equals("0")) {
					String file_content = pdb.check_content(checksum);
					if (file_content.equals("0")) {
						// The file is recorded before rating, and rating_data deletes that record
						// again if rating hits an IOException.
						String insert_content = pdb.Insert_file_data(file.getName(), checksum);
						if (insert_content.equals("1")) {
							rating_data(file.getName(), Code_Service);
						}
					} else {
						System.out.println("--------------CONTENT CDR Data da duoc xu ly file name: " + file.getName());
					}
				} else {
					System.out.println("--------------File CDR Data da duoc xu ly file name: " + file.getName());
				}

			} else {
				System.out.println("--------------Kiem tra file CDR");
			}
		}
		} finally {
		// Closes the writers opened by create_error, even when the loop stops on an exception.
		if (fw != null)
			fw.close();
		if (fin != null)
			fin.close();
		}
	}

	private void rating_data(String cdrFileName, String Code_Service) throws ParseException {
		System.out.println("--------------------Rating Service-------------------" + cdrFileName);
		System.out.println("-----------------------yyyymm------------" + yyyymm);

		BufferedReader bufReader = null;
		String fileLine;
		BufferedWriter outRatedCdr = null;

		FileReader inputFile = null; // input CDR file
		long cost;
		long data_use;
		int i = 0;
		int j;
		double discount_data;
		int rat_id;
		double charge_data;
		int type_charge;
		String cost_data;

		new File(outDir + Code_Service).mkdirs();
		// The last four characters are dropped, so "cdr01.csv" becomes the base name "cdr01" under
		// outDir plus the service code.
		String fileOut = outDir + Code_Service + "\\" + cdrFileName.substring(0, cdrFileName.length() - 4);
		// The input is always read from the DATA folder under inputDir, whatever the service code
		// is.
		String fileIn = inputDir + "DATA" + "\\" + cdrFileName;

		int record_ = 0;
		try {

			inputFile = new FileReader(fileIn);
			outRatedCdr = new BufferedWriter(new FileWriter(new File(fileOut + ".rating")));

			bufReader = new BufferedReader(inputFile);

			ArrayList<ArrayList<String>> priList;

			while ((fileLine = bufReader.readLine()) != null) {
				i++;
				if (i == 1)
					logMonitor("Start rating file service " + cdrFileName);
				if (i % numOfRecord == 0)
					logMonitor("\t\t\t... rated " + i + " records");
				CDR_DATA cdr = new CDR_DATA(fileLine.split(","), Code_Service);
				CDR_MBF cdr_mbf = new CDR_MBF(fileLine.split(","), Code_Service);
				// ---------------------Get_CDR_idx_DATA-------------------
				String service = cdr.getService();
				String scenario = cdr.getScenario();
				String subscriber = cdr.getSubscriber();
				String call_type = cdr.getCall_type();
				String date_ = cdr.getStrDateTime();
				String calling = cdr.getCalling();
				String company = cdr.getCompany();
				long data_limit = cdr.getData_limit();
				long data_before = cdr.getData_before();
				long data_after = cdr.getData_after();
				data_use = cdr.getData_use();
				String charging = cdr.getCharging();
				// ---------------------Get_CostData-------------------
				cost_data = pdb.get_CostData(data_limit);
				// get_CostData returns "rate id,package size,charge" as one comma-separated
				// string; fewer than three fields makes these lines throw.
				rat_id = Integer.parseInt(cost_data.split(",")[0]);
				long data_pack = Long.parseLong(cost_data.split(",")[1]);
				charge_data = Double.parseDouble(cost_data.split(",")[2]);
				// ---------------------get_priList-------------------
				priList = this.chargePrice.getAllMatchesWithChildData("DATA", rat_id + "00000");
				// ---------------------calCharge-------------------

				ChargingPrice cp = new ChargingPrice();
				ChargingPrice_over cp_over = new ChargingPrice_over();

				ChargingMethodDetail chg = new ChargingMethodDetail();

				long remainDuration = data_after - data_before;
				long charger_ = 0;
				long charger_over = 0;
				long data_vn = 0;
				// A negative count_ means usage ended past the package; a negative count_before
				// means it had already passed it before this record.
				long count_ = data_pack - data_after;
				long count_before = data_pack - data_before;

				if (count_ < 0) {
					if (count_before < 0) {
						remainDuration = 0;
						data_vn = data_after - data_before;
					} else {
						// Example: package 100, before 80, after 130 gives count_ -30 and
						// count_before 20, so 20 units are in-package and 30 are over.
						remainDuration = data_pack - data_before;
						data_vn = data_after - data_pack;
					}
				}

				for (ArrayList<String> innerList : priList) {

					// The compound assignments below cast the double results back to long, so
					// fractional charges are truncated.
					cp.setDbCharge(Double.parseDouble(innerList.get(0)));
					cp_over.setDbCharge_over(Double.parseDouble(innerList.get(1)));
					if (remainDuration >= 0) {
						Charge charge = calculateCharge(cp, chg, remainDuration);
						// calculateCharge consumes the whole volume, so after the first row
						// remainDuration and data_vn are zero and later rows add nothing.
						remainDuration -= charge.dbChargeVolume;
						charger_ += charge.dbCharge;

						Charge_over chargeOver = calculateCharge_over(cp_over, chg, data_vn);
						data_vn -= chargeOver.dbChargeVolume;
						charger_over += chargeOver.dbCharge_over;
					}
				}
				cost = charger_;
				String type_msisdn = cdr.getSubscriber();
				// Any subscriber value other than "postpaid" is stored as "0".
				if (type_msisdn.equals("postpaid")) {
					type_msisdn = "1";
				} else
					type_msisdn = "0";
				InetAddress address = InetAddress.getLocalHost();
				String ipAddress = address.getHostAddress();
				String nameHost = address.getHostName();
				discount_data = cdr.getFree_blk();
				// write the rated records
				if (count_ >= 0) {
					type_charge = 0;
					data_use = data_after - data_before;
					record_ += 1;
					cdr_mbf.setrecord(record_);
					cdr_mbf.setMoney(cost);
					cdr_mbf.settype_cdr(type_charge);

					outRatedCdr.append(cdr_mbf.toString());
					outRatedCdr.newLine();
				} else if (count_before > 0) {
					// usage crosses the package limit: split into an in-package and an over-package record
					record_ += 1;
					data_vn = 0;
					data_use = data_pack - data_before;
					type_charge = 0;
					cdr_mbf.settype_cdr(type_charge);
					cdr_mbf.setrecord(record_);
					cdr_mbf.setData_vn(data_vn);
					cdr_mbf.setMoney(cost);
					cdr_mbf.setData_before(data_before);
					cdr_mbf.setData_use(data_use);

					outRatedCdr.append(cdr_mbf.toString());
					outRatedCdr.newLine();
					// The in-package half is stored here with the package size as its after value;
					// the over-package half is stored by the insert after this if-chain.
					if (!pdb.Insert_cdr_data(service, scenario, subscriber, call_type, calling, data_limit, data_before,
							data_pack, data_use, data_vn, date_, rat_id, charge_data, cost, discount_data, company,
							type_charge, type_msisdn, charging, nameHost, ipAddress).equals("1"))
						throw new IOException("CDR not stored: " + fileLine);
					record_ += 1;
					data_use = 0;
					cost = charger_over;
					type_charge = 1;
					data_vn = data_after - data_pack;
					// Continuing the example, the second row starts at 100 with 30 over-package
					// units, so its insert after the if-chain records 100 to 130 as type 1.
					data_before = data_pack;

					cdr_mbf.settype_cdr(type_charge);
					cdr_mbf.setrecord(record_);
					cdr_mbf.setData_vn(data_vn);
					cdr_mbf.setData_use(data_use);
					cdr_mbf.setMoney(cost);
					cdr_mbf.setData_before(data_pack);

					outRatedCdr.append(cdr_mbf.toString());
					outRatedCdr.newLine();

				} else {
					// Reached when usage had already reached or passed the package before this
					// record, including count_before equal to zero.
					record_ += 1;
					data_use = 0;
					data_vn = data_after - data_before;
					cost = charger_over;
					type_charge = 1;

					cdr_mbf.settype_cdr(type_charge);
					cdr_mbf.setrecord(record_);
					cdr_mbf.setData_vn(data_vn);
					cdr_mbf.setMoney(cost);

					outRatedCdr.append(cdr_mbf.toString());
					outRatedCdr.newLine();
				}
				// store the rated record

				if (!pdb.Insert_cdr_data(service, scenario, subscriber, call_type, calling, data_limit, data_before,
						data_after, data_use, data_vn, date_, rat_id, charge_data, cost, discount_data, company,
						type_charge, type_msisdn, charging, nameHost, ipAddress).equals("1"))
					throw new IOException("CDR not stored: " + fileLine);
			}

			System.out.println("=====> End of File: " + fileIn);
			logMonitor("End of rating file " + cdrFileName);

			outRatedCdr.close();

			bufReader.close();
			inputFile.close();
			// The .txt name appears only after the writer is closed, so a .txt file is always
			// complete.
			new File(fileOut + ".rating").renameTo(new File(fileOut + ".txt"));
			new File(fileIn).renameTo(new File(fileIn + ".rated"));

		} catch (IOException e) {
			logMonitor("Error:");
			for (j = 0; j < e.getStackTrace().length; j++) {
				logMonitor(e.getStackTrace()[j].toString());
			}

			new File(fileOut + ".rating").renameTo(new File(fileOut + ".err"));
			// Removes the record that processSession inserted for this file name.
			pdb.Delete_file_data(cdrFileName);
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
				if (inputFile != null)
					inputFile.close();
				if (outRatedCdr != null)
					outRatedCdr.close();
			} catch (IOException e) {
				logMonitor("Error:");
				for (j = 0; j < e.getStackTrace().length; j++) {
					logMonitor(e.getStackTrace()[j].toString());
				}
			}

		}
	}

	/**
	 * Passed to the charge calculators, which do not read it.
	 */
	public class ChargingMethodDetail {

		public ChargingMethodDetail() {

		}

		public double getDbFreeVolume() {
			return dbFreeVolume;
		}

		public void setDbFreeVolume(double dbFreeVolume) {
			this.dbFreeVolume = dbFreeVolume;
		}

		public double dbFreeVolume = -1;
	}

	public class ChargingPrice {
		double dbCharge = 0;

		public ChargingPrice() {

		}

		public double getDbCharge() {
			return dbCharge;
		}

		public void setDbCharge(double dbCharge) {
			this.dbCharge = dbCharge;
		}

	}

	public class ChargingPrice_over {
		double dbCharge_over = 0;

		public ChargingPrice_over() {

		}

		public double getDbCharge_over() {
			return dbCharge_over;
		}

		public void setDbCharge_over(double dbCharge_over) {
			this.dbCharge_over = dbCharge_over;
		}

	}

	/**
	 * Result of calculateCharge: the in-package cost and the volume it covered.
	 */
	public class Charge {

		double dbCharge = 0;
		double dbChargeVolume = 0;

	}

	public class Charge_over {

		double dbCharge_over = 0;
		double dbChargeVolume = 0;

	}

	/**
	 * Example: round(1.25, 1) scales by 10 to 12.5, Math.round gives 13, and dividing gives 1.3; a
	 * zero or negative place count leaves the factor at 1.
	 */
	public static double round(double value, int decimalPlace) {
		double power_of_ten = 1;
		while (decimalPlace-- > 0) {
			power_of_ten *= 10.0;
		}
		return Math.round(value * power_of_ten) / power_of_ten;
	}

	/**
	 * Flat pricing: the whole volume at one rate, so 20 units at 2.0 give a charge of 40.0 and a
	 * volume of 20.
	 */
	private Charge calculateCharge(ChargingPrice cp, ChargingMethodDetail cmd, double volume) {

		Charge charge = new Charge();

		charge.dbCharge = cp.dbCharge * volume;
		charge.dbChargeVolume = volume;

		return charge;
	}

	private Charge_over calculateCharge_over(ChargingPrice_over cp, ChargingMethodDetail cmd, double volume) {

		Charge_over charge_ = new Charge_over();

		charge_.dbCharge_over = cp.dbCharge_over * volume;
		charge_.dbChargeVolume = volume;

		return charge_;
	}

	public static void main(String[] args) throws Exception {
		// Only constructs a test, which logs two messages to the sql logger; no session runs here.
		new test();
	}

	private static String getDateTime(String f) {
		DateFormat dateFormat = new SimpleDateFormat(f);
		Date date = new Date();
		return dateFormat.format(date);
	}

	private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
		// Get file input stream for reading the file content
		FileInputStream fis = new FileInputStream(file);
		try {
			// Create byte array to read data in chunks
			byte[] byteArray = new byte[1024];
			int bytesCount = 0;

			// Read file data and update in message digest
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			}
		} finally {
			// close the stream; We don't need it now.
			fis.close();
		}

		// Get the hash's bytes
		byte[] bytes = digest.digest();

		// Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 keeps a leading zero: byte 0x0a gives "10a" and substring(1) gives
			// "0a", so each byte yields two hex digits.
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		// return complete hash
		return sb.toString();
	}

	public int create_error(String AgentName) throws IOException {

		// Previous error files are deleted before reopening, so each session starts them empty
		// even though the writers use append mode.
		new File(errDir + "ERR").mkdirs();

		String fileError = errDir + "ERR" + "\\" + "error.txt";
		File file = new File(fileError);
		if (file.exists())
			file.delete();

		String fileIncomTxt = errDir + "ERR" + "\\" + "incoming.txt";
		file = new File(fileIncomTxt);
		if (file.exists())
			file.delete();

		fw = new FileWriter(fileError, true);
		fin = new FileWriter(fileIncomTxt, true);

		return 1;
	}
}
