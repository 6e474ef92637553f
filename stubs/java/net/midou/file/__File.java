// Stand-in replacement of the outside utility library: net.midou.file.__File, the recursive folder copy of
// the update, with paths relative to the base of FileIOUtil's "OnSD" methods.
package net.midou.file;

import com.elrivia.corelib.util.FileIOUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class __File {
	/**
	 * Copies every file and subfolder of srcRel into dstRel (both resolved like FileIOUtil.getFileOnSD), creating
	 * folders and overwriting files; deletes nothing. True if all was copied; false if FileIOUtil is not initialised,
	 * the source folder is missing or a copy fails.
	 */
	public static boolean copyDirectoryInPackage(String srcRel, String dstRel) {
		FileIOUtil fio = FileIOUtil.getInstance();
		if (fio == null || srcRel == null || dstRel == null)
			return false;
		File src = fio.getFile(fio.getDefaultUPDateSDPath(srcRel));
		File dst = fio.getFile(fio.getDefaultUPDateSDPath(dstRel));
		if (!src.isDirectory())
			return false;
		return copy(src, dst);
	}

	private static boolean copy(File src, File dst) {
		if (!dst.isDirectory() && !dst.mkdirs())
			return false;
		File[] children = src.listFiles();
		if (children == null)
			return false;
		boolean ok = true;
		for (File f : children) {
			File target = new File(dst, f.getName());
			if (f.isDirectory()) {
				ok &= copy(f, target);
			} else {
				try {
					Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		return ok;
	}
}
