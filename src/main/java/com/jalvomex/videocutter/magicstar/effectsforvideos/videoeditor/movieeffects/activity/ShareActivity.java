/*
 * Exports the VideoProject handed over in the static videoProject field, then offers sharing. On
 * the first resume it sizes the ad area and starts a renderer. The renderer's callbacks drive a
 * progress widget and percent text. When encoding finishes, the screen shows the share buttons, a
 * play button and the saved path. The recorder field is the state the callbacks, buttons and back
 * key share: while it is non-null, leaving the screen asks for cancel confirmation first. A wake
 * lock is held from each onResume to the following onPause.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.goodness.ActivityHook;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.SaveProgressWidget;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.TagDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.AbstractFrameRenderer;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoEncoder2;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.rate.dialog.ConfirmDialog;
import mobi.alriro.lib.share.ShareUtil;
import mobi.alriro.lib.shareapps.ShareApps;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShareActivity extends FragmentActivityTemplate {
    /**
     * Intent extra key for the share mode; its value is compared with PIC and VIDEO, and only
     * VIDEO makes leaving this screen reopen VideoActivity.
     */
    public static final String SHARE_KEY = "share_key";
    /**
     * Must be set before this activity starts: codeing reads it without a null check, while click
     * returns early when it is null.
     */
    public static VideoProject videoProject;
    public static final int PIC = 1;
    public static final int VIDEO = 2;

    private PowerManager.WakeLock wakeLock;
    /**
     * True only until the first onResume finishes, so ad sizing and encoding run once rather than
     * on every return to the screen.
     */
    private boolean isCreate = true;
    private  Handler handler = new Handler();

    private FrameLayout dialogLayout;
    private TagDialog tagDialog;
    private ShareType type;

    private ImageView adPreview, play;
    private TextView processText, saveDoneText;
    private DecimalFormat df = new DecimalFormat("#0.0");

    private View shareContent;
    /**
     * Non-null while an encode is pending or running; stop, saveFailed, the cancel dialog and
     * onDestroy clear it, and back handling checks it to choose between confirming a cancel and
     * leaving.
     */
    private AbstractFrameRenderer recorder;
    private SaveProgressWidget saveProgress;
    private TextView saveProText;
    private int projectType;
    /**
     * Set when the renderer reports start; stop subtracts it from the current time once saving
     * succeeds.
     */
    private long start;
    private FrameLayout adLayout;
    private int shareType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        shareType = intent.getIntExtra(SHARE_KEY, PIC);
        // Carried back to VideoActivity when the screen is left in VIDEO mode; 5 is used when the
        // extra is missing.
        projectType = intent.getIntExtra("project_type_key", 5);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
        adPreview = (ImageView) findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);
        processText = (TextView) findViewById(R.id.process_text);
        saveDoneText = (TextView) findViewById(R.id.txt_save_done);
        saveProText = (TextView) findViewById(R.id.save_progress_text);

        processText.setTypeface(RightVideoApplication.TextFont);
        saveDoneText.setTypeface(RightVideoApplication.TextFont);
        TextView logo = (TextView) findViewById(R.id.logo_txt);
        logo.setTypeface(RightVideoApplication.TextFont);
        // Chinese builds draw the logo in fake bold at size 20.
        if (SysConfig.isChina) {
            logo.getPaint().setFakeBoldText(true);
            logo.setTextSize(20);
        }
        saveProText.setTypeface(RightVideoApplication.TextFont);

        play = (ImageView) findViewById(R.id.video_save_done_play);

        dialogLayout = (FrameLayout) findViewById(R.id.dialog);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);

        // Swallow touches so the views underneath the progress text stay inactive
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // While an encode is active this asks for cancel confirmation; otherwise it closes the
        // screen and, in VIDEO mode, opens VideoActivity with the same project type.
        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    dialogCancel();
                } else {
                    finish();
                    if (shareType == VIDEO) {
                        Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        startActivity(intent);
                    }
                }
            }
        });

        // Each share button stores its ShareType in the type field, then hands it to click.
        findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });

        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });

        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });

        findViewById(R.id.btn_share_messager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MESSAGER;
                click(type);
            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });

        loadNativeAd();
        loadFacebookNativeAd();
    }

    /**
     * On the first call it builds the renderer: slideshow projects get VideoEncoder on API 18 and
     * up or VideoRecorder below it, other projects get VideoEncoder2 or VideoRecorder2. A recorder
     * that is already set is reused as is, which lets onError install a fallback and restart
     * through this same method.
     */
    private void codeing() {
        try {
            if (recorder == null) {
                if (videoProject.isSlideshow()) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        recorder = new VideoEncoder(videoProject);
                    } else {
                        recorder = new VideoRecorder(videoProject);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 18) {
                        recorder = new VideoEncoder2(videoProject);
                    } else {
                        recorder = new VideoRecorder2(videoProject);
                    }
                }
            }
            // Any exception from building or starting is printed and the progress UI is replaced
            // by a failure message.
            recorder.startRecord(new RecordListener() {
                @Override
                public void start() {
                    // Marks the start time and resets the percent text before any progress
                    // arrives.
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                }

                @Override
                public void stop() {
                    // Chinese builds show a fixed message in place of the string resource.
                    Toast.makeText(RightVideoApplication.context, SysConfig.isChina ? "UniVideo ：保存成功" : RightVideoApplication.context.getString(R.string.save_dones), Toast.LENGTH_LONG).show();
                    saveProText.setVisibility(View.GONE);
                    processText.setVisibility(View.GONE);
                    saveProgress.stop();
                    shareContent.setVisibility(View.VISIBLE);

                    play.setVisibility(View.VISIBLE);
                    // Play opens the saved file in a video viewer: API 23 and up passes the
                    // FileProvider content URI with a read grant, older versions pass a file URI.
                    // The FileProvider URI is built in both cases, so if that call throws, the
                    // stack trace is printed and nothing opens.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getSaveVideoPath() != null) {
                                File file = new File(videoProject.getSaveVideoPath());
                                try {
                                    Uri uriForFile = FileProvider.getUriForFile(ShareActivity.this,SysConfig.FILE_PROVIDER, file);
                                    Uri uri = Build.VERSION.SDK_INT < 23 ? Uri.fromFile(file) : uriForFile;
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "video/*");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // The saved path is shown, and the file is added to the media store, only when
                    // the path is non-empty.
                    if (!videoProject.getSaveVideoPath().isEmpty()) {
                        saveDoneText.setText("Save to ：" + videoProject.getSaveVideoPath());
                        // Register the saved video with the media store so galleries can see it
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, videoProject.getSaveVideoPath());
                            // Duration comes from the project's total duration, and the MIME type
                            // is always recorded as mp4.
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getTotalDuration());
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long time = System.currentTimeMillis() - start;
                    }
                    // Clearing the recorder ends the encoding state, so back and gallery_bark now
                    // leave the screen instead of asking to cancel.
                    recorder = null;
                }

                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    // Retry with the recorder used on older API levels
                    try {
                        // Setting recorder before calling codeing makes it skip its creation step
                        // and start this fallback directly; if the constructor throws, the save is
                        // reported as failed instead.
                        if (videoProject.isSlideshow()) {
                            recorder = new VideoRecorder(videoProject);
                        } else {
                            recorder = new VideoRecorder2(videoProject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveFailed();
                        return;
                    }
                    codeing();
                }

                @Override
                public void codingProgress(int progress) {
                    saveProgress.setProgress(progress);
                    // Progress arrives in thousandths. For example, 500 gives 500 / 1000 * 100 =
                    // 50.0, rounded up to two places and shown as "50.00%"; the widget itself
                    // receives the raw 500.
                    float p = new BigDecimal(progress / 1000f * 100).setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US, "%.2f", p) + "%");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            saveFailed();
        }
    }

    private void saveFailed() {
        // Clearing the recorder lets back and gallery_bark leave the screen. The share content
        // stays hidden, because only stop makes it visible.
        recorder = null;
        saveProgress.setVisibility(View.GONE);
        saveProText.setVisibility(View.GONE);
        processText.setVisibility(View.GONE);
        Toast.makeText(RightVideoApplication.context, RightVideoApplication.context.getString(R.string.save_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * On OK, any running recorder is cancelled and cleared. In VIDEO mode a process dialog then
     * shows for 3 seconds, after which the screen closes and VideoActivity reopens; in PIC mode
     * the screen stays open. The negative button only dismisses the dialog.
     */
    protected void dialogCancel() {
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog.show();
        exitDialog.setMessage(R.string.dialog_message, RightVideoApplication.TextFont);
        exitDialog.setPositiveButton(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    recorder.cancel();
                }

                recorder = null;
                exitDialog.dismiss();
                if (shareType == VIDEO) {
                    showProcessDialog();
                    handler.postDelayed(() -> {
                            dismissProcessDialog();
                            finish();
                            Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                            intent.putExtra("project_type_key", projectType);
                            startActivity(intent);
                    },3000);

                }
            }
        });
        exitDialog.setNegativeButton(R.string.dialog_cancel, RightVideoApplication.TextFont, view -> exitDialog.dismiss());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the screen stays on only while this activity is
        // in the foreground.
        wakeLock.acquire();
        if (isCreate) {
            // The ad area height is 420/800 of the screen height, less 50 dp when a navigation bar
            // exists. For example, a 1920 px screen at density 3 with a navigation bar gives 1920
            // - 150 = 1770 and a height of 1770 * 420 / 800 = 929 px, with a bottom margin of 150
            // + 30 = 180 px. Without a navigation bar, the layout's existing margin just gains 10
            // dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int w = ScreenInfoUtil.getScreenHeight(this);
            if (ScreenInfoUtil.hasNavigationBar(this)) {
                w -= ScreenInfoUtil.dip2px(this, 50);
                params.bottomMargin = ScreenInfoUtil.dip2px(this, 50);
            }
            params.bottomMargin += ScreenInfoUtil.dip2px(this, 10);
            params.height = (int) (w * 420 / 800f);
            adLayout.setLayoutParams(params);

            // Encoding starts 100 ms later through the handler, after the layout change has been
            // applied.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();
                }
            }, 100);
        }
        isCreate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        if (recorder != null) {
        }
    }


    private void loadNativeAd() {
        adPreview.setVisibility(View.VISIBLE);
        Resources res = getResources();
        if (SysConfig.isChina) {
        }
        // The preview shows a bundled image loaded through BitmapLoader; onDestroy recycles it
        // through the same loader.
        Bitmap bmp = BitmapLoader.loadBitmap(res, "ad/img_share_ad_figure.png");
        adPreview.setImageBitmap(bmp);
    }

    private void loadFacebookNativeAd() {

    }

    private void loadAdmobNormalAd() {
    }

    private void loadAdmobNativeAd() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in this order: an active encode opens the cancel dialog, an open tag
        // dialog is closed, and otherwise the screen is left the same way gallery_bark leaves it.
        // False is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (recorder != null) {
                dialogCancel();
            } else if (tagDialog != null) {
                removeTag();
            } else {
                finish();
                if (shareType == VIDEO) {
                    Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    startActivity(intent);
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops an unfinished encode from continuing after the activity is
        // destroyed.
        BitmapLoader.recycle(adPreview);
        if (recorder != null) {
            recorder.cancel();
        }
        recorder = null;
    }

    /**
     * Does nothing without a project. A targeted share passes the saved path to ShareUtil with an
     * empty title and text. MORE builds an ACTION_SEND intent carrying the file's FileProvider
     * URI; a failure there is printed, but the event is still logged.
     */
    private void click(ShareType type) {
        if (videoProject == null) {
            return;
        }
        switch (type) {
            case YOUTUBE:
                ShareUtil.shareVideo(this, ShareApps.YOUTUBE, "", "", videoProject.getSaveVideoPath());
                Answers.getInstance().logCustom(new CustomEvent("share")
                        .putCustomAttribute("share to", "youtube"));
                break;
            case INSTAGRAM:
                ShareUtil.shareVideo(ShareActivity.this, ShareApps.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                Answers.getInstance().logCustom(new CustomEvent("share")
                        .putCustomAttribute("share to", "instagram"));
                break;
            case WHATSAPP:
                ShareUtil.shareVideo(ShareActivity.this, ShareApps.WHATSAPP, "", "", videoProject.getSaveVideoPath());
                Answers.getInstance().logCustom(new CustomEvent("share")
                        .putCustomAttribute("share to", "whatsapp"));
                break;
            case MESSAGER:
                ShareUtil.shareVideo(ShareActivity.this, ShareApps.MESSENGER, "", "", videoProject.getSaveVideoPath());
                break;
            case TIKTOK:
                ShareUtil.shareVideo(ShareActivity.this, ShareApps.TIKTOK, "", "", videoProject.getSaveVideoPath());
            case MORE:
                try {
                    Uri uriForFile = FileProvider.getUriForFile(this, SysConfig.FILE_PROVIDER, new File(videoProject.getSaveVideoPath()));
                    Log.i("shareActivity", "click: " + uriForFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    // setFlags replaces every other flag with the read grant, which the receiving
                    // app needs to open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Answers.getInstance().logCustom(new CustomEvent("share")
                        .putCustomAttribute("share to", "more"));
                break;
        }
    }

    /**
     * Creates the tag dialog only once and adds it to dialogLayout. A tap on its root closes it.
     * The copy button puts the tag text on the clipboard, using the legacy text ClipboardManager
     * on API 11 and below, then shares the video to Instagram and closes the dialog.
     */
    private void addTag() {
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.root_dialog:
                            removeTag();
                            break;
                        case R.id.btn_dialog_copy:
                            if (Build.VERSION.SDK_INT > 11) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("share_ins", tagDialog.getTag());
                                clipboardManager.setPrimaryClip(clipData);
                            } else {
                                android.text.ClipboardManager clipboardManager =
                                        (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(tagDialog.getTag());
                            }
                            ShareUtil.shareVideo(ShareActivity.this, ShareApps.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                            removeTag();
                            break;
                    }
                }
            });
        }
    }

    /**
     * The view is removed only after getDelay() milliseconds so its closing animation can play;
     * tagDialog stays non-null until then.
     */
    private void removeTag() {
        if (tagDialog != null) {
            tagDialog.endAnimation();
            // Remove the dialog once its closing animation has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    private enum ShareType {
        TIKTOK, YOUTUBE, INSTAGRAM, WHATSAPP, MESSAGER, MORE
    }
}
