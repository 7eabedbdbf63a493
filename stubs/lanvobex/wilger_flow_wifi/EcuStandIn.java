// Stand-in for the flow monitor's ECU, a device that is not rebuilt here: a small TCP server on this
// machine at Wifi_Service.TCP_PORT. It answers each frame it receives with a frame made from it: byte 0
// is the received frame's first byte, bytes 1-2 the reply's whole length (little-endian), then the
// received frame itself. Used by the start (AppRun) and the tests.
package lanvobex.wilger_flow_wifi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EcuStandIn implements Closeable {

	private final ServerSocket server = new ServerSocket();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** Every frame received, in order. */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

	public EcuStandIn() throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Wifi_Service.TCP_PORT));
		daemon(new Runnable() { public void run() { accept(); } });
	}

	private void accept() {
		try {
			while (true) {
				final Socket client = server.accept();
				clients.add(client);
				daemon(new Runnable() { public void run() { answer(client); } });
			}
		} catch (IOException closed) {
			// close() ends the server
		}
	}

	private void answer(Socket client) {
		byte[] buf = new byte[12000];
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			for (int n; (n = in.read(buf)) > 0; ) {
				byte[] frame = Arrays.copyOf(buf, n);
				received.add(frame);
				byte[] reply = new byte[n + 3];
				reply[0] = frame[0];
				reply[1] = (byte) reply.length;
				reply[2] = (byte) (reply.length >> 8);
				System.arraycopy(frame, 0, reply, 3, n);
				c.getOutputStream().write(reply);
			}
		} catch (IOException dropped) {
			// the app closed the link
		}
	}

	public void close() throws IOException {
		server.close();
		for (Socket client : clients) client.close();
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "EcuStandIn");
		thread.setDaemon(true);
		thread.start();
	}
}
