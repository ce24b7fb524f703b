// Stand-in for the CPS charging gateway, a billing service that can't be had here: it speaks the
// frames of DiameterClient (debit, last debit time, shutdown) on 127.0.0.1:11001. It refuses every
// debit unless the test that started it sets accept; a debit it accepts answers code 0.
package cps;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CpsGateway extends Thread {
	public static final int PORT = 11001;
	public static final int REFUSED = 1;

	public volatile boolean accept = false;
	private volatile long lastDebitTime = 0;
	private final ServerSocket server;

	public CpsGateway() throws IOException {
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket client = server.accept();
				new Thread(() -> serve(client)).start();
			}
		} catch (IOException e) {
			System.out.println("CPS gateway stopped.");
		}
	}

	// a frame: two command bytes, two length bytes (length/100, length%100), the body; the reply: code:text\r\n
	private void serve(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[head[2] * 100 + head[3]];
				in.readFully(body);
				String reply = answer(head[1], new String(body, StandardCharsets.ISO_8859_1));
				s.getOutputStream().write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (head[1] == 2) {
					server.close();
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private String answer(int command, String body) {
		switch (command) {
		case 3:
			lastDebitTime = System.currentTimeMillis();
			System.out.println("CPS frame: debit, msisdn " + body.substring(20, 40).trim() + ", amount " + body.substring(40, 46).trim());
			return accept ? "0:debited" : REFUSED + ":refused";
		case 1:
			System.out.println("CPS frame: last debit time");
			return "0:" + lastDebitTime;
		case 2:
			System.out.println("CPS frame: shutdown");
			return "0:";
		default:
			System.out.println("CPS frame: unknown command " + command);
			return "-1:unknown command";
		}
	}

	public static void main(String[] args) throws IOException {
		new CpsGateway().start();
		System.out.println("CPS gateway stand-in listening on 127.0.0.1:" + PORT);
	}
}
