// Stand-in replacement of the outside engine (com.mvigs.engine): opens the TR layout ("qry") files.
package com.mvigs.engine.util;

import android.content.Context;

import com.elrivia.corelib.util.FileIOUtil;

import java.io.InputStream;

/**
 * Opens layout files by name from screen/qry/ (FileIOUtil.FOLDER_QUERY): first in the update
 * folder (FileIOUtil.getInputStreamFromSD), then in the app's assets. The name is used as given.
 */
public class MVFileIO {
	private static MVFileIO ms_instance = null;

	private final Context m_oContext;

	private MVFileIO(Context ctx) {
		m_oContext = ctx;
	}

	public static synchronized MVFileIO getInstance(Context ctx) {
		if (ms_instance == null || ms_instance.m_oContext != ctx) {
			ms_instance = new MVFileIO(ctx);
		}
		return ms_instance;
	}

	/** The layout file name, or null if it is in neither place. */
	public InputStream GetQryFileStream(String strName) {
		FileIOUtil utilIO = FileIOUtil.getInstance(m_oContext);
		if (utilIO == null || strName == null || strName.isEmpty()) {
			return null;
		}
		InputStream in = utilIO.getInputStreamFromSD(FileIOUtil.FOLDER_QUERY + strName);
		if (in == null) {
			in = utilIO.getInputStreamFromAsset(FileIOUtil.FOLDER_QUERY + strName);
		}
		return in;
	}
}
