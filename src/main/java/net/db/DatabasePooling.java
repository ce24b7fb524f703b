/*
 * Loads database settings once when the class loads and hands out JDBC connections from data
 * sources kept in static tables, so every instance shares them. When IdentifyDB is oracle, in any
 * letter case, init turns each listed id into a DBParameters entry and a caching OracleDataSource
 * under that id; any other value builds one MySQL data source instead. getConnection, isExists and
 * close all branch on the same flag, and setDBConfigFile can run init again.
 */
package net.db;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import net.conf.Props;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.configuration.ConfigurationException;

public class DatabasePooling 
{
	//Configuration file properties file for database 
	private static final String DB_CONFIG_FILE = "conf/database.properties";
	private static Hashtable<String,DBParameters> dbNameList = new Hashtable<String,DBParameters>();	
	private static Hashtable<String ,OracleDataSource> odsList = new Hashtable<String, OracleDataSource>();
	private static String IdentifyDB;
	private static String mysql_url;
	private static String mysql_username;
	private static String mysql_password;
	
	private static MysqlDataSource mds = null;
	
	
	/**
	 * Runs at class load, so the default file's settings are in place before any method runs; init
	 * prints its checked failures instead of throwing them.
	 */
	static
	{
		init(DB_CONFIG_FILE);
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void init (String configFile) 
	{
		try 
		{
			Props props = Props.loadProperties(configFile);
			IdentifyDB = props.getString("IdentifyDB");
			if(IdentifyDB.toLowerCase().equals("oracle")){
				// Each id prefixes its own keys, so the id default reads default.user,
				// default.url, default.min-limit and so on.
				String[] dbIDLst = props.getStringArray("database-id");
				int i=0;
				while (i <= dbIDLst.length - 1)
				{
					DBParameters dbs = new DBParameters(dbIDLst[i],
							props.getString(dbIDLst[i]+".type"),
							props.getString(dbIDLst[i]+".user"),
							props.getString(dbIDLst[i]+".password"),
							props.getString(dbIDLst[i]+".url"),
							props.getString(dbIDLst[i]+".cache-name"),
							props.getString(dbIDLst[i]+".min-limit"),
							props.getString(dbIDLst[i]+".max-limit"),
							props.getString(dbIDLst[i]+".initial-limit"),
							props.getString(dbIDLst[i]+".connection-wait-timeout"),
							props.getString(dbIDLst[i]+".validate-connection")
							);

					// an id already loaded keeps its data source
					if(dbNameList.containsKey(dbs.getDbID())) {
						i++;
						continue;
					}
					dbNameList.put(dbs.getDbID(), dbs);
					OracleDataSource ods = new OracleDataSource();
					ods.setURL(dbs.getUrl());
					ods.setUser(dbs.getUser());
					ods.setPassword(dbs.getPassword());
					ods.setConnectionCachingEnabled(true);

					Properties cacheProps = new Properties();
					// Properties rejects null values, so each of these five keys needs a value for
					// the id, or setProperty throws a NullPointerException that none of the
					// catches below handles.
					cacheProps.setProperty("MinLimit", dbs.getMinLimit());
					cacheProps.setProperty("MaxLimit", dbs.getMaxLimit());
					cacheProps.setProperty("InitialLimit", dbs.getInitialLimit());
					cacheProps.setProperty("ConnectionWaitTimeout", dbs.getConnectionWaitTimeout());
					cacheProps.setProperty("ValidateConnection", dbs.getValidateConnection());
					
					ods.setConnectionCacheProperties(cacheProps);
					
					odsList.put(dbs.getDbID(), ods);
					i++;
			} 

			}else{
				// Any IdentifyDB other than oracle comes here and builds the single shared
				// MysqlDataSource.
				mysql_url =  props.getString("mysql_url");
				mysql_username =  props.getString("mysql_username");
				mysql_password =  props.getString("mysql_password");
				makeMySQLDataSource();		
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

	}//end: init	
	

	private static void makeMySQLDataSource() throws SQLException {
		mds = new MysqlDataSource();
		
		mds.setURL(mysql_url);
		mds.setUser(mysql_username);
		mds.setPassword(mysql_password);
		// Connector/J reads this timeout in milliseconds, and auto-reconnect is switched on.
		mds.setConnectTimeout(80);
		
		mds.getAutoReconnectForPools();
		mds.setAutoReconnect(true);
	}	
	
	
	/**
	 * @param dbConfigFile Database configuration file
	 */
	public static void setDBConfigFile(String dbConfigFile)
	{
		// Reruns init on another file: ids already loaded keep their data source and new ids are
		// added, while in MySQL mode the shared source is replaced.
		init(dbConfigFile);

	}//end: setDBConfigFile

	
	
	public Connection getConnection() throws SQLException
	{
		// Uses the Oracle source registered as default; an id never loaded makes get return null
		// and the call throw. In MySQL mode, a source cleared by close is rebuilt first.
		if(IdentifyDB.toLowerCase().equals("oracle")){
			return odsList.get("default").getConnection();
		}else{
				if(mds==null) makeMySQLDataSource();
				return mds.getConnection();			
		}
	}

	
	
	
	/**
	 * @param dbID Database id corresponding to properties file
	 * @return Connection
	 */
	public Connection getConnection(String dbID) throws SQLException
	{
		// In MySQL mode dbID is ignored, and the one shared source serves every id.
		if(IdentifyDB.toLowerCase().equals("oracle")){
			System.out.println("JDOE:-"+odsList.get(dbID).toString());
			return odsList.get(dbID).getConnection();
		}else{
			if(mds==null) makeMySQLDataSource();
			System.out.println("JDOE:"+mds);
				return mds.getConnection();			
			}	
	}//end: getConnection

	/**
	 * Check for dbID exists in database collection
	 * @param dbID Database id 
	 */
	public boolean isExists(String dbID){
		
		// Only the Oracle branch of init fills odsList, so in MySQL mode this is false for each id
		// unless an earlier load ran in Oracle mode.
		return odsList.containsKey(dbID);
		
	}//end: isExists



	public static void listCacheInfos() throws SQLException
	{
		@SuppressWarnings("unused")
		OracleConnectionCacheManager occman =
			OracleConnectionCacheManager.getConnectionCacheManagerInstance();

		
		
	}//end: listCacheInfos


	

	// close the data source of the given database
	public  boolean close(String dbName)
	{
		try {
			// In Oracle mode the data source is closed but stays in odsList; in MySQL mode the
			// reference is dropped so that the next getConnection builds a new one.
			if(IdentifyDB.toLowerCase().equals("oracle")){
				odsList.get(dbName).close();
			}
			else{
					mds = null;

				}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}//end: close


	
	public static void main (String args[]) throws IOException
	{
		try 
		{
			DatabasePooling me = new DatabasePooling();
			int i = 0;
			while(i < 10)
			{
				System.out.println("step :" + i);
				Connection c = me.getConnection("default");
				System.out.println("step :" + i);
				c.close();
				i++;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}//end: main

}
