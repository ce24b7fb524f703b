/*
 * Base for session work: subclasses supply processSession, and logMonitor logs one info line.
 */
package net.obtelix;

import org.apache.log4j.Logger;

public abstract class PortalThread {

	protected abstract void processSession() throws Exception;

	protected void logMonitor(String line) {
		// getClass gives the runtime subclass, so each subclass logs under its own logger name.
		Logger.getLogger(getClass()).info(line);
	}
}
