/*
 * Checks PPFileUtil and PPStreamUtil on the device that SdkTestCase sets up. Strings written to
 * files are read back in this app and from another installed app. Temporary copies keep their
 * bytes and a lowercased extension, and a long stream is read in full.
 */
package com.brareno.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brareno.SdkTestCase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class PPFileUtilTest extends SdkTestCase {

    @Test
    public void stringFileIsReadBackHereAndFromAnotherApp() throws Exception {
        // Before anything is written, the file reads back as null.
        assertNull(PPFileUtil.getFileStringFromAppContext(app, "shared.txt"));
        PPFileUtil.writeStringToAppContextFile(app, "shared.txt", "hello brareno");
        assertEquals("hello brareno", PPFileUtil.getFileStringFromAppContext(app, "shared.txt"));
        // The same write-and-read round trip is repeated with the app targeting API 24.
        app.getApplicationInfo().targetSdkVersion = 24;
        PPFileUtil.writeStringToAppContextFile(app, "shared.txt", "for nougat");
        assertEquals("for nougat", PPFileUtil.getFileStringFromAppContext(app, "shared.txt"));

        File otherFiles = installOtherApp("com.example.othergame");
        // The file is written here and then moved into the other app's files folder, so the read
        // can only succeed from there.
        PPFileUtil.writeStringToLocalFile(app, "other.txt", "from the other app");
        Files.move(new File(app.getFilesDir(), "other.txt").toPath(), new File(otherFiles, "other.txt").toPath());
        assertEquals("from the other app", PPFileUtil.getFileStringFromOtherAppContext(app, "other.txt"));
    }

    @Test
    public void copyTempFileKeepsBytesAndExtension() throws Exception {
        File src = new File(app.getFilesDir(), "Photo.JPG");
        FileOutputStream out = new FileOutputStream(src);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();

        File copy = PPFileUtil.copyTempFile(app, src);
        // The source is Photo.JPG, so the copy's extension comes back lowercased.
        assertEquals("jpg", PPFileUtil.getFileExt(copy.getName()));
        assertEquals(app.getCacheDir(), copy.getParentFile());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));

        File other = new File(app.getFilesDir(), "Other.jpg");
        out = new FileOutputStream(other);
        out.write(new byte[] {5, 6});
        out.close();
        // Copying a second .jpg must not overwrite the first copy, so each copy needs its own
        // name.
        PPFileUtil.copyTempFile(app, other);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void readStreamToStringReadsTheWholeStream() throws Exception {
        StringBuilder text = new StringBuilder();
        // 1000 lines make 8,890 bytes: 10 lines of 7 bytes, 90 of 8 and 900 of 9. A reader that
        // stopped after one smaller buffer would fail.
        for (int i = 0; i < 1000; i++) {
            text.append("line ").append(i).append('\n');
        }
        assertEquals(text.toString(), PPStreamUtil.readStreamToString(new ByteArrayInputStream(text.toString().getBytes("UTF-8"))));
    }
}
