/*
 * Lets the user crop an image, either as a rectangle or through a chosen shape, then saves the
 * result as a PNG sticker and returns it to the calling screen. onCreate takes the image Uri from
 * an ACTION_SEND share or a "uri" string extra, initView wires the buttons, and onResume loads the
 * image into the crop view. Save starts an asynchronous crop, and its completion listener runs
 * handleCropResult. That method converts the bitmap for the current crop shape and writes it on a
 * background thread. It then posts back through handler to show a failure toast or to call
 * openActivity, which publishes a one-entry sticker list in StickerSwap.resList and finishes with
 * DIY_STICKER_RESULT.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StickerSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.shape.AssetShapePath;
import mobi.alriro.lib.sysutillib.ScreenUtil;

/**
 * Cut out activity
 **/

public class CutoutActivity extends FragmentActivityTemplate {

	private FrameLayout cutoutContent;
	private CropImageView mCropImageView;

	private FrameLayout btnCrop;
	private FrameLayout btnShape;

	private Uri imageUri;

	private CutoutShapeLayout shapeLayout;
	/**
	 * Result code passed to setResult in openActivity, so the caller matches on this value rather
	 * than on RESULT_OK.
	 */
	public final static int DIY_STICKER_RESULT = 4097;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutout);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// An image share reads EXTRA_STREAM, and a share of any other type leaves imageUri null.
		// finish() does not return from onCreate, so initView still runs for a share without a
		// stream.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri == null) {
					Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else {
			// Any other launch reads the "uri" string extra; without it imageUri stays null and
			// onResume loads nothing.
			if (intent != null) {
				String uri = intent.getStringExtra("uri");
				if (uri != null) {
					imageUri = Uri.parse(uri);
				}
			}
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the image every time the activity comes
		// back to the foreground.
		if (imageUri != null) {
			mCropImageView.setImageUriAsync(imageUri);
		}
	}

	private void initView() {
		cutoutContent = (FrameLayout) findViewById(R.id.cutout_content);
		mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		FrameLayout btnCancel = findViewById(R.id.btn_cutoutback);
		FrameLayout btnSave = findViewById(R.id.btn_cutout);

		btnCrop = (FrameLayout) findViewById(R.id.btn_crop);
		btnCrop.setSelected(true);
		btnShape = (FrameLayout) findViewById(R.id.btn_shape);
		// The two tabs keep their selected states exclusive: crop removes the shape picker and
		// resets to a rectangle, and shape adds the picker.
		btnCrop.setOnClickListener(
				v -> {
					delCutoutShape();
					btnShape.setSelected(false);
					btnCrop.setSelected(true);
				});

		btnShape.setOnClickListener(
				v -> {
					addCutoutShape();
					btnShape.setSelected(true);
					btnCrop.setSelected(false);
				});

		btnCancel.setOnClickListener(v -> finish());
		btnSave.setOnClickListener(v -> {
			// Requests a square output 60% of the screen width, e.g. 1080 px gives 648 x 648.
			int wh = (int) (ScreenUtil.getScreenWidth(this) * 0.6f);
			mCropImageView.cropImageAsync(wh, wh);
		});
		iniCropImage();
	}

	public void iniCropImage() {
		mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
		});
		// on cropping image complete
		mCropImageView.setOnCropImageCompleteListener((view, result) -> handleCropResult(result));
	}

	private void handleCropResult(CropImageView.CropResult result) {
		if (result.getError() == null) {
			Bitmap resultBitmap = null;
			// A bitmap is taken only when the result has no Uri; a Uri result leaves resultBitmap
			// null, so nothing is saved.
			if (result.getUri() == null) {
				switch (mCropImageView.getCropShape()) {
					case RECTANGLE:
						resultBitmap = result.getBitmap();
						break;
					case OVAL:
						resultBitmap = CropImage.toOvalBitmap(result.getBitmap());
						break;
					case SHAPE:
						resultBitmap = CropImage.toShapeBitmap(this, result.getBitmap(), mCropImageView.getShapePath());
						break;
				}
			}
			if (resultBitmap != null) {
				Bitmap finalResultBitmap = resultBitmap;
				// File writing runs off the main thread, so every UI step from here is posted
				// through handler.
				new Thread(
						() -> {
							String name = PlayerSettings.appName;
							String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + name + "/diySticker";
							File file = new File(dirPath);
							if (!file.exists()) {
								file.mkdirs();
							}
							long addTime = System.currentTimeMillis();
							// The timestamp names the file as diy_<millis>.png and is also stored
							// as the resource's add time.
							String version = "diy_" + addTime + ".png";
							diyStickerPath = dirPath + "/" + version;
							this.putBitmapToPath(diyStickerPath, finalResultBitmap);
							// The bitmap is recycled here, so it must not be touched afterwards.
							// putBitmapToPath deletes the file on any failure, which is why the
							// existence check detects a failed save.
							finalResultBitmap.recycle();
							if (!new File(diyStickerPath).exists()) {
								handler.post(() -> Toast.makeText(this, R.string.sticker_save_failed, Toast.LENGTH_LONG).show());
								return;
							}
							// Broadcasts the new file to the media scanner so other apps can index
							// it.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.fromFile(new File(diyStickerPath));
							mediaScanIntent.setData(contentUri);
							getApplicationContext().sendBroadcast(mediaScanIntent);
							ImgStickerRes res = new ImgStickerRes();
							res.setContext(getApplicationContext());
							res.setName(version);
							res.setImageType(WBRes.LocationType.CACHE);
							res.setIconType(WBRes.LocationType.CACHE);
							res.setImageFileName(diyStickerPath);
							res.setIconFileName(diyStickerPath);
							res.setGroupName("diySticker");
							// The sticker shows at half the screen width, e.g. 1080 px gives 540.
							res.setShowWidth(Math.round(ScreenUtil.getScreenWidth(getApplicationContext()) * 0.5f));
							res.setAddTime(addTime);
							// Clearing first ensures exactly one resource is handed back.
							list.clear();
							list.add(res);
							handler.post(() -> openActivity());
						}
				).start();
			}
		} else {
			Log.e("AIC", "Failed to crop image", result.getError());
			Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private String diyStickerPath;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();
	private List<ImgStickerRes> list = new ArrayList<ImgStickerRes>();

	public void openActivity() {
		Intent intent = new Intent();
		// The sticker travels through a static field copy; the result intent itself carries no
		// extras.
		StickerSwap.resList = new ArrayList<>(list);
		setResult(DIY_STICKER_RESULT, intent);
		finish();
	}

	private void putBitmapToPath(String path, Bitmap bitmap) {
		FileOutputStream file = null;
		try {
			synchronized (bitmap) {
				file = new FileOutputStream(path);
				// A false return from compress is turned into an exception, so the catch path
				// closes and deletes the file.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, file)) {
					throw new Exception("compress failed");
				}
				file.flush();
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				try {
					file.close();
				} catch (Exception ignored) {
				}
			}
			// Removing the file after an error leaves no partial PNG behind.
			new File(path).delete();
		}
	}

	private void addCutoutShape() {
		// The picker is created once; later taps do nothing until delCutoutShape clears the field.
		if (shapeLayout == null) {
			shapeLayout = new CutoutShapeLayout(this);
			cutoutContent.addView(shapeLayout);
			shapeLayout.setOnShapeSelectListener(
					(view, position, res) -> {
						// Maps the zero-based position to a one-based asset, e.g. position 0 loads
						// shape/path/1.xml; it is parsed before being set on the crop view.
						String path = "shape/path/" + (position + 1) + ".xml";
						AssetShapePath thisDefineShape = new AssetShapePath(this, path);
						thisDefineShape.parse();
						mCropImageView.setShapePath(thisDefineShape);
					});
		}
	}

	private void delCutoutShape() {
		if (shapeLayout != null) {
			cutoutContent.removeView(shapeLayout);
			// The crop shape is reset to a rectangle only when a picker was actually showing.
			mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
		}
		shapeLayout = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
