package com.brareno.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opened by a push notification's tap: opens the push's url when it has one, else the app, and
 * closes.
 */
public class PPGCMGatewayActivity extends PPBaseActivity {

    public enum MSGTYPE {
        AD, GAME, GIFT, FIGHT, ALARM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("gcm_url");
        Intent next;
        if (TextUtils.isEmpty(url)) {
            next = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } else {
            next = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
