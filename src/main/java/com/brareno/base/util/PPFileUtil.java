/*
 * Reads and writes small text files in app-private storage, searches the data directories of
 * installed non-system apps for a file with the same name, and builds, copies and fills uniquely
 * named files in the cache directory. Both text readers share readSingleLine, so each returns only
 * the first line or null. The writers wrap streams in layers and close them from outermost in
 * through PPStreamUtil.closeQuietly in finally blocks. createTempFile supplies the names that
 * copyTempFile and createBitmapToPngFile then fill.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PPFileUtil {
    private static PPLogger logger = PPLoggerManager.getLogger(PPFileUtil.class);

    public static String getFileStringFromAppContext(Context context, String fileName) {
    	FileInputStream fis = null;
    	String ret = null;
    	try {
    		// Checking the file list first lets a missing file yield null instead of openFileInput
    		// throwing FileNotFoundException.
    		String[] list = context.fileList();
			boolean bLocalFile = false;
			if( list != null ){
				for( String s : list){
					if( s.equals(fileName)){
						bLocalFile = true;
						break;
					}
				}
			}
			if( bLocalFile )
			{
				fis = context.openFileInput(fileName);
				logger.d("got file from local app");
				ret = readSingleLine(fis);
			}
		} catch (Throwable e) {
			// Every failure, Errors included, is logged and swallowed, so the caller only ever
			// sees null.
			logger.e(e);
		} finally {
	    	PPStreamUtil.closeQuietly(fis);
	    }
	    return ret;
    }
    
    /**
     * Returns the first line of fileName from the files directory of the first non-system app that
     * has it, or null when none has it or reading fails.
     */
    public static String getFileStringFromOtherAppContext(Context context, String fileName) {
		FileInputStream fis = null;
		String ret = null;
		File f = getFileFromInstallApp(context, fileName);
		if( f != null ){
			try {
				fis = new FileInputStream(f);
				logger.d("got file from other app %s", f.getAbsolutePath());
				ret = readSingleLine(fis);
			} catch (Throwable e) {
				logger.e(e);
			} finally {
		        PPStreamUtil.closeQuietly(fis);
		    }
		}
		return ret;
    }

    /**
     * MODE_PRIVATE replaces any existing file with content encoded as UTF-8; the caught exception
     * is logged and a new bare Exception is thrown in its place.
     */
    public static void writeStringToLocalFile(Context context, String fileName, String content) throws Exception {
    	OutputStream fos = null;
    	Writer osw = null;
    	BufferedWriter bw = null;
        try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos, "utf-8");
			bw = new BufferedWriter(osw);
			bw.write(content);
		} catch (Exception e) {
			logger.e("failed to write content to file: %s", e);
			throw new Exception();
		} finally {
	    	// Closing bw first flushes its buffer through osw into fos and closes both, so the two
	    	// later calls act on streams already closed.
	    	PPStreamUtil.closeQuietly(bw);
	    	PPStreamUtil.closeQuietly(osw);
	    	PPStreamUtil.closeQuietly(fos);
	    }
    }

    /**
     * Performs the same steps as writeStringToLocalFile: private mode, overwrite, UTF-8.
     */
    public static void writeStringToAppContextFile(Context context, String fileName, String content) throws Exception {
    	OutputStream fos = null;
    	Writer osw = null;
    	BufferedWriter bw = null;
        try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos, "utf-8");
			bw = new BufferedWriter(osw);
			bw.write(content);
		} catch (Exception e) {
			logger.e("failed to write content to file: %s", e);
			throw new Exception();
		} finally {
	    	PPStreamUtil.closeQuietly(bw);
	    	PPStreamUtil.closeQuietly(osw);
	    	PPStreamUtil.closeQuietly(fos);
	    }
    }

    /**
     * Returns the first line without its terminator, or null for an empty stream, decoded with the
     * platform default charset; closing br also closes is, so the caller's later close has nothing
     * left to do.
     */
    private static String readSingleLine(InputStream is) throws Exception {
    	Reader r = null;
    	BufferedReader br = null;
        try {
        	r = new InputStreamReader(is);
        	br = new BufferedReader(r);
        	return br.readLine();
		} catch (Exception e) {
			logger.e("falied to read content from input stream", e);
			throw e;
		} finally {
			PPStreamUtil.closeQuietly(br);
			PPStreamUtil.closeQuietly(r);
		}
    }

    private static File getFileFromInstallApp(Context context, String fileName){
    	File f = null;
    	// For example, a files dir of /data/user/0/a/files minus a data dir of /data/user/0/a
    	// leaves /files, which is then appended to each app's dataDir.
    	String localPath = context.getFilesDir().getAbsolutePath();
    	String rootPath = context.getApplicationInfo().dataDir;
    	// path of the files dir relative to the app data dir
    	localPath = localPath.substring(rootPath.length());
    	List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for( ApplicationInfo appInfo : appList ){
            // System apps are skipped; the calling app is not, so its own copy can be the one
            // returned.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0) continue;
            f = new File(appInfo.dataDir + localPath, fileName);
            logger.d("search file in %s", appInfo.dataDir);
            if (f.exists()) {
                logger.d("searched file in %s", appInfo.dataDir);
            	return f;
            }
            // Reset so that when no app has the file, the loop ends with f null.
            f = null;
        }
        return f;
    }

	public static File createTempFile(Context context, String ext) {
		// Seconds since the epoch plus a random UUID give names like <seconds>_<uuid>.png; only a
		// path is built, and nothing is created on disk here.
		long timestamp = System.currentTimeMillis()/1000;
		String generateName =  Long.toString(timestamp) + "_" + UUID.randomUUID() + "." + ext;
		
		File cacheDir = context.getCacheDir();
		return new File(cacheDir, generateName);
	}
	
	public static File copyTempFile(Context context, File srcFile)
			throws IOException {
		// The copy keeps the source extension, lowercased, so report.PDF yields a cache file
		// ending in .pdf.
		String ext = getFileExt(srcFile.getName());
		File tmpFile = createTempFile(context, ext);
		copyFile(srcFile, tmpFile);
		return tmpFile;
	}
	
	public static File createBitmapToPngFile(Context context, Bitmap bitmap) {
		File tmpFile = null;
		BufferedOutputStream bo = null;
		
		try {
			tmpFile = createTempFile(context, "png");
			bo = new BufferedOutputStream(new FileOutputStream(tmpFile));
			// PNG is lossless, so the quality value of 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bo);
			bo.flush();
		} catch (Exception e) {
			logger.e(e);
			return null;
		} finally {
			PPStreamUtil.closeQuietly(bo);
		}
		
		return tmpFile;
		
	}
	
	/**
	 * Takes the text after the last dot, lowercased with English rules; with no dot lastIndexOf
	 * gives -1 and substring(0) returns the whole name, so README gives readme.
	 */
	public static String getFileExt(String path) {
		int dot = path.lastIndexOf(".");
		return path.substring(dot+1).toLowerCase(Locale.ENGLISH);
	}

	private static void copyFile(File src, File dest) throws IOException {
		// Opening the source before the try lets an unreadable source throw at once; if dest then
		// fails to open, finally still closes is.
		InputStream is = new FileInputStream(src);
		OutputStream os = null;
		
		try {
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at end of stream; each chunk of up to 8192 bytes is written as it
			// arrives.
			while ((read = is.read(buffer)) >= 0) {
				os.write(buffer, 0, read);
			}
		} catch (Exception e) {
			logger.e(e);
			throw e;
		} finally {
			PPStreamUtil.closeQuietly(is);
			PPStreamUtil.closeQuietly(os);
		}
	}
    
	public static File getMediaFile(Context context, Uri uri) {
	    if( uri != null )
	    {
	        // Only the DATA column, the file path, is requested; sorting by date_modified desc
	        // makes the first row the most recently modified match.
	        String[] projection = {MediaStore.Images.Media.DATA};
	        Cursor cursor = context.getContentResolver().query(uri, projection, null,
	                null, "date_modified desc");
	        if( cursor != null )
	        {
	            try {
	                if (cursor.moveToNext()) {
	                   // getColumnIndexOrThrow throws IllegalArgumentException if the provider
	                   // lacks the column; the finally block still closes the cursor.
	                   int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                   return new File(cursor.getString(column_index));
	                }
	                // else: error to get image
	            } finally {
	                cursor.close();
	            }
	        }
	    }
		// Reached for a null uri, a null cursor or a query with no rows.
		return null;
	}}
