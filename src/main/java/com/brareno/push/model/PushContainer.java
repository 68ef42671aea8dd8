/*
 * Turns one push payload JSONObject into the settings needed to show a notification: title and
 * content, chosen by locale when there is no plain title, URL, colours, sound, vibrate and light
 * defaults, priority, badge and flags. All parsing happens once in the constructor through
 * setPushMessage, and the getters only read the fields, except the colour getters, which convert
 * the stored hex strings with argb on each call. isAvailable tells whether type, title and content
 * are all non-empty; the HTML getters dereference title and content directly.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushContainer {
    private static PPLogger logger = PPLoggerManager.getLogger(PushContainer.class);

    private static final String PP_GCM_TITLE_WORD = "title";
    private static final String PP_GCM_CONTENT_WORD = "content";
    /**
     * Colours are eight hex digits in AARRGGBB order; isExpandNoti compares the received strings
     * against these defaults.
     */
    private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";
    private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
    private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";

    private final Context mContext;
    private long mId;
    private String mType;
    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mNotifyBgColorStr;
    private String mTitleColorStr;
    private String mContentColorStr;
    private String mGcmNotificationLargeIcon;
    private String mNotifyBgImageUrl;
    private String mExtraInfo;

    /**
     * Replaced entirely when the payload has a non-empty "defaults" value.
     */
    private int mDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    /**
     * Vibration pattern in milliseconds, used when neither the payload nor the "push_vibrate" app
     * metadata gives one.
     */
    private long[] mVibrates = {500, 500};
    /**
     * Laid out as {colour, on time, off time}.
     */
    private int[] mLights = {0xFFFFFFFF, 0, 0};
    private boolean mOnGoing = false;
    private boolean mAutoCancel = true;
    private boolean mOnlyAlertOnce = true;
    private int mPriority = Notification.PRIORITY_DEFAULT;
    private int mBadge = 0;
    private boolean mIncr = false;

    public PushContainer(Context context, JSONObject gcmPushMsg) {
        mContext = context;
        setPushMessage(gcmPushMsg);
    }

    /**
     * Reads the first eight hex digits as four bytes in AARRGGBB order, e.g. "FF00FF00" gives
     * 0xFF00FF00; later characters are ignored. Empty input gives 0, a non-empty string shorter
     * than eight characters throws StringIndexOutOfBoundsException and non-hex digits throw
     * NumberFormatException.
     */
    private int argb(String color) {
        if (color.isEmpty()) return 0;

        int argb = 0xFF & Integer.parseInt(color.substring(0, 2), 16);
        argb = argb << 8;
        argb |= 0xFF & Integer.parseInt(color.substring(2, 4), 16);
        argb = argb << 8;
        argb |= 0xFF & Integer.parseInt(color.substring(4, 6), 16);
        argb = argb << 8;
        argb |= 0xFF & Integer.parseInt(color.substring(6, 8), 16);
        return argb;
    }

    private void setPushMessage(JSONObject gcmPushMsg) {
        mId = gcmPushMsg.optLong("id", 0);
        mType = gcmPushMsg.optString("type", null);

        // Without a plain "title", both texts come from keys formed as the word, a dot and the
        // LocalCd for the device locale. A missing localized key gives null, except the English
        // title, whose optString gives "" instead; both make isAvailable false.
        if (!gcmPushMsg.has(PP_GCM_TITLE_WORD)) {
            LocalCd localCd = Util.getLocaleCode();
            if (LocalCd.KOR == localCd) {
                mTitle = gcmPushMsg.optString(PP_GCM_TITLE_WORD + "." + LocalCd.KOR, null);
                mContent = gcmPushMsg.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.KOR, null);
            } else if (LocalCd.JPN == localCd) {
                mTitle = gcmPushMsg.optString(PP_GCM_TITLE_WORD + "." + LocalCd.JPN, null);
                mContent = gcmPushMsg.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.JPN, null);
            } else if (LocalCd.ZHO == localCd) {
                mTitle = gcmPushMsg.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ZHO, null);
                mContent = gcmPushMsg.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ZHO, null);
            } else {
                mTitle = gcmPushMsg.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ENG);
                mContent = gcmPushMsg.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ENG, null);
            }
        } else {
            // When "title" exists, "content" is read unsuffixed and gives "" if missing.
            mTitle = gcmPushMsg.optString(PP_GCM_TITLE_WORD);
            mContent = gcmPushMsg.optString(PP_GCM_CONTENT_WORD);
        }
        mUrl = gcmPushMsg.optString("url", null);

        mNotifyBgColorStr = gcmPushMsg.optString("noti_bg_color", PP_GCM_COLOR_BG_DEFAULT);
        mTitleColorStr = gcmPushMsg.optString("title_color",PP_GCM_COLOR_TITLE_DEFAULT);
        mContentColorStr = gcmPushMsg.optString("content_color", PP_GCM_COLOR_CONTENT_DEFAULT);
        mGcmNotificationLargeIcon = gcmPushMsg.optString("gcm_notification_large_icon", null);
        mNotifyBgImageUrl = gcmPushMsg.optString("noti_bg_image_url", null);
        mExtraInfo = gcmPushMsg.optString("extra_info", null);

        // Pipe-separated words, e.g. "sound | vibrate" gives DEFAULT_SOUND | DEFAULT_VIBRATE.
        // "all" anywhere sets DEFAULT_ALL and stops; unknown words are ignored, so a value such as
        // "none" clears every default.
        String defaults = gcmPushMsg.optString("defaults");
        if (!TextUtils.isEmpty(defaults)) {
            String[] optionsArray = defaults.split("\\|");
            logger.d("defaults : %s, %d", defaults, optionsArray.length);

            mDefaults = 0;
            for(String option : optionsArray) {
                if (option.trim().equals("all")) {
                    mDefaults = Notification.DEFAULT_ALL;
                    break;
                }
                if (option.trim().equals("vibrate")) {
                    mDefaults |= Notification.DEFAULT_VIBRATE;
                } else if (option.trim().equals("sound")) {
                    mDefaults |= Notification.DEFAULT_SOUND;
                } else if (option.trim().equals("light")) {
                    mDefaults |= Notification.DEFAULT_LIGHTS;
                }
            }
            logger.d("notification options receive : %s", mDefaults);
        }

        // DEFAULT_ALL has the vibrate bit set too. A payload "vibrates" array wins, with
        // non-numeric entries read as 0; otherwise the "push_vibrate" metadata is parsed as a JSON
        // array of longs, and without either the default pattern stays.
        if ((mDefaults & Notification.DEFAULT_VIBRATE) != 0) {
            JSONArray vibrates = gcmPushMsg.optJSONArray("vibrates");
            if (vibrates != null) {
                mVibrates = new long[vibrates.length()];
                for (int i = 0; i < vibrates.length(); i++) {
                    mVibrates[i] = vibrates.optLong(i);
                    logger.d("vibrate %d : %d", i, mVibrates[i]);
                }
            } else {
                String vibrateStr = PPAppUtil.getAppMetadata(mContext, "push_vibrate");
                if (!TextUtils.isEmpty(vibrateStr)) {
                    Gson gson = Util.getGson();
                    mVibrates = gson.fromJson(vibrateStr, long[].class);
                }
            }
        }

        // "lights" must split into exactly three comma-separated parts, a hex colour and then two
        // integers, e.g. "FF00FF00,1000,500". Any other count, or a part that does not parse,
        // keeps the default.
        if ((mDefaults & Notification.DEFAULT_LIGHTS) != 0) {
            String lights = gcmPushMsg.optString("lights");
            if (!TextUtils.isEmpty(lights)) {
                String[] lightArray = lights.split("\\,");
                if (lightArray.length == 3) {
                    try {
                        mLights = new int[] { argb(lightArray[0]), Integer.parseInt(lightArray[1]), Integer.parseInt(lightArray[2]) };
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        logger.w("invalid lights : %s", lights);
                    }
                }
            }
        }

        // Only the exact text "true" enables a flag; a JSON boolean true also qualifies, because
        // optString turns it into "true".
        mOnGoing = gcmPushMsg.optString("ongoing", "false").equals("true");
        mAutoCancel = gcmPushMsg.optString("auto_cancel", "true").equals("true");
        mOnlyAlertOnce = gcmPushMsg.optString("only_alert_once", "true").equals("true");

        // Any value other than max, high, low or min, or a missing key, gives PRIORITY_DEFAULT.
        String priority = gcmPushMsg.optString("priority", "default");
        if ("max".equals(priority)) {
            mPriority = Notification.PRIORITY_MAX;
        } else if ("high".equals(priority)) {
            mPriority = Notification.PRIORITY_HIGH;
        } else if ("low".equals(priority)) {
            mPriority = Notification.PRIORITY_LOW;
        } else if ("min".equals(priority)) {
            mPriority = Notification.PRIORITY_MIN;
        } else {
            mPriority = Notification.PRIORITY_DEFAULT;
        }

        // 0 when missing or not a number.
        mBadge = gcmPushMsg.optInt("badge");

        mIncr = gcmPushMsg.optString("incr", "false").equals("true");
    }

    public boolean isAvailable() {
        if (TextUtils.isEmpty(mType) || TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mContent)) {
            return false;
        }
        return true;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public CharSequence getTitleForHtml() {
        // HTML is rendered only when both "<" and "</" appear, e.g. "<b>Sale</b>"; text like "a <
        // b" is returned unchanged.
        if (mTitle.contains("<") && mTitle.contains("</")) {
            return Html.fromHtml(mTitle);
        } else {
            return mTitle;
        }
    }

    public CharSequence getContentForHtml() {
        if (mContent.contains("<") && mContent.contains("</")) {
            return Html.fromHtml(mContent);
        } else {
            return mContent;
        }
    }

    /**
     * True when any colour string differs from its default, compared by exact case-sensitive text,
     * so "ff000000" counts as different. When all three match, it depends only on whether a
     * background image URL was sent.
     */
    public boolean isExpandNoti() {
        if (PP_GCM_COLOR_BG_DEFAULT.equals(mNotifyBgColorStr) &&
            PP_GCM_COLOR_TITLE_DEFAULT.equals(mTitleColorStr) &&
            PP_GCM_COLOR_CONTENT_DEFAULT.equals(mContentColorStr)) {
            return !TextUtils.isEmpty(mNotifyBgImageUrl);
        }
        return true;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isOnGoing() { return mOnGoing; }

    public boolean isAutoCancel() { return mAutoCancel; }

    public boolean isOnlyAlertOnce() { return mOnlyAlertOnce; }

    public int getPriority() { return mPriority; }

    public int getDefaults() { return mDefaults; }

    public long[] getVibrates() { return mVibrates; }

    public int[] getLights() { return mLights; }

    /**
     * Converts the stored text on each call.
     */
    public int getNotifyBgColor() {
        return argb(mNotifyBgColorStr);
    }

    public int getTitleColor() {
        return argb(mTitleColorStr);
    }

    public int getContentColor() {
        return argb(mContentColorStr);
    }

    public String getGcmNotificationLargeIcon() {
        return mGcmNotificationLargeIcon;
    }

    public String getNotifyBgImageUrl() {
        return mNotifyBgImageUrl;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public int getBadge() { return mBadge; }

    public boolean isIncr() { return mIncr; }
}
