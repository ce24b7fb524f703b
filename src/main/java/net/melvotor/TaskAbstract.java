/*
 * Base for configured jobs: the scheduler sets each task's id, then starts, checks and stops it.
 */
package net.melvotor;

public abstract class TaskAbstract 
{
	protected String taskId;
	
	public abstract void start();
	public abstract void stop();
	public abstract boolean isRunning();

	public String getTaskId() {
		return taskId;
	}


	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
