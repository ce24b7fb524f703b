package net.fentara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import cps.CpsGateway;
import net.db.BillingSql;

import org.junit.Test;

public class DiameterClientTest {

	@Test
	public void sendDiameterMarksPendingChargesOnly() throws Exception {
		// A number for this run: 848 then the current milliseconds mod 100000000. Leading zeros
		// vanish, so a remainder of 1234 gives 8481234. All rows are found and removed by this
		// a_sub.
		String msisdn = "848" + System.currentTimeMillis() % 100000000;
		String insert = "insert into cdr_data_detail (service, a_sub, money_data, status, return_) values ('DATA', ?, ?, ?, ?)";
		BillingSql.update(insert, msisdn, 400, null, null);
		BillingSql.update(insert, msisdn, 1500, null, null);
		// Already charged with status 0 and CPS-1004, so main must leave it untouched.
		BillingSql.update(insert, msisdn, 700, 0, "CPS-1004");
		try {
			DiameterClient.main(new String[0]);

			// The trailing empty value means return_ was set to an empty string, not left null,
			// which would read as "null".
			assertEquals(Arrays.asList("400,1,", "1500,1,", "700,0,CPS-1004"),
					BillingSql.rows("select money_data, status, return_ from cdr_data_detail where a_sub = ? order by id", msisdn));
		} finally {
			// Runs even when main or the assert fails, so no test rows stay behind.
			BillingSql.update("delete from cdr_data_detail where a_sub = ?", msisdn);
		}
	}

	@Test
	public void debitThroughTheGateway() throws Exception {
		// The constructor binds the port, so a second gateway in the same process fails to bind
		// while this one is open.
		CpsGateway gateway = new CpsGateway();
		gateway.start();
		DiameterClient client = new DiameterClient();

		// accept starts false, so the gateway answers 1:refused and debit returns 1.
		assertEquals(CpsGateway.REFUSED, client.debit("9393", "84912345678", 500, "DATA", "", "", "", "PKG", "SVC", "acc01"));
		gateway.accept = true;
		long before = System.currentTimeMillis();
		// The gateway stamps its time on every debit frame, refused or not. A value at or after
		// before must therefore come from this accepted debit.
		assertEquals(0, client.debit("9393", "84912345678", 500, "DATA", "", "", "", "PKG", "SVC", "acc01"));
		long last = client.getLastDebitTime();
		assertTrue(last >= before && last <= System.currentTimeMillis());

		// Command 2 closes the gateway's server socket, which ends its accept loop and so the
		// thread.
		assertEquals(0, client.shutdown("admin"));
		// Waits at most 5 seconds for the thread to end.
		gateway.join(5000);
		assertFalse(gateway.isAlive());
	}

	@Test
	public void debitChecksItsArguments() {
		DiameterClient client = new DiameterClient();
		// A 21-digit number gives -3.
		assertEquals(-3, client.debit("9393", "849123456789012345678", 500, "DATA", "", "", "", "PKG", "SVC", "acc01"));
		assertEquals(-8, client.debit("9393", "84912345678", 500, "DATA", "", "", "", "PKG", "SVC", null));
		// A null account and one of 32 characters both give -8.
		assertEquals(-8, client.debit("9393", "84912345678", 500, "DATA", "", "", "", "PKG", "SVC", "account-longer-than-thirty-bytes"));
	}
}
