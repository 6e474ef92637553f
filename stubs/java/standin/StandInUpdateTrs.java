// Stand-in replacement of the outside trading gateway: the update TRs that UpdateTranProc sends,
// c0002 (the version of a CRC list) and c0003 (a CRC list or a file), answered by the stand-in gateway
// (StandInGateway) from a data folder (stubs/data/update/).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Server paths: /smart/fphone/&lt;path&gt; = &lt;data&gt;/fphone/&lt;path&gt;, /smart/master/&lt;path&gt; =
 * &lt;data&gt;/master/&lt;path&gt;. The CRC lists are computed from the files whenever they are asked for (EUC-KR
 * lines; a list's version is the CRC-32 of its entry lines, 8 hex digits):
 * <ul>
 * <li>/smart/fphone/&lt;x&gt;.crc for x = screen, resource, theme, sound, html: "VERSION=v", then "name,size,crc"
 * for each file of fphone/&lt;x&gt;/ (CRCFileItem);</li>
 * <li>/smart/fphone/main.crc: "VERSION=v", then "&lt;x&gt;.crc,size,v(x),v(x)" for each of those lists
 * (CRCFileItem and UpdateUtil.getFileCRCVersion);</li>
 * <li>/smart/master/master.crc: "VERSION=v", then "name,size,crc" for each file of master/ (MasterFileItem).</li>
 * </ul>
 * c0002, body = path (50 bytes): the list's version in 12 bytes. c0003, body = path (first 100 bytes): the list or
 * the file, raw. An unknown path gets a system error. Files are sent whole, so they must not start with '0' (the
 * client's failure mark). By hand: {@code java standin.StandInUpdateTrs <port> [updateDir [gatewayDir]]} starts a
 * gateway answering these TRs too.
 */
public final class StandInUpdateTrs {
	public static final File DEFAULT_DATA = new File("stubs/data/update");
	static final String FPHONE = "/smart/fphone/", MASTER = "/smart/master/";
	static final String[] LISTS = { "screen", "resource", "theme", "sound", "html" };

	private final File m_root;

	private StandInUpdateTrs(File root) {
		m_root = root;
	}

	/** Makes gateway answer c0002 and c0003 from the update data folder dataDir. */
	public static void registerAll(StandInGateway gateway, File dataDir) {
		final StandInUpdateTrs trs = new StandInUpdateTrs(dataDir);
		gateway.register("c0002", new TrHandler() {
			public TrReply handle(TrRequest r) throws IOException {
				byte[] list = trs.list(r.text(0, 50).trim());
				if (list == null)
					return TrReply.error("c0002", "no such list: " + r.text(0, 50).trim());
				return TrReply.of(new TrReply.Writer().text(versionOf(list), 12).toBytes());
			}
		});
		gateway.register("c0003", new TrHandler() {
			public TrReply handle(TrRequest r) throws IOException {
				String path = r.text(0, 100).trim();
				byte[] b = trs.list(path);
				File f = b == null ? trs.serverFile(path) : null;
				if (b == null && f == null)
					return TrReply.error("c0003", "no such file: " + path);
				return TrReply.of(b != null ? b : Files.readAllBytes(f.toPath()));
			}
		});
	}

	/** The CRC list at a server path, or null. */
	byte[] list(String path) throws IOException {
		if (path.equals(MASTER + "master.crc"))
			return withVersion(entries(new File(m_root, "master"))).getBytes(TrRequest.EUC_KR);
		if (path.equals(FPHONE + "main.crc")) {
			StringBuilder lines = new StringBuilder();
			for (String x : LISTS) {
				byte[] list = list(FPHONE + x + ".crc");
				lines.append(x).append(".crc,").append(list.length).append(',').append(versionOf(list)).append(',')
						.append(versionOf(list)).append('\n');
			}
			return withVersion(lines.toString()).getBytes(TrRequest.EUC_KR);
		}
		for (String x : LISTS)
			if (path.equals(FPHONE + x + ".crc"))
				return withVersion(entries(new File(m_root, "fphone/" + x))).getBytes(TrRequest.EUC_KR);
		return null;
	}

	private File serverFile(String path) {
		if (path.startsWith(FPHONE))
			return file(new File(m_root, "fphone"), path.substring(FPHONE.length()));
		if (path.startsWith(MASTER))
			return file(new File(m_root, "master"), path.substring(MASTER.length()));
		return null;
	}

	/** "name,size,crc" for each file of dir. */
	private static String entries(File dir) throws IOException {
		StringBuilder lines = new StringBuilder();
		for (File f : files(dir)) {
			byte[] b = Files.readAllBytes(f.toPath());
			lines.append(f.getName()).append(',').append(b.length).append(',').append(crc(b)).append('\n');
		}
		return lines.toString();
	}

	/** The files (not folders) of dir by name; none when dir is missing. */
	static List<File> files(File dir) {
		File[] all = dir.listFiles();
		List<File> out = new ArrayList<File>();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all)
				if (f.isFile())
					out.add(f);
		}
		return out;
	}

	/** The regular file at relative path under root, or null when missing or outside root. */
	static File file(File root, String path) {
		try {
			File base = root.getCanonicalFile(), f = new File(base, path).getCanonicalFile();
			return f.getPath().startsWith(base.getPath() + File.separator) && f.isFile() ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	static String crc(byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(b);
		return String.format(Locale.US, "%08X", crc.getValue());
	}

	/** "VERSION=" + the CRC of the entry lines, then the lines. */
	static String withVersion(String lines) {
		return "VERSION=" + crc(lines.getBytes(TrRequest.EUC_KR)) + "\n" + lines;
	}

	/** The version of a list made by withVersion. */
	static String versionOf(byte[] list) {
		String first = new String(list, TrRequest.EUC_KR).split("\n", 2)[0];
		return first.substring(first.indexOf('=') + 1);
	}
}
