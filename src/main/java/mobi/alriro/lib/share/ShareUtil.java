package mobi.alriro.lib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import mobi.alriro.lib.launcher.AppLauncher;
import mobi.alriro.lib.shareapps.ShareApps;

public class ShareUtil {

    /**
     * Sends the video file to the app with ACTION_SEND; from API 23 on the file goes as a uri of
     * the app's FileProvider ("<package>.fileprovider") with a read grant. When the app is not
     * installed, its store page opens instead.
     */
    public static void shareVideo(Activity activity, ShareApps app, String subject, String text, String videoPath) {
        File file = new File(videoPath);
        Uri uri = Build.VERSION.SDK_INT < 23 ? Uri.fromFile(file)
                : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(app.getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLauncher.openStore(activity, app.getPackageName());
        }
    }
}
