package com.quatetra.azruiyoi;

import android.app.Activity;
import android.os.Bundle;

import app.input.LauncherBadgeHelper;

/**
 * The launcher shortcut that clears the unread badge: it records the shown unread set as cleared,
 * removes the badge notifications and count, then opens the app.
 */
public class LauncherBadgeShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherBadgeHelper.clearLauncherBadge(this);
        android.content.Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) startActivity(launch);
        finish();
    }
}
