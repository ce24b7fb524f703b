/*
 * Shutdown hook that stops the shared task scheduler, ignoring any error it raises.
 */
package net.melvotor;

public class TaskScheduleShutdown extends Thread  
{
		public void run(){
	        try{
	            TaskSchedule ts = TaskSchedule.getInstance();
	            ts.stop();
	        }
	        catch (Exception ex)
	        {
	        }
	    }
}
