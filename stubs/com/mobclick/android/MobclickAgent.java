// Stand-in for the usage-statistics SDK's com.mobclick.android.MobclickAgent (not served by any
// registry): it sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
