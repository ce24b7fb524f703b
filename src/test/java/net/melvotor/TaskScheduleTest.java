/*
 * Tests the TaskSchedule singleton on the real Quartz scheduler. The schedule is started once
 * before all tests, and afterwards its tasks rating and diameter are unscheduled and it is
 * stopped. The tests check that rating and diameter are a CallRatingData and a CallDiameter and
 * are registered as Quartz jobs of those names, rating on a five-minute cron. Scheduling an
 * unknown or already scheduled task, and unscheduling an unknown one, must fail with messages
 * naming the case. Executing a job whose task-id is unknown must fail with JobExecutionException.
 */
package net.melvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import net.fentara.CallDiameter;
import net.jalnevex.CallRatingData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

public class TaskScheduleTest {
	/**
	 * Static, so the schedule started in startSchedule is the one the tests and stopSchedule use.
	 */
	private static TaskSchedule schedule;

	@BeforeClass
	public static void startSchedule() throws Exception {
		schedule = TaskSchedule.getInstance();
		schedule.start();
	}

	@AfterClass
	public static void stopSchedule() throws Exception {
		schedule.unschedule("rating");
		schedule.unschedule("diameter");
		schedule.stop();
	}

	@Test
	public void bothTasksAreScheduledFromTaskProperties() throws Exception {
		assertTrue(schedule.getTasks().get("rating") instanceof CallRatingData);
		assertTrue(schedule.getTasks().get("diameter") instanceof CallDiameter);

		// getScheduler returns the process's default scheduler, which the test expects
		// TaskSchedule to have started.
		Scheduler sched = new StdSchedulerFactory().getScheduler();
		assertTrue(sched.isStarted());
		assertEquals(new HashSet<String>(Arrays.asList("rating", "diameter")),
				new HashSet<String>(Arrays.asList(sched.getJobNames(Scheduler.DEFAULT_GROUP))));
		// Second 0, every 5 minutes from 0, any hour, day and month, no day of week: it fires at
		// :00, :05, :10 and so on.
		assertEquals("0 0/5 * * * ?", ((CronTrigger) sched.getTrigger("rating", Scheduler.DEFAULT_GROUP)).getCronExpression());
	}

	@Test
	public void scheduleAndUnscheduleRefuseWrongTasks() {
		// Only a fragment of each message is matched. rating was scheduled by start, so scheduling
		// it again is refused.
		expectFailure(() -> schedule.schedule("no-such-task"), "has not been config");
		expectFailure(() -> schedule.schedule("rating"), "has scheduled already");
		expectFailure(() -> schedule.unschedule("no-such-task"), "has not scheduled");
	}

	@Test
	public void triggerOfAnUnknownTaskFailsTheJob() throws Exception {
		// Builds a fired bundle by hand so execute runs without waiting for a trigger; task-id
		// holds the unknown id.
		JobDetail detail = new JobDetail("no-such-task", Scheduler.DEFAULT_GROUP, TaskSchedule.class);
		detail.getJobDataMap().put("task-id", "no-such-task");
		Date now = new Date();
		// No calendar, not a recovery, fire time and scheduled time both now, no previous or next
		// fire time.
		TriggerFiredBundle fired = new TriggerFiredBundle(detail, new SimpleTrigger("no-such-task", Scheduler.DEFAULT_GROUP), null, false, now, now, null, null);
		try {
			// schedule itself is passed as the job instance.
			schedule.execute(new JobExecutionContext(new StdSchedulerFactory().getScheduler(), fired, schedule));
			fail();
		} catch (JobExecutionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("has not scheduled"));
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so lambdas can call schedule and
	 * unschedule.
	 */
	private interface Call {
		void run() throws Exception;
	}

	private static void expectFailure(Call call, String message) {
		try {
			call.run();
			// fail throws AssertionError, an Error, which the catch below does not take, so a call
			// that succeeds fails the test.
			fail(message);
		} catch (Exception e) {
			// The message doubles as the assertion text, so a mismatch shows what was thrown.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
