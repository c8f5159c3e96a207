// Stand-in for com.goodness.ActivityHook (an outside library that patches an Activity's
// internals on some Android releases; no registry serves it): attach() changes nothing, the
// activity runs as the platform made it.
package com.goodness;

import android.app.Activity;

public class ActivityHook {
    public static void attach(Activity activity) {
    }
}
