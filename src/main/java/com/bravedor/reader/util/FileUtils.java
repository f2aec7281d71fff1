/*
 * Resolves an app directory on external storage and reads or writes whole text files; getCacheDir
 * returns null when storage isn't mounted or createExternalCacheDir can't make the directory.
 */
package com.bravedor.reader.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Performs read/write operations on files
 * 
 */
public final class FileUtils {

	public static File getCacheDir(Context context, String fileName) {
		File cacheDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = createExternalCacheDir(context, fileName);
		} else {
			cacheDir = null;
		}
		if (cacheDir == null) {
			LogUtils.logError("Can't define system cache directory! The app should be re-installed.");
		}
		return cacheDir;
	}

	/**
	 * A missing file gives null. Otherwise the file is read in 1024-character chunks with
	 * FileReader's default charset, and the reader is closed even if reading throws.
	 */
	public static String readFile(File targetFile) throws IOException {
		if (!targetFile.exists()) {
			return null;
		}

		FileReader finput = null;
		try {
			finput = new FileReader(targetFile);
			StringBuilder result = new StringBuilder();
			char[] buffer = new char[1024];
			int length;
			while ((length = finput.read(buffer)) != -1) {
				result.append(buffer, 0, length);
			}
			return result.toString();
		} finally {
			if (finput != null) {
				finput.close();
			}
		}
	}
	
	/**
	 * "a/b/c.txt" gives "c.txt"; null, empty or separator-free paths come back unchanged.
	 */
	public static String getFileName(String filePath){
		if(AndroidUtils.isEmpty(filePath))
			return filePath;
		
		int pos = filePath.lastIndexOf(File.separator);
		if(pos == -1)
			return filePath;
		
		return filePath.substring(pos + 1);
	}

	public static void writeFile(File targetFile, String data) throws IOException {
		// Only an existing file is written, and its contents are replaced; for a missing file
		// nothing is created.
		if (!targetFile.exists()) {
			return;
		}

		FileWriter fwriter = null;
		try {
			fwriter = new FileWriter(targetFile);
			fwriter.write(data);
		} finally {
			if (fwriter != null) {
				fwriter.close();
			}
		}
	}

	private static File createExternalCacheDir(Context context, String fileName) {
		// The path is <external storage>/Android/data/<package>/<fileName>. ".nomedia" is added
		// only when the directory is first made, and failing to add it doesn't fail the call.
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), fileName);

		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				LogUtils.logError("Unable to create external cache directory");
				return null;
			}
			
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				LogUtils.logInfo("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}
}
