/*
 * Stores Properties in a named file in the Android folder on external storage. saveProperties adds
 * a LastSaveTime entry and writes the whole set, creating the folder if needed; loadProperties
 * reads it back. When storage is not mounted, save returns without writing and load returns an
 * empty set.
 */
package com.talletra;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class PropertyFileStore {

	/**
	 * 通过文件名来保存属性
	 * 
	 * @param properties
	 * @param propertiesfile
	 */
	static void saveProperties(Properties properties, String propertiesfile) {

		final String path = getSdCardPath();
		if (path == null) {
			return;
		}

		Properties config = properties;

		// This changes the caller's Properties object, because config is the same reference.
		config.put("LastSaveTime",
				new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());

		FileOutputStream fos = null;

		// Any write error is swallowed, so callers cannot tell whether the save happened.
		try {
			File pathFile = new File(new StringBuilder(String.valueOf(path)).append("/Android").toString());
			if(!pathFile.exists()) {
				pathFile.mkdirs();
			}
			File sd = new File(new StringBuilder(String.valueOf(path)).append("/Android").toString(),
					propertiesfile);
			fos = new FileOutputStream(sd);

			config.save(fos, null);
		} catch (Exception e) {
		} finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Any state other than MEDIA_MOUNTED, such as read-only or removed media, returns null.
	 */
	static String getSdCardPath() {
		// 判断sd卡是否存在
		boolean isSdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}

	/**
	 * 读取文件属性
	 * 
	 * @param propertiesfile
	 * @return
	 */

	static Properties loadProperties(String propertiesfile) {
		
		final Properties settings = new Properties();
		String path = getSdCardPath();
		if (path == null) {
			return settings;
		}
        
		FileInputStream in = null;

		try {
			File pathFile = new File(new StringBuilder(String.valueOf(path)).append("/Android").toString());
			// The folder is created even on a read.
			if(!pathFile.exists()) {
				pathFile.mkdirs();
			}
			File sd = new File(new StringBuilder(String.valueOf(path)).append("/Android").toString(),
					propertiesfile);
			in = new FileInputStream(sd);
					
			settings.load(in);
		} catch (Exception e) {
			// A missing file or a parse error returns a new empty Properties and drops any entries
			// that were partly loaded.
			return new Properties();
		} finally {
			try {
				if(in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		return settings;
	}
	

	/**
	 * Lowercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
