/*
 * Checks that CDR_EMB takes the numbers and event time from a split line only when its service
 * code matches. For another code they stay empty and the time stays null.
 */
package net.taldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.GregorianCalendar;

import org.junit.Test;

public class CDR_EMBTest {
	private static final String LINE = "DATA,sc,prepaid,MO,1,A,84911111111,84922222222,,2017-03-01 10:11:12";

	@Test
	public void lineOfTheServiceGivesNumbersAndEventTime() {
		// Limit -1 keeps empty fields, so the empty field before the time still counts.
		CDR_EMB cdr = new CDR_EMB(LINE.split(",", -1), "DATA");
		assertEquals("84911111111", cdr.getA_number());
		assertEquals("84922222222", cdr.getB_number());
		// GregorianCalendar counts months from 0, so 2 is the third month; the time is in the
		// default time zone.
		assertEquals(new GregorianCalendar(2017, 2, 1, 10, 11, 12).getTime(), cdr.getEvent_start_time());
	}

	@Test
	public void lineOfAnotherServiceLeavesThemEmpty() {
		CDR_EMB cdr = new CDR_EMB(LINE.split(",", -1), "SMS");
		assertEquals("", cdr.getA_number());
		assertEquals("", cdr.getB_number());
		assertNull(cdr.getEvent_start_time());
	}
}
