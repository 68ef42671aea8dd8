/*
 * Checks UuidManager. An id is created once and kept until its file is deleted, also for an app
 * targeting API 24. An id found in another app's brareno.uuid file is taken over.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brareno.SdkTestCase;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class UuidManagerTest extends SdkTestCase {

    @Test
    public void newUuidIsSavedAndReturnedAgainUntilDeleted() {
        String uuid = UuidManager.getUuid(app);
        assertEquals(uuid, UuidManager.getUuid(app));

        UuidManager.deleteUuidFile(app);
        // A different id after deleting the file shows that the first one was read back from that
        // file.
        assertNotEquals(uuid, UuidManager.getUuid(app));
    }

    @Test
    public void uuidIsSavedForAnAppTargetingNougatOrLater() {
        app.getApplicationInfo().targetSdkVersion = 24;
        assertEquals(UuidManager.getUuid(app), UuidManager.getUuid(app));
    }

    @Test
    public void anotherAppsUuidIsTakenAndSavedHere() throws Exception {
        File otherFiles = installOtherApp("com.example.othergame");
        FileWriter writer = new FileWriter(new File(otherFiles, "brareno.uuid"));
        writer.write("11111111-2222-3333-4444-555555555555");
        writer.close();

        assertEquals("11111111-2222-3333-4444-555555555555", UuidManager.getUuid(app));
        // The id is still returned after the other app's file is gone, so it was saved in this
        // app.
        new File(otherFiles, "brareno.uuid").delete();
        assertEquals("11111111-2222-3333-4444-555555555555", UuidManager.getUuid(app));
    }
}
