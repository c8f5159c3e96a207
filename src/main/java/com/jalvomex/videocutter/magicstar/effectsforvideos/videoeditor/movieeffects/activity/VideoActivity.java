/*
 * Runs the video editor screen. A worker thread loads the clips chosen in the gallery into the
 * shared static VideoProject, and the main thread then links a VideoPlayView and a VideoSeekView
 * to it. Bottom panels for touch animations, stickers, filter effects and edit tools are swapped
 * in by add methods and removed by matching del methods. Those methods change children of
 * secondaryContent and bottomlayout2 and switch the play view's touch modes. Player callbacks
 * write the current time into playNowTime, which the cut, sticker and effect tools use as their
 * start point. Export hands the project to ShareActivity; leaving goes through an exit dialog and
 * a background teardown.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.rastermill.FrameSequenceHolder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgImageManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.StickerMenuManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.TouchAnimRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StickerSwap;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.TouchEventView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.TouchStickerView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CancelWatermarkDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CropPicBgBottomView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CropPicScaleBottomView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CropVideoDirectionBottomView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.EditorStickerView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.ExitDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.FilterEffectBar;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.FrameListBar;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.PlaySeekListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerLongTouchWarnView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerSelectGridFragment;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerSelectView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.TouchAnimListView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.TouchMagicSwipeWarnView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.VideoBottomView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.VideoCutView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.VideoEditBottomView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.VideoQualityDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.VideoSeekView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnLongClickResListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.effects.KeyframeEffectPart;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Editor activity. All panel fields are null while their panel is closed, and onDestroy and
 * onKeyDown use that to decide which panel to tear down. videoProject is static, so the project
 * outlives this instance and is also read by ShareActivity.
 */
public class VideoActivity extends FragmentActivityTemplate {

	/**
	 * Intent extra key for the project type. It is read in onCreate and passed on to ShareActivity
	 * and HomeActivity.
	 */
	public final static String PROJECT_TYPE_KEY = "project_type_key";

	/**
	 * Each key and code pair below drives a first-use hint. The show methods store the code under
	 * the key in preferences, and the hint appears only while the stored value differs from that
	 * code.
	 */
	public final static String LONG_TOUCH_STICKER_KEY = "long_touch_sticker_key";
	public final static int LONG_TOUCH_STICKER_CODE = 1;

	/**
	 * addTouchAnimListView passes this key's string and the value 16 as literals, so it uses the
	 * same preference entry as this pair.
	 */
	public final static String TOUCH_MAGIC_SWIPE_KEY = "touch_magic_swipe_key";
	public final static int TOUCH_MAGIC_SWIPE_CODE = 16;

	public final static String LONG_FRAME_SWIPE_KEY = "touch_frame_swipe_key";
	public final static int LONG_FRAME_SWIPE_CODE = 201901;

	/**
	 * addFilterView passes this pair's string and 201902 as literals under the "frame" preference
	 * name.
	 */
	public final static String LONG_EFFICE_SWIPE_KEY = "touch_effice_swipe_key";
	public final static int LONG_EFFICE_SWIPE_CODE = 201902;

	/**
	 * Project types. Only PROJECT_FROM_NEW makes runLoad build clips from selectPaths; any other
	 * type goes straight to the timing update.
	 */
	public final static int PROJECT_FROM_NEW = 5;
	public final static int ADD_VIDEO = 2;
	public final static int PROJECT_FROM_DRAFT = 4;
	public final static String ADD = "add";
	public final static String VIDEO_TIME = "video_time";
	/**
	 * Request code for the gallery image picker started from the sticker panel. onActivityResult
	 * matches on it.
	 */
	public final static int STICKER_CUTOUT_PICK_IMAGE = 3;
	public final static int AUDIO = 1;
	public static boolean ShowGif = false;
	private int projectType = PROJECT_FROM_NEW;
	/**
	 * Clips chosen in the gallery, read from GalleryActivity's static list in onCreate. When it is
	 * null, runLoad stops before any player setup.
	 */
	private List<MediaClip> selectPaths;
	/**
	 * Project shared across activities. onResume loads a new one only when this is null; otherwise
	 * it merges the existing parts and reuses them.
	 */
	public static VideoProject videoProject;
	private RelativeLayout rootLayout;
	private VideoPlayView playView;
	private VideoSeekView videoSeekView;
	/**
	 * Stays true until the first onResume, which starts loading. Later resumes only rebuild GPU
	 * resources.
	 */
	private boolean isCreate = true;
	private ImageView playImage;
	private FrameLayout bottomLayout, bottomlayout2, secondaryContent;
	private CropPicScaleBottomView scaleBottomView;
	private CropVideoDirectionBottomView directionBottomView;
	private CropPicBgBottomView bgBottomView;
	private FilterEffectBar filterEffectView;
	private View secondaryMenu;
	private FrameListBar frameListView;
	private VideoBottomView videoBottomView;
	private VideoEditBottomView videoEditBottomView;
	private TouchAnimListView touchAnimListView;
	private View backButton;
	private View shareButton;
	private Handler handler = new Handler();
	private View delButton;
	private View topBar;
	private StickerSelectView stickerSelectView;
	private EditorStickerView editStickerView;
	/**
	 * Last playback time, in ms, reported by the player. It is the start time for new stickers,
	 * effect parts and the cut view.
	 */
	private long playNowTime;
	/**
	 * Mirrors the player state. play and pause are the only methods that set it, and the sticker
	 * callbacks read it to avoid repeated calls.
	 */
	private boolean isPlay = true;
	/**
	 * Screen wake lock. onResume acquires it and onPause releases it, so it is held only while the
	 * editor is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Cleared when the user saves to export. destroyVideoProject clears the static project only
	 * while this is still true.
	 */
	private boolean isRelease = true;
	/**
	 * When true, reaching the end rewinds and pauses. When false, playback rewinds and keeps
	 * going. The filter and touch panels set it, and restShareButton clears it.
	 */
	private boolean isPlayEndPauseFlag = false;
	/**
	 * Guards destroyVideoProject against running twice at once.
	 */
	private boolean isDestruction = false;
	/**
	 * Flipped on every mute click, separately from the project volume.
	 */
	private boolean isSilenc = false;
	private RewardedHandler rewardedHandler;
	/**
	 * First video part of the project, set at the end of initPlayer. The direction tools rotate
	 * and flip this part only.
	 */
	private VideoPart videoPart;
	private StickerLongTouchWarnView longTouchWarnView;
	private TouchMagicSwipeWarnView touchMagicSwipeWarnView;

	private VideoCutView videoCutView;

	/**
	 * Touch animation class applied when the touch panel opens. Picking an item in that list
	 * replaces it.
	 */
	private Class touchAnimClass = StarAnimPart.class;

	/**
	 * Reads the project type, defaulting to a new project. It then builds the widgets, creates the
	 * wake lock and starts loading a rewarded ad. The project itself loads later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		Intent intent = this.getIntent();

		projectType = intent.getIntExtra(PROJECT_TYPE_KEY, PROJECT_FROM_NEW);
		// This only picks up a reference to the gallery's list. runLoad reads it later on the
		// worker thread.
		selectPaths = GalleryActivity.OutVideoInfoList;

		initWidget();

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");


		// The watermark callback removes the watermark from the play view and shows a toast. The
		// buy callbacks go to this activity's buy and cancelBuy methods.
		rewardedHandler = new RewardedHandler(VideoActivity.this, new RewardedHandler.RewardedHandlerListener() {
			@Override
			public void cancelWatermark() {
				if (playView != null) {
					playView.cancelWatermark();
					Toast.makeText(VideoActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void cancelBuy(BuyMaterial buyMaterial) {
				VideoActivity.this.cancelBuy(buyMaterial);
			}

			@Override
			public void buy(BuyMaterial buyMaterial) {
				VideoActivity.this.buy(buyMaterial);
			}
		} ,"YOUR_ADMOB_REWARDED_UNIT_ID","YOUR_FACEBOOK_PLACEMENT_ID","YOUR_ADMOB_WATERMARK_UNIT_ID");
		rewardedHandler.loadRewardedAD();

	}

	/**
	 * Finds the views and attaches the back, play and share handlers. It ends by showing the main
	 * bottom menu, so a menu is present before any project loads.
	 */
	private void initWidget() {
		bottomLayout = (FrameLayout) this.findViewById(R.id.bottom_fl);
		rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
		playView = (VideoPlayView) this.findViewById(R.id.video_play_view);
		topBar = this.findViewById(R.id.top_bar);

		videoSeekView = (VideoSeekView) this.findViewById(R.id.video_seek_view);
		playImage = (ImageView) this.findViewById(R.id.btn_play);
		delButton = this.findViewById(R.id.btn_del);
		shareButton = this.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(shareListener);
		TextView txt_save = (TextView) this.findViewById(R.id.txt_video_save);
		txt_save.setTypeface(RightVideoApplication.TextFont);
		backButton = this.findViewById(R.id.btn_back);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancel();
			}
		});
		// The first tap pauses. After that, play and pause each reinstall this listener with the
		// opposite action.
		playImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		bottomlayout2 = (FrameLayout) this.findViewById(R.id.bottom_fl_2);
		// The empty click handlers on these containers make them consume taps, so taps inside a
		// panel do not fall through to the views behind it.
		bottomlayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		secondaryMenu =  this.findViewById(R.id.fl_secondary_menu);
		secondaryMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		((FrameLayout) this.findViewById(R.id.progress_fl)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		secondaryContent = (FrameLayout) this.findViewById(R.id.fl_secondary_content);

		addVideoBottomView();

	}

	/**
	 * Builds the project off the main thread, because opening each clip can be slow. It replaces
	 * the static project before loading, then posts initPlayer to the main handler once there is
	 * at least one part. The progress dialog opened in onResume is dismissed by initPlayer.
	 */
	private void runLoad() {
		new Thread() {
			public void run() {

				videoProject = new VideoProject();

				// Holding the project's monitor during loading makes initPlayer, which locks the
				// same object, wait until loading has finished.
				synchronized (videoProject) {

					if (projectType == PROJECT_FROM_NEW) {

						if (selectPaths == null) {
							return;
						}

						for (MediaClip mediaClip : selectPaths) {
							loadVideo(mediaClip);
						}

						// When nothing has set a canvas ratio yet, the first clip's aspect ratio
						// is used. For example, a 1920x1080 clip gives about 1.78.
						if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
							videoProject.setVideoScale(videoProject.getVideoPart(0).getSource().getAspectRatio());
						}

						// A new project starts with a blurred background and a fresh draft, and
						// its first memento is saved from the loaded state.
						videoProject.setBackground(new BlurBackgroundRes());
						ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
						ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
					}

					videoProject.updateTimeFormat();

					// View work has to run on the main thread, so initPlayer is posted through the
					// handler instead of being called here.
					if (videoProject != null && videoProject.getVideoPartCount() != 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								initPlayer();
							}
						});
					}
				}
			}

		}.start();
	}

	/**
	 * Opens one clip and appends it to the project as a part. The part covers frame 0 through
	 * frameCount minus 2; a 300-frame clip, for example, gives frames 0 to 298. Creates the
	 * project if it is missing, so it can also be called before runLoad has assigned it.
	 */
	private VideoPart loadVideo(MediaClip clip) {
		if (videoProject == null) {
			videoProject = new VideoProject();
		}
		VideoPlayerBase source;
		// Muted clips are opened with a VideoDecoder. Only those decoders are seeked and have
		// their codec released during teardown.
		if (clip.isMuted()) {
			source = new VideoDecoder();
		} else {
			source = new VideoPlayerBase();
		}

		// Dual video is turned on only when the screen is at least 1080 pixels wide.
		source.setDualVideo(ScreenInfoUtil.screenWidth(VideoActivity.this) >= 1080);

		source.openVideo(clip.getPath());

		int timeSum =  source.getFrameCount();
		VideoPart part = new VideoPart(source, 0,timeSum- 2);
		if (videoProject != null) {
			videoProject.addVideoPart(part);
		}
		return part;
	}

	/**
	 * Connects the loaded project to the play view and seek view on the main thread. It installs
	 * every player, touch, sticker, seek and watermark listener, then opens the filter panel as
	 * the default tool. It finishes the activity if the play view has gone. With zero parts it
	 * returns without dismissing the progress dialog.
	 */
	private void initPlayer() {

		if (videoProject != null) {

			synchronized (videoProject) {

				if (videoProject == null) {

					finish();
					return;
				}

				if (playView == null) {
					finish();
					return;
				}

				if (videoProject.getVideoPartCount() == 0) {
					return;
				}

				// Each SpotlightFilterPart gets its filter created here, before the project is
				// handed to the view. This covers projects restored from a draft as well as new
				// ones.
				List<FilterPart> filterParts = videoProject.getFilterParts();
				if (filterParts != null) {
					for (FilterPart part : filterParts) {
						if (part instanceof SpotlightFilterPart) {
							((SpotlightFilterPart) part).createFilter();
						}
					}
				}

				// The project is locked before the view takes it over.
				videoProject.setLocked(true);
				playView.setVideoProject(videoProject);
				playView.setPlayedStartPause(true);
				playView.setVideoPlayListener(new VideoPlayListener() {
					@Override
					public void playTime(long time, String frameType) {
						// The time is stored even during a preview, so tools opened while
						// scrubbing start from the previewed spot. The seek bar and sticker editor
						// skip preview times so they do not jump back and forth.
						playNowTime = time;

						if (playView == null || playView.isPreview()) {
							return;
						}

						if (videoSeekView != null) {
							videoSeekView.setProgress(time);
						}

						if (editStickerView != null) {
							editStickerView.setProgress(time);
						}
					}

					@Override
					public void stop() {

						// At the end of playback the player always rewinds. With the pause flag
						// set it also stops and reverts the button to play, as pause does, but
						// without going through pause.
						if (isPlayEndPauseFlag) {
							if (playView != null) {
								playView.playBack();
								isPlay = false;
								if (playView != null) {
									playView.pause();
								}
								playImage.setImageResource(R.mipmap.img_play);
								playImage.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										play();
									}
								});
							}
						} else {
							if (playView != null) {
								playView.playBack();
							}
						}

					}
				});

				playView.setTouchAnimListener(new VideoPlayView.TouchListener() {
					@Override
					public void onPlay() {

						topBar.setVisibility(View.GONE);
						play();
					}

					@Override
					public void onPause() {
						pause();
					}

					// Shows the bar again and, after 300 ms, offers the rewarded dialog for the
					// selected touch animation. It does nothing if the touch list has been closed
					// in the meantime.
					@Override
					public void onShowReward() {
						topBar.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (touchAnimListView != null) {
									rewardedHandler.showUesRewardedDialog(touchAnimListView.getSelectedRes());
								}
							}
						}, 300);
					}
				});

				// Tapping a sticker on the canvas opens its editor. If an editor is already open,
				// that editor is closed first and the active effect or touch panel is reopened,
				// then the new editor is opened and playback paused.
				playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
					@Override
					public void selectSticker(final VideoSticker videoSticker) {
						if (editStickerView != null) {
							playView.setStickerLockTouch(true);
							videoSeekView.setVisibility(View.VISIBLE);
							topBar.setVisibility(View.VISIBLE);

							// getChildAt(0) tells which panel is currently in secondaryContent, so
							// only the panel on screen is rebuilt.
							if (touchAnimListView != null && touchAnimListView == secondaryContent.getChildAt(0)) {
								addTouchAnimListView();
							} else if (filterEffectView != null && filterEffectView == secondaryContent.getChildAt(0)) {
								addFilterView();
							}
							restShareButton();
							addVideoBottomView();
							bottomlayout2.setVisibility(View.GONE);
							bottomlayout2.removeAllViews();
							if (editStickerView != null) {
								editStickerView.release();
							}

							if (playView != null) {
								playView.invalidate();
							}
						}
						addEditStickerView(videoSticker);
						pause();
					}

					// These only act while a sticker editor is open, and the isPlay check skips
					// redundant play or pause calls.
					@Override
					public void onPlay() {
						if (editStickerView != null && !isPlay) {
							play();
						}
					}

					@Override
					public void onPause() {
						if (editStickerView != null && isPlay) {
							pause();
						}
					}

					@Override
					public void updateStickerTime() {
						if (editStickerView != null) {
							editStickerView.invalidate();
						}
					}

					@Override
					public void delSticker() {
						delEditStickerView();
						playView.invalidate();
					}
				});

				// Scrubbing converts the time to a frame index and shows that frame as a preview,
				// then pauses. The delete callback sets the delete button's visibility only when
				// it differs from the requested state.
				videoSeekView.setSeekListener(new PlaySeekListener() {
					@Override
					public void onPlaySeek(long time) {
						if (videoProject != null) {
							//set preview frame
							int frameIndex = videoProject.getFrameIndexAt(time);
							// For example, scrubbing to 2000 ms in a 30 fps project gives frame
							// index 60, if getFrameIndexAt maps time linearly.
							playView.setPreviewFrameNumber(frameIndex);
						}

						pause();
					}

					@Override
					public void onDelButtonState(int state) {
						if (delButton.getVisibility() != state) {
							delButton.setVisibility(state);
						}
					}
				});

				// A tap on the watermark opens the removal dialog. The buttons_layout button
				// starts the rewarded ad and logs the event; without a handler the watermark is
				// removed directly. Both buttons close the dialog.
				playView.setWatermarkClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final CancelWatermarkDialog dialog = new CancelWatermarkDialog(VideoActivity.this, R.style.dialog);
						dialog.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (view.getId() == R.id.buttons_layout) {
									if (rewardedHandler != null) {
										rewardedHandler.showCancelWatermarkRewardedAd();
									} else {
										playView.cancelWatermark();
									}
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}

									Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "watchad"));

								} else if (view.getId() == R.id.fl_watermark_cancel) {
									dialog.dismiss();
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						dialog.show();
					}
				});

				videoSeekView.setData(videoProject);
			}
			// Runs after the lock is released. The first part becomes the target of the direction
			// tools, and the filter panel opens as the default tool.
			videoPart = videoProject.getVideoPart(0);
			dismissProcessDialog();

			addFilterView();
		}
	}

	/**
	 * The main menu view is created once and reused. Later calls only make it visible again, and
	 * they do not clear bottomLayout.
	 */
	private void addVideoBottomView() {
		if (videoBottomView != null) {
			videoBottomView.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.removeAllViews();
			videoBottomView = new VideoBottomView(VideoActivity.this, false);
			bottomLayout.addView(videoBottomView);
			videoBottomView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == R.id.btn_touch) {
						addTouchAnimListView();

						Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "touch"));
					} else if (view.getId() == R.id.btn_sticker) {

						// If the canvas already holds stickers, the editor opens with no selected
						// sticker. Otherwise the sticker picker opens.
						if(playView.getVideoStickerNum() > 0){
							addEditStickerView(null);
						}else{
							addStickerSeletView();
						}

						Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "sticker"));
					} else if (view.getId() == R.id.btn_effect) {
						addFilterView();
						Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "effect"));
					} else if (view.getId() == R.id.btn_edit) {
						addEditView();
						Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "edit"));
					}
				}
			});
		}
	}

	/**
	 * Opens the edit tools in secondaryContent. It turns off sticker touch and touch effects,
	 * clears the seek bar's part marks, and loads the current volume into the panel. The panel's
	 * callbacks open the cut, background, direction and scale sub-panels in bottomlayout2.
	 */
	private void addEditView() {
		if (videoProject != null) {
			secondaryContent.removeAllViews();
			topBar.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);

			playView.setStickerLockTouch(true);
			playView.setTouchAnim(null);
			playView.setTouchEventEnabled(false);

			videoSeekView.setPartList(null);
			videoEditBottomView = new VideoEditBottomView(VideoActivity.this);

			if (videoProject != null) {
				// The volume is cast to int, so 1.0 gives 1 and any value below 1, such as 0.5,
				// gives 0.
				videoEditBottomView.setDate((int) videoProject.getVideoVolume());
			}

			secondaryContent.addView(videoEditBottomView);

			videoEditBottomView.setListener(new VideoEditBottomView.videoEditBottomViewListener() {

				@Override
				public void onUpdateVideoShowScale() {
					playView.updateVideoShowScale();
				}

				@Override
				public void onPause() {
					pause();
				}

				@Override
				public void onChangeBackground(BackgroundRes backgroundRes) {

					playView.changeBackground(backgroundRes);
				}

				@Override
				public void noShowUesRewardedDialog(WBRes wbRes) {

					if (rewardedHandler != null) {
						rewardedHandler.showUesRewardedDialog(wbRes);
					}
				}

				@Override
				public void clickCut() {
					addVideoCutView();

					Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("edit", "cut"));
				}

				@Override
				public void clickBg() {
					addBgBottomView();
					Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("edit", "bg"));
				}

				@Override
				public void clickDirection() {
					addDirectionBottomView();
					Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("edit", "direction"));
				}

				@Override
				public void clickScale() {
					addScaleBottomView();
					Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("edit", "scale"));
				}

				@Override
				public void clickMute() {
					if (videoProject != null) {

						// The int cast treats any volume below 1.0 as muted. For example, 0.4
						// becomes 0 and the click then restores full volume, 1.0.
						if ((int) videoProject.getVideoVolume() == 0) {
							videoProject.setVideoVolume(1.0f);

							videoEditBottomView.setConcelMute();
						} else {
							videoProject.setVideoVolume(0.0f);
							videoEditBottomView.setMute();
						}
					}
					isSilenc = !isSilenc;
					Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("edit", "mute"));
				}
			});
		}
	}

	/**
	 * Closes the edit tools and saves to the draft through restShareButton. It unlocks sticker
	 * touch and brings back the main menu.
	 */
	private void delEditView() {

		playView.setStickerLockTouch(false);
		restShareButton();

		if (videoEditBottomView != null) {
			secondaryContent.removeView(videoEditBottomView);
			videoEditBottomView = null;
		}
		addVideoBottomView();
	}

	/**
	 * Closes the cut panel and restores the bar and seek view. When a cut view existed, it resets
	 * the seek data so the timeline reflects any cut, then rewinds.
	 */
	private void delVideoCutView() {
		videoSeekView.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();
		bottomlayout2.setVisibility(View.GONE);
		if (videoCutView != null) {
			videoCutView.release();
			videoSeekView.resetData();
			playView.playBack();
			videoCutView = null;
		}
	}

	private void delVideoDirectionView() {
		topBar.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();
		bottomlayout2.setVisibility(View.GONE);
		if (directionBottomView != null) {
			directionBottomView = null;
		}
	}

	/**
	 * Closes the scale panel and rewinds the player so the new canvas ratio starts playing from
	 * the beginning.
	 */
	private void delScaleView() {
		topBar.setVisibility(View.VISIBLE);
		bottomlayout2.setVisibility(View.GONE);
		bottomlayout2.removeAllViews();
		scaleBottomView = null;
		playView.playBack();
	}

	private void delBgView() {
		topBar.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();
		bottomlayout2.setVisibility(View.GONE);
		if (bgBottomView != null) {
			bgBottomView.release();
			bgBottomView = null;
		}
	}

	/**
	 * Shows the cut tool full-width, with the bar and seek view hidden. The cut view is kept
	 * between openings, and each opening passes it the project, the player and the current time.
	 */
	public void addVideoCutView() {
		if (videoProject != null) {
			bottomlayout2.setVisibility(View.VISIBLE);
			bottomlayout2.removeAllViews();
			topBar.setVisibility(View.GONE);
			videoSeekView.setVisibility(View.GONE);
			if (videoCutView == null) {
				videoCutView = new VideoCutView(VideoActivity.this);
			}
			bottomlayout2.addView(videoCutView);

			videoCutView.setData(videoProject, playView, playNowTime);

			videoCutView.setListener(new VideoCutView.videoCutViewListener() {
				@Override
				public void onPause() {
					pause();
				}

				@Override
				public void onBack() {
					delVideoCutView();
				}
			});
		}

	}

	/**
	 * The background panel is built once with the application context and reused while it stays
	 * open.
	 */
	private void addBgBottomView() {
		topBar.setVisibility(View.GONE);
		bottomlayout2.removeAllViews();
		bottomlayout2.setVisibility(View.VISIBLE);
		if (bgBottomView == null) {
			bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
		}
		bottomlayout2.addView(bgBottomView);

		bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
			@Override
			public void itemClick(WBRes res) {
				pause();
				if (videoProject != null) {
					if (res != null) {
						playView.changeBackground((BackgroundRes) res);

						if (rewardedHandler != null) {
							rewardedHandler.showUesRewardedDialog(res);
						}
					}
				}
			}

			@Override
			public void clickBgOk() {
				delBgView();
			}

			@Override
			public void clickBgCancel() {
				BgImageManager instance = BgImageManager.getInstance(VideoActivity.this);
				playView.changeBackground((BackgroundRes) instance.getRes(0));
				if (bgBottomView != null) {
					bgBottomView.setselectBg(0);
				}
				delBgView();
			}
		});
	}

	/**
	 * Every click ends by pausing and refreshing the video's display scale, including ok and
	 * cancel, which first close the panel.
	 */
	private void addScaleBottomView() {

		topBar.setVisibility(View.GONE);
		bottomlayout2.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();

		if (scaleBottomView == null) {
			scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);
		}
		bottomlayout2.setVisibility(View.VISIBLE);
		bottomlayout2.addView(scaleBottomView);
		scaleBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Fixed ratios set width over height: 1:1 gives 1.0, 4:5 gives 0.8, 16:9 about
				// 1.78 and 9:16 0.5625. The original option makes the canvas follow the first clip
				// again.
				if (v.getId() == R.id.btn_canvas_ori) {
					// 原始
					
					videoProject.setCanvasScaleFollowVideo(true);
					videoProject.setVideoScale(videoProject.getVideoPart(0).getSource().getAspectRatio());
				} else if (v.getId() == R.id.btn_canvas_11) {
					// 1:1
					videoProject.setCanvasScaleFollowVideo(false);
					videoProject.setVideoScale(1.0f);
				} else if (v.getId() == R.id.btn_canvas_45) {
					// 4:5
					videoProject.setCanvasScaleFollowVideo(false);
					videoProject.setVideoScale(4.0f / 5);
				} else if (v.getId() == R.id.btn_canvas_169) {
					// 16:9
					videoProject.setCanvasScaleFollowVideo(false);
					videoProject.setVideoScale(16.0f / 9);
				} else if (v.getId() == R.id.btn_canvas_916) {
					// 9:16
					videoProject.setCanvasScaleFollowVideo(false);
					videoProject.setVideoScale(9.0f / 16);
				} else if (v.getId() == R.id.use_cut_cancel) {

					// Cancel returns to the first clip's own ratio and ignores any earlier fixed
					// choice.
					videoProject.setCanvasScaleFollowVideo(true);
					videoProject.setVideoScale(videoProject.getVideoPart(0).getSource().getAspectRatio());
					delScaleView();
				} else if (v.getId() == R.id.use_cut_ok) {
					delScaleView();
				}
				pause();
				playView.updateVideoShowScale();
			}
		});
	}

	/**
	 * Rotation, mirror and flip apply only to the first part. When videoPart is null, every click
	 * is ignored, including ok.
	 */
	private void addDirectionBottomView() {

		topBar.setVisibility(View.GONE);
		bottomlayout2.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();

		if (directionBottomView == null) {
			directionBottomView = new CropVideoDirectionBottomView(RightVideoApplication.context);
		}
		bottomlayout2.addView(directionBottomView);
		directionBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPart != null) {
					switch (v.getId()) {
						case R.id.btn_direction_right:// 顺时针旋转
							videoPart.setRotate(videoPart.getRotate() + 90);
							// A single clip whose canvas follows the video swaps orientation on a
							// quarter turn by taking the inverse ratio. For example, 16/9, about
							// 1.78, becomes 9/16 = 0.5625.
							if (videoProject.getVideoPartCount() == 1 && videoProject.isCanvasScaleFollowVideo()) {
								videoProject.setVideoScale(1 / videoProject.getVideoScale());
							}
							break;
						case R.id.btn_direction_left:// 逆时针旋转
							videoPart.setRotate(videoPart.getRotate() - 90);
							if (videoProject.getVideoPartCount() == 1 && videoProject.isCanvasScaleFollowVideo()) {
								videoProject.setVideoScale(1 / videoProject.getVideoScale());
							}
							break;
						case R.id.btn_direction_mirror:// 左右翻转
							// Mirror and flip each toggle a boolean, so a second press undoes the
							// first.
							videoPart.setMirror(videoPart.isMirror() ? false : true);
							break;
						case R.id.btn_direction_flip:// 上下翻转
							videoPart.setFlip(videoPart.isFlip() ? false : true);
							break;
						case R.id.use_cut_ok:
							delVideoDirectionView();
							break;
						default:
							break;
					}

					// The scale update is posted, so it runs after the rotate or flip change has
					// been stored.
					handler.post(new Runnable() {
						@Override
						public void run() {
							playView.updateVideoShowScale();
						}
					});
				}
			}
		});
	}

	/**
	 * Closes the frame list panel and saves to the draft. It returns the play view to the state
	 * used by the main menu.
	 */
	private void delFrameListView() {
		playView.setStickerLockTouch(false);
		playView.setTouchEventEnabled(false);
		videoSeekView.setPartList(null);
		restShareButton();
		addVideoBottomView();
		if (frameListView != null) {
			frameListView.release();
			secondaryContent.removeView(frameListView);
			secondaryMenu.setVisibility(View.GONE);
			frameListView = null;
		}
	}

	/**
	 * Opens the effect panel, where holding a finger on the video records a timed filter or touch
	 * animation. Touch events are on and sticker touch is locked. A first-use hint may appear, and
	 * the seek bar shows every overlay and filter part as removable marks. At the end of playback
	 * the player pauses instead of looping.
	 */
	private void addFilterView() {
		secondaryContent.removeAllViews();

		delButton.setVisibility(View.GONE);

		showEffcetWarn("touch_effice_swipe_key", 201902);

		playView.setStickerLockTouch(true);
		// Touch events have to be enabled for the TouchEventView listener below to get onDown,
		// onMove and onUp.
		playView.setTouchEventEnabled(true);
		playView.setTouchAnim(null);

		videoSeekView.setPartList(null);
		//设置暂停播放 进度条
		isPlayEndPauseFlag = true;

		if (filterEffectView == null) {
			filterEffectView = new FilterEffectBar(VideoActivity.this);
		}

		secondaryContent.addView(filterEffectView);

		// A long press on an effect pauses and shows the swipe hint over the whole screen; -1 and
		// -1 are MATCH_PARENT in both directions.
		filterEffectView.setLongClickListener(new OnLongClickResListener() {
			@Override
			public void onLongClickRes(int position) {
				// 如果播放就暂停
				pause();

				touchMagicSwipeWarnView = new TouchMagicSwipeWarnView(VideoActivity.this);
				touchMagicSwipeWarnView.setWarnText(R.string.effect_warnt);
				rootLayout.addView(touchMagicSwipeWarnView, -1, -1);
				touchMagicSwipeWarnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delTouchMagicWarn();
					}
				});
			}
		});

		// The anonymous listener keeps the part it starts across one touch cycle. onDown creates
		// the part, onMove feeds it points, and onUp closes it.
		playView.setTouchEventViewListener(new TouchEventView.TouchListener() {
			private FilterPart filterPart;
			private boolean isTouchAnim = false;
			private FramePart newPart;

			@Override
			public void onDown() {
				if (filterEffectView == null) {
					return;
				}

				if (videoProject != null) {
					// Less than 100 ms before the end, the press only starts playback and adds no
					// part. A start time of 100 ms or less is rounded down to 0.
					long dValue = videoProject.getTotalDuration() - playNowTime;
					if (!isPlay) {
						play();
					}
					if (dValue < 100) {

					} else {
						long tempTime = 0;
						if (playNowTime > 100) {
							tempTime = playNowTime;
						}

						WBRes selectedRes = filterEffectView.getSelectedRes();
						if (selectedRes instanceof FilterRes) {
							GPUFilterType gpuFilterType = ((FilterRes) filterEffectView.getSelectedRes()).getGpuFilterType();
							if (playView != null) {
								// The filter starts with an open end of Long.MAX_VALUE. onUp gives
								// it an end time when the finger lifts.
								filterPart = playView.createFilterPart(gpuFilterType, tempTime, Long.MAX_VALUE);
							}
						} else if (selectedRes instanceof TouchAnimRes) {

                            // A touch animation is started on the view and added as an overlay
                            // part. isTouchAnim records this so that onUp stops the animation.
                            newPart = null;
							Class aClass = ((TouchAnimRes) selectedRes).getaClass();
							AbsTouchAnimPart absTouchAnimPart = playView.startFrameAnim(aClass);
                            videoProject.addOverlayPart(absTouchAnimPart);
                            isTouchAnim = true;
						}

						// The seek bar is rebuilt with overlay parts first and filter parts
						// second, so the new part shows up as a mark.
						List<TimeRange> list = new ArrayList<>();
						list.addAll(videoProject.getOverlayParts());
						list.addAll(videoProject.getFilterParts());
						videoSeekView.setPartList(list);
					}
				}
			}

			@Override
			public void onMove(float x, float y) {
				// Only keyframe effects follow the finger. x is a fraction of the canvas width; y
				// is measured from the bottom and then multiplied by height over width. For
				// example, on a 1000x800 canvas with video shown 1000x600, originY is 100, and a
				// touch at (500,400) gives videoX 0.5 and videoY (300/800)*0.8 = 0.3.
				if (filterPart instanceof KeyframeEffectPart) {
					float canvasWidth = playView.getShowWidth();
					float canvasHeight = playView.getShowHeight();
					float originX = (canvasWidth - playView.getShowVideoWidth()) / 2.0f;
					float originY = (canvasHeight - playView.getShowVideoHeight()) / 2.0f;
					float videoX = (x - originX) / canvasWidth;
					float videoY = ((canvasHeight - y - originY) / canvasHeight) * (canvasHeight / canvasWidth);

					((KeyframeEffectPart) filterPart).addPoint(videoX, videoY, playNowTime + 10);
					// The point is stamped 10 ms after the current time before the view refreshes
					// its touch filter at the current time.
					playView.updateTouchFilterPart(playNowTime);
				}

				if (videoSeekView != null) {
					videoSeekView.invalidate();
				}
			}

			@Override
			public void onUp() {
				if (filterEffectView == null) {
					return;
				}

				WBRes selectedRes = filterEffectView.getSelectedRes();
				if (selectedRes == null) {
					return;
				}

				if (videoProject == null) {
					return;
				}
				// A lift within 100 ms of the end extends the part to the total duration. For
				// example, with a total of 10000, a lift at 9950 ends the part at 10000.
				long endTime = playNowTime;
				long dValue = videoProject.getTotalDuration() - playNowTime;
				if (dValue < 100) {
					endTime = videoProject.getTotalDuration();
				}

				WBRes nowRes =   filterEffectView.getSelectedRes();
				if (nowRes instanceof FilterRes) {
					// The part currently being drawn gets its end time. The handler type is then
					// reset, so the next press starts a new part instead of extending this one.
					FilterPart nowFilterPart = playView.getNowFilterPart();
					if (nowFilterPart != null) {
						nowFilterPart.setEndTime(endTime);
						playView.changeFilterPart(nowFilterPart);
					}

					pause();
					playView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
				} else if (nowRes instanceof TouchAnimRes) {
					if (newPart != null) {
						newPart.setEndTime(endTime);
					}
					if (isTouchAnim) {
						playView.stopFrameAnim();
					}
					pause();
				}

				// Every completed press on any effect may offer the rewarded dialog for the
				// selected resource.
				if (selectedRes != null) {
					rewardedHandler.showUesRewardedDialog(selectedRes);
				}
			}
		});

		// Delete removes the part selected on the seek bar. A filter part also resets the live
		// filter to NOFILTER. A touch animation part is removed from the overlay list and the
		// touch list. The delete button hides once nothing is selected.
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimeRange seletDelPart = videoSeekView.getSeletDelPart();
				if (seletDelPart instanceof FilterPart) {
					videoProject.removeFilterPart((FilterPart) seletDelPart);

					List<TimeRange> list = new ArrayList<TimeRange>();
					list.addAll(videoProject.getOverlayParts());
					list.addAll(videoProject.getFilterParts());
					videoSeekView.setPartList(list);
					playView.invalidate();
					videoSeekView.invalidate();
					playView.setVideoFilter(GPUFilterType.NOFILTER);
					if (videoSeekView.getSeletDelPart() == null) {
						delButton.setVisibility(View.GONE);
					}
				} else if (seletDelPart instanceof AbsTouchAnimPart) {
					videoProject.removeOverlayPart(seletDelPart);
					videoProject.removeTouchAnimPart((AbsTouchAnimPart) seletDelPart);
					List<TimeRange> list = new ArrayList<TimeRange>();
					list.addAll(videoProject.getOverlayParts());
					list.addAll(videoProject.getFilterParts());
					videoSeekView.setPartList(list);
					playView.invalidate();
					videoSeekView.invalidate();
					if (videoSeekView.getSeletDelPart() == null) {
						delButton.setVisibility(View.GONE);
					}
				}

				pause();
			}
		});

		// On opening, the existing parts are shown. If one is already selected, the delete button
		// appears 100 ms later, after the seek bar has taken the new list.
		if (videoProject != null) {
			List<TimeRange> list = new ArrayList<>();
			list.addAll(videoProject.getOverlayParts());
			list.addAll(videoProject.getFilterParts());

			videoSeekView.setPartList(list);

			final TimeRange seletDelPart = videoSeekView.getSeletDelPart();

			if (seletDelPart != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						delButton.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		}
	}

	/**
	 * Closes the effect panel, saves to the draft and disables touch events. The panel object is
	 * released and dropped, so it is rebuilt the next time the panel opens.
	 */
	private void delFilterView() {

		restShareButton();
		playView.setStickerLockTouch(false);
		playView.setTouchEventEnabled(false);
		addVideoBottomView();
		videoSeekView.setPartList(null);
		if (filterEffectView != null) {
			filterEffectView.release();
			secondaryContent.removeView(filterEffectView);
			filterEffectView = null;
		}
	}

	/**
	 * Saves the current project into the draft and clears the end-of-play pause flag. Most panel
	 * close methods call it, so closing a tool also checkpoints the edit.
	 */
	private void restShareButton() {
		ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
		isPlayEndPauseFlag = false;
		delButton.setVisibility(View.GONE);
	}

	/**
	 * 取消看广告成功
	 */
	private void setNoShowWahchAd() {

		// Acts only when the handler reports isWatchAdDialogNULL. It then removes the watch-ad
		// dialog and drops the part selected on the seek bar from the overlay list, and also from
		// the touch list if it is a touch animation. It is called on every key press and on every
		// touch list pick.
		if (rewardedHandler.isWatchAdDialogNULL()) {
			rewardedHandler.delWacthAdDialog();
			final TimeRange seletDelPart = videoSeekView.getSeletDelPart();
			videoProject.removeOverlayPart(seletDelPart);

			if (seletDelPart instanceof AbsTouchAnimPart) {

				videoProject.removeTouchAnimPart((AbsTouchAnimPart) seletDelPart);
				if (videoProject.getOverlayParts().contains(seletDelPart)) {
					videoProject.removeOverlayPart(seletDelPart);
				}
				playView.invalidate();
				videoSeekView.invalidate();

				if (videoSeekView.getSeletDelPart() == null) {
					delButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Opens the touch animation list. Sticker touch is locked and effect touch events are off, so
	 * the play view applies the chosen animation class to finger swipes. The seek bar lists only
	 * touch animation parts, and the player pauses at the end.
	 */
	private void addTouchAnimListView() {

		secondaryContent.removeAllViews();

		showTouchMagicWarn("touch_magic_swipe_key", 16);

		delButton.setVisibility(View.GONE);

		playView.setStickerLockTouch(true);
		playView.setTouchEventEnabled(false);
		videoSeekView.setPartList(null);

		if (touchAnimListView == null) {
			touchAnimListView = new TouchAnimListView(VideoActivity.this);
		}

		secondaryContent.addView(touchAnimListView);

		// Picking an item first runs the watch-ad cleanup, then makes that animation class the
		// active one for swipes and pauses.
		touchAnimListView.setClickListener(new OnClickResListener() {
			@Override
			public void onClick(WBRes res, boolean showRewardAd) {

				setNoShowWahchAd();
				Class aClass = ((TouchAnimRes) res).getaClass();
				touchAnimClass = aClass;
				playView.setTouchAnim(touchAnimClass);
				pause();
			}
		});
		touchAnimListView.setLongClickListener(new OnLongClickResListener() {
			@Override
			public void onLongClickRes(int position) {
				// 如果播放就暂停
				pause();

				touchMagicSwipeWarnView = new TouchMagicSwipeWarnView(VideoActivity.this);
				touchMagicSwipeWarnView.setWarnText(R.string.swipe_on_the_screen);
				rootLayout.addView(touchMagicSwipeWarnView, -1, -1);
				touchMagicSwipeWarnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delTouchMagicWarn();
					}
				});
			}
		});

		// The remembered class is applied again, so reopening the panel keeps the last choice.
		playView.setTouchAnim(touchAnimClass);

		if (videoProject != null) {
			videoSeekView.setPartList(videoProject.getTouchAnimParts());

			// 画面停下来
			pause();
			//设置暂停播放 进度条
			isPlayEndPauseFlag = true;
			// The delete button is shown at once and again 100 ms later, after the seek bar has
			// taken the new part list.
			final TimeRange seletDelPart = videoSeekView.getSeletDelPart();

			if (seletDelPart != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						delButton.setVisibility(View.VISIBLE);
					}
				}, 100);
				delButton.setVisibility(View.VISIBLE);
			}

			// Here delete handles only touch animation parts. A selected filter part is left in
			// place.
			delButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TimeRange seletDelPart = videoSeekView.getSeletDelPart();
					if (seletDelPart instanceof AbsTouchAnimPart) {
						videoProject.removeTouchAnimPart((AbsTouchAnimPart) seletDelPart);
						if (videoProject.getOverlayParts().contains(seletDelPart)) {
							videoProject.removeOverlayPart(seletDelPart);
						}
						playView.invalidate();
						videoSeekView.invalidate();

						if (videoSeekView.getSeletDelPart() == null) {
							delButton.setVisibility(View.GONE);
						}
					}

				}
			});
		}
	}

	/**
	 * Closes the touch list and saves to the draft. It clears the active touch animation so swipes
	 * no longer draw.
	 */
	private void delTouchAnimListView() {
		restShareButton();
		playView.setStickerLockTouch(false);
		playView.setTouchAnim(null);
		videoSeekView.setPartList(null);
		addVideoBottomView();
		if (touchAnimListView != null) {
			touchAnimListView.release();
			secondaryContent.removeView(touchAnimListView);
			touchAnimListView = null;
		}
	}

	/**
	 * Opens a new sticker picker in bottomlayout2 with playback paused. Sticker touch is unlocked
	 * here, while effect touch and the delete button are turned off.
	 */
	private void addStickerSeletView() {
		pause();

		stickerSelectView = new StickerSelectView(this);
		bottomlayout2.addView(stickerSelectView);
		bottomlayout2.setVisibility(View.VISIBLE);
		playView.setStickerLockTouch(false);
		topBar.setVisibility(View.GONE);
		playView.setTouchAnim(null);
		playView.setTouchEventEnabled(false);
		videoSeekView.setPartList(null);
		delButton.setVisibility(View.INVISIBLE);

		stickerSelectView.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				delStickerSeletView();
			}
		});

		// Choosing a sticker adds it to the canvas, disposes of the picker and opens the editor on
		// the new sticker. Nothing changes when addVideoSticker returns null.
		stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
			@Override
			public void onTemplateIconItemClick(WBRes res) {
				// Add Sticker
				VideoStickerRes videoStickerRes = (VideoStickerRes) res;
				VideoSticker videoSticker = addVideoSticker(videoStickerRes);
				if (videoSticker != null) {
					bottomlayout2.removeAllViews();
					if (stickerSelectView != null) {
						stickerSelectView.dispose();
					}
					stickerSelectView = null;
					addEditStickerView(videoSticker);

				}

			}

			@Override
			public void onItemDelBtnClick(final int position) {
				//Delete cutout sticker
				if (stickerSelectView != null) {
					// Deleting a cutout sticker shows the progress dialog for a fixed 500 ms
					// around the removal.
					showProcessDialog();
					stickerSelectView.removeDataDiySticker(position);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							dismissProcessDialog();
						}
					}, 500);

				}
			}

			@Override
			public void onItemAddClick() {
				//Add cutout sticker
				try {
					Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoIntent.setType("image/*");
					startActivityForResult(photoIntent, STICKER_CUTOUT_PICK_IMAGE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGiphySearchClick() {

			}
		});

	}

	/**
	 * Closes the picker, reopens whichever effect or touch panel is on screen, and saves to the
	 * draft. Sticker touch is locked again.
	 */
	private void delStickerSeletView() {
		playView.setStickerLockTouch(true);
		topBar.setVisibility(View.VISIBLE);

		if (touchAnimListView != null && touchAnimListView == secondaryContent.getChildAt(0)) {
			addTouchAnimListView();
		} else if (filterEffectView != null && filterEffectView == secondaryContent.getChildAt(0)) {
			addFilterView();
		}

		restShareButton();

		bottomlayout2.setVisibility(View.GONE);
		bottomlayout2.removeAllViews();
		if (stickerSelectView != null) {
			stickerSelectView.dispose();
		}
		stickerSelectView = null;
	}

	/**
	 * Opens the sticker editor in bottomlayout2. It hides the seek view and bar and may show the
	 * long-press hint the first time. The editor is created once and given fresh data each time;
	 * videoSticker may be null when the editor is opened from the menu.
	 */
	private void addEditStickerView(final VideoSticker videoSticker) {
		showLongTouchWarn(LONG_TOUCH_STICKER_KEY, LONG_TOUCH_STICKER_CODE);

		videoSeekView.setVisibility(View.INVISIBLE);
		playView.setStickerLockTouch(false);
		topBar.setVisibility(View.GONE);
		playView.setTouchAnim(null);
		playView.setTouchEventEnabled(false);
		videoSeekView.setPartList(null);
		delButton.setVisibility(View.GONE);

		if (editStickerView == null) {
			editStickerView = new EditorStickerView(this);
		}

		editStickerView.setData(videoSticker, videoProject, playView.getNowPart(), playNowTime, playView.getVideoStickerList());
		bottomlayout2.setVisibility(View.VISIBLE);
		bottomlayout2.addView(editStickerView);
		// Done closes the editor. For a sticker that was just added, playback then seeks to the
		// sticker's start and plays it.
		editStickerView.setDoneListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delEditStickerView();
				if (videoSticker != null) {
					playView.invalidate();
					playView.seekPlayTime(videoSticker.getStartTime());
					VideoActivity.this.play();
				}

			}
		});
		editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
			@Override
			public void onPlaySeek(long time) {
				if (videoProject != null) {
					//set preview frame
					int frameIndex = videoProject.getFrameIndexAt(time);
					playView.setPreviewFrameNumber(frameIndex);

					pause();
				}
			}

			@Override
			public void reTextEdit(VideoSticker videoSticker) {

			}

			// Adding another sticker from inside the editor closes the editor and goes back to the
			// picker.
			@Override
			public void addSticker(VideoSticker videoSticker) {
				delEditStickerView();
				addStickerSeletView();
			}
		});
	}

	/**
	 * Closes the sticker editor and returns to the menu, and to the effect or touch panel if one
	 * is on screen. It saves to the draft and releases the editor and its adapter.
	 */
	private void delEditStickerView() {
		playView.setStickerLockTouch(true);
		videoSeekView.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);

		if (touchAnimListView != null && touchAnimListView == secondaryContent.getChildAt(0)) {
			addTouchAnimListView();
		} else if (filterEffectView != null && filterEffectView == secondaryContent.getChildAt(0)) {
			addFilterView();
		}

		restShareButton();
		addVideoBottomView();
		bottomlayout2.setVisibility(View.GONE);
		bottomlayout2.removeAllViews();
		if (editStickerView != null) {
			editStickerView.release();
			editStickerView.releaseAdater();
		}
		if (playView != null) {
			playView.invalidate();

		}
		editStickerView = null;
	}

	/**
	 * Builds a sticker of the matching kind at the current time and adds it to the play view. It
	 * returns null when there is no project or when an image has no usable bitmap. GIF and WebP
	 * stickers are returned without being added when the view has no current part.
	 */
	public VideoSticker addVideoSticker( VideoStickerRes res) {
		if (videoProject == null) {
			return null;
		}
		long startTime = playNowTime;
		long lTime = videoProject.getTotalDuration();

		TouchVideoSticker particleSticker = null;
		if (res instanceof ImgStickerRes) {
			Bitmap bitmap = res.getLocalImageBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				particleSticker = new TouchVideoSticker(VideoActivity.this);
				particleSticker.setShowBorder(true);
				particleSticker.setImageType(res.getImageType());
				particleSticker.setSrcFilePath(res.getImageFileName());

				// An image sticker lasts 3000 ms, cut short at the project end. For example, with
				// a total of 10000 and a start at 8500, it ends at 10000.
				long endTime = 3000;
				if (lTime - startTime < endTime) {
					endTime = lTime - startTime;
				}
				particleSticker.setStartTime(startTime);
				particleSticker.setEndTime(startTime + endTime);
				particleSticker.setStickerBmp(bitmap);

				int viewWidth = playView.getShowWidth();
				int viewHeight = playView.getShowHeight();

				particleSticker.setCanvasWidth(viewWidth);
				particleSticker.setCanvasHeight(viewHeight);

				int maxWidth = ((ImgStickerRes) res).getShowWidth();
				int stickerHeight = Math.round(bitmap.getHeight() / (float) bitmap.getWidth() * maxWidth);

				// The scale makes the bitmap as wide as the resource's show width. For example, a
				// show width of 300 on a 600-pixel bitmap gives 0.5.
				float reality = maxWidth / (float) bitmap.getWidth();

				StickerShowState stickerShowState = new StickerShowState();
				stickerShowState.first = true;
				stickerShowState.startTime = startTime;

				Matrix matrix = new Matrix();
				float touchX = viewWidth / 2f;
				float touchY = viewHeight / 2f;

				// The scale is applied first and the translation second, so the sticker's top-left
				// corner sits at the centre of the canvas and is not scaled.
				matrix.setScale(reality, reality);
				matrix.postTranslate(touchX, touchY);
				particleSticker.addTouchPoint(touchX, touchY, playNowTime);

				stickerShowState.matrix = matrix;
				particleSticker.setOriMatrix(new Matrix(matrix));
				particleSticker.addStickerLocat(stickerShowState);

				playView.addVideoSticker(particleSticker);
			}
		} else if (res instanceof GifStickerRes) {
			GifDrawable gifDrawable = null;
			try {
				GifStickerRes gifStickerRes = (GifStickerRes) res;
				// Cached GIFs are read from a file path and the others from assets. On IOException
				// the drawable stays null, and the sticker is still built around that null
				// drawable.
				if (gifStickerRes.getImageType() == WBRes.LocationType.CACHE) {
					gifDrawable = new GifDrawable(gifStickerRes.getGifPath());
				} else {
					gifDrawable = new GifDrawable(getResources().getAssets(), gifStickerRes.getGifPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			particleSticker = new TouchGifVideoSticker(VideoActivity.this, gifDrawable);
			particleSticker.setShowBorder(true);
			particleSticker.setImageType(res.getImageType());
			particleSticker.setSrcFilePath(res.getImageFileName());

			if (playView.getNowPart() == null) {
				return particleSticker;
			}

			long duration = ((TouchGifVideoSticker) particleSticker).getGifDuration();
			// Short animations are raised to about 3000 ms. For example, 1200 ms gives
			// 3000.0/1200*1200 = 3000.
			if (duration < 3000) {

				duration = (long) ((3000.0 / duration) * duration);
			}

			if (lTime - startTime < duration) {
				duration = lTime - startTime;
			}

			particleSticker.setStartTime(startTime);
			particleSticker.setEndTime(startTime + duration);

			((TouchGifVideoSticker) particleSticker).setWaitVideoFrameTime(playView.getNowPart().getSource().getFrameDuration());

			int viewWidth = playView.getShowWidth();
			int viewHeight = playView.getShowHeight();

			particleSticker.setCanvasWidth(viewWidth);
			particleSticker.setCanvasHeight(viewHeight);

			Bitmap bitmap = null;
			float stickerWidth = 1;
			float stickerHeight = 1;
			float reality = 1;

			int realHeight = ((GifStickerRes) res).getShowWidth();

			// The first frame is decoded only to measure its width for the scale, then recycled.
			// Without a frame the scale stays at 1.
			if (gifDrawable != null) {
				bitmap = gifDrawable.seekToFrameAndGet(0);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				stickerWidth = bitmap.getWidth();
				stickerHeight = bitmap.getHeight();

				reality = realHeight / stickerWidth;

				bitmap.recycle();
			}
			realHeight = Math.round(realHeight / (stickerWidth / stickerHeight));

			StickerShowState particleStickerLocat = new StickerShowState();
			particleStickerLocat.startTime = startTime;
			particleStickerLocat.first = true;

			// Unlike image stickers, the GIF and WebP matrices only scale. The centre position
			// comes from the touch point alone.
			Matrix matrix = new Matrix();
			particleSticker.addTouchPoint(viewWidth / 2f, viewHeight / 2f, startTime);
			matrix.setScale(reality, reality);

			particleStickerLocat.matrix = matrix;
			particleSticker.setOriMatrix(new Matrix(matrix));
			particleSticker.addStickerLocat(particleStickerLocat);

			playView.addVideoSticker(particleSticker);
		} else if (res instanceof WebpStickerRes) {
			particleSticker = new TouchWebpVideoSticker(VideoActivity.this, ((WebpStickerRes) res).getWebpPath());
			particleSticker.setShowBorder(true);

			if (playView.getNowPart() == null) {
				return particleSticker;
			}

			long mediaPlayTime = ((TouchWebpVideoSticker) particleSticker).getGifDuration();
			if (mediaPlayTime < 3000) {
				mediaPlayTime = (long) ((3000.0 / mediaPlayTime) * mediaPlayTime);
			}
			if (lTime - startTime < mediaPlayTime) {
				mediaPlayTime = lTime - startTime;
			}

			particleSticker.setStartTime(startTime);
			particleSticker.setEndTime(startTime + mediaPlayTime);
			((TouchWebpVideoSticker) particleSticker)
					.setWaitVideoFrameTime(playView.getNowPart().getSource().getFrameDuration());

			int viewWidth = playView.getShowWidth();
			int viewHeight = playView.getShowHeight();

			particleSticker.setCanvasWidth(viewWidth);
			particleSticker.setCanvasHeight(viewHeight);

			float stickerWidth = 1;
			float reality = 1;

			// The WebP scale comes from the frame sequence's width. For example, a show width of
			// 300 on a 150-pixel frame gives 2.0.
			int maxWidth = ((WebpStickerRes) res).getShowWidth();
			FrameSequenceHolder frameSequenceHolder = ((TouchWebpVideoSticker) particleSticker).getFrameSequenceHolder();

			if (frameSequenceHolder != null) {
				stickerWidth = frameSequenceHolder.getWidth();
				reality = maxWidth / stickerWidth;
			}

			StickerShowState particleStickerLocat = new StickerShowState();
			particleStickerLocat.startTime = startTime;
			particleStickerLocat.first = true;

			Matrix matrix = new Matrix();
			particleSticker.addTouchPoint(viewWidth / 2f, viewHeight / 2f, startTime);
			matrix.setScale(reality, reality);

			particleStickerLocat.matrix = matrix;
			particleSticker.setOriMatrix(new Matrix(matrix));
			particleSticker.addStickerLocat(particleStickerLocat);

			playView.addVideoSticker(particleSticker);
		}

		return particleSticker;
	}

	/**
	 * Every resume gives the play view a 190 dp bottom margin. On the first resume it loads a new
	 * project, or merges and reuses the static one, and sets up the player after a post. Later
	 * resumes rebuild GPU resources released in onPause. The wake lock is acquired in every case.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		rewardedHandler.onResume();
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.bottomMargin = ScreenInfoUtil.dip2px(VideoActivity.this, 190.0f);
		playView.setLayoutParams(layoutParam);

		if (isCreate) {
			isCreate = false;

			playView.setVisibility(View.VISIBLE);

			StickerMenuManager.getInstance(RightVideoApplication.context);
			if (videoProject == null) {
				showProcessDialog();
				runLoad();

			} else {
				showProcessDialog();
				// A project left from an earlier screen has its parts merged before initPlayer is
				// posted.
				videoProject.mergeVideoParts();

				handler.post(new Runnable() {
					@Override
					public void run() {
						initPlayer();

					}
				});
			}

		} else {
			playView.refactorGPUResource();
		}
		wakeLock.acquire();

	}

	/**
	 * Share pauses and opens the quality dialog. Resolution buttons show the matching bit rate,
	 * and save starts the export.
	 */
	private OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			pause();
			if (videoProject != null) {
				final VideoQualityDialog dialog = new VideoQualityDialog(VideoActivity.this, videoProject, R.style.dialog);
				dialog.show();
				dialog.setOnClickListener(new VideoQualityDialog.OnItemClickLister() {
					@Override
					public void OnItemClick(View view) {
						dialog.setSelectQuality(view);
						if (view.getId() == R.id.btn_480p) {
							dialog.showMbps(FrameSize.DPI_480);
						} else if (view.getId() == R.id.btn_640p) {
							dialog.showMbps(FrameSize.DPI_640);
						} else if (view.getId() == R.id.btn_720p) {
							dialog.showMbps(FrameSize.DPI_720);
						} else if (view.getId() == R.id.btn_1080p) {
							dialog.showMbps(FrameSize.DPI_1080);
						}

						if (view.getId() == R.id.rl_share_save) {
							if (videoProject == null) {
								return;
							}
							// Save keeps the static project alive and passes it to ShareActivity.
							// Export quality is 4 on low-end phones, 6 on medium and 10 otherwise.
							// The low-phone check wins over the medium one.
							isRelease = false;
							ShareActivity.videoProject = videoProject;
							int level = RightVideoApplication.isMediumPhone ? 6 : 10;
							int value = RightVideoApplication.isLowPhone ? 4 : level;

							videoProject.setExportQuality(value);
							Intent intent = new Intent(VideoActivity.this, ShareActivity.class);
							intent.putExtra("share_key", 2);
							intent.putExtra(PROJECT_TYPE_KEY, projectType);
							startActivity(intent);
							if (dialog != null) {
								dialog.dismiss();
							}

							Answers.getInstance().logCustom(new CustomEvent("video").putCustomAttribute("bottom", "save"));

							VideoActivity.this.finish();

						}
					}
				});
			}
		}
	};

	private void openFeedback() {
		toMailFeedback(VideoActivity.this);
	}

	/**
	 * A RESULT_OK from the picker sends the chosen image on to CutoutActivity with request code
	 * 4097. A result code of 4097 from any request is handled as a finished cutout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case STICKER_CUTOUT_PICK_IMAGE:
					if (intent != null) {
						Uri uri1 = intent.getData();
						if (uri1 != null) {//Selected pictures exist
							Intent stickerIntent = new Intent(VideoActivity.this, CutoutActivity.class);
							stickerIntent.putExtra("uri", uri1.toString());
							startActivityForResult(stickerIntent, 4097);
						} else {
							Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
						}
					}
					return;
				default:
					break;
			}
		} else if (resultCode == 4097) {
			// The new cutout joins the picker's list, and the first entry in StickerSwap.resList
			// is placed on the canvas. The picker then closes and the editor opens on that
			// sticker.
			if (stickerSelectView != null) {// Cutout pictures are added to the sticker list
				stickerSelectView.addDataDiySticker();
				if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
					VideoSticker videoSticker = addVideoSticker(StickerSwap.resList.get(0));
					delStickerSeletView();

					if (videoSticker != null) {
						addEditStickerView(videoSticker);
					}
				}
			}
		}
	}

	//判断是否是第一次使用功能
	private void showLongTouchWarn(String key, int code) {
		// The hint shows only when the stored value differs from code, and the code is stored
		// before showing it, so it appears once per key.
		if (PreferencesUtil.getIntValue(this, "Tag", key) == code) {

		} else {
			PreferencesUtil.putIntValue(this, "Tag", key, code);
			longTouchWarnView = new StickerLongTouchWarnView(this);
			rootLayout.addView(longTouchWarnView, -1, -1);
			longTouchWarnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delLongTouchWarn();
				}
			});
		}
	}

	private void showFrameWarn(String key, int code) {
		// showFrameWarn and showEffcetWarn share the "frame" preference name and the same text, so
		// they differ only in the key passed in.
		if (PreferencesUtil.getIntValue(this, "frame", key) == code) {

		} else {
			PreferencesUtil.putIntValue(this, "frame", key, code);
			touchMagicSwipeWarnView = new TouchMagicSwipeWarnView(this);
			touchMagicSwipeWarnView.setWarnText(R.string.effect_warnt);
			rootLayout.addView(touchMagicSwipeWarnView, -1, -1);
			touchMagicSwipeWarnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delTouchMagicWarn();
				}
			});
		}
	}

	private void showEffcetWarn(String key, int code) {
		if (PreferencesUtil.getIntValue(this, "frame", key) == code) {

		} else {
			PreferencesUtil.putIntValue(this, "frame", key, code);
			touchMagicSwipeWarnView = new TouchMagicSwipeWarnView(this);
			touchMagicSwipeWarnView.setWarnText(R.string.effect_warnt);
			rootLayout.addView(touchMagicSwipeWarnView, -1, -1);
			touchMagicSwipeWarnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delTouchMagicWarn();
				}
			});
		}
	}

	private void showTouchMagicWarn(String key, int code) {
		// The touch hint uses its own "touch" preference name and the swipe text.
		if (PreferencesUtil.getIntValue(this, "touch", key) == code) {

		} else {
			PreferencesUtil.putIntValue(this, "touch", key, code);
			touchMagicSwipeWarnView = new TouchMagicSwipeWarnView(this);
			touchMagicSwipeWarnView.setWarnText(R.string.swipe_on_the_screen);
			rootLayout.addView(touchMagicSwipeWarnView, -1, -1);
			touchMagicSwipeWarnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delTouchMagicWarn();
				}
			});
		}
	}

	/**
	 * Removes and releases the long-press hint if one is showing. It is safe to call when nothing
	 * is shown.
	 */
	private void delLongTouchWarn() {
		if (longTouchWarnView != null) {
			rootLayout.removeView(longTouchWarnView);
			longTouchWarnView.release();
			longTouchWarnView = null;
		}

	}

	private void delTouchMagicWarn() {
		if (touchMagicSwipeWarnView != null) {
			rootLayout.removeView(touchMagicSwipeWarnView);
			touchMagicSwipeWarnView.release();
			touchMagicSwipeWarnView = null;
		}
	}

	/**
	 * Starts playback and changes the button to a stop icon whose next tap pauses.
	 */
	public void play() {
		isPlay = true;
		if (playView != null) {
			playView.play();

		}
		if (playImage != null) {
			playImage.setImageResource(R.mipmap.img_stop);
			playImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pause();
				}
			});
		}
	}

	/**
	 * Stops playback and changes the button to a play icon whose next tap plays. Unlike play, it
	 * does not check playImage for null.
	 */
	public void pause() {
		isPlay = false;
		if (playView != null) {
			playView.pause();

		}
		playImage.setImageResource(R.mipmap.img_play);
		playImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}

	/**
	 * Pauses, frees GPU resources that the next onResume rebuilds, and releases the wake lock
	 * taken in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		rewardedHandler.onPause();
		pause();

		playView.releaseGPUResource();

		wakeLock.release();

	}

	/**
	 * Leaves the editor. It stops the player at once, waits 1000 ms on a worker thread, and then
	 * writes the project over its draft's newest step and releases decoders. After that it finishes and opens HomeActivity 100 ms later on the main
	 * thread. isDestruction makes repeated calls no-ops while a teardown is running.
	 */
	private void destroyVideoProject() {
		// A second call while a teardown is running returns at once.
		if (isDestruction) {
			return;
		}
		isDestruction = true;

		showProcessDialog();
		// The player and seek view are stopped on the main thread before the delay, so nothing
		// keeps decoding while the draft is written.
		playView.stop();
		playView.release();
		videoSeekView.release();

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (videoProject != null) {
					ProjectDraftHolder.ReplaceLatestMemento(videoProject);
					// Several parts can share one source, so each distinct source is collected
					// once before the decoders are rewound and released.
					List<VideoPlayerBase> list = new ArrayList<>();
					for (VideoPart part : videoProject.getVideoParts()) {
						if (list.indexOf(part.getSource()) < 0) {
							list.add(part.getSource());
						}
					}

					for (VideoPlayerBase source : list) {
						if (source instanceof VideoDecoder) {
							((VideoDecoder) source).seekToTime(0,false);
							((VideoDecoder) source).releaseCodec();
						}
					}
				}

				isDestruction = false;

				// When isRelease is false, as after an export, the static project is left for
				// ShareActivity.
				if (isRelease) {
					videoProject = null;
				}

				// The finish and the HomeActivity start are posted 100 ms later on the main
				// thread, because this code runs on the worker thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						dismissProcessDialog();
						Intent intent = new Intent(VideoActivity.this, HomeActivity.class);
						intent.putExtra(PROJECT_TYPE_KEY, projectType);
						startActivity(intent);
					}
				}, 100);
			}
		}).start();
	}

	/**
	 * Only the first open panel in this order is torn down. Each del method also saves to the
	 * draft or restores views as it does on a normal close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rewardedHandler.onDestroy();
		if (filterEffectView != null) {
			delFilterView();
		} else if (frameListView != null) {
			delFrameListView();
		} else if (touchAnimListView != null) {
			delTouchAnimListView();
		} else if (stickerSelectView != null) {
			delStickerSeletView();
		} else if (editStickerView != null) {
			delEditStickerView();
		} else if (videoEditBottomView != null) {
			delEditView();
		} else if (touchMagicSwipeWarnView != null) {
			delTouchMagicWarn();
		} else if (videoCutView != null) {
			delVideoCutView();
		} else if (bgBottomView != null) {
			delBgView();
		} else if (directionBottomView != null) {
			delVideoDirectionView();
		} else if (scaleBottomView != null) {
			delScaleView();
		}
		touchAnimClass = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key press runs the watch-ad cleanup, whatever the key.
		setNoShowWahchAd();

		boolean result = false;

		// Back closes the open cut, background, direction or scale sub-panel first, in that order.
		// With none open it shows the exit dialog. Back returns false; other keys go to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (videoCutView != null) {
				delVideoCutView();
			} else if (bgBottomView != null) {
				delBgView();
			} else if (directionBottomView != null) {
				delVideoDirectionView();
			} else if (scaleBottomView != null) {
				delScaleView();
			} else {
				dialogCancel();
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Pauses and asks whether to leave. The btn_exit_cancel button starts the teardown and
	 * btn_exit_ok only closes the dialog.
	 */
	protected void dialogCancel() {
		pause();
		final ExitDialog dialog = new ExitDialog(VideoActivity.this);
		dialog.show();
		dialog.setOnClickListener(new ExitDialog.OnItemClickLister() {
			@Override
			public void OnItemClick(View view) {
				switch (view.getId()) {
					case R.id.btn_exit_cancel:
						destroyVideoProject();
						dialog.dismiss();
						break;
					case R.id.btn_exit_ok:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});

	}

	public VideoPlayView getPlayView() {
		return playView;
	}

	/**
	 * A completed purchase clears the resource's look flag and refreshes every open list, so lock
	 * marks update on screen.
	 */
	private void buy(BuyMaterial buyMaterial){
		if (buyMaterial != null) {
			buyMaterial.setLook(false);
			if (touchAnimListView != null) {
				touchAnimListView.update();
			}
			if (frameListView != null) {
				frameListView.update();
			}
			if (filterEffectView != null) {
				filterEffectView.update();
			}
			if (bgBottomView != null) {
				bgBottomView.update();
			}

		}
	}

	/**
	 * When a rewarded resource is declined while still flagged, the part selected on the seek bar
	 * is dropped from the project. A filter part also resets the live filter to NOFILTER.
	 */
	private void cancelBuy(BuyMaterial buyMaterial){
		if (videoProject != null && buyMaterial.isLook()) {
			final TimeRange seletDelPart = videoSeekView.getSeletDelPart();
			videoProject.removeOverlayPart(seletDelPart);

			if (seletDelPart instanceof AbsTouchAnimPart) {
				videoProject.removeTouchAnimPart((AbsTouchAnimPart) seletDelPart);
				if (videoProject.getOverlayParts().contains(seletDelPart)) {
					videoProject.removeOverlayPart(seletDelPart);
				}
				playView.invalidate();
				videoSeekView.invalidate();
				if (videoSeekView.getSeletDelPart() == null) {
					delButton.setVisibility(View.GONE);
				}
			}

			if (seletDelPart instanceof FilterPart) {
				videoProject.removeFilterPart((FilterPart) seletDelPart);
				playView.invalidate();
				videoSeekView.invalidate();
				playView.setVideoFilter(GPUFilterType.NOFILTER);
				if (videoSeekView.getSeletDelPart() == null) {
					delButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Feedback
	 *
	 */
	private void toMailFeedback(Activity context) {
		// Builds an email intent with recipient, empty cc and subject, and starts it directly. Any
		// failure, including having no app to handle it, is printed and swallowed.
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);


			String[] tos = {"feedback@mail.example"};
			String[] ccs = {};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_CC, ccs);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from univideo ");
			intent.setType("message/rfc882");


			Intent.createChooser(intent, "Choose Email Client");
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

}
