/* Replacement for the maker's library, which is not to be had: the trial check the app calls,
 * true during the first 24 hours after the package's first install. */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class MarketingHelper {
    private static final long TRIAL_MILLIS = 24 * 60 * 60 * 1000L;

    public static boolean isTrialPeriod(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < TRIAL_MILLIS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
