/*
 * Checks how PushContainer and PPGCMContainer read a push payload from JSON. The title and content
 * keys are chosen by the default locale, and a message must pass a type check to count as
 * available. The tests also cover the notification options: default flags, vibration pattern,
 * lights, priority, colours, auto cancel and the expanded layout. Tests change the default Locale
 * and the push_vibrate meta-data, and the locale saved at construction is restored after each test
 * so later tests see the original. PushContainer takes the JSON in its constructor, while
 * PPGCMContainer is built first and then filled through setGCMMessage.
 */
package com.brareno.push.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.brareno.SdkTestCase;
import com.brareno.example.AndroidHost;
import com.brareno.google.android.gcm.PPGCMContainer;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The payload rules of PushContainer and of PPGCMContainer, the notification's parser.
 */
public class PushContainerTest extends SdkTestCase {
    /**
     * Captured when the test object is built, before any test sets Locale.KOREA or Locale.JAPAN.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private PPGCMContainer gcm(String json) throws Exception {
        PPGCMContainer container = new PPGCMContainer(app);
        // The boolean that setGCMMessage returns is dropped here;
        // gcmContainerNeedsTheLanguagesKeys checks it directly.
        container.setGCMMessage(new JSONObject(json));
        return container;
    }

    // An "ad" message with title and content, and these fields
    private PPGCMContainer ad(String fields) throws Exception {
        // The fields text is pasted right after the content entry, so it must begin with its own
        // comma; ad("") gives the bare message.
        return gcm("{\"type\":\"ad\",\"title\":\"T\",\"content\":\"C\"" + fields + "}");
    }

    @Test
    public void pushContainerReadsTheDeviceLanguagesTitleAndNeedsAType() throws Exception {
        // Under the Korean locale the .KOR keys are read rather than the .ENG ones.
        Locale.setDefault(Locale.KOREA);
        String json = "{\"type\":\"gift\",\"title.KOR\":\"선물\",\"content.KOR\":\"받으세요\",\"title.ENG\":\"Gift\",\"content.ENG\":\"Take it\"}";
        PushContainer push = new PushContainer(app, new JSONObject(json));
        assertEquals("선물", push.getTitleForHtml().toString());
        assertEquals("받으세요", push.getContentForHtml().toString());
        assertTrue(push.isAvailable());

        // Without a type the container is not available, even though it has a title and content.
        assertFalse(new PushContainer(app, new JSONObject(json.replace("\"type\":\"gift\",", ""))).isAvailable());
        Locale.setDefault(Locale.JAPAN);
        // No .JPN keys exist and the .ENG ones are not used in their place, so under the Japanese
        // locale the same message is not available.
        assertFalse(new PushContainer(app, new JSONObject(json)).isAvailable());
    }

    @Test
    public void pushContainerOptions() throws Exception {
        PushContainer plain = new PushContainer(app, new JSONObject("{\"type\":\"ad\",\"title\":\"T\",\"content\":\"C\"}"));
        // With no option fields the container gives sound and vibrate defaults, a 500/500 pattern,
        // default priority, no expanded view and auto cancel on.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, plain.getDefaults());
        assertArrayEquals(new long[] {500, 500}, plain.getVibrates());
        assertEquals(Notification.PRIORITY_DEFAULT, plain.getPriority());
        assertFalse(plain.isExpandNoti());
        assertTrue(plain.isAutoCancel());

        // defaults is a list of words split on | with spaces allowed around it; in lights the
        // first part is read as hexadecimal and the next two as decimal.
        PushContainer custom = new PushContainer(app, new JSONObject("{\"type\":\"ad\",\"title\":\"T\",\"content\":\"C\","
                + "\"defaults\":\"vibrate | light\",\"vibrates\":[100,200],\"lights\":\"FF00FF00,1000,500\","
                + "\"priority\":\"min\",\"title_color\":\"ffffffff\",\"auto_cancel\":\"false\"}"));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, custom.getDefaults());
        assertArrayEquals(new long[] {100, 200}, custom.getVibrates());
        assertArrayEquals(new int[] {0xFF00FF00, 1000, 500}, custom.getLights());
        assertEquals(Notification.PRIORITY_MIN, custom.getPriority());
        // With these extra fields present the expanded view is on, and auto_cancel is turned off
        // by the string "false".
        assertTrue(custom.isExpandNoti());
        assertFalse(custom.isAutoCancel());

        // The push_vibrate meta-data supplies the pattern when the message has no vibrates of its
        // own.
        AndroidHost.setMetaData("push_vibrate", "[300,100,300]");
        assertArrayEquals(new long[] {300, 100, 300},
                new PushContainer(app, new JSONObject("{\"type\":\"ad\",\"title\":\"T\",\"content\":\"C\"}")).getVibrates());
        // "none" clears every default flag to 0, and reading it needs no type, title or content.
        assertEquals(0, new PushContainer(app, new JSONObject("{\"defaults\":\"none\"}")).getDefaults());
    }

    @Test
    public void gcmContainerNeedsTheLanguagesKeys() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        PPGCMContainer japanese = gcm("{\"type\":\"game\",\"title.JPN\":\"ゲーム\",\"content.JPN\":\"内容\"}");
        // With the Japanese locale, title.JPN is read as the title.
        assertEquals("ゲーム", japanese.getTitle());
        assertTrue(japanese.available());

        PPGCMContainer english = gcm("{\"type\":\"game\",\"title.ENG\":\"Game\",\"content.ENG\":\"Play\"}");
        // A message with only .ENG keys is not available under the Japanese locale.
        assertFalse(english.available());
        // setGCMMessage itself returns false when type is missing, even with a plain title and
        // content.
        assertFalse(new PPGCMContainer(app).setGCMMessage(new JSONObject("{\"title\":\"T\",\"content\":\"C\"}")));
    }

    @Test
    public void gcmContainerDefaultsVibrateAndLights() throws Exception {
        PPGCMContainer plain = ad("");
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, plain.getNotificationOptions());
        assertArrayEquals(new long[] {500, 500}, plain.getVibrates());
        // Without a lights field and without light in defaults, getLight gives null.
        assertNull(plain.getLight());
        assertFalse(plain.isExpandNoti());

        PPGCMContainer custom = ad(",\"defaults\":\"vibrate|light\","
                + "\"vibrates\":[100,200],\"lights\":\"FF00FF00,1000,500\"");
        // The same options as above, but with no spaces around the separator.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, custom.getNotificationOptions());
        assertArrayEquals(new long[] {100, 200}, custom.getVibrates());
        assertArrayEquals(new int[] {0xFF00FF00, 1000, 500}, custom.getLight());
        assertTrue(custom.isExpandNoti());

        PPGCMContainer all = ad(",\"defaults\":\"sound|all\"");
        // "all" gives DEFAULT_ALL, and with no lights field the light falls back to {0xFFFFFFFF,
        // 0, 0}.
        assertEquals(Notification.DEFAULT_ALL, all.getNotificationOptions());
        assertArrayEquals(new int[] {0xFFFFFFFF, 0, 0}, all.getLight());

        AndroidHost.setMetaData("push_vibrate", "[300,100,300]");
        assertArrayEquals(new long[] {300, 100, 300}, ad("").getVibrates());
        // When defaults names sound alone there is no pattern at all, even though push_vibrate is
        // set.
        assertNull(ad(",\"defaults\":\"sound\"").getVibrates());
    }

    @Test
    public void gcmContainerPriorityWordsAndColours() throws Exception {
        // Priority words map to numbers: max to 2 and low to -1, while an unknown word such as
        // urgent gives 0.
        assertEquals(2, ad(",\"priority\":\"max\"").getNotificationPriority());
        assertEquals(-1, ad(",\"priority\":\"low\"").getNotificationPriority());
        assertEquals(0, ad(",\"priority\":\"urgent\"").getNotificationPriority());

        PPGCMContainer plain = ad("");
        // Colours used when the message sets none: title 0xFFFFFFFF, content 0xFFAAAAAA and
        // background 0.
        assertEquals(0xFFFFFFFF, plain.getTitleColor());
        assertEquals(0xFFAAAAAA, plain.getContentColor());
        assertEquals(0, plain.getBGColor());

        PPGCMContainer coloured = gcm("{\"type\":\"ad\",\"title\":\"<b>T</b>\",\"content\":\"C\",\"content_color\":\"80FF0000\","
                + "\"bg_color\":\"FF112233\"}");
        assertEquals(0x80FF0000, coloured.getContentColor());
        assertEquals(0xFF112233, coloured.getBGColor());
        assertTrue(coloured.isExpandNoti());
        // getTitleForHtml renders the markup, so the <b> tags are gone from its text.
        assertEquals("T", coloured.getTitleForHtml().toString());
        // An empty noti_bg_image_url does not turn on the expanded view.
        assertFalse(ad(",\"noti_bg_image_url\":\"\"").isExpandNoti());
    }
}
