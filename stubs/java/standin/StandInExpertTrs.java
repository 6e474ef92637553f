// Stand-in replacement of the outside trading gateway: the generic ("Expert") TRs and real-time pushes that apps
// request through ExpertBaseTranProc / ExpertBaseRealProc / JobTransaction / MainRealProc, answered by the stand-in
// gateway (StandInGateway) from the TR layout files (stubs/data/update/smartfundapp/screen/qry/, engine TranInfo
// format, which StandInHttpFiles also serves) and the quote file (quotes.txt in the gateway data folder).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TRs (struct data; the reply echoes the input block, then the output blocks, OCCURS blocks behind
 * their record count):
 * <ul>
 * <li>QT0101 quote list: the quotes of InBlock.market from InBlock.start on, InBlock.count a page (0 = 20). OutBlock
 * counts the market's quotes (total, up, down); OutBlock1 holds the page. More rows: TRContinue 'M', and the echoed
 * InBlock.next names the code the next page ('N' request) starts from. An unknown market is a system error.</li>
 * <li>QF0101 quote by name (String-FID): the request's InBlock FIDs (GS, fid IS value, FS ..., then
 * "GID" IS gid and the wanted OutBlock FIDs); the reply holds the wanted FIDs of the quote whose name is the InBlock
 * name, separated by FS and ended by GS, attribute FIDs led by '+', '-' or ' '. An unknown name is a system
 * error.</li>
 * </ul>
 * Real-time, every {@link #TICK_MS} ms on each connection:
 * <ul>
 * <li>QR0101 quote tick: one 'B' push a code with a record of OutBlock and OutBlock1 for every registered key (the
 * price moves a tick up or down, the volume grows, bid and ask are a tick below and above).</li>
 * <li>LOC (concurrent login): a keyless push to a connection whose user has since logged in on a newer connection
 * (MainRealProc registers it without a packet).</li>
 * </ul>
 * Numbers are right aligned with zeros after a leading '-'; a field marked attr is followed by the sign byte of its
 * value as the client's FID parser maps it: 0x30 up, 0x20 down, 0x40 unchanged.
 */
public final class StandInExpertTrs {
	public static final File QRY_DIR = new File(StandInHttpFiles.DEFAULT_DATA, StandInHttpFiles.SCREENS);
	public static final String TR_QUOTE_LIST = "QT0101", TR_QUOTE_BY_NAME = "QF0101", REAL_QUOTE = "QR0101";
	public static final String REAL_CONCURRENT = "LOC";
	private static final char GS = 0x1F, FS = 0x1E, IS = 0x7F;
	public static final int TICK_MS = 100;
	private static final int DEFAULT_PAGE = 20;

	private final StandInGateway m_gateway;
	private final Map<String, Layout> m_layouts = new HashMap<String, Layout>();
	private final List<Quote> m_quotes = new ArrayList<Quote>();
	private final Set<String> m_concurrentSent = new HashSet<String>();
	private final Thread m_ticker;
	private volatile boolean m_running = true;
	private int m_tick = 0;

	private StandInExpertTrs(StandInGateway gateway, File qryDir) throws IOException {
		m_gateway = gateway;
		for (String code : new String[] { TR_QUOTE_LIST, TR_QUOTE_BY_NAME, REAL_QUOTE })
			m_layouts.put(code, Layout.read(new File(qryDir, code)));
		for (String line : Files.readAllLines(new File(gateway.getDataDir(), "quotes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f.length < 6)
				throw new IOException("quotes.txt: 6 fields expected: " + line);
			m_quotes.add(new Quote(f[0].trim(), f[1].trim(), f[2].trim(), Long.parseLong(f[3].trim()),
					Long.parseLong(f[4].trim()), Long.parseLong(f[5].trim())));
		}
		m_ticker = new Thread("standin-expert-ticker") {
			@Override
			public void run() {
				while (m_running) {
					try {
						Thread.sleep(TICK_MS);
						tick();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		m_ticker.setDaemon(true);
	}

	/** Registers the TRs on gateway and starts the pushes; stop() ends them. */
	public static StandInExpertTrs registerAll(StandInGateway gateway) throws IOException {
		final StandInExpertTrs trs = new StandInExpertTrs(gateway, QRY_DIR);
		gateway.register(TR_QUOTE_LIST, trs::quoteList);
		gateway.register(TR_QUOTE_BY_NAME, trs::quoteByName);
		trs.m_ticker.start();
		return trs;
	}

	public void stop() {
		m_running = false;
		m_ticker.interrupt();
	}

	TrReply quoteList(TrRequest r) {
		Layout layout = m_layouts.get(TR_QUOTE_LIST);
		Block in = layout.block("InBlock");
		Map<String, String> input = in.read(r.body(), 0);
		String market = input.get("market");
		List<Quote> rows = new ArrayList<Quote>();
		int up = 0, down = 0;
		for (Quote q : m_quotes) {
			if (!q.market.equals(market))
				continue;
			rows.add(q);
			up += q.change > 0 ? 1 : 0;
			down += q.change < 0 ? 1 : 0;
		}
		if (rows.isEmpty())
			return TrReply.error("E0101001", "시장구분 오류: [" + market + "]");
		String from = r.isNextPage() ? input.get("next") : input.get("start");
		int page = toInt(input.get("count"));
		page = page <= 0 ? DEFAULT_PAGE : page;
		int first = 0;
		while (first < rows.size() && rows.get(first).code.compareTo(from) < 0)
			first++;
		int end = Math.min(rows.size(), first + page);

		Map<String, Object> echo = new HashMap<String, Object>(input);
		echo.put("next", end < rows.size() ? rows.get(end).code : "");
		Map<String, Object> counts = new HashMap<String, Object>();
		counts.put("total", rows.size());
		counts.put("up", up);
		counts.put("down", down);
		TrReply.Writer w = new TrReply.Writer().bytes(in.write(echo)).bytes(layout.block("OutBlock").write(counts));
		w.text(String.format("%0" + layout.occursWidth + "d", end - first), layout.occursWidth);
		for (Quote q : rows.subList(first, end))
			w.bytes(layout.block("OutBlock1").write(q.values()));
		TrReply reply = TrReply.of(w.toBytes());
		if (end < rows.size())
			return reply.continued('M').message("00000001", "다음 자료가 있습니다.");
		return reply.message("00000000", "조회가 완료되었습니다.");
	}

	TrReply quoteByName(TrRequest r) {
		Layout layout = m_layouts.get(TR_QUOTE_BY_NAME);
		Map<Integer, String> input = new HashMap<Integer, String>();
		List<String> wanted = new ArrayList<String>();
		boolean isOutput = false;
		for (String item : new String(r.body(), TrRequest.EUC_KR).replace(String.valueOf(GS), "").split(String.valueOf(FS))) {
			int is = item.indexOf(IS);
			if (item.startsWith("GID" + IS))
				isOutput = true;
			else if (isOutput)
				wanted.add(item.replace("*", ""));
			else if (is > 0)
				input.put(toInt(item.substring(0, is)), item.substring(is + 1));
		}
		String name = input.get(layout.block("InBlock").field("name").fid);
		for (Quote q : m_quotes) {
			if (!q.name.equals(name))
				continue;
			Map<String, Object> v = q.values();
			StringBuilder out = new StringBuilder();
			for (String fid : wanted) {
				Field f = layout.block("OutBlock").fieldOf(toInt(fid));
				long n = f == null || !f.number ? 0 : Long.parseLong(v.get(f.name).toString());
				String text = f == null ? "" : f.number ? Long.toString(f.attr ? Math.abs(n) : n) : v.get(f.name).toString();
				out.append(out.length() > 0 ? String.valueOf(FS) : "").append(f != null && f.attr ? (n > 0 ? "+" : n < 0 ? "-" : " ") : "").append(text);
			}
			return TrReply.of(out.append(GS).toString().getBytes(TrRequest.EUC_KR)).stringFid();
		}
		return TrReply.error("E0102001", "종목명 오류: [" + name + "]");
	}

	/** One round of pushes: quote ticks for every registered key, and the concurrent-login notice. */
	void tick() {
		Layout real = m_layouts.get(REAL_QUOTE);
		Block out = real.block("OutBlock"), move = real.block("OutBlock1");
		String time = new SimpleDateFormat("HHmmss").format(new Date());
		int n = ++m_tick;
		for (StandInGateway.Session s : m_gateway.sessions()) {
			Set<String> keys = s.registrations().get(REAL_QUOTE);
			if (keys != null && !keys.isEmpty()) {
				List<byte[]> records = new ArrayList<byte[]>();
				List<String> sent = new ArrayList<String>();
				for (Quote q : m_quotes) {
					if (!keys.contains(q.code))
						continue;
					Map<String, Object> v = q.values();
					long tick = Math.max(1, q.price / 1000), price = q.price + (n % 2 == 0 ? tick : -tick);
					v.put("price", price);
					v.put("change", q.change + price - q.price);
					v.put("bid", price - tick);
					v.put("ask", price + tick);
					v.put("volume", q.volume + 10L * n);
					v.put("time", time);
					records.add(StandInGateway.concat(out.write(v), move.write(v)));
					sent.add(q.code);
				}
				if (!records.isEmpty())
					send(s, push(REAL_QUOTE, real.block("InBlock").size(), sent, records));
			}
			String user = s.userId();
			if (user == null)
				continue;
			for (StandInGateway.Session newer : m_gateway.sessions()) {
				if (newer.number() > s.number() && user.equals(newer.userId())
						&& m_concurrentSent.add(s.number() + ">" + newer.number())) {
					String from = "connection " + newer.number() + " " + time;
					send(s, push(REAL_CONCURRENT, 0, Arrays.asList(""), Arrays.asList(from.getBytes(StandardCharsets.US_ASCII))));
				}
			}
		}
	}

	private static void send(StandInGateway.Session s, byte[] packet) {
		try {
			s.send(packet);
		} catch (IOException e) {
			// connection gone: its reader thread drops the session
		}
	}

	/**
	 * A single-frame 'B' push: PushCnt 1, PushKey = code, RtsStSize = record length, RtsStCnt =
	 * record count, then per record the key length byte, the key and the record.
	 */
	static byte[] push(String code, int keyLength, List<String> keys, List<byte[]> records) {
		TrReply.Writer w = new TrReply.Writer();
		w.bytes(new byte[7]).bytes(new byte[] { 0x00, 1 }).text(code, 8);
		int size = records.get(0).length;
		w.bytes(new byte[] { (byte) (size >> 8), (byte) size, (byte) records.size() });
		for (int i = 0; i < records.size(); i++)
			w.bytes(new byte[] { (byte) keyLength }).text(keys.get(i), keyLength).bytes(records.get(i));
		byte[] p = w.toBytes();
		p[6] = 'B';
		return p;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static final class Quote {
		final String market, code, name;
		final long price, change, volume;

		Quote(String market, String code, String name, long price, long change, long volume) {
			this.market = market;
			this.code = code;
			this.name = name;
			this.price = price;
			this.change = change;
			this.volume = volume;
		}

		Map<String, Object> values() {
			Map<String, Object> v = new HashMap<String, Object>();
			v.put("code", code);
			v.put("name", name);
			v.put("price", price);
			v.put("change", change);
			v.put("volume", volume);
			return v;
		}
	}

	/** The server's reading of a layout file: blocks and named fields (TRAN, BLOCK and FIELD lines). */
	static final class Layout {
		final Map<String, Block> blocks = new LinkedHashMap<String, Block>();
		int occursWidth = 0;

		static Layout read(File f) throws IOException {
			Layout layout = new Layout();
			Block block = null;
			boolean funcMap = false;
			InputStream in = Files.newInputStream(f.toPath());
			try {
				for (String line : new String(readAll(in), "EUC-KR").split("\n")) {
					String[] w = line.trim().split("\\s+");
					if (w[0].equals("BEGIN_FUNCTION_MAP") || w[0].equals("END_FUNCTION_MAP"))
						funcMap = w[0].startsWith("BEGIN");
					else if (funcMap || w[0].isEmpty() || w[0].startsWith("#"))
						continue;
					else if (w[0].equals("TRAN")) {
						for (String opt : w)
							if (opt.startsWith("occurs="))
								layout.occursWidth = Integer.parseInt(opt.substring(7));
					} else if (w[0].equals("BLOCK"))
						layout.blocks.put(w[1], block = new Block());
					else if (w[0].equals("FIELD") && block != null) {
						Field field = new Field(w[1], w[2].equals("num"), Integer.parseInt(w[3]), Arrays.asList(w).contains("attr"));
						for (String opt : w)
							field.fid = opt.startsWith("fid=") ? Integer.parseInt(opt.substring(4)) : field.fid;
						block.fields.add(field);
					}
					else
						throw new IOException(f + ": " + line);
				}
			} finally {
				in.close();
			}
			return layout;
		}

		Block block(String name) {
			return blocks.get(name);
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	static final class Block {
		final List<Field> fields = new ArrayList<Field>();

		Field field(String name) {
			for (Field f : fields)
				if (f.name.equals(name))
					return f;
			return null;
		}

		Field fieldOf(int fid) {
			for (Field f : fields)
				if (f.fid == fid)
					return f;
			return null;
		}

		int size() {
			int n = 0;
			for (Field f : fields)
				n += f.length + (f.attr ? 1 : 0);
			return n;
		}

		/** The record at off, by field name, trimmed. */
		Map<String, String> read(byte[] b, int off) {
			Map<String, String> v = new HashMap<String, String>();
			for (Field f : fields) {
				v.put(f.name, TrRequest.text(b, off, f.length).trim());
				off += f.length + (f.attr ? 1 : 0);
			}
			return v;
		}

		/** One record from the values by field name (missing: blank or zero). */
		byte[] write(Map<String, ?> values) {
			TrReply.Writer w = new TrReply.Writer();
			for (Field f : fields) {
				Object v = values.get(f.name);
				long n = 0;
				if (!f.number) {
					w.text(v == null ? "" : v.toString(), f.length);
				} else {
					n = v == null || v.toString().trim().isEmpty() ? 0 : Long.parseLong(v.toString().trim());
					String digits = Long.toString(Math.abs(n));
					String text = (n < 0 ? "-" : "") + "0".repeat(Math.max(0, f.length - digits.length() - (n < 0 ? 1 : 0))) + digits;
					w.text(text.substring(Math.max(0, text.length() - f.length)), f.length);
				}
				if (f.attr)
					w.bytes(new byte[] { (byte) (n > 0 ? 0x30 : n < 0 ? 0x20 : 0x40) });
			}
			return w.toBytes();
		}
	}

	static final class Field {
		final String name;
		final boolean number, attr;
		final int length;
		int fid = 0;

		Field(String name, boolean number, int length, boolean attr) {
			this.name = name;
			this.number = number;
			this.length = length;
			this.attr = attr;
		}
	}
}
