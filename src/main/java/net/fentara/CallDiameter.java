package net.fentara;

import net.melvotor.TaskAbstract;

/**
 * Runs one charging batch per start call. start blocks until the batch ends, so running is true
 * only during it.
 */
public class CallDiameter extends TaskAbstract {

		
	/**
	 * Member definitions
	 */		
	private boolean running = false;
	
	/**
	 * @see net.melvotor.TaskAbstract#start()
	 */
	public void start() 
	{
		try
		{
			running = true;
			
			DiameterClient excDia = new DiameterClient();
			
			excDia.send_diameter();
			
		}
		catch(Exception e)
		{
			System.out.println("[" + taskId + "] " + e.getMessage());
		}
		finally
		{
			running = false;
		}
	}//end: start

	
	/**
	 * @see net.melvotor.TaskAbstract#stop()
	 */
	public void stop() 
	{
		// This only logs; a batch already running is not interrupted.
		System.out.println("Stop task [" + taskId + "]" );
	}//end: stop

	
	/**
	 * @see net.melvotor.TaskAbstract#isRunning()
	 */
	public boolean isRunning() 
	{
		return running;
	}//end: isRunning
}//end: CallDiameter
