// Stand-in servers' shared part (StandInGateway, StandInLbs, StandInCa, StandInRelay): a listening socket on
// 127.0.0.1 whose connections are each served on a daemon thread of their own and closed when served.
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class Listener {
	interface Handler {
		void serve(Socket socket);
	}

	private Listener() {
	}

	/** Listens on 127.0.0.1:port (0 = any free port) until the returned socket is closed. */
	static ServerSocket listen(int port, final String name, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(name + "-accept") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					final Socket socket;
					try {
						socket = server.accept();
					} catch (IOException e) {
						return;
					}
					Thread connection = new Thread(name + "-connection") {
						@Override
						public void run() {
							try {
								handler.serve(socket);
							} finally {
								close(socket);
							}
						}
					};
					connection.setDaemon(true);
					connection.start();
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** Closes c, if any, ignoring a failure to close. */
	static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
