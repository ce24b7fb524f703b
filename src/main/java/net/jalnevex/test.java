/*
 * Writes info messages to the log4j logger named sql; main first configures log4j from
 * conf/log4j.properties, while the constructor alone just logs.
 */
package net.jalnevex;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class test {
	public test() {
		String loggerName = "sql";
		Logger.getLogger(loggerName).info("6545645");
		Logger.getLogger(loggerName).info("6456456");
	}
	
	public static void main(String[] args) {
		// you can load from property settings file

		PropertyConfigurator.configure("conf/log4j.properties");
		Logger.getLogger("sql").info("88989896456456456458989888");
		new test();
		
	}
}
