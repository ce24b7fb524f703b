/*
 * Runs one rating pass as a task: start builds a FixRating_DATA and calls processSession, printing
 * any exception with the task id, and isRunning is true only during that call.
 */
package net.jalnevex;

import net.melvotor.TaskAbstract;

public class CallRatingData extends TaskAbstract {
	private boolean running = false;

	@Override
	public void start() {
		try {
			
			running = true;
			
			FixRating_DATA excData = new FixRating_DATA();
			excData.processSession();
			
		} catch (Exception e) {
			System.out.println("[" + taskId + "] " + e.getMessage());
		} finally {
			running = false;
		}
	}

	@Override
	public void stop() {
		System.out.println("Stop task [" + taskId + "]");
	}

	@Override
	public boolean isRunning() {
		return running;
	}
}
