package mobi.alriro.lib.shareapps;

/** Apps a video can be sent to, each with its package name. */
public enum ShareApps {
    YOUTUBE("com.google.android.youtube"),
    INSTAGRAM("com.instagram.android"),
    WHATSAPP("com.whatsapp"),
    MESSENGER("com.facebook.orca"),
    TIKTOK("com.zhiliaoapp.musically");

    private final String packageName;

    ShareApps(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
