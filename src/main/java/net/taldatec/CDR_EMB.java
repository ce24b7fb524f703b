/*
 * Holds one serializable event record made of nine text fields and a start time. The record can be
 * filled from separate strings or from a split row. The row constructor copies columns 0–8 and
 * parses the timestamp in column 9 only when the upper-cased first column equals the given code;
 * otherwise it blanks the text fields. toString joins all ten fields with commas.
 */
package net.taldatec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CDR_EMB implements Serializable{	
	private static final long serialVersionUID = 1L;
	private String Service_type 			="";
	private String Scenario 				="";
	/**
	 * Has no initializer, so it is null until a constructor assigns it.
	 */
	private String Subscriber_type 			;
	private String Call_type 				="";
	private String Office_hours				="";
	private String Payer 					="";
	private String A_number					=""; //MSISDN
	private String B_number					="";
	private String C_number					="";
	/**
	 * Null when parsing fails, and also when the row constructor sees a non-matching row.
	 */
	private Date Event_start_time;
	
	public static SimpleDateFormat simpleDateFormat=new SimpleDateFormat("ddMMyyyy HHmmss");
	public static SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyyMMdd ssmmHH");
	public static SimpleDateFormat dateFormat=new SimpleDateFormat("ddMMyyyy");
	public static SimpleDateFormat monthFormat=new SimpleDateFormat("MMyyyy");
	public static SimpleDateFormat timeFormat=new SimpleDateFormat("HHmmss");
	
	/**
	 * The start time is parsed with the ddMMyyyy pattern only, so the time of day is midnight. Any
	 * trailing text after the date is ignored by DateFormat.parse(String).
	 */
	public CDR_EMB(String Service_type, String Scenario,String Subscriber_type, String Call_type, String Office_hours,String Payer, 
			String A_number, String B_number,String C_number,String Event_start_time) {
		
		this.Service_type = Service_type;
		this.Scenario = Scenario;
		this.Subscriber_type = Subscriber_type;
		this.Call_type = Call_type;
		this.Office_hours = Office_hours;
		this.Payer = Payer;
		this.A_number = A_number;
		this.B_number = B_number;
		this.C_number = C_number;				
			
			try {
				this.Event_start_time=dateFormat.parse(Event_start_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
	}
	
	public CDR_EMB(String[] data, String CodeService) {
		// Prints the code to standard output on every call.
		System.out.println("... CDR_BILLING ------ " + CodeService);
		
		// A matching row needs at least 10 columns. Only the row's first column is upper-cased, so
		// the code must already be upper case to match.
		if (CodeService.equals(data[0].toUpperCase())) {
			
		this.Service_type 			= data[0];
		this.Scenario 				= data[1];
		this.Subscriber_type 		= data[2];
		this.Call_type				= data[3];
		this.Office_hours 			= data[4];
		this.Payer 					= data[5];
		this.A_number 				= data[6];
		this.B_number 				= data[7];
		this.C_number 				= data[8];
		
	try {
			// Reorders the timestamp in column 9 the same way the CDR_DATA row constructor does.
			// The column must be at least 19 characters long, or a StringIndexOutOfBoundsException
			// escapes the constructor.
			this.Event_start_time=simpleDateFormat.parse(data[9].substring(8, 10)+data[9].substring(5,7)+data[9].substring(0, 4)+" "+data[9].substring(11,19).replace(":", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		}else {
			
			// Subscriber_type becomes an empty string rather than null, while Event_start_time
			// stays null.
			this.Service_type 			="";
			this.Scenario ="";
			this.Subscriber_type 		="";
			this.Call_type				="";
			this.Office_hours 			="";
			this.Payer 					="";
			this.A_number 				="";
			this.B_number 				="";
			this.C_number 				="";
						
		}
	}
	
	/**
	 * Returns A_number followed by one comma.
	 */
	public String toGprsRatedCdr(String tengoi)
	{
		StringBuffer gd=new StringBuffer("");
		gd.append(this.A_number);
		gd.append(",");
		return gd.toString();
	}

	
	public String getService_type() {
		return Service_type;
	}

	public void setService_type(String Service_type) {
		this.Service_type = Service_type;
	}

	public String getScenario() {
		return Scenario;
	}

	public void setScenario(String Scenario) {
		this.Scenario = Scenario;
	}

	public String getSubscriber_type() {
		return Subscriber_type;
	}

	public void setSubscriber_type(String Subscriber_type) {
		this.Subscriber_type = Subscriber_type;
	}

	public String getCall_type() {
		return Call_type;
	}

	public void setCall_type(String Call_type) {
		this.Call_type = Call_type;
	}

	public String getOffice_hours() {
		return Office_hours;
	}

	public void setOffice_hours(String Office_hours) {
		this.Office_hours = Office_hours;
		
	}

	public String getPayer() {
		return Payer;
	}

	public void setPayer(String Payer) {
		this.Payer = Payer;
	}

	public String getA_number() {
		return A_number;
	}

	public void setA_number(String A_number) {
		this.A_number = A_number;
	}

	
	public String getB_number() {
		return B_number;
	}

	public void setB_number(String B_number) {
		this.B_number = B_number;
	}

	public String getC_number() {
		return C_number;
	}

	public void setC_number(String C_number) {
		this.C_number = C_number;
	}
	
	

	public Date getEvent_start_time() {
		return Event_start_time;
	}

	public void setEvent_start_time(Date Event_start_time) {
		this.Event_start_time = Event_start_time;
	}
	
	@Override
	public String toString() {
		
			// Event_start_time is printed through Date.toString. An unset field prints as "null".
			return Service_type + "," + Scenario + "," + Subscriber_type + "," + Call_type + "," + Office_hours + ","
					+ Payer + "," + A_number + "," + B_number + ","+ C_number + "," + Event_start_time;	
			
	}

}
