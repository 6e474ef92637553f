// Stand-in replacement of the outside LBS server: the server-list service that LBSSession and LBSSessionReceiver
// ask for the trading gateway's address, listening on 127.0.0.1 only.
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Request (ASCII): a 4-digit length L, then L bytes: service "1003" (gateway list), the most entries wanted as 4
 * digits (0 = all), and a 9-character client tag. Reply, one write: 4-digit total length, 'S', a 4-digit count N and
 * N entries of 15 bytes (the address, ',' and spaces); or 'E', the byte length of a message and the message (unknown
 * service, bad length, no server). The connection stays open until the client closes it.
 * Data: servers.txt in the data folder (stubs/data/lbs/), one gateway address a line, '#' comments; only loopback
 * addresses are handed out. Start: {@code new StandInLbs(dataDir).start(0)}, {@code stop()}; by hand:
 * {@code java standin.StandInLbs <port> [dataDir]}.
 */
public class StandInLbs {
	public static final File DEFAULT_DATA = new File("stubs/data/lbs");
	public static final String SERVICE_GATEWAY_LIST = "1003";

	private final List<String> m_servers = new ArrayList<String>();
	private ServerSocket m_server = null;
	private final List<Socket> m_clients = new ArrayList<Socket>();

	public StandInLbs() throws IOException {
		this(DEFAULT_DATA);
	}

	public StandInLbs(File dataDir) throws IOException {
		for (String line : Files.readAllLines(new File(dataDir, "servers.txt").toPath(), StandardCharsets.UTF_8)) {
			String ip = line.trim();
			if (!ip.isEmpty() && !ip.startsWith("#") && ip.length() < 15 && InetAddress.getByName(ip).isLoopbackAddress())
				m_servers.add(ip);
		}
	}

	/** Listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (m_server == null) {
			m_server = Listener.listen(port, "standin-lbs", this::serve);
		}
		return m_server.getLocalPort();
	}

	public synchronized void stop() {
		Listener.close(m_server);
		m_server = null;
		synchronized (m_clients) {
			for (Socket s : m_clients)
				Listener.close(s);
			m_clients.clear();
		}
	}

	private void serve(final Socket socket) {
		synchronized (m_clients) {
			m_clients.add(socket);
		}
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] len = new byte[4];
				in.readFully(len);
				int n = StandInGateway.toInt(new String(len, StandardCharsets.US_ASCII));
				byte[] request = new byte[Math.max(0, Math.min(n, 4096))];
				in.readFully(request);
				out.write(answer(n, new String(request, StandardCharsets.US_ASCII)));
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			synchronized (m_clients) {
				m_clients.remove(socket);
			}
		}
	}

	/** The reply to a request of announced length n (see the class comment). */
	byte[] answer(int n, String request) {
		if (n != request.length() || request.length() < 8)
			return reply('E', "bad request length");
		if (!request.startsWith(SERVICE_GATEWAY_LIST))
			return reply('E', "unknown service " + request.substring(0, 4));
		if (m_servers.isEmpty())
			return reply('E', "no gateway available");
		int wanted = StandInGateway.toInt(request.substring(4, 8));
		int count = wanted <= 0 ? m_servers.size() : Math.min(wanted, m_servers.size());
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < count; i++)
			list.append(String.format("%-15s", m_servers.get(i) + ","));
		return reply('S', String.format("%04d", count) + list);
	}

	private static byte[] reply(char type, String data) {
		if (type == 'E')
			data = String.format("%04d", data.getBytes(StandardCharsets.UTF_8).length) + data;
		String head = type + data;
		byte[] body = head.getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[body.length + 4];
		System.arraycopy(String.format("%04d", r.length).getBytes(StandardCharsets.US_ASCII), 0, r, 0, 4);
		System.arraycopy(body, 0, r, 4, body.length);
		return r;
	}

	public static void main(String[] args) throws Exception {
		StandInLbs lbs = new StandInLbs(args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
		int port = lbs.start(args.length > 0 ? Integer.parseInt(args[0]) : 2001);
		System.out.println("stand-in LBS on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
