// Stand-in for the Fabric SDK (a crash-report and analytics service that no registry serves):
// with() starts nothing and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
