/*
 * Reads a whole InputStream into a String and offers close helpers for streams, readers and
 * writers that accept null and log close failures instead of throwing. PPFileUtil calls these
 * helpers from its finally blocks.
 */
package com.brareno.base.util;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class PPStreamUtil {
    private static PPLogger logger = PPLoggerManager.getLogger(PPStreamUtil.class);

    /**
     * read input stream to string
     * 
     * @param is input stream
     * @return string
     * @throws IOException file access error
     */
    public static String readStreamToString(InputStream is) throws IOException {
        BufferedInputStream bis = null;
        Reader r = null;
        
        try {
            bis = new BufferedInputStream(is);
            r = new InputStreamReader(bis);
            StringBuilder sb = new StringBuilder();


            // 2 << 10 is 2048 chars per read; bytes are decoded with the platform default charset.
            char[] buffer = new char[2 << 10];
            int len;
            while ((len = r.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing bis closes the caller's stream, so is must not be reused after this method
            // returns; r's close then reaches an already closed stream.
            closeQuietly(bis);
            closeQuietly(r);
        }
    }


    /**
     * Each overload ignores null, so finally blocks can pass variables whose open step never ran.
     * It logs any close exception rather than rethrowing it, so cleanup does not replace an
     * exception already propagating.
     */
    static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                logger.e("close input stream failed", e);
            }
        }
    }

    static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                logger.e("close output stream failed", e);
            }
        }
    }

    static void closeQuietly(Reader rd) {
        if (rd != null) {
            try {
                rd.close();
            } catch (Exception e) {
                logger.e("close reader failed", e);
            }
        }
    }
    
    static void closeQuietly(Writer wr) {
        if (wr != null) {
            try {
                wr.close();
            } catch (Exception e) {
                logger.e("close writer failed", e);
            }
        }
    }
}
