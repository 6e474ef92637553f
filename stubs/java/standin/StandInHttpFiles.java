// Stand-in replacement of the outside HTTP file server that MVigsHttpClient downloads from: UpdateProcess's master
// CRC list (master.crc.zip), master files and screen files, served from a folder on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /path answers the file path of the folder. GET /x.zip, when x is a file of the folder, answers a zip whose one
 * entry is x. GET /master.crc (or /master.crc.zip, zipped) answers the master CRC list computed from the files of the
 * folder's master/ and smartfundapp/screen/qry/ (the TR layouts) subfolders, in the form
 * UpdateProcess.loadExistMasterCRCFile reads (EUC-KR lines):
 * <pre>
 * VERSION=&lt;CRC-32 of the entry lines, 8 hex digits&gt;
 * name,serverPath,size,crc,0,zipped,0,changeTime,0,zippedSize
 * </pre>
 * serverPath is the subfolder/name (fetched as &lt;base&gt;serverPath.zip and saved under serverPath less
 * "smartfundapp/", so the layouts land in screen/qry/), crc the file's CRC-32 in hex, zipped "1", changeTime the
 * file's last change (yyyyMMddHHmmss, UTC). Anything else: 404. Start:
 * {@code new StandInHttpFiles(dir).start(0)}, {@code stop()}; by hand: {@code java standin.StandInHttpFiles <port> [dir]}.
 * The library is pointed at it by ConfigUtil "update.http.url" = {@code http://127.0.0.1:<port>/}.
 */
public class StandInHttpFiles {
	public static final File DEFAULT_DATA = StandInUpdateTrs.DEFAULT_DATA;
	public static final String MASTER_LIST = "master.crc";
	/** The TR layouts, listed as screen files. */
	public static final String SCREENS = "smartfundapp/screen/qry/";

	private final File m_root;
	private final List<String> m_requests = new CopyOnWriteArrayList<String>();
	private HttpServer m_server = null;

	public StandInHttpFiles() {
		this(DEFAULT_DATA);
	}

	public StandInHttpFiles(File root) {
		m_root = root;
	}

	/** Listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (m_server == null) {
			m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			m_server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			m_server.start();
		}
		return m_server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (m_server != null) {
			m_server.stop(0);
			m_server = null;
		}
	}

	/** The paths asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(m_requests);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		path = path.startsWith("/") ? path.substring(1) : path;
		m_requests.add(path);
		byte[] body = "GET".equals(exchange.getRequestMethod()) ? answer(path) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The body for path (without the leading '/'), or null: not found. */
	private byte[] answer(String path) throws IOException {
		if (path.equals(MASTER_LIST))
			return masterList();
		if (path.equals(MASTER_LIST + ".zip"))
			return zip(MASTER_LIST, masterList(), 0);
		File f = StandInUpdateTrs.file(m_root, path);
		if (f != null)
			return Files.readAllBytes(f.toPath());
		f = path.endsWith(".zip") ? StandInUpdateTrs.file(m_root, path.substring(0, path.length() - 4)) : null;
		return f == null ? null : zip(f.getName(), Files.readAllBytes(f.toPath()), f.lastModified());
	}

	/** The master CRC list of the files in master/ and smartfundapp/screen/qry/ (see the class comment). */
	byte[] masterList() throws IOException {
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder lines = new StringBuilder();
		for (String dir : new String[] { "master/", SCREENS })
			for (File f : StandInUpdateTrs.files(new File(m_root, dir))) {
				byte[] b = Files.readAllBytes(f.toPath());
				lines.append(f.getName()).append(',').append(dir).append(f.getName()).append(',').append(b.length).append(',')
						.append(StandInUpdateTrs.crc(b)).append(",0,1,0,").append(time.format(new Date(f.lastModified())))
						.append(",0,").append(zip(f.getName(), b, f.lastModified()).length).append('\n');
			}
		return StandInUpdateTrs.withVersion(lines.toString()).getBytes(TrRequest.EUC_KR);
	}

	/** A zip with one entry, as UpdateUtil.unzipFile reads it. */
	static byte[] zip(String name, byte[] content, long time) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(time);
		zip.putNextEntry(entry);
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StandInHttpFiles server = new StandInHttpFiles(args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in HTTP file server on http://127.0.0.1:" + port + "/ serving " + server.m_root);
		Thread.currentThread().join();
	}
}
