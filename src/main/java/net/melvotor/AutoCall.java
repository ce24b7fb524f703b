/*
 * Entry point that builds a task scheduler and starts it, printing any startup error.
 */
package net.melvotor;

public class AutoCall
{

	public static void main(String[] args)
	{
		try
		{
			System.out.println("Begin TaskSchedule");
			TaskSchedule start_ = new TaskSchedule();
			start_.start();
		}
		catch(Exception e)
		{
			System.out.println("Err:"+e.getMessage());
		}

	}

}
