/*
 * Exchanges framed requests with a server on a fixed local TCP port and turns its text replies
 * into numbers. send_diameter reads pending records from FixRarams, splits each one and passes a
 * status to update_value_diameter; it does not touch the socket. connect opens the socket and
 * starts a watcher that closes it after five idle minutes. debit, shutdown and getLastDebitTime
 * each write one frame with a four-byte type-and-length header and then poll for a CRLF-ended
 * reply. These three share the socket, the streams and lastUseTime, and on a failed write they
 * reconnect once and resend.
 */
package net.fentara;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import net.jalnevex.FixRarams;

public class DiameterClient 
{
	private Socket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private long lastUseTime = 0;	
	public int currentId = -1;
	static FixRarams pdb_;
  public static void main(String args[]) 
	{
		DiameterClient dia = new DiameterClient();
		dia.send_diameter();
  }
  
	public void send_diameter()
	{
		try 
		{
			System.out.println("-----------------------Start Diameter----------------------- ");
			pdb_ = new FixRarams();
			ArrayList<String> priList = pdb_.get_charge_diameter();
			System.out.println("-----------------------priList: " + priList);
			int return_ = 0; int charge; String type_service = "";
			String id_; String msisdn;
			for (String name : priList) 
			{
				try {
				System.out.println("name:" + name);
				// Records look like id#msisdn#charge#type: for example, 7#84123#1000#SUB gives id
				// 7, charge 1000 and type SUB. A record with fewer than four parts, or with a
				// non-numeric charge, throws into the per-record catch.
				id_ = name.split("#")[0];
				msisdn = name.split("#")[1];
				charge = Integer.parseInt(name.split("#")[2]);
				type_service = name.split("#")[3];
				System.out.println("KQ==> id: " + id_ + " |msisdn: " + msisdn + " |charge: " + charge + " |type_service: " +
						type_service);
				System.out.println("-----------------------return_: " + return_);
				return_ = 0;
				String cps_code = ""; String status = "0";
				if (return_ != 10 && return_ != 0)
				{
					status = "0";
					if (return_ == 2)
					{
						cps_code = "CPS-1001";
					} else
					{
						if (return_ == 1004 || return_ == 1007)
						{
							cps_code = "CPS-" + return_;
						} else
						{
							if (return_ >= 10000) //CPE Error
							{
								int cpe = return_/10000; String s_cpe = cpe + "";
								while (s_cpe.length() < 4)
								{
									s_cpe = "0" + s_cpe;
								}
								cps_code = "CPE-" + s_cpe;
							} else //CPS Error
							{
								cps_code = "CPS-" + return_;
							}
						}
					} //end check
				} else
				{
					// A return_ of 0 or 10 counts as success, so status 1 and an empty code go to
					// update_value_diameter.
					cps_code = "";
					status = "1"; //thuc hien charging thanh cong
				}
				System.out.println("---------update Diameter--------------------- ");
				String rt_ = pdb_.update_value_diameter(id_, msisdn, cps_code, status, type_service);
				System.out.println("--------End Diameter---------------> rt_ update: " + rt_);
				} catch (Exception e) {
					// a malformed record is skipped, the rest of the batch still goes on
					e.printStackTrace();
				}
			}//end name for
		}
	  catch (Exception e){e.printStackTrace();}
	}//end send_diameter
  
	public void connect() throws Exception {
		createConnection();
		// The watcher wakes every 500 ms and, once more than 300000 ms have passed since
		// lastUseTime, disconnects and ends; each connect call starts its own watcher.
		new Thread(new Runnable(){
			public void run()
			{
				try {
					while (true) 
					{
						if ((System.currentTimeMillis() - lastUseTime) > 5*60*1000) 
						{
							System.out.println("Close Idle Connection.");
							disconnect();
							break;
						}
						Thread.sleep(500);
					}// while
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// run
		}).start();

	}
	
	private void createConnection() throws Exception 
	{
		System.out.println("-----------------------Connecting----------------------- ");
		// Host and port are fixed, so every connection goes to port 11001 on the local machine.
		int port = 11001; 
		String host = "127.0.0.1";
		socket = new Socket(host, port);
		outputStream = socket.getOutputStream();
		inputStream = socket.getInputStream();
		lastUseTime = System.currentTimeMillis();
		System.out.println(new Date() + " MyClient(debit): createConnection: " + currentId);
	}
  
  /**
   * Each stream and the socket close in separate try blocks, so a failure on one of them, even a
   * null stream before any connect, still lets the rest close.
   */
  public void disconnect() throws Exception 
	{
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(new Date() + " MyClient(debit): disconnectConnection: " + currentId);
	}
	
	// charging with cps
 	// msisdn : tu them 84 neu can
 	// cate : CPSService catalog
 	// package_name : PackageCode
 	// cps_account: cps-account trong contract
 	// * : phai dung. Neu contentid, cpid, spid , f_sdp_servicetype ko dung thi de ""
 	// service_code: servicecode doi voi diameter
	public int debit( String shortcode, String msisdn, int amount, String cate, String contentid, String cpid, String spid, String package_name,  
			String service_code, String cps_account)
	{
		try 
		{
			// msisdn that is null or over 20 characters returns -3, and cps_account that is null
			// or over 30 returns -8, before any bytes are built.
			if (null == msisdn || msisdn.length() > 20){
				return -3;
			}
			if (null == cps_account || cps_account.length() > 30){
				return -8;
			}
			int index = 0;
			int data_length = 164;
			//header: 4
			//cps_shortcode: 20
			//msisdn: 20 (send: 84129...)
			//amount: 6
			//cate: 6
			//contentid: 10  ma bai hat, clip
			//cpid: 6  ma NSH
			//spid: 6  ma NPH
			//package_name: 30  PackageCode
			//service_code: 30
			//cps_account: 30
			// = 164
			byte[] data = new byte[data_length];
			
			// The 164-byte body starts as all spaces, so each field ends up right-aligned and
			// space-padded in its fixed slot.
			for (int i = 0; i < data.length; i++)
			{
				data[i] = 32;//[SP]
			}
			
			// Each value is written so that it ends at its slot's end offset: shortcode 20, msisdn
			// 40, amount 46, cate 52, contentid 62, cpid 68, spid 74, package_name 104,
			// service_code 134 and cps_account 164. Callers must keep each value within its slot
			// width, and a shortcode over 20 bytes gives a negative index whose exception returns
			// -1.
			byte[] charges = shortcode.getBytes();
			for (int i = 20 - charges.length; i < 20; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = msisdn.getBytes();
			for (int i = 40 - charges.length; i < 40; i++) 
			{
				data[i] = charges[index];
				index++;
			}

			index = 0;
			String s_amount = amount + "";
			charges = s_amount.getBytes();
			// For example, amount 5000 puts "5000" at offsets 42 to 45, and 40 and 41 stay spaces.
			for (int i = 46 - charges.length; i < 46; i++) 
			{
				data[i] = charges[index];
				index++;
			}

			index = 0;
			charges = cate.getBytes();
			for (int i = 52 - charges.length; i < 52; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = contentid.getBytes();
			for (int i = 62 - charges.length; i < 62; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = cpid.getBytes();
			for (int i = 68 - charges.length; i < 68; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = spid.getBytes();
			for (int i = 74 - charges.length; i < 74; i++) 
			{
				data[i] = charges[index];
				index++;
			}

			index = 0;
			charges = package_name.getBytes();
			for (int i = 104 - charges.length; i < 104; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = service_code.getBytes();
			for (int i = 134 - charges.length; i < 134; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			index = 0;
			charges = cps_account.getBytes();
			for (int i = data_length - charges.length; i < data_length; i++) 
			{
				data[i] = charges[index];
				index++;
			}
			
			byte[] data_inc_header = new byte[(data_length + 4)];
			// 00 03 [data_length]
			data_inc_header[0] = 0;//header = 00 03 data_length 
			data_inc_header[1] = 3;
			// The length goes out as two base-100 digits, so 164 gives byte 2 = 1 and byte 3 = 64.
			data_inc_header[2] = (byte)((data_inc_header.length - 4) / 100);//length = data_inc_header.length - 4
			data_inc_header[3] = (byte)((data_inc_header.length - 4) % 100);
			
			
			for (int i = 0; i < data.length; i++)
			{
				data_inc_header[i + 4] = data[i];
			}

			
			try {
				// A failed write, including one on a null outputStream before connect, triggers a
				// disconnect, a reconnect and one more write; a second failure returns -1 from the
				// outer catch.
				outputStream.write(data_inc_header);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(new Date() + " MyClient(debit): Error 116 " + e + ", Retry1...");
				disconnect();
				connect();
				outputStream.write(data_inc_header);
			}
			lastUseTime = System.currentTimeMillis();

			String srvRtn = "";
			// The reply is polled every 5 ms, so 60000 ms allows 12000 empty polls, with a dot
			// printed at each whole second; the count reaches exactly 0 and returns 3.
			int timeout = 60*1000;
			try {
				byte[] dt = new byte[255];
				while (true) {
					int len = inputStream.available();
					if (len > 0) {
						len = inputStream.read(dt);
						srvRtn += new String(dt, 0, len);

						System.out.print(new Date() + " MyClient(debit) - Receiver: " + new String(dt, 0, len));

						// Once CRLF has arrived, the digits before the first colon are returned,
						// so "0:OK\r\n" gives 0. A reply without a colon gives -1001, and a
						// non-numeric prefix or a read error gives 2.
						if (srvRtn.indexOf("\r\n") != -1) {
							int idx = srvRtn.indexOf(":");
							if (idx != -1) {
								return Integer.parseInt(srvRtn.substring(0, idx));
							} else {
								return -1001;
							}
						}
					} else {
						Thread.sleep(5);
						timeout = timeout - 5;
						if (timeout % 1000 < 5) {
							System.out.print('.');
						}
	
						if (timeout == 0) {
							return 3; // timeout
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}// debit
 
	/**
	 * Sends frame type 2, with the password length in byte 3 and its ISO-8859-1 bytes (one per
	 * character) after it, then reads the reply as debit does but waits only 5000 ms.
	 */
	public int shutdown(String adminPwd) {
		try {
			byte[] bt = new byte[4 + adminPwd.length()];
			for (int i = 0; i < bt.length; i++)
				bt[i] = 32;// [SP]
			bt[0] = 0;
			bt[1] = 2;
			bt[2] = 0;
			bt[3] = (byte) adminPwd.length();
			
			byte[] pwd = adminPwd.getBytes("ISO8859_1");
			for (int i = 0; i < pwd.length; i++) {
				bt[4 + i] = pwd[i];
			}

			try {
				outputStream.write(bt);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Retry1...");
				disconnect();
				connect();
				outputStream.write(bt);
			}
			lastUseTime = System.currentTimeMillis();

			String srvRtn = "";
			int timeout = 5000;
			try {
				byte[] dt = new byte[255];
				while (true) {
					int len = inputStream.available();
					if (len > 0) {
						len = inputStream.read(dt);
						srvRtn += new String(dt, 0, len);

						System.out.print("Receiver: " + new String(dt, 0, len));

						if (srvRtn.indexOf("\r\n") != -1) {
							int idx = srvRtn.indexOf(":");
							if (idx != -1) {
								return Integer.parseInt(srvRtn.substring(0, idx));
							} else {
								return -1001;
							}
						}
					} else {
						Thread.sleep(5);
						timeout = timeout - 5;
						if (timeout % 1000 < 5) {
							System.out.print('.');
						}
	
						if (timeout == 0) {
							return 3; // timeout
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sends the frame 0,1,0,1,0, which is type 1 with a one-byte zero body. A reply starting with
	 * "0:" returns the digits before CRLF, so "0:12345\r\n" gives 12345; any other reply gives
	 * -1001, a timeout gives -3, a read or parse error gives -2, and a write or reconnect failure
	 * gives -1.
	 */
	public long getLastDebitTime() {
		try {
			byte[] bt = new byte[5];
			for (int i = 0; i < bt.length; i++)
				bt[i] = 32;// [SP]
			bt[0] = 0;
			bt[1] = 1;
			bt[2] = 0;
			bt[3] = 1;
			bt[4] = 0;

			try {
				outputStream.write(bt);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Retry1...");
				disconnect();
				connect();
				outputStream.write(bt);
			}
			lastUseTime = System.currentTimeMillis();

			String srvRtn = "";
			int timeout = 5000;
			try {
				byte[] dt = new byte[255];
				while (true) {
					int len = inputStream.available();
					if (len > 0) {
						len = inputStream.read(dt);
						srvRtn += new String(dt, 0, len);

						System.out.print("Receiver: " + new String(dt, 0, len));

						int idx = srvRtn.indexOf("\r\n");
						if (idx != -1) {
							srvRtn = srvRtn.substring(0, idx);
							
							idx = srvRtn.indexOf("0:");
							if (idx == 0) {
								return Long.parseLong(srvRtn.substring(2));
							} else {
								return -1001;
							}
						}
					} else {
						Thread.sleep(5);
						timeout = timeout - 5;
						if (timeout % 1000 < 5) {
							System.out.print('.');
						}
						if (timeout == 0) {
							return -3; // timeout
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
