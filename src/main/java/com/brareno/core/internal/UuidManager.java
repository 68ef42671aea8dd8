/*
 * Keeps one random UUID string per app in a private file named by UUID_FILE_NAME, and reuses a
 * copy found elsewhere on the device before creating a new one. getUuid first reads the app's own
 * file. If that fails, it scans the data directories of installed applications for a file of the
 * same name at the same relative path. Only after both fail does it generate a fresh random UUID.
 * A value found outside the app, or newly made, is written back into the app's own files, so the
 * next call succeeds on the first, local path. Read and write errors are logged and swallowed, so
 * each lookup falls through to the next source instead of failing.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

class UuidManager {
	private static final String UUID_FILE_NAME = "brareno.uuid";

	// appcontext 에서 uuid를 찾고, 없으면 device에서 찾아보고 없으면 생성한다.
	static String getUuid(Context context) {
		// Returns null when the local file is absent, unreadable or empty, which sends the lookup
		// on to the device-wide search.
		String uuid = tryGetUuidFromAppContext(context);
		if (uuid == null)
			uuid = tryGetUuidFromOtherAppContext(context);

		if (uuid == null) {
			// The new value is returned even if the write below fails; in that case the next call
			// will generate a different UUID.
			uuid = generateUuid();
			writeUuidToFile(context, uuid);
			PPLog.d("pplus", "generate new uuid");
		}
		return uuid;
	}

	/**
	 * The context is ignored and nothing is stored, so every call returns a different value.
	 */
	static String getAloneUuid(Context c) {
		String uuid = generateUuid();
		PPLog.d("pplus", "generate new alone uuid:" + uuid);
		return uuid;
	}

	// 다른 app의 파일 디렉토리에서 uuid를 찾으면 현재 app에 저장하고 반환한다.
	private static String tryGetUuidFromOtherAppContext(Context context) {
		String uuid = null;
		File file = getFileFromDevice(context, UUID_FILE_NAME);
		if (file != null) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				uuid = readUuidFromInputStream(is);
				PPLog.d("pplus", "got uuid from other app " + file.getAbsolutePath());
			} catch (Throwable e) {
				PPLog.w("pplus", e);
			} finally {
				Util.closeQuietly(is);
			}
			// Copying the found value into this app's private file means later calls are served by
			// tryGetUuidFromAppContext without scanning other apps.
			if (uuid != null)
				writeUuidToFile(context, uuid);
		}
		return uuid;
	}

	// 현재 app context에 uuid가 있으면 그것을 반환한다.
	private static String tryGetUuidFromAppContext(Context context) {
		String uuid = null;
		InputStream is = null;
		try {
			String[] fileList = context.fileList();
			if (fileList == null)
				return null;

			// The directory listing is checked for the name before opening, so an absent file
			// returns null quietly rather than going through the exception and warning path.
			for (String file : fileList)
				if (file.equals(UUID_FILE_NAME)) {
					is = context.openFileInput(UUID_FILE_NAME);
					uuid = readUuidFromInputStream(is);
					PPLog.d("pplus", "got uuid from app local");
					break;
				}
		} catch (Throwable e) {
			PPLog.w("pplus", e);
		} finally {
			Util.closeQuietly(is);
		}
		return uuid;
	}

	// util
	static String readUuidFromInputStream(InputStream is) throws Exception {
		String uuid = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			// Only the first line is read, without its terminator. An empty file yields null,
			// which getUuid treats the same as having no file.
			uuid = br.readLine();
		} catch (Exception e) {
			PPLog.w("pplus", "falied to read uuid content from input stream" + e);
			// Rethrown so the caller's catch logs it and returns null.
			throw e;
		} finally {
			Util.closeQuietly(br);
			Util.closeQuietly(isr);
		}
		return uuid;
	}

	static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	static void writeUuidToFile(Context context, String uuid) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			// MODE_PRIVATE replaces any existing content. No newline is written, so readLine later
			// returns the whole stored value.
			fos = context.openFileOutput(UUID_FILE_NAME, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos, "utf-8");
			bw = new BufferedWriter(osw);
			bw.write(uuid);
		} catch (Exception e) {
			PPLog.w("pplus", "failed to write uuid to file:" + e);
		} finally {
			Util.closeQuietly(bw);
			Util.closeQuietly(osw);
			Util.closeQuietly(fos);
		}
	}
	
	public static void deleteUuidFile(Context context) {
		// After deletion, the next getUuid can still pick up another app's copy before it falls
		// back to generating.
		context.deleteFile(UUID_FILE_NAME);
	}

	
	private static File getFileFromDevice(Context context, String searchFile) {
		File searchedFile = null;

		String thisAppDir = context.getFilesDir().getAbsolutePath();
		String thisAppDataDir = context.getApplicationInfo().dataDir;
		// This is the files directory's path relative to the data directory. For example, files
		// dir /data/user/0/a.b/files and data dir /data/user/0/a.b give "/files", which is then
		// appended to every other app's dataDir.
		String fileDir = thisAppDir.substring(thisAppDataDir.length());

		List<ApplicationInfo> appInfos = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		// Apps are checked in the order PackageManager returns them, and the first existing file
		// wins. exists() does not prove the file is readable; a read failure upstream returns null
		// without trying the next app.
		for (ApplicationInfo appInfo : appInfos) {
			String appDataDir = appInfo.dataDir;
			File tempFile = new File(appDataDir + fileDir, searchFile);
			PPLog.d("pplus", "search file in " + appDataDir);
			if (tempFile.exists()) {
				searchedFile = tempFile;
				PPLog.d("pplus", "searched file in " + appDataDir);
				break;
			}
		}

		return searchedFile;
	}
}
