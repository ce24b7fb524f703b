/*
 * Holds a numeric creation flag, a path and an agent name.
 */
package net.taldatec;

public class Provider {
	public int			isCreate	=0;
	public String		Path		="";
	public String		AgentName	="";
}
