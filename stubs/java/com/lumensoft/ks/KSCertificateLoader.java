// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSCertificateLoader,
// listing of the NPKI-style store (see KSStore) and lookup by subject DN.
package com.lumensoft.ks;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSCertificateLoader {
	/** The readable certificates of the store, in KSStore.certFolders order; empty when there are none. */
	public static Vector<KSCertificate> getUserCertificateList(Context ctx) throws KSException {
		if (KSStore.npkiDir(ctx) == null)
			throw new KSException(KSCertificateManager.INIT_FAILED, "certificate store not initialised");
		Vector<KSCertificate> list = new Vector<KSCertificate>();
		for (File dir : KSStore.certFolders(ctx)) {
			try {
				list.add(new KSCertificate(KSStore.read(new File(dir, KSStore.CERT_FILE)), dir.getAbsolutePath()));
			} catch (Exception e) {
				// an unreadable certificate is left out
			}
		}
		return list;
	}

	/** Index in getUserCertificateList of the certificate whose subject DN equals dn (either RDN order); KSException when none. */
	public static int getUserCertificate(String dn, Context ctx) throws KSException, UnsupportedEncodingException {
		Vector<KSCertificate> list = getUserCertificateList(ctx);
		for (int i = 0; i < list.size(); i++) {
			if (KSStore.dnEquals(dn, list.get(i).getSubjectDn()))
				return i;
		}
		throw new KSException(-1, "certificate not found");
	}
}
