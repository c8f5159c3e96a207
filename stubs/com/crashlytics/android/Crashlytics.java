// Stand-in for Crashlytics (a crash-report service that no registry serves): a Kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
