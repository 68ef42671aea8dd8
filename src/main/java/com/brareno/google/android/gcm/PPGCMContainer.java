/*
 * Turns the JSON data of one push message into notification settings and hands them out through
 * getters. setGCMMessage must run first. It fills title, content and type, stores the optional
 * colors, image links and extra text, and derives the priority, the default sound/vibrate/light
 * bits, the vibration pattern and the light triple. It raises expandNotiBar whenever a styling or
 * alert option is supplied. Color strings are kept raw and become packed ints through argb only
 * when a color getter is called. PPPushService builds one instance per message, checks
 * available(), and passes it to UIHelper.generateExpandNotification.
 */
package com.brareno.google.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;

import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPGCMContainer {
    
    /**
     * Fallback colors in the AARRGGBB hex form that argb expects; each is used only when its key
     * is missing from the message.
     */
    private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
    private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";
    private static final String PP_GCM_COLOR_NOTI_BG_DEFAULT = "FF000000";
    private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";
    private static final String PP_GCM_CONTENT_WORD = "content";
    private static final String PP_GCM_TITLE_WORD = "title";

    /**
     * title, content and type stay null until setGCMMessage reads them; available() needs all
     * three non-null, and the Html getters assume title and content are set.
     */
    String title = null;
    String content = null;
    String type = null;
    String url = null;
    String bigImageUrl = "";
    String bgTopImageUrl = "";
    String bgBottomImageUrl = "";
    String bgTopImagePath = "";
    String bgBottomImagePath = "";

    String extraInfo = "";

    String user_payload = "";

    /**
     * Raw color text from the message or a default. It is parsed only inside the color getters, so
     * text shorter than eight characters or not hex throws there rather than in setGCMMessage.
     */
    String titleColorStr;
    String contentColorStr;
    String bgNotiColorStr;
    String bgColor;
    
    String gcmNotificationLargeIcon = "";
    
    int notiBarPriority = Notification.PRIORITY_DEFAULT;
    int notificationOptions = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    /**
     * Vibration pattern and light triple {color, onMs, offMs}; each ends up null whenever its bit
     * is missing from notificationOptions after parsing.
     */
    long[] vibrates;
    int[] lights;
    boolean isOnGoing = false;
    boolean autoCancel = true;
    boolean onlyAlertOnce = true;

    /**
     * Turned on by title_color, content_color, noti_bg_color, a non-empty noti_bg_image_url, or a
     * vibrates array or lights value that is actually used; once true, nothing in this class turns
     * it off.
     */
    boolean expandNotiBar = false;
    boolean setDialogBGColor = false;

    /**
     * Used only to read the app's manifest meta-data for a fallback vibration pattern.
     */
    private Context context = null;
    
    boolean expand_text= false;

    public PPGCMContainer(Context context) {
        this.context = context;
    }

    /**
     * Fills the fields from one message: title, content and type are required, everything else is
     * optional. Returns true, or false on the first JSONException, such as a missing required key;
     * fields read before that point keep their new values. Several optional keys, such as url and
     * ongoing, only overwrite when present, so a reused instance can keep values from an earlier
     * message.
     */
    public boolean setGCMMessage(JSONObject json) {
        try {
            // title, content (locale-code : default)
            if(!json.has("title")){
                // Without a plain title, both texts come from keys of the form title.<locale code>
                // and content.<locale code>. The device locale's code is used for the three listed
                // locales and the ENG code for any other; a missing key for the chosen locale
                // throws, and the method returns false.
                if(Util.getLocaleCode() == LocalCd.KOR) {
                    this.title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.KOR);
                    this.content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.KOR);
                } else if(Util.getLocaleCode() == LocalCd.JPN) {
                    this.title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.JPN);
                    this.content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.JPN);
                } else if(Util.getLocaleCode() == LocalCd.ZHO) {
                    this.title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.ZHO);
                    this.content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.ZHO);
                } else {
                    this.title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.ENG);
                    this.content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.ENG);
                }
            } else {
                // With a plain title, content must be plain too; the localized keys are not
                // consulted in this branch.
                this.title = json.getString("title");
                this.content = json.getString("content");
            }

            // type
            this.type = json.getString("type");

            // url (not-essential)
            if (json.has("url")) {
                this.url = json.getString("url");
            }

            if (json.has("title_color")) {
                this.titleColorStr = json.getString("title_color");
                this.expandNotiBar = true;
            } else {
                this.titleColorStr = PP_GCM_COLOR_TITLE_DEFAULT;
            }

            if (json.has("content_color")) {
                this.contentColorStr = json.getString("content_color");
                this.expandNotiBar = true;
            } else {
                this.contentColorStr = PP_GCM_COLOR_CONTENT_DEFAULT;
            }

            if (json.has("noti_bg_color")) {
                this.bgNotiColorStr = json.getString("noti_bg_color");
                this.expandNotiBar = true;
            } else {
                this.bgNotiColorStr = PP_GCM_COLOR_NOTI_BG_DEFAULT;
            }

            if (json.has("noti_bg_image_url")) {
                this.bigImageUrl = json.getString("noti_bg_image_url");
                if (!this.bigImageUrl.isEmpty()) {
                    this.expandNotiBar = true;
                }
            }

            if (json.has("bg_top_image_url")) {
                this.bgTopImageUrl = json.getString("bg_top_image_url");
            }

            if (json.has("bg_bottom_image_url")) {
                this.bgBottomImageUrl = json.getString("bg_bottom_image_url");
            }

            if (json.has("bg_top_image_path")) {
                this.bgTopImagePath = json.getString("bg_top_image_path");
            }

            if (json.has("bg_bottom_image_path")) {
                this.bgBottomImagePath = json.getString("bg_bottom_image_path");
            }

            if (json.has("extra_info")) {
                this.extraInfo = json.getString("extra_info");
            }

            if (json.has("user_payload")) {
                this.user_payload = json.getString("user_payload");
            }
            // not-essential options
            if (json.has("bg_color")) {
                // bg_color is kept raw even when empty; getBGColor then gives 0 because argb
                // returns 0 for an empty string.
                this.bgColor = json.getString("bg_color");
                this.setDialogBGColor = true;
            } else {
                this.bgColor = "";
            }
            
            if (json.has("gcm_notification_large_icon")) {
                this.gcmNotificationLargeIcon = json.getString("gcm_notification_large_icon");
            }

            if (json.has("expand_text")) {
                this.expand_text = true;
            }

            // Maps the word to the platform's notification priority. An unknown word gives
            // PRIORITY_DEFAULT, and an absent key leaves it.
            if(json.has("priority")){
                String priority = json.getString("priority");
                if(priority.equals("max")){
                    this.notiBarPriority = Notification.PRIORITY_MAX;
                }else if(priority.equals("high")){
                    this.notiBarPriority = Notification.PRIORITY_HIGH;
                }else if(priority.equals("low")){
                    this.notiBarPriority = Notification.PRIORITY_LOW;
                }else if(priority.equals("min")){
                    this.notiBarPriority = Notification.PRIORITY_MIN;
                }else{
                    this.notiBarPriority = Notification.PRIORITY_DEFAULT;
                }
            }

            if(json.has("defaults")){
                // The value is a |-separated list of words. For example, " sound | light " gives
                // DEFAULT_SOUND | DEFAULT_LIGHTS after trimming. Unknown words add nothing, so a
                // value with no known word yields 0 and turns off sound, vibration and lights.
                String defaults = json.getString("defaults");
                String[] opts = defaults.split("\\|");
                
                PPLog.d("pplus_gcm", "defaults : " + json.getString("defaults") + ", " + opts.length);
                int notiOpt = 0;
                for (String opt : opts) {
                    PPLog.d("pplus_gcm", " opt : " + opt);
                    // all replaces whatever bits were gathered with DEFAULT_ALL and stops reading
                    // further words.
                    if(opt.trim().equals("all")){
                        notiOpt = Notification.DEFAULT_ALL;
                        break;
                    }
                    
                    if(opt.trim().equals("vibrate")){
                        notiOpt |= Notification.DEFAULT_VIBRATE;
                    }else if(opt.trim().equals("sound")){
                        notiOpt |= Notification.DEFAULT_SOUND;
                    }else if(opt.trim().equals("light")){
                        notiOpt |= Notification.DEFAULT_LIGHTS;
                    }
                }

                this.notificationOptions = notiOpt;
                PPLog.d("pplus_gcm", "notification options receive : " + this.notificationOptions);
            }

            // Must follow the defaults parsing: the vibrate and lights blocks read the final
            // option bits, and a vibrates or lights key is ignored when its bit is off.
            if((this.notificationOptions & Notification.DEFAULT_VIBRATE) != 0){
                if(json.has("vibrates")){
                    JSONArray arr = json.getJSONArray("vibrates");
                    this.vibrates = new long[arr.length()]; 
                    for(int i=0 ; i<arr.length() ; i++){
                        this.vibrates[i] = arr.getLong(i);
                        PPLog.d("pplus_gcm", "vibrate " + i + " : " + this.vibrates[i]);
                    }

                    this.expandNotiBar = true;
                }else{
                    String strVibrate = null;
                    try {
                        // Without a vibrates array, the pattern comes from the push_vibrate entry
                        // of the application's manifest meta-data, parsed as a JSON array of
                        // longs; for example, "[0,300,200,300]" gives {0, 300, 200, 300}.
                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        strVibrate = ai.metaData.getString("push_vibrate");
                        Log.d("pplus", "push_vibrate:" + strVibrate);

                        if (strVibrate == null || strVibrate.length() <= 0)
                            vibrates = new long[] { 500, 500 };
                        else
                            vibrates = Util.getGson().fromJson(strVibrate, long[].class);
                    } catch (Exception e) {
                        // Any failure here falls back to the same two-entry pattern used for a
                        // missing value. Examples are an absent meta-data bundle (metaData null)
                        // or text that is not a long array.
                        vibrates = new long[] { 500, 500 };
                    }
                }
            }else{
                vibrates = null;
            }

            if((this.notificationOptions & Notification.DEFAULT_LIGHTS) != 0){
                if(json.has("lights")){
                    String lights = json.getString("lights");
                    int color = Color.WHITE, onTime = 0, offTime = 0;
                    // Expects "AARRGGBB,onMs,offMs", e.g. "FF00FF00,1000,500". Any other number of
                    // parts, or a part that does not parse, keeps white with 0/0 times.
                    String[] opts = lights.split("\\,");
                    // A color like "FFF" reaches argb and throws StringIndexOutOfBoundsException,
                    // which is caught along with parse errors.
                    if(opts.length == 3){
                        try {
                            color = argb(opts[0]);
                            onTime=Integer.parseInt(opts[1]);
                            offTime=Integer.parseInt(opts[2]);
                            PPLog.d("pplus_gcm", "light color:" + color + ", on:" + onTime + ", off:" + offTime);
                        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            color = Color.WHITE; onTime = 0; offTime = 0;
                        }
                    }
                    this.lights = new int[] {color, onTime, offTime};

                    this.expandNotiBar = true;
                }else{
                    // With the lights bit on but no lights key, the triple is still built: white,
                    // with zero on and off times.
                    int color = Color.WHITE, onTime = 0, offTime = 0;
                    this.lights = new int[] {color, onTime, offTime};
                }
            }else{
                this.lights = null;
            }

            // Only the exact text "true" turns ongoing on; any other value, and absence, leave the
            // previous value.
            if(json.has("ongoing")){
                if(json.getString("ongoing").equals("true")){
                    this.isOnGoing = true;
                }
            }

            if(json.has("auto_cancel")){
                // auto_cancel and only_alert_once start true, and only the exact text "false"
                // turns them off.
                if(json.getString("auto_cancel").equals("false")){
                    this.autoCancel = false;
                }
            }

            if(json.has("only_alert_once")){
                if(json.getString("only_alert_once").equals("false")){
                    this.onlyAlertOnce = false;
                }
            }

            return true;
        } catch (JSONException e) {
            // Logs the partly filled state to show how far parsing got before the failure.
            PPLog.d("pplus_gcm", toString());
            PPLog.e("pplus_gcm", "Invalid GCM Message : Json error " + e.getMessage());
            return false;
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Treated as HTML only when the text holds both "<" and "</". For example, "<b>Sale</b>" is
     * rendered via Html.fromHtml, while "a < b" stays plain. A null title, before parsing, throws
     * NullPointerException.
     */
    public CharSequence getTitleForHtml() {
        // for Html tag
        if (title.indexOf("<") >= 0 && title.indexOf("</") >= 0) {
            return Html.fromHtml(this.title);
        } else {
            return title;
        }
    }

    public String getContent() {
        return content;
    }

    public CharSequence getContentForHtml() {
        // for Html tag
        if (content.indexOf("<") >= 0 && content.indexOf("</") >= 0) {
            return Html.fromHtml(this.content);
        } else {
            return content;
        }
    }

    public String getType() {
        return type;
    }

    public String getURL() {
        return url;
    }

    /**
     * Each color getter parses its string on every call; a message color shorter than eight
     * characters or not hex throws from here, not from setGCMMessage.
     */
    public int getTitleColor() {
        return argb(titleColorStr);
    }

    public int getContentColor() {
        return argb(contentColorStr);
    }

    public int getNotiBGColor() {
        return argb(bgNotiColorStr);
    }

    public String getBigImageURL() {
        return bigImageUrl;
    }
    
    public Boolean getExpandText(){
        return expand_text;
    }

    public String getBGTopImageURL() {
        return bgTopImageUrl;
    }

    public String getBGBottomImageURL() {
        return bgBottomImageUrl;
    }

    public String getBGTopImagePath() {
        return bgTopImagePath;
    }

    public String getBGBottomImagePath() {
        return bgBottomImagePath;
    }

    /**
     * Returns 0 when no bg_color was given, without parsing.
     */
    public int getBGColor() {
        return setDialogBGColor ? argb(bgColor) : 0;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isExpandNoti() {
        return expandNotiBar;
    }

    public boolean isDialogBGColor() {
        return setDialogBGColor;
    }

    public int getNotificationPriority() {
        return notiBarPriority;
    }

    public int getNotificationOptions() {
        return notificationOptions;
    }

    public long[] getVibrates() {
        return vibrates;
    }

    public int[] getLight() {
        return lights;
    }

    public boolean isOnGoing() {
        return isOnGoing;
    }

    public boolean autoCancel() {
        return autoCancel;
    }

    public boolean onlyAlertOnce() {
        return onlyAlertOnce;
    }
    
    public String getNotificationLargeIcon(){
        return gcmNotificationLargeIcon;
    }

    /**
     * PPPushService posts a notification only when this is true; it holds even if setGCMMessage
     * returned false after these three were read.
     */
    public boolean available() {
        return type != null && title != null && content != null;
    }

    // parses an "AARRGGBB" hex string into a packed color int
    private int argb(String color) {
        // An empty string, as bgColor is when bg_color is absent, packs to 0.
        if (color.isEmpty()) {
            return 0;
        }
        
        // Each pair of hex digits is one channel. For example, "FF00FF00" gives alpha 0xFF<<24,
        // red 0, green 0xFF<<8 and blue 0, so 0xFF00FF00. Characters after the eighth are ignored,
        // and an alpha above 7F makes the int negative.
        int alpha = (((Integer.parseInt(color.substring(0, 2), 16)) & 0xFF) << 24);
        int red = (((Integer.parseInt(color.substring(2, 4), 16)) & 0xFF) << 16);
        int green = (((Integer.parseInt(color.substring(4, 6), 16)) & 0xFF) << 8);
        int blue = ((Integer.parseInt(color.substring(6, 8), 16)) & 0xFF);

        return alpha | red | green | blue;
    }

    @Override
    public String toString() {
        // Lists the parsed fields with raw color strings, but omits vibrates, lights,
        // expandNotiBar, setDialogBGColor and expand_text.
        return  "GCM Message" +
                " title:"             + this.title +
                ", content:"          + this.content +
                ", type:"             + this.type +
                ", url:"              + this.url +
                ", titleColor:"       + this.titleColorStr +
                ", contentColor:"     + this.contentColorStr +
                ", bgNotiColor:"      + this.bgNotiColorStr +
                ", bigImageUrl:"      + this.bigImageUrl +
                ", bgTopImageUrl:"    + this.bgTopImageUrl +
                ", bgBottomImageUrl:" + this.bgBottomImageUrl +
                ", bgTopImagePath:"    + this.bgTopImagePath +
                ", bgBottomImagePath:" + this.bgBottomImagePath +
                ", bgColor:"          + this.bgColor +
                ", extraInfo:"        + this.extraInfo +
                ", notiBarPriority:"  + this.notiBarPriority +
                ", notiBarOptions:"   + this.notificationOptions +
                ", onGoing:"          + this.isOnGoing +
                ", autoCancel:"       + this.autoCancel +
                ", onlyAlertOnce:"    + this.onlyAlertOnce +
                ", gcmNotificationLargeIcon:" + this.gcmNotificationLargeIcon +
                ", user_payload:"     + this.user_payload;
    }
}
