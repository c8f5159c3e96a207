package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * Picks the clips of a new project with the system's video picker, then opens the editor.
 */
public class GalleryActivity extends FragmentActivityTemplate {
	private static final int PICK_VIDEO = 1;
	/** The clips of the new project, read by VideoActivity. */
	public static List<MediaClip> OutVideoInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		findViewById(R.id.btn_pick_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickVideos();
			}
		});
		if (savedInstanceState == null) {
			pickVideos();
		}
	}

	private void pickVideos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, PICK_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
			return;
		}
		final List<Uri> uris = new ArrayList<>();
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				uris.add(clipData.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		// Whole videos may be copied, so the clips are read off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MediaClip> clips = new ArrayList<>();
				for (Uri uri : uris) {
					String path = "file".equals(uri.getScheme()) ? uri.getPath() : BitmapUtil.getPath(GalleryActivity.this, uri);
					if (path == null) {
						path = copyToStorage(uri, clips.size());
					}
					if (path != null) {
						MediaClip clip = new MediaClip();
						clip.setPath(path);
						clips.add(clip);
					}
				}
				if (clips.isEmpty()) {
					return;
				}
				saveVideoIcon(clips.get(0).getPath());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OutVideoInfoList = clips;
						VideoActivity.videoProject = null;
						Intent intent = new Intent(GalleryActivity.this, VideoActivity.class);
						intent.putExtra(VideoActivity.PROJECT_TYPE_KEY, VideoActivity.PROJECT_FROM_NEW);
						startActivity(intent);
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Copies a picked clip that has no file of its own (a document or another app's provider)
	 * into <sdcard>/<appName>/clips, so that the editor, its draft and the export have a path
	 * that stays. Null when the clip can't be read.
	 */
	private String copyToStorage(Uri uri, int index) {
		File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/clips");
		dir.mkdirs();
		File file = new File(dir, "clip_" + System.currentTimeMillis() + "_" + index + ".mp4");
		try (InputStream in = getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[64 * 1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	/**
	 * Writes the first frame of the clip to <sdcard>/<appName>/videoicon/icon.png, the picture
	 * the effect and touch lists show their effects on.
	 */
	private void saveVideoIcon(String path) {
		VideoGrabber grabber = new VideoGrabber(path);
		grabber.start();
		int w = grabber.getImageWidth();
		int h = grabber.getImageHeight();
		if (w > 0 && h > 0) {
			byte[] rgb = new byte[w * h * 2];
			grabber.readFrameToArray(rgb);
			Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			frame.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
			Bitmap icon = ThumbnailUtils.extractThumbnail(frame, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/videoicon");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		grabber.release();
	}
}
