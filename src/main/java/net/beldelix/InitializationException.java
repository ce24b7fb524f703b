package net.beldelix;

import org.apache.commons.lang.exception.NestableException;

public class InitializationException extends NestableException {
	private static final long serialVersionUID = 4048205287633180700L;

	/**
	 * Both flags stay false unless the five-argument constructor or the setters change them.
	 */
	private boolean report = false;
	private boolean abort = false;

	/**
	 * Constructs a new <code>InitializationException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message
	 * @param moduleName
	 *            the module name
	 */
	public InitializationException(String msg, String moduleName) {
		// No constructor keeps moduleName; only the message and any cause reach the superclass.
		super(msg);
	}

	/**
	 * Constructs a new <code>InitializationException</code> with the specified
	 * detail message and cause.
	 * 
	 * @param msg
	 *            the detail message
	 * @param cause
	 *            the cause
	 * @param moduleName
	 *            the module name
	 */
	public InitializationException(String msg, Exception cause, String moduleName) {
		super(msg, cause);
	}

	/**
	 * Constructs a new <code>InitializationException</code> with the specified
	 * detail message and cause.
	 * 
	 * @param msg
	 *            the detail message
	 * @param report
	 *            the report
	 * @param abort
	 *            Whether to abort or not
	 * @param cause
	 *            the cause
	 * @param moduleName
	 *            the module name
	 */
	public InitializationException(String msg, String moduleName, boolean report, boolean abort, Throwable cause) {
		super(msg, cause);
		// The setters are final, so calling them here cannot run a subclass override on a partly
		// built object.
		setReport(report);
		setAbort(abort);
	}

	/**
	 * Gets the report.
	 * 
	 * @return the report
	 */
	public boolean isReport() {
		return report;
	}

	/**
	 * Sets the report.
	 * 
	 * @param report
	 *            the new report
	 */
	public final void setReport(boolean report) {
		this.report = report;
	}

	/**
	 * Gets the abort.
	 * 
	 * @return the abort
	 */
	public boolean isAbort() {
		return abort;
	}

	/**
	 * Sets the abort.
	 * 
	 * @param abort
	 *            the new abort
	 */
	public final void setAbort(boolean abort) {
		this.abort = abort;
	}
}
