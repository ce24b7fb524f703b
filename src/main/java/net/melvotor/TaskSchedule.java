/*
 * Runs configured tasks on cron schedules through Quartz. start() loads the properties, creates
 * the scheduler and calls schedule() for each id listed under task-id; schedule() instantiates the
 * class named by <id>.class and registers a job, whose class is TaskSchedule, with the cron
 * expression <id>.trigger. When a trigger fires, Quartz calls execute(), which looks the task up
 * by id in the static map and starts it. stop() stops running tasks and then shuts the scheduler
 * down.
 */
package net.melvotor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public  class TaskSchedule implements Job
{
	static TaskProps props = null;
	static TaskSchedule instance =null;
	/**
	 * Static so that the separate instances Quartz creates for each firing see the same id-to-task
	 * map that schedule() fills.
	 */
	static Map<String, TaskAbstract> tasks = new HashMap<String, TaskAbstract>();
	private Scheduler sched = null;
	
	/**
	 * Quartz instantiates the job class through this no-argument constructor.
	 */
	public TaskSchedule()
	{
		
	}
	
	public static TaskSchedule getInstance()
	{
		if(instance == null)
			instance = new TaskSchedule();
		return instance;
	}
	
    public void unschedule(String taskId) throws Exception
    {
        try
        {
            if(!tasks.containsKey(taskId)) {
            	throw new Exception("Task ["+taskId+"] has not scheduled.");
            }

            // Jobs are keyed by task id in the default group, matching the names schedule() gives
            // them.
            sched.deleteJob(taskId, Scheduler.DEFAULT_GROUP);
            tasks.remove(taskId);
        } 
        catch (Exception ex)
        {
            throw ex;
        } 
    	
    }

	/**
	 * Needs start() to have set props and sched first; the task enters the map only after Quartz
	 * accepts the job, so a failure leaves it unscheduled.
	 */
	public void schedule(String taskId) throws Exception
    {
        try
        {
            if(tasks.containsKey(taskId)) {
            	throw new Exception("Task ["+taskId+"] has scheduled already.");
            }
        	
        	String className = props.getString(taskId + ".class", null);
        	if(className == null) {
        		throw new Exception("Task ["+taskId+"] has not been config.");
        	}
			Class delegateClass = Class.forName(className);
			Object delegateObject = delegateClass.newInstance();
			// A configured class that does not extend TaskAbstract fails here with
			// ClassCastException.
			TaskAbstract delegate = (TaskAbstract)delegateObject;

			delegate.setTaskId(taskId);

            //create the detail 
            JobDetail detail = 
            	new JobDetail(taskId, Scheduler.DEFAULT_GROUP, TaskSchedule.class); //define the job class.
            
            // execute() reads this entry back to find which task to start.
            detail.getJobDataMap().put("task-id", taskId);
            
            //create trigger
            CronTrigger trigger = new CronTrigger(taskId, Scheduler.DEFAULT_GROUP);
            
            // get cron expression
            trigger.setCronExpression(props.getString(taskId + ".trigger"));
           
            sched.scheduleJob (detail, trigger);
            tasks.put(taskId, delegate);
        } 
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            throw ex;
        } 
    	
    }
    
    public void start() throws Exception 
    {
    	//load schedule properties
    	props = TaskProps.getInstance();

        //create the schedule
        SchedulerFactory schedFact = new StdSchedulerFactory();
	    sched = schedFact.getScheduler();

	    //Schedule the task.
        String[] taskIds = props.getStringArray("task-id");
		try {
		// getStringArray splits a comma-separated value, so task-id=a,b schedules a and then b.
		if(taskIds != null)
			for(int i=0; i < taskIds.length; i++)
				schedule(taskIds[i]);
		} catch (Exception ex) {
			// a task that fails to schedule leaves no scheduler threads behind
			sched.shutdown();
			throw ex;
		}

        //start the schedule
        sched.start(); 
	
}

    public void stop() throws Exception
	{
        System.out.println("Shutdown the task schedule.");
	    Iterator<String> iter = tasks.keySet().iterator();
	    while(iter.hasNext()) 
	    {
	        String key = iter.next();
	        TaskAbstract task = 
	        	tasks.get(key);
	        // Only running tasks are stopped; shutdown(true) then waits for executing jobs to
	        // finish.
	        if(task.isRunning()) 
	            task.stop();
	    }
        sched.shutdown(true);
	}
    
	public void execute(JobExecutionContext cntxt) throws JobExecutionException
    {
        try
        {
            String taskId = (String)cntxt.getJobDetail().getJobDataMap().get("task-id");
            if(!tasks.containsKey(taskId)) {
                throw new Exception("Task ["+taskId+"] has not scheduled.");
            }
            TaskAbstract task = tasks.get(taskId);
            // A task still running from its previous firing is not started again; this firing
            // fails instead.
            if(task.isRunning()) {
                throw new Exception("Task ["+ task.getTaskId() +"] has been running already.");
            }
            task.start();
        } 
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            // Wrapping the error in JobExecutionException reports the failure to Quartz.
            throw new JobExecutionException(ex);
        } 
    }

    public Map<String, TaskAbstract> getTasks() { return tasks; }

	public static void main(String[] args) {
		try{
            // The hook stops this same singleton on JVM exit, so the tasks and the scheduler get
            // shut down.
            Runtime.getRuntime().addShutdownHook(new TaskScheduleShutdown());
            TaskSchedule ts = TaskSchedule.getInstance();
            ts.start();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}
    
}
