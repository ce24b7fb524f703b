/*
 * Rates usage records read from comma-separated files under a configured input tree, writing rated
 * lines to output files and rows through pdb. processSession reads the settings and walks the
 * input directory. It filters files by name, and on the first accepted file it loads the charge
 * price cache and opens the error writers, which later files reuse. A file is skipped when its
 * name or its MD5 content checksum is already registered; otherwise it is registered and passed to
 * rating_data with its parent folder name. rating_data splits each record's usage into in-package
 * and over-package volumes and prices them through calculateCharge and calculateCharge_over.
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
import net.beldelix.Utils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FixRating_DATA extends PortalThread {
	/**
	 * Flipped on each session whose scan finds nothing, so the "No file" message is logged on
	 * every other empty session; a non-empty scan leaves it unchanged.
	 */
	private boolean notifyNoFiles = true;
	private boolean exportFileDayTotal = false;
	private static int call_type_voice = 1;
	private String startWith = "";
	private String endWith = "";
	private String typeWith = "";
	/**
	 * Holds the current date formatted as yyyyMMdd when the object is built; rating_data prints
	 * it.
	 */
	private String yyyymm = getDateTime("yyyyMMdd");
	private String numOfNotify = "1000";
	/**
	 * Progress interval: rating_data logs a count whenever the line number is a multiple of this,
	 * e.g. at 10000 and 20000.
	 */
	private int numOfRecord = 10000;
	private String inputDir = "";
	private String errDir = "";
	private String outDir = "";

	private static final int IDX_SERV_CODE = 0;
	private static final int IDX_TARIFF_PLAN = 1;
	DataAccess da = new DataAccess();
	/**
	 * Opened by create_error in the monthly error folder and closed in processSession's finally
	 * block.
	 */
	FileWriter fw = null;
	FileWriter fin = null;
	public ConversionUtils cnvUtils = new ConversionUtils();
	private FixRarams pdb= new FixRarams();
	/**
	 * Filled by preparingData; rating_data looks up price rows under "DATA" with a key built from
	 * the rate id.
	 */
	MultipleCache chargePrice = new MultipleCache();
	

	/**
	 * Replaces chargePrice with a fresh load from pdb and logs its size. Returns -1 on
	 * InitializationException so that processSession leaves its loop, and 0 otherwise.
	 */
	private int preparingData(File file) {
		logMonitor("1.Loading load_Charge_Data.......... ");
		try {
			chargePrice = pdb.load_Charge_Data();
		} catch (InitializationException e) {
			return -1;
		}
		logMonitor("\t\t\t\t\t" + chargePrice.getSize() + "  records");
		return 0;
	}
	
	
	/**
	 * Returns every entry under the directory recursively, directories included, with each
	 * directory's entries listed before its subdirectories' contents. A path that cannot be listed
	 * yields an empty list instead of null.
	 */
	protected List<File> listf(String directoryName) {
		File directory = new File(directoryName);
		List<File> resultList = new ArrayList<File>();
		// get all the files from a directory
		File[] fList = directory.listFiles();
		if (fList == null)
			return resultList;
		resultList.addAll(Arrays.asList(fList));
		for (File file : fList) {
			// descend into subdirectories
			if (!file.isFile() && file.isDirectory()) {
				resultList.addAll(listf(file.getAbsolutePath()));
			}
		}
		return resultList;
	}

	/**
	 * Reloads log4j and the path settings from conf/ on every call, then handles files in listing
	 * order. An exception escaping from any file ends the session after the finally block closes
	 * the error writers.
	 */
	@Override
	protected void processSession() throws Exception {

		System.out.println("111--------------------processSession-------------------222");
		
		
		PropertyConfigurator.configure("conf/log4j.properties");
		Props props = Props.loadProperties("conf/config.properties");
		inputDir = props.getString("inputDir");
		outDir = props.getString("outDir");
		errDir = props.getString("errDir");
		endWith = props.getString("endFileWith");
		typeWith = props.getString("typeFile");
		List<File> files = listf(inputDir);
		

		if (files.isEmpty()) {
			if (notifyNoFiles) {
				logMonitor("No file in the list.");
				notifyNoFiles = false;
			} else {
				notifyNoFiles = true;
			}
		}
		boolean loadData_= true;
		boolean create_error_= true;
		try {
		for (File file : files) {
			// Accepts a name only when typeWith starts after its first 14 characters and the name
			// ends with endFileWith. indexOf must be greater than 13, so a name without typeWith,
			// giving -1, is rejected.
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File file) {
							if (file.getName().indexOf(typeWith) > 13 && file.getName().endsWith(endWith)) {
								return true;
							}else {
					return false;
				}
			}
		};
		if (fileFilter.accept(file)) {
			System.out.println("----------------fileFilter.accept(file)/file.getName(): "+file.getName()+"/"+fileFilter.accept(file));
			System.out.println("----------------preparingData(file): "+preparingData(file));
			// Price loading and error-file creation run once per session, on the first accepted
			// file. If either fails, the loop breaks and no further files are rated.
			if(loadData_)
			{
				if (preparingData(file) == -1)
				{
					break;
								
				}
				loadData_=false;
			}
			if(create_error_){
				if (create_error() == -1) 
				{
					break;	
				}
				create_error_=false;
			
			
			}
			
			// The service code is the name of the file's immediate parent folder, e.g. a file in
			// .../in/DATA/ gives "DATA".
			int index=file.getParent().lastIndexOf(File.separator);
			String Code_Service = file.getParent().substring(index+1);
			
		    System.out.println("----------------Code_Service:"+Code_Service);
			System.out.println("----------------file.getName(): "+file.getName());
			
			
			// check_file looks up the name and check_content looks up the MD5 hex of the bytes.
			// Only "0" from both lets the file through, so a renamed copy of content already
			// processed is still skipped.
			String file_name =pdb.check_file(file.getName());	
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			
			String	checksum = getFileChecksum(md5Digest, file);
			

			if(file_name.equals("0"))
			{
				String file_content =pdb.check_content(checksum);
				
				if(file_content.equals("0"))

				{
					Logger.getLogger("sql").info("Xu ly file  : "+file.getName());
					// INSERT DATA FILE CDR DATA
					String insert_content=pdb.Insert_file_data(file.getName(),checksum);
					if(insert_content.equals("1"))			
					{
						rating_data(file.getName(),Code_Service);
					}
				}
				else 
				{
					Logger.getLogger("sql").info("File CONTENT CDR Data da duoc xu ly : "+file.getName());
					
					System.out.println("--------------CONTENT CDR Data da duoc xu ly file name: "+file.getName());	
				}
			}
			else 		
			{
				Logger.getLogger("sql").info("File CDR Data da duoc xu ly : "+file.getName());
				

			}
			
			System.out.println("--------------File CDR Data da duoc xu ly file name: "+file.getName());
		}
		else
		{
			Logger.getLogger("sql").info("FILE khong hop le: "+file.getName());
			System.out.println("--------------Kiem tra file CDR: "+file.getName()+" khong xu ly");
		}
		}
		} finally {
		if (fw != null)
			fw.close();
		if (fin != null)
			fin.close();
		}
	}

	private void rating_data(String cdrFileName,String Code_Service) throws ParseException
	{
		System.out.println("--------------------Rating Service-------------------"+cdrFileName);
		System.out.println("-----------------------yyyymm------------"+yyyymm);

		FileReader inputFile = null;
		BufferedReader bufReader = null;
		BufferedWriter outRatedCdr = null;
		int record_=0;
		// Output goes to outDir plus the service code, created if missing; no separator is added
		// between outDir and the code.
		new File(outDir+Code_Service).mkdirs();
		
		// Drops the last four characters of the name, e.g. "cdr_01.csv" becomes "cdr_01";
		// ".rating" is appended while writing and ".txt" after success.
		String fileOut = outDir +Code_Service+File.separator+ cdrFileName.substring(0,cdrFileName.length()-4);
		
		// Input is always read from the DATA folder under inputDir, whatever the service code.
		String fileIn = inputDir +"DATA" +File.separator+ cdrFileName;
		System.out.println("fileIn ----------rating Service: "+fileIn);
		System.out.println("fileOut ----------rating Service: "+fileOut );
		int i = 0;
		String fileLine;
		try {
			inputFile = new FileReader(fileIn);
			outRatedCdr = new BufferedWriter(new FileWriter(new File(fileOut + ".rating")));

			bufReader = new BufferedReader(inputFile);

			while ((fileLine = bufReader.readLine()) != null) {
				i++;
				if(i==1)
				{
					logMonitor("Start rating file service " +cdrFileName);
				}
			
				if (i % numOfRecord == 0){
					
					logMonitor("\t\t\t... rated " + i + " records");
				}
				
				// Both objects parse the same comma-split fields. cdr supplies the values for the
				// database insert, while cdr_mbf is adjusted and written as the output line.
				CDR_DATA cdr = new CDR_DATA(fileLine.split(","),Code_Service);
				CDR_MBF cdr_mbf = new CDR_MBF(fileLine.split(","),Code_Service);

				String service=cdr.getService();
				String scenario=cdr.getScenario();
				String subscriber =cdr.getSubscriber();
				String call_type= cdr.getCall_type();
				String date_=cdr.getStrDateTime();
				String calling=cdr.getCalling();
				String company=cdr.getCompany();
				long  data_limit= cdr.getData_limit();
				long  data_before= cdr.getData_before();
				long  data_after= cdr.getData_after();
				long  data_use= cdr.getData_use();
				String charging= cdr.getCharging();

				System.out.println("--------------------Rating count_data-------------------"+data_limit);
				// get_CostData returns three comma-separated values. For example, "12,1000,50.0"
				// gives rat_id 12, data_pack 1000 and charge_data 50.0.
				String cost_data =pdb.get_CostData(data_limit);
				int rat_id = Integer.parseInt(cost_data.split(",")[0]);

				long data_pack = Long.parseLong(cost_data.split(",")[1]);
				double charge_data = Double.parseDouble(cost_data.split(",")[2]);
				// Price rows are keyed by the rate id followed by five zeros, e.g. 12 gives
				// "1200000". Column 0 feeds the in-package price and column 1 the over-package
				// price.
				ArrayList<ArrayList<String>> priList = chargePrice.getAllMatchesWithChildData("DATA", rat_id + "00000");
				System.out.println("charge_data***********************: "+charge_data);
				ChargingPrice cp = new ChargingPrice();
				ChargingPrice_over cp_over = new ChargingPrice_over();
				ChargingMethodDetail chg = new ChargingMethodDetail();
				long remainDuration =data_after - data_before;	
				long  charger_=0;
				long  charger_over=0;
				long data_vn =0;
				// count_ is the package volume left after this record and count_before the volume
				// left before it. If count_ is 0 or more, all usage is in-package. If both are
				// negative, all usage is over the package. Otherwise the record straddles the
				// limit. Example: pack 1000, before 800, after 1300 gives count_ -300 and
				// count_before 200, so 200 units are in-package and 300 are over.
				long count_ =data_pack-data_after;
			
				long count_before =data_pack-data_before;

				if(count_<0)
				{
					if(count_before<0)
					{
						remainDuration=0;
						data_vn =data_after -data_before;
				
					}
					else
					{
						remainDuration=data_pack-data_before;
						data_vn =data_after-data_pack;
					}
				}
			/// Xu li trong goi
				for (ArrayList<String> innerList : priList) {
						cp.setDbCharge(Double.parseDouble(innerList.get(0)));
						cp_over.setDbCharge_over(Double.parseDouble(innerList.get(1)));
						
						if (remainDuration >= 0) {
							Charge charge  = calculateCharge(cp, chg, remainDuration);
							remainDuration -= charge.dbChargeVolume;
							charger_ += charge.dbCharge;
							
							Charge_over chargeOver  = calculateCharge_over(cp_over, chg, data_vn);
							data_vn -= chargeOver.dbChargeVolume;
							charger_over += chargeOver.dbCharge_over;
						}
					
					System.out.println("charger_:******************************8: "+charger_);
				}
					long money =charger_;
					int charge_id=rat_id;
					String type_msisdn =cdr.getSubscriber();
					// A subscriber value of "postpaid" maps to "1"; any other value maps to "0".
					if(type_msisdn.equals("postpaid"))
					{
						type_msisdn="1";
					}
					else
					{
					type_msisdn="0";
					}
					
					InetAddress address = InetAddress.getLocalHost();
					String ipAddress = address.getHostAddress();
					String nameHost= address.getHostName();
					double discount_data =cdr.getFree_blk();
					int type_charge=0;
					
	
					// Fully in-package: one line of type 0 with charger_ as money.
					if(count_ >=0)
					{				
						record_++;
						type_charge=0;
						data_use =data_after-data_before;
						cdr_mbf.setrecord(record_);
						cdr_mbf.setMoney(money);	
						cdr_mbf.settype_cdr(type_charge);
						outRatedCdr.append(cdr_mbf.toString());
						outRatedCdr.newLine();	
					}
					else if(count_before<=0)
					{
						// Fully over-package, including count_before of exactly 0: one line of
						// type 1 with the whole usage as data_vn and charger_over as money.
						record_++;
						type_charge=1;
						data_use =0;
						data_vn =data_after -data_before;
						money =charger_over;
						cdr_mbf.setrecord(record_);
						cdr_mbf.settype_cdr(type_charge);
						cdr_mbf.setData_vn(data_vn);
						cdr_mbf.setMoney(money);
						outRatedCdr.append(cdr_mbf.toString());
						outRatedCdr.newLine();	
					}
					else 
					{

						// Straddling record. It writes and inserts the in-package part with
						// data_pack in place of data_after. It then reshapes cdr_mbf into an
						// over-package line starting at data_pack, and the insert after the
						// branches stores that second part.
						record_++;
						data_vn =0;
						type_charge=0;
						data_use =data_pack-data_before;
						cdr_mbf.settype_cdr(type_charge);
						cdr_mbf.setrecord(record_);
						cdr_mbf.setData_vn(data_vn);
						cdr_mbf.setMoney(money);
						cdr_mbf.setData_before(data_before);
						cdr_mbf.setData_use(data_use);
						outRatedCdr.append(cdr_mbf.toString());
						outRatedCdr.newLine();
						
						// Insert the in-package part
						if (!pdb.Insert_cdr_data( service,  scenario,  subscriber,  call_type,
						  calling,   data_limit,   data_before, data_pack,
						 data_use,  data_vn,   date_,charge_id,  charge_data, 
						  money, discount_data,  company,type_charge , type_msisdn, charging,nameHost,ipAddress).equals("1"))
							throw new IOException("CDR not stored: " + fileLine);
						
						record_++;
						data_use=0;
						money =charger_over;
						type_charge=1;
						data_vn =data_after-data_pack;
						data_before=data_pack;
						cdr_mbf.settype_cdr(type_charge);
						cdr_mbf.setrecord(record_);
						cdr_mbf.setData_vn(data_vn);
						cdr_mbf.setData_use(data_use);
						cdr_mbf.setMoney(money);
						cdr_mbf.setData_before(data_pack);
						outRatedCdr.append(cdr_mbf.toString());
						outRatedCdr.newLine();	
					}
					// Insert the record
					if (!pdb.Insert_cdr_data( service,  scenario,  subscriber,  call_type,
					  calling,   data_limit,   data_before, data_after,
					 data_use,  data_vn,   date_,charge_id,  charge_data, 
					  money, discount_data,  company,type_charge , type_msisdn, charging,nameHost,ipAddress).equals("1"))
						throw new IOException("CDR not stored: " + fileLine);
			}
			
			System.out.println("=====> End of File: " + fileIn);
			logMonitor("End of rating file " +cdrFileName);
			// On success the .rating output becomes .txt and the input file gains a ".rated"
			// suffix.
			outRatedCdr.close();
			bufReader.close();
			inputFile.close();
			File incomingFile = new File(fileOut + ".rating");
			File incomingRatedFile = new File(fileOut + ".txt");
			incomingFile.renameTo(incomingRatedFile);
			incomingFile = new File(fileIn);
			incomingRatedFile = new File(fileIn + ".rated");
			incomingFile.renameTo(incomingRatedFile);

		} catch (IOException e) {
			// An IOException, including a failed insert, renames the partial output to .err and
			// passes the file name to pdb.Delete_file_data. ParseException and number-format
			// errors propagate to processSession without this renaming.
			logMonitor("Error:");
			for (int i2 = 0; i2 < e.getStackTrace().length; i2++)
				logMonitor(e.getStackTrace()[i2].toString());
			File incomingFile = new File(fileOut + ".rating");
			File incomingRatedFile = new File(fileOut + ".err");
			incomingFile.renameTo(incomingRatedFile);
			pdb.Delete_file_data(cdrFileName);
		} finally {
			// Close the file streams
			try {
				// Streams closed after a normal run are closed again here; closing an already
				// closed reader or buffered writer does nothing.
				if (bufReader != null)
					bufReader.close();
				if (inputFile != null)
					inputFile.close();
				if (outRatedCdr != null)
					outRatedCdr.close();
			} catch (IOException e) {
				logMonitor("Error:");
				for (int i2 = 0; i2 < e.getStackTrace().length; i2++)
					logMonitor(e.getStackTrace()[i2].toString());
			}
		}
	}


	 /**
	  * Holds a free-volume value, -1 by default; an instance is passed to both charge helpers.
	  */
	 public class ChargingMethodDetail {
		 public double dbFreeVolume = -1;
	    	

			public double getDbFreeVolume() {
				return dbFreeVolume;
			}

			public void setDbFreeVolume(double dbFreeVolume) {
				this.dbFreeVolume = dbFreeVolume;
			}
	    }

	    /**
	     * Per-unit in-package price, set from column 0 of each price row.
	     */
	    public class ChargingPrice {

	        double dbCharge = 0;

	       

			public double getDbCharge() {
				return dbCharge;
			}

			public void setDbCharge(double dbCharge) {
				this.dbCharge = dbCharge;
			}
	    }
	    
	    /**
	     * Per-unit over-package price, set from column 1 of each price row.
	     */
	    public class ChargingPrice_over {

	        double dbCharge_over = 0;
	    
			public double getDbCharge_over() {
				return dbCharge_over;
			}

			public void setDbCharge_over(double dbCharge_over) {
				this.dbCharge_over = dbCharge_over;
			}

	       
	    }

		/**
		 * Result of one in-package pricing step: the amount and the volume it covered, which the
		 * caller subtracts from its remainder.
		 */
		public class Charge {
	    	
	    	double dbCharge = 0;
			double dbChargeVolume = 0;
	    	
			public Charge() {
			}
	    	
	    }
		
		/**
		 * Result of one over-package pricing step, used the same way for data_vn.
		 */
		public class Charge_over {
	    	
			double dbCharge_over = 0;
			double dbChargeVolume = 0;
	    	
			public Charge_over() {
			}
	    	
	    }



	/**
	 * Scales by a power of ten, rounds half up, and scales back. For example, round(12.345, 1)
	 * gives 123.45, rounds to 123 and returns 12.3. A zero or negative decimalPlace rounds to a
	 * whole number.
	 */
	public static double round(double value, int decimalPlace) {
		double power_of_ten = 1;
		while (decimalPlace-- > 0) {
			power_of_ten *= 10.0;
		}
		return Math.round(value * power_of_ten) / power_of_ten;
	}
	
	/**
	 * Prices the whole volume at cp.dbCharge, rounded to one decimal; e.g. 200 units at 0.25 gives
	 * 50.0. The covered volume equals the input, so the caller's remainder drops to zero.
	 */
	private Charge calculateCharge(ChargingPrice cp, ChargingMethodDetail cmd, double volume) {
		
		Charge charge = new Charge();
		
			charge.dbCharge = round(volume * cp.dbCharge, 1);
		charge.dbChargeVolume = volume;
		
		return charge;
	}
	
	/**
	 * Same as calculateCharge for over-package volume, but unrounded; e.g. 300 units at 0.5 gives
	 * 150.0.
	 */
	private Charge_over calculateCharge_over(ChargingPrice_over cp, ChargingMethodDetail cmd, double volume) {
		
		Charge_over charge_ = new Charge_over();
		
			charge_.dbCharge_over = volume * cp.dbCharge_over;
		

			charge_.dbChargeVolume = volume;
		
		
		return charge_;
	}



	
	/**
	 * Runs a single processSession pass on a new instance.
	 */
	public static void main(String[] args) throws Exception {
		FixRating_DATA rating = new FixRating_DATA();
		String day =	getDateTime("dd/MM/yyyy");
		
		System.out.println("---------------------Rating DATA----------------Date: "+day);
		rating.processSession();
	}
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern, using the default time
	 * zone and locale.
	 */
	private static String getDateTime(String f) {  
		 DateFormat dateFormat = new SimpleDateFormat(f);
		 Date date = new Date();
		 return dateFormat.format(date);
	}
	
	
	/**
	 * Feeds the file through the digest in 1024-byte chunks, then hex-encodes the hash. With MD5
	 * this gives 32 lowercase characters, and digest() resets the digest afterwards.
	 */
	private static String getFileChecksum(MessageDigest digest, File file) throws IOException
    {
        //Get file input stream for reading the file content
        FileInputStream fis = new FileInputStream(file);
        try {
        //Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];
        int bytesCount = 0; 
          
        //Read file data and update in message digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        };
        } finally {
        //close the stream; We don't need it now.
        fis.close();
        }
         
        //Get the hash's bytes
        byte[] bytes = digest.digest();
         
        //Convert the bytes to hexadecimal format
        StringBuilder sb = new StringBuilder();
        for(int i=0; i< bytes.length ;i++)
        {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep
            // the zero pad. For example, byte 0x0a gives 266, then "10a", then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }      
         
        //return complete hash
       return sb.toString();
    }

	/**
	 * Appends a yyyyMM folder to errDir, so repeated calls would nest; processSession calls it
	 * once per session through create_error_. It deletes any existing error_data_ and
	 * incoming_data_ files for the current hour (yyyy.MM.dd.HH) and opens new appending writers to
	 * them in fw and fin. It returns 1 whenever it completes; failures surface as IOException.
	 */
	public int create_error() throws IOException
	{
		/// CREATE THU MUC FOLDER
		String datestring = Utils.getDateTime("yyyyMM");
		errDir = errDir + datestring + File.separator; 
		
		
		/// CREATE FILE ERROR 
		String datefile_s = Utils.getDateTime("yyyy.MM.dd.HH");
		
		new File(errDir+"error").mkdirs();
		
		String fileError = errDir+"error" + File.separator + "error_data_"  + datefile_s + ".txt";
		
		File file = new File(fileError);
		if (file.exists()) {
			file.delete();
		}
		String fileIncomTxt = errDir + "error" + File.separator + "incoming_data_"  + datefile_s + ".txt";
		file = new File(fileIncomTxt);
		if (file.exists()) {
			file.delete();
		}
		// CREATE OBJECT FILE ERROR
		fw = new FileWriter(fileError, true);
		fin = new FileWriter(fileIncomTxt, true);

		return 1;
	}



}
