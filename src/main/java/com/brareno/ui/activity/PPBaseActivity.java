package com.brareno.ui.activity;

import android.app.Activity;

/**
 * Base of the SDK's activities.
 */
public class PPBaseActivity extends Activity {
}
