/*
 * Holds the settings of one configured database as plain strings: an id, a type, the login, the
 * URL and the connection-cache limits. DatabasePooling reads these fields to build a pooled data
 * source. The full constructor sets all eleven fields at once, while the no-argument constructor
 * leaves each field null until a setter runs.
 */
package net.db;

public class DBParameters {

	
	public static final String JDBC_DRIVER = "org.hsqldb.jdbcDriver";

	
	
	
	/**
	 * These are type names a caller can compare against; the constructor stores whatever type text
	 * it is given without checking it against them.
	 */
	public static final String DBTYPE_HSQLDB = "HSQLDB";
	public static final String DBTYPE_ORACLE = "ORACLE";

	/**
	 * DatabasePooling files this entry and its data source under this key, and when an id repeats,
	 * the first entry loaded is kept.
	 */
	private String dbID = null;
	private String type = null;
	private String user = null;
	private String password = null;
	private String url = null;
	private String cacheName = null;
	/**
	 * The cache limits stay as text and are never parsed in this class; DatabasePooling copies
	 * them unchanged into the Oracle cache properties.
	 */
	private String minLimit = null;
	private String maxLimit = null;
	private String initialLimit = null;
	private String connectionWaitTimeout = null;
	private String validateConnection = null;

	public DBParameters() {
	}

	public DBParameters(String dbID,
			String type,
			String user,
			String password,
			String url,
			String cacheName,
			String minLimit,
			String maxLimit,
			String initialLimit,
			String connectionWaitTimeout,
			String validateConnection
			) {
		
		this.dbID= dbID;
		this.type = type;
		this.user = user;
		this.password = password;
		this.url = url;
		this.cacheName = cacheName;
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
		this.initialLimit = initialLimit;
		this.connectionWaitTimeout = connectionWaitTimeout;
		this.validateConnection = validateConnection;
		}
		/**
		 * The cache settings have protected accessors, so only this package and subclasses can
		 * read or change them; DatabasePooling sits in the same package and uses the getters.
		 */
		protected String getCacheName() {
			return cacheName;
		}
		protected void setCacheName(String cacheName) {
			this.cacheName = cacheName;
		}
		protected String getMinLimit() {
			return minLimit;
		}
		protected void setMinLimit(String minLimit) {
			this.minLimit = minLimit;
		}
		protected String getMaxLimit() {
			return maxLimit;
		}
		protected void setMaxLimit(String maxLimit) {
			this.maxLimit = maxLimit;
		}
		protected String getInitialLimit() {
			return initialLimit;
		}
		protected void setInitialLimit(String initialLimit) {
			this.initialLimit = initialLimit;
		}
		protected String getConnectionWaitTimeout() {
			return connectionWaitTimeout;
		}
		protected void setConnectionWaitTimeout(String connectionWaitTimeout) {
			this.connectionWaitTimeout = connectionWaitTimeout;
		}
		protected String getValidateConnection() {
			return validateConnection;
		}
		protected void setValidateConnection(String validateConnection) {
			this.validateConnection = validateConnection;
		}
		public String getType() {
			return type;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}

		
		public String getUrl() {
			return url;
		}
		
		public String getDbID(){
			return dbID;
		}
		public void setDbID(String dbID){
			this.dbID = dbID;
		}
		
		/**
		 * Builds a multi-line dump of every field, the password included, as "name :value" lines;
		 * a null field shows as the text null through string concatenation.
		 */
		public String info() {

			return "Database Info: \n" +
					"databaseID :" + dbID + "\n"+
					"type :" + type + "\n" +
					"user :" + user + "\n" +
					"password :" + password + "\n" +
					"url :" + url + "\n" +
					"cacheName :" + cacheName + "\n" +
					"minLimit :" + minLimit + "\n" +
					"maxLimit :" + maxLimit + "\n" +
					"initialLimit :" + initialLimit + "\n" +
					"connectionWaitTimeout :" + connectionWaitTimeout + "\n"+
					"validateConnection :" + validateConnection;
		}

		public void setType(String type){
			this.type = type;
		}
		
		public void setUser(String user){
			this.user = user;
		}

		public void setPassword(String password){
			this.password = password;
		}
		
		public void setUrl(String url){
			this.url = url;
		}

	
	
	
}
