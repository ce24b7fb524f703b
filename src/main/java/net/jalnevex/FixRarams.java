/*
 * Gives the rating job its database access for data charging: a cache of per-sequence charges,
 * duplicate checks and bookkeeping for received CDR files, inserts of rated detail rows, and reads
 * and updates of detail rows waiting for diameter charging. Each JDBC method takes its own
 * connection from a new DatabasePooling, runs one statement and hands its result set, statement
 * and connection to close in a finally block. The two insert methods switch off auto-commit and
 * commit themselves, returning "1" on success and "0" after a rollback. The other methods print
 * failures and return what they had so far, usually an empty string, instead of throwing.
 */
package net.jalnevex;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import net.cache.MultipleCache;
import net.conf.Props;
import net.db.DataAccess;
import net.db.DatabasePooling;
import net.beldelix.InitializationException;

import org.apache.log4j.Logger;

public class FixRarams {
	private DataAccess da = new DataAccess();
	
	/**
	 * Passed as the last argument of the loadDataFromDB call in load_Charge_Data.
	 */
	private static final int TYPE_QUERY_ID = 1;
	private static final int TYPE_REF_ID = 2;
	
	public MultipleCache load_Charge_Data() throws InitializationException
	{
		MultipleCache chargePrice = new MultipleCache();
		
		try {
		     // Each row is the constant 'DATA', a key made of seq_id followed by five zeros, and
		     // the two charge columns; seq_id 12 gives the key 1200000.
		     String sSQL = "select 'DATA',CONCAT(seq_id,'00000'),charge, charge_over from billing.cost_data_mbiz order by seq_id";
			chargePrice.loadDataFromDB("CHARGE_PRICE", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			// Rethrown after printing so the caller still learns that the cache could not be
			// filled.
			throw e;
		}
		
		return chargePrice;
	}
	/**
	 * Counts company_information rows with this company_id and returns the count as text, "0" if
	 * no row comes back, and an empty string if the query fails.
	 */
	public String check_company(String id_){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     PreparedStatement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      stmt = cn.prepareStatement(" SELECT count(1) count_ FROM billing.company_information where company_id=? ");
		      stmt.setString(1, id_);
		      rs = stmt.executeQuery();		      
		      if (rs.next())
		      {	
		    	  
		    	 result = rs.getString("count_");	
		    	
		      }else{
		    	  result = "0";
		      }
		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      // Closes the result set, then the statement, then the connection; any of them may
		      // still be null if an earlier step threw.
		      close(rs, stmt, cn);
		    }
		   return result;
	  } //check_company 
	
	
	
	/**
	 * Returns how many filename_cdr rows already carry this file name, as text, or an empty string
	 * on failure; anything other than "0" means the name was recorded before.
	 */
	public String check_file(String filename){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     PreparedStatement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      String sql = "SELECT count(1) count_ FROM billing.filename_cdr where file_name=? ";
		      stmt = cn.prepareStatement(sql);
		      stmt.setString(1, filename);
		      rs = stmt.executeQuery();
		      // Logs only the SQL text with its placeholder, not the file name that was bound.
		      Logger.getLogger("sql").info("Check_file_name: "+sql);
		      if (rs.next())
		      {		    	 
		    	 result = rs.getString("count_");		    	 
		    	
		      }else{
		    	  result = "0";
		      }
		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(rs, stmt, cn);
		    }
		   return result;
	  }
	
	/**
	 * Like check_file, but matches on content and counts only rows whose date_create falls on the
	 * current database date, so the same content recorded on an earlier day gives "0".
	 */
	public String check_content(String content){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     PreparedStatement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      // Both sides are formatted to year-month-day, which drops the time of day from the
		      // comparison.
		      String sql = "SELECT count(1) count_ FROM billing.filename_cdr where content=? and date_format(date_create,'%Y-%m-%d')=date_format(sysdate(),'%Y-%m-%d') ";
		      stmt = cn.prepareStatement(sql);
		      stmt.setString(1, content);
		      rs = stmt.executeQuery();
		      Logger.getLogger("sql").info("Check_content_file: "+sql);
		      if (rs.next())
		      {		    	 
		    	 result = rs.getString("count_");		    	 
		    	 
		      }else{
		    	  result = "0";
		      }
		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(rs, stmt, cn);
		    }
		   return result;
	  }
	
	/**
	 * Records a file name and its content with the database's current time; returns "1" after the
	 * commit, or "0" after a rollback when any step fails.
	 */
	public String Insert_file_data(String filename, String content ){    
		   Connection cn = null;         	    
		    PreparedStatement stmt = null;	    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();		     
		      // With auto-commit off, the insert only becomes visible through the explicit commit
		      // below.
		      cn.setAutoCommit(false);
		      String sSQL = "insert into billing.filename_cdr( file_name, content, date_create) " +
		  			"values(?,?,sysdate())";
		      stmt = cn.prepareStatement(sSQL);
		      stmt.setString(1, filename);
		      stmt.setString(2, content);
		      
		       stmt.executeUpdate();		      
		      cn.commit();	     		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    	rollback(cn);
		    	// The finally block still closes the statement and connection before this value is
		    	// returned.
		    	return "0";
		    }
		    finally {
		      close(stmt, cn);
		    }
		   return "1";
	  }
	
	// a file whose rating failed is no longer recorded, so the next run rates it again
	public void Delete_file_data(String filename){    
		   Connection cn = null;         	    
		    PreparedStatement stmt = null;	    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();		     
		      stmt = cn.prepareStatement("delete from billing.filename_cdr where file_name=?");
		      stmt.setString(1, filename);
		      // Runs without changing auto-commit or committing, unlike the insert methods.
		      stmt.executeUpdate();		      
		    }
		    catch(Exception e){
		    	// A failed delete is only printed; the caller gets no signal.
		    	e.printStackTrace();
		    }
		    finally {
		      close(stmt, cn);
		    }
	  }
	
	/**
	 * Inserts one rated row into cdr_data_detail and returns "1" after commit or "0" after
	 * rollback. Parameters map by position: calling fills a_sub, charge_data cost_data, money
	 * money_data, company company_id, charging charging_proxy, nameHost user_id and ipAddress
	 * user_ip.
	 */
	public String Insert_cdr_data(String service, String scenario, String  subscriber, String call_type,String calling, long data_limit,  long data_before, long data_after, 
			long data_use,  long data_vn, String date_, int charge_id, double charge_data, long money,double discount_data, String company, int type_charge, String type_msisdn, String charging, String nameHost,String ipAddress){    
		   Connection cn = null;         	    
		    PreparedStatement stmt = null;	    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();		     
		      cn.setAutoCommit(false);
		      // There are 21 placeholders. date_create takes sysdate() between placeholders 19 and
		      // 20, and date_ must be text in day/month/four-digit-year form for str_to_date to
		      // read it.
		      String sSQL = "insert into billing.cdr_data_detail(service,scenario,subscriber,call_type,a_sub, data_limit, data_before, data_after, data_use, data_vn, data_date, charge_id, cost_data, money_data, discount_data, company_id, type_charge, type_msisdn,charging_proxy, date_create, user_id, user_ip) " +
		  			"values (?,?,?,?,?,?,?,?,?,?, str_to_date(?,'%d/%m/%Y'),?,?,?,?,?,?,?,?, sysdate(),?,?)";
		      System.out.println("------- sSQL:"+sSQL);
		      stmt = cn.prepareStatement(sSQL);
		      stmt.setString(1, service);
		      stmt.setString(2, scenario);
		      stmt.setString(3, subscriber);
		      stmt.setString(4, call_type);
		      stmt.setString(5, calling);
		      stmt.setLong(6, data_limit);
		      stmt.setLong(7, data_before);
		      stmt.setLong(8, data_after);
		      stmt.setLong(9, data_use);
		      stmt.setLong(10, data_vn);
		      stmt.setString(11, date_);
		      stmt.setInt(12, charge_id);
		      stmt.setDouble(13, charge_data);
		      stmt.setLong(14, money);
		      stmt.setDouble(15, discount_data);
		      stmt.setString(16, company);
		      stmt.setInt(17, type_charge);
		      stmt.setString(18, type_msisdn);
		      stmt.setString(19, charging);
		      stmt.setString(20, nameHost);
		      stmt.setString(21, ipAddress);
		       stmt.executeUpdate();		      
		      cn.commit();	     		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    	rollback(cn);
		    	return "0";
		    }
		    finally {
		      close(stmt, cn);
		    }
		   return "1";
	  }
	
	/**
	 * Looks up the cost_data row for a data limit, joined to its cost_data_mbiz charge, and
	 * returns "rat_id,data,charge" from the first row. It returns "0" when none matches and an
	 * empty string on failure. The charge is read as a float, so a charge of 1200 appears as
	 * 1200.0, giving for example "4,500,1200.0".
	 */
	public String get_CostData(Long data_){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     PreparedStatement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      String sql = " SELECT rat_id, data, b.charge charge FROM billing.cost_data a, billing.cost_data_mbiz b  where a.rat_id=b.seq_id and a.data_limit=? ";
		      stmt = cn.prepareStatement(sql);
		      // The Long is bound as text; a null argument becomes the string null.
		      stmt.setString(1, String.valueOf(data_));
		      rs = stmt.executeQuery();
		      Logger.getLogger("sql").info(sql);
		      if (rs.next())
		      {		    	 
		    	 result = rs.getString("rat_id")+","+rs.getString("data")+","+rs.getFloat("charge");		    	 
		    	
		      }else{
		    	  result = "0";
		      }
		     
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(rs, stmt, cn);
		    }
		   return result;
	  }
	
	/**
	 * Reads only the oldest cdr_data_detail row with type_charge 0 and no status yet, and returns
	 * its fields joined with commas. It returns "0" when no row waits and an empty string on
	 * failure.
	 */
	public String get_charge_diameter_(){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     Statement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      stmt = cn.createStatement();
		      rs = stmt.executeQuery(" select id, a_sub, data_limit, data_before, data_after, data_use, data_date, data_vn, " +
		      		"\tcharge_id, cost_data, service_code, money_data, discount_data, company_id, date_create, user_id, " +
		      		"\tuser_ip, type_charge,type_msisdn, status  from cdr_data_detail where type_charge=0 and status is null "
		      		+ " order by date_create " );
		      
		     
		      // Reading type_charge as a float turns 0 into 0.0 in the returned text.
		      if (rs.next())
		      {	
		    	
		    	  // a_sub, money_data, data_use, type_charge 
		    	 result = rs.getString("a_sub")+","+rs.getString("money_data")+","+rs.getString("data_use")+","+rs.getFloat("type_charge");	 	
		    	
		      }else{
		    	  result = "0";
		      }
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(rs, stmt, cn);
		    }
		   return result;
	  } //get_charge_diameter_ 	
	
	/**
	 * Runs the query held under sql_data in conf/config.properties and turns each row into
	 * "id#a_sub#money_data#service", for example "17#A#5000#S"; the query must return those four
	 * columns.
	 */
	public ArrayList<String> get_charge_diameter(){    
	      
		ArrayList<String> arr = new ArrayList<String>();
		   Connection cn = null;      
		     ResultSet rs = null;
		     Statement stmt = null;
		     String st = "";
		     String sql_data = "";
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      stmt = cn.createStatement();
		      // the query comes from the "sql_data" entry of the configuration
		      Props props = Props.loadProperties("conf/config.properties");     
		      sql_data = props.getString("sql_data");
		      
		     System.out.println("------- sql_data:"+sql_data);
		      rs = stmt.executeQuery(sql_data);
		     
		    
		    	  while(rs.next()){
			    	 st = rs.getString("id")+"#"+rs.getString("a_sub")+"#"+rs.getString("money_data")+"#"+rs.getString("service");  
			    	 arr.add(st);
		    	 }
		    	
		    	
		     
		      // The finally block closes the resources before the list is handed back.
		      return arr;
		    }
		    catch(Exception e){
		    	// After a failure, the returned list holds the rows converted before the error,
		    	// possibly none.
		    	e.printStackTrace();
		    }
		    finally {
		      close(rs, stmt, cn);
		    }
		   return arr;
	  }
	
	/**
	 * Marks one detail row as handled by setting status 1 and storing return_, but only while its
	 * status is still null and both id and a_sub match, so a repeat call changes nothing. Returns
	 * "1" even when no row matched, and an empty string if the update throws.
	 */
	public String update_charge_diameter_(int id,String msisdn, String return_){    
	      String result="";  
		   Connection cn = null;      
		     ResultSet rs = null;
		     PreparedStatement stmt = null;
		    
		    try
		    {
		      DatabasePooling pool = new DatabasePooling();
		      cn = pool.getConnection();
		      stmt = cn.prepareStatement(" update billing.cdr_data_detail set status=1, return_=? where id=? and a_sub=? and status is null  ");
		      stmt.setString(1, return_);
		      stmt.setInt(2, id);
		      stmt.setString(3, msisdn);
		      stmt.executeUpdate();
		      result = "1";
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(stmt, cn);
		    }
		   return result;
	  } //update_charge_diameter_ 	
	
	/**
	 * Calls the database function billing.update_value_diameter with the five arguments and
	 * returns the text it gives back, or an empty string on failure.
	 */
	public String update_value_diameter(String id,String msisdn, String return_, String status, String type_service){    
	      Connection cn = null;	      
	      CallableStatement stmt = null;
	      String result="";
	      try
		    {
	    	  System.out.println("update_value_diameter: ID : "+id+" return_: "+return_);
	    	  DatabasePooling pool = new DatabasePooling();
			  cn = pool.getConnection();
		      stmt = cn.prepareCall("{? = call billing.update_value_diameter(?,?,?,?,?)}");
		      // Index 1 is the function's return value, so the inputs start at index 2.
		      stmt.registerOutParameter(1, Types.VARCHAR);
		      stmt.setString(2, id);
		      stmt.setString(3, msisdn);
		      stmt.setString(4, return_);
		      stmt.setString(5, status);		  
		      stmt.setString(6, type_service);		  
		      stmt.execute();
		      result = stmt.getString(1);	      
		   }
	      catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		      close(stmt, cn);
		    }
		   return result;
	  }

	/**
	 * Null-safe, and it swallows its own errors so the caller's catch block can still return "0".
	 */
	private static void rollback(Connection cn) {
		try {
			if (cn != null)
				cn.rollback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes each resource in argument order inside its own try, so a failure on one still lets
	 * the rest close; null entries are skipped.
	 */
	private static void close(AutoCloseable... resources) {
		for (AutoCloseable resource : resources) {
			try {
				if (resource != null)
					resource.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
