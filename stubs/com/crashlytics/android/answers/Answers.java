// Stand-in for Answers (an analytics service that no registry serves): logged events go to the
// log and nowhere else.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.name + " " + event.attributes);
    }
}
