/*
 * Extracts a zip archive into the directory that holds it, and packs one file into a new
 * single-entry zip. Unzip reads entries through a ZipInputStream and writes each file entry under
 * the archive's directory. zipFile copies one file into a ZipOutputStream entry named after that
 * file. Both methods report failure through their return value instead of throwing.
 */
package com.lanveria.app.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final String TAG = "ZipUtil";

	public boolean Unzip(String _zipFile){
		// 缓冲区
		int BUFFER = 4096; 
		String strEntry;

		// The target is everything up to the last "/", so "/data/game/update.zip" extracts into
		// "/data/game/"; a bare "update.zip" has no slash and returns false.
		int lastIndex = _zipFile.lastIndexOf("/");
		
		if(lastIndex == -1) return false;
		String _targetDir = _zipFile.substring(0, lastIndex) + "/";

		try {
			BufferedOutputStream bos;
			// The canonical path gets a trailing separator so the prefix test below cannot match a
			// sibling such as "/data/gamex".
			String canonicalTargetDir = new File(_targetDir).getCanonicalPath();
			if (!canonicalTargetDir.endsWith(File.separator)) {
				canonicalTargetDir += File.separator;
			}
			// 导入zip文件
			FileInputStream fis = new FileInputStream(_zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				// 遍历当中的文件
				int count;
				byte data[] = new byte[BUFFER];
				strEntry = entry.getName();
				File entryFile = new File(_targetDir + strEntry);
				// Entries whose resolved path leaves the target are skipped, not written; for
				// example "../x" resolves to "/data/x".
				if (!entryFile.getCanonicalPath().startsWith(canonicalTargetDir)) {
					continue;
				}
				File entryDir = new File(entryFile.getParent());
				// Directory entries write nothing; directories are only created as parents of file
				// entries.
				if (!entry.isDirectory()) {
					// 目录不存在，则先创建
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					bos = new BufferedOutputStream(fos, BUFFER);
					// zis.read returns -1 at the end of the current entry, not of the archive, so
					// each pass of this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						bos.write(data, 0, count);
					}
					bos.flush();
					bos.close();

				}

			}
			zis.close();
		} catch (java.io.FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public String zipFile(String originalFilePath, String zipFilePath) {
		File inputFile = new File(originalFilePath);
		try {
			BufferedInputStream originalFile = new BufferedInputStream(new FileInputStream(inputFile));

			byte data[] = new byte[1024];

			FileOutputStream dest = new FileOutputStream(zipFilePath);
			BufferedOutputStream out = new BufferedOutputStream(dest);
			ZipOutputStream zipOutputStream = new ZipOutputStream(out);
			// The entry keeps only the last path part, so "/a/b/log.txt" is stored as "log.txt".
			ZipEntry entry = new ZipEntry(inputFile.getName());
			zipOutputStream.putNextEntry(entry);
			int count;
			while ((count = originalFile.read(data)) != -1) {
				zipOutputStream.write(data, 0, count);
				zipOutputStream.flush();
			}
			originalFile.close();
			zipOutputStream.close();
		} catch (java.io.FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		// Returns the zip path on success, and null when either file cannot be opened or an I/O
		// error occurs.
		return zipFilePath;
	}
}
