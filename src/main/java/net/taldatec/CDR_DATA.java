/*
 * Turns one split text row into a serializable usage record. The constructor compares the
 * upper-cased first column with the code it is given. If they match, it copies the selected
 * columns, turns the timestamp in column 9 into both a Date and a dd/MM/yyyy string, and parses
 * the counters in columns 12, 35, 38 and 39 as long values. Otherwise it blanks every field.
 * toString writes the record out as one comma-separated line. The static DBF arrays describe a
 * separate 28-column output layout.
 */
package net.taldatec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CDR_DATA implements Serializable{	
	private static final long serialVersionUID = 1L;
	private String service 			="";
	private String scenario 		="";
	private String subscriber 		="";
	private String call_type 		="";
	private String calling 			=""; // MSISDN
	/**
	 * Set only by the matching branch of the constructor or by setDatetime, so it stays null when
	 * the row does not match or its timestamp fails to parse.
	 */
	private Date datetime;
	private String strDateTime 		=""; // dd/MM/yyyy
	private long data_limit 		=0;
	private long data_before		=0;
	private long data_after 		=0;
	private long data_use			=0;
	private int charge_id 			=0;
	private double cost_data 		=0;
	private int property_code 		=0;
	private String codeservice 	="";
	/**
	 * The constructor never assigns this, so it stays 0 unless setFree_blk is called, and toString
	 * prints it as 0.0.
	 */
	private double free_blk 		=0;
	private double national 		=0;
	private String company 		="";
	private String charging 		="";
	
	/**
	 * Accepts the string the constructor builds from column 9, day first and then time with no
	 * separators. It is static, so every instance shares this one formatter.
	 */
	public static SimpleDateFormat simpleDateFormat=new SimpleDateFormat("ddMMyyyy HHmmss");
	public static SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyyMMdd ssmmHH");
	public static SimpleDateFormat dateFormat=new SimpleDateFormat("ddMMyyyy");
	public static SimpleDateFormat monthFormat=new SimpleDateFormat("MMyyyy");
	public static SimpleDateFormat timeFormat=new SimpleDateFormat("HHmmss");
	
	// DBF output layout: field names, types, lengths and decimal places
	public static final String[] DBF_FIELDS_NAME = {"A_SUBS", "DATE", "TIME", "DURATION", "B_SUBS", "ZONE", "NW_GROUP",
			"NATL_ID", "NATIONAL", "INTL_ID", "INTL_VND", "SERV_ID", "SERV", "ZN", "COMMENT", "LAC", "CELLID", "NVU",
			"MATINH", "KV", "FREE_BLK", "FREE_NATL", "FREE_KM", "BLK_VNPT", "FREE_VNPT", "NATL_VNPT", "CUOC_NM",
			"DIALDIGIT"};
	public static final char[] DBF_FIELD_TYPE = {'C', 'D', 'C', 'N', 'C', 'C', 'C', 'N', 'F', 'N', 'N', 'N', 'N', 'C',
			'C', 'C', 'C', 'C', 'C', 'C', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'C'};
	/**
	 * Each of the four DBF arrays holds 28 entries, and index i in each describes the same column.
	 * For example, index 8 (NATIONAL) is type F, 11 wide, with 3 decimals.
	 */
	public static final int[] DBF_FIELD_LENGTH = {12, 8, 6, 6, 25, 25, 3, 2, 11, 2, 11, 2, 11, 1, 25, 5, 5, 1, 3, 1, 10,
			11, 11, 6, 11, 11, 11, 12};
	public static final int[] DBF_FIELD_DECIMAL = {0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 3, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0,
			3, 3, 0, 3, 3, 3, 0};
	
	/**
	 * The row needs at least 7 columns in every case, because columns 0–3 and 6 are read before
	 * the check. A matching row needs at least 42 columns. CodeService must not be null, and only
	 * the row's first column is upper-cased, so a match happens only when CodeService is already
	 * upper case.
	 */
	public CDR_DATA(String[] data, String CodeService) {
		this.service 	= data[0];
		this.scenario 	= data[1];
		this.subscriber = data[2];
		this.call_type	= data[3];
		this.calling 	= data[6]; // calling
		if (CodeService.equals(data[0].toUpperCase())) {
			try {
				// Characters 0–3 of column 9 are read as the year, 5–6 as the month, 8–9 as the
				// day and 11–18 as hh:mm:ss. They are reordered to ddMMyyyy plus HHmmss with the
				// colons removed. A value shorter than 19 characters throws
				// StringIndexOutOfBoundsException, which is not caught here.
				datetime=simpleDateFormat.parse(data[9].substring(8, 10)+data[9].substring(5,7)+data[9].substring(0, 4)+" "+data[9].substring(11,19).replace(":", ""));
			} catch (ParseException e) {
				// A parse failure is only printed and construction goes on. datetime stays null
				// while strDateTime below is still filled in.
				e.printStackTrace();
			}
			this.strDateTime=data[9].substring(8, 10)+"/"+data[9].substring(5,7)+"/"+ data[9].substring(0, 4);
			// Long.parseLong throws NumberFormatException on an empty or non-numeric column, which
			// ends construction.
			this.data_limit			=Long.parseLong(data[35]);	
			this.data_before 		=Long.parseLong(data[38]);
			this.data_after 		=Long.parseLong(data[39]);
			this.data_use			=Long.parseLong(data[12]);
			// These four values are fixed no matter what the row holds, and the non-matching
			// branch sets the same ones.
			this.charge_id 			=1;
			this.cost_data 			=0;
			this.property_code 		=6;
			this.national 			=0;
			this.company 			=data[40];
			this.charging 			=data[41];
		} else {
			// Overwrites the values copied from the row above. datetime is left null.
			this.service 			="";
			this.calling 			="";
			this.scenario 			="";
			this.subscriber 		="";
			this.call_type 			="";
			this.strDateTime 		="";
			this.data_limit 		=0;
			this.data_before		=0;
			this.data_after 		=0;
			this.data_use			=0;
			this.charge_id 			=1;
			this.cost_data 			=0.0;
			this.property_code 		=6;
			this.national 			=0.0;
			this.company 			="";
			this.charging 			="";
		}
	}
	
	/**
	 * Returns only the calling number followed by one comma; for example, a calling value of 123
	 * gives "123,".
	 */
	public String toGprsRatedCdr(String tengoi)
	{
		StringBuffer gd=new StringBuffer("");
		gd.append(this.calling);
		gd.append(",");
		return gd.toString();
	}
	
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(String subscriber) {
		this.subscriber = subscriber;
	}

	public String getCall_type() {
		return call_type;
	}

	public void setCall_type(String call_type) {
		this.call_type = call_type;
	}

	public String getCalling() {
		return calling;
	}

	public void setCalling(String calling) {
		this.calling = calling;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	
	public int getCharge_id() {
		return charge_id;
	}

	public void setCharge_id(int charge_id) {
		this.charge_id = charge_id;
	}

	public double getCostDATA() {
		return cost_data;
	}

	public void setCostDATA(double cost_data) {
		this.cost_data = cost_data;
	}

	public double getFree_blk() {
		return free_blk;
	}

	public void setFree_blk(double free_blk) {
		this.free_blk = free_blk;
	}

	public double getNational() {
		return national;
	}

	public void setNational(double national) {
		this.national = national;
	}

	/**
	 * Returns the shared static HHmmss formatter itself.
	 */
	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	public long getData_limit() {
		return data_limit;
	}

	public void setData_limit(long data_limit) {
		this.data_limit = data_limit;
	}

	public long getData_before() {
		return data_before;
	}

	public void setData_before(long data_before) {
		this.data_before = data_before;
	}

	public long getData_after() {
		return data_after;
	}

	public void setData_after(long data_after) {
		this.data_after = data_after;
	}

	public long getData_use() {
		return data_use;
	}

	public void setData_use(long data_use) {
		this.data_use = data_use;
	}

	public int getProperty_code() {
		return property_code;
	}

	public void setProperty_code(int property_code) {
		this.property_code = property_code;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCharging() {
		return charging;
	}

	public void setCharging(String charging) {
		this.charging = charging;
	}

	public String getStrDateTime() {
		return strDateTime;
	}

	public void setStrDateTime(String strDateTime) {
		this.strDateTime = strDateTime;
	}

	@Override
	public String toString() {
			// Writes 17 values in a fixed order. It uses strDateTime rather than datetime, places
			// codeservice between cost_data and national, and prints doubles in Double.toString
			// form, such as 0.0.
			return 		service + "," + scenario + "," + subscriber + "," + call_type + "," + calling + ","
					+ strDateTime + "," 
					+ data_limit + "," + data_before + "," + data_after+ "," + data_use + "," 
					+ charge_id + "," + cost_data + ","+ codeservice+"," + national + "," + free_blk+","
					+company+","+charging;
	}

}
