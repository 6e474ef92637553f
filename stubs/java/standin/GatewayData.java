// Stand-in replacement of the outside trading gateway: the user, account, simulation account and app-version data of
// the stand-in gateway (StandInGateway), read from the text files of a data folder (stubs/data/gateway/).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Files (UTF-8, one record a line, fields split on '|', blank lines and lines starting with '#' skipped):
 * <ul>
 * <li>users.txt: id | password digest (Base64 of SHA-256 of the UTF-8 password, as ExpertUtill computes it) | name
 * | customer no. | kind (01 personal, 02/03 corporate) | permission | branch code | certificate ("sign": the client
 * signs at login, "none": no signature) | certificate subject DN (blank: not registered) | resident number</li>
 * <li>accounts.txt: user id | account no. (8 digits + 2-digit product code) | product name | branch code | branch
 * name | CMA (Y/N) | alias; listed in file order</li>
 * <li>apps.txt: app id | lowest accepted version code | install URL | message</li>
 * <li>simulation.txt: user id | contest kind | joined (Y/N) | contest no. | contest name | stock branch | stock
 * account no. (10) | stock account name | futures/options branch | futures/options account no. | its name; the
 * simulation (MOTU) accounts, listed in file order</li>
 * </ul>
 * The gateway keeps what the TRs change (certificate error count, registered certificate) in memory.
 */
public final class GatewayData {
	public static final class User {
		public final String id, passwordDigest, name, customerNo, kind, permission, branch;
		public final boolean signAtLogin;
		public final String residentNo;
		private String m_certDn;
		private X509Certificate m_cert = null;
		private int m_certErrors = 0;

		User(String[] f) {
			id = f[0];
			passwordDigest = f[1];
			name = f[2];
			customerNo = f[3];
			kind = f[4];
			permission = f[5];
			branch = f[6];
			signAtLogin = f[7].equalsIgnoreCase("sign");
			m_certDn = f[8];
			residentNo = f[9];
		}

		public synchronized String certDn() {
			return m_certDn;
		}

		/** The certificate registered by HMCM100015H0, or null (then any certificate with certDn() signs). */
		public synchronized X509Certificate cert() {
			return m_cert;
		}

		public synchronized void registerCert(X509Certificate cert, String dn) {
			m_cert = cert;
			m_certDn = dn;
			m_certErrors = 0;
		}

		public synchronized int certErrors() {
			return m_certErrors;
		}

		/** 0 clears the count, n > 0 adds n; returns the new count. */
		public synchronized int addCertErrors(int n) {
			m_certErrors = n <= 0 ? 0 : m_certErrors + n;
			return m_certErrors;
		}
	}

	public static final class Account {
		public final String userId, number, productName, branchCode, branchName, cma, alias;

		Account(String[] f) {
			userId = f[0];
			number = f[1];
			productName = f[2];
			branchCode = f[3];
			branchName = f[4];
			cma = f[5];
			alias = f[6];
		}
	}

	public static final class App {
		public final String id, installUrl, message;
		public final long lowestVersion;

		App(String[] f) {
			id = f[0];
			lowestVersion = Long.parseLong(f[1].trim());
			installUrl = f[2];
			message = f[3];
		}
	}

	/** A simulation (MOTU) account pair of one user in one contest. */
	public static final class SimAccount {
		public final String userId, contestKind, joined, contestNo, contestName;
		public final String stockBranch, stockAccount, stockName, futureBranch, futureAccount, futureName;

		SimAccount(String[] f) {
			userId = f[0];
			contestKind = f[1];
			joined = f[2];
			contestNo = f[3];
			contestName = f[4];
			stockBranch = f[5];
			stockAccount = f[6];
			stockName = f[7];
			futureBranch = f[8];
			futureAccount = f[9];
			futureName = f[10];
		}
	}

	private final Map<String, User> m_users = new LinkedHashMap<String, User>();
	private final List<Account> m_accounts = new ArrayList<Account>();
	private final Map<String, App> m_apps = new LinkedHashMap<String, App>();
	private final List<SimAccount> m_simAccounts = new ArrayList<SimAccount>();

	public GatewayData(File dir) throws IOException {
		for (String[] f : read(new File(dir, "users.txt"), 10))
			m_users.put(f[0], new User(f));
		for (String[] f : read(new File(dir, "accounts.txt"), 7))
			m_accounts.add(new Account(f));
		for (String[] f : read(new File(dir, "apps.txt"), 4))
			m_apps.put(f[0], new App(f));
		for (String[] f : read(new File(dir, "simulation.txt"), 11))
			m_simAccounts.add(new SimAccount(f));
	}

	/** The user with this id (trimmed), or null. */
	public User user(String id) {
		return id == null ? null : m_users.get(id.trim());
	}

	public List<Account> accounts(String userId) {
		return ofUser(m_accounts, a -> a.userId, userId);
	}

	public List<SimAccount> simulationAccounts(String userId) {
		return ofUser(m_simAccounts, a -> a.userId, userId);
	}

	/** The records whose user id (of) is userId (trimmed), in file order. */
	private static <T> List<T> ofUser(List<T> all, Function<T, String> of, String userId) {
		List<T> out = new ArrayList<T>();
		for (T a : all)
			if (of.apply(a).equals(userId == null ? null : userId.trim()))
				out.add(a);
		return out;
	}

	public App app(String id) {
		return id == null ? null : m_apps.get(id.trim());
	}

	private static List<String[]> read(File f, int fields) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String[] p = line.split("\\|", -1);
			if (p.length < fields)
				throw new IOException(f + ": " + fields + " fields expected: " + line);
			for (int i = 0; i < p.length; i++)
				p[i] = p[i].trim();
			out.add(p);
		}
		return out;
	}
}
