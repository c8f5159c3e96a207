/*
 * Runs touch-driven sticker effects on a video timeline. Each tap is recorded as a TouchData and
 * passed to the subclass's onTouch, which adds AnimImage particles. onDraw paints a particle only
 * when the playback time, made relative to the part's start, falls inside that particle's own
 * window. A static registry keyed by concrete class counts live parts of each class, so callers
 * learn when the first user appears and when the last one leaves. createMemento saves timing,
 * canvas size, touches and an enum tag taken from the exact runtime class;
 * CreateTouchAnimPartFromType turns the tag back into an empty instance, and restoreFromMemento
 * replays the saved touches to rebuild the particles.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.CDGoldSnowFramePart;
import mobi.alriro.ffplayerlib.frame.CDSnowflakeFramePart;
import mobi.alriro.ffplayerlib.frame.CDSocksFramePart;
import mobi.alriro.ffplayerlib.frame.ColorfulLoveFramePart;
import mobi.alriro.ffplayerlib.frame.EasterEggFramePart;
import mobi.alriro.ffplayerlib.frame.EasterFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.HWGhostFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.HWSpiderFramePart;
import mobi.alriro.ffplayerlib.frame.JellyfishFramePart;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.NyBallsFramePart;
import mobi.alriro.ffplayerlib.frame.NyDataFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PetalFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowNewFramePart;
import mobi.alriro.ffplayerlib.frame.StarryFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalElementsFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.TksFilbertFramePart;
import mobi.alriro.ffplayerlib.frame.TksLeavesFramePart;
import mobi.alriro.ffplayerlib.frame.TksShatterFramePart;
import mobi.alriro.ffplayerlib.frame.TksVideotapeFramePart;
import mobi.alriro.ffplayerlib.frame.VDCandyFramePart;
import mobi.alriro.ffplayerlib.frame.VDHeartFramePart;
import mobi.alriro.ffplayerlib.frame.VDPinkLoveFramePart;
import mobi.alriro.ffplayerlib.frame.VDRoseFramePart;
import mobi.alriro.ffplayerlib.frame.WhiteCloudFramePart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchStickerAnimType;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The TimeRange side is contains, getStartTime and getEndTime; the ObjectOriginator side is
 * createMemento, restoreFromMemento and getOriginatorMark. Subclasses supply onTouch to build
 * particles and onRelease to free their own resources.
 */
public abstract class AbsTouchAnimPart  implements TimeRange,ObjectOriginator {
	
	//记录每个贴纸类的位图使用者
	private static HashMap<Class<? extends AbsTouchAnimPart>,BitmapUseTable> bitmapUseTable = new HashMap<Class<? extends AbsTouchAnimPart>, AbsTouchAnimPart.BitmapUseTable>();
	
	/**
	 * Holds the list of registered parts for one concrete class, stored as a value of the static
	 * bitmapUseTable map. Its size counts registrations, not distinct parts: a part registered
	 * twice is counted twice, and each delUsePart removes only one entry. Because it is an inner
	 * class, each table is created through the part that first registers, but any part of that
	 * class can use it afterwards.
	 */
	public class BitmapUseTable{
		private List<AbsTouchAnimPart> useList = new ArrayList<AbsTouchAnimPart>();
		
		public void addUsePart(AbsTouchAnimPart part){
			useList.add(part);
		}
		
		/**
		 * List.remove drops the first entry that equals part, which means identity unless a
		 * subclass overrides equals. It returns the count left; removing a part that was never
		 * added leaves the count unchanged.
		 */
		public int delUsePart(AbsTouchAnimPart part){
			useList.remove(part);
			return useList.size();
		}
		
		public int size(){
			return useList.size();
		}
	}
	
	/**
	 * The reference canvas size the particles were laid out for. onDraw divides the real canvas
	 * width by canvasWidth to get the draw scale, so it must be set to a non-zero value before
	 * drawing.
	 */
	protected float canvasWidth, canvasHeight;
	protected Context context;
	/**
	 * Together with endTime this is the part's playback window, which contains treats as
	 * half-open. The constructor makes the window 1000 long.
	 */
	protected long startTime;
	protected long endTime;
	/** 持续时间 */
	protected long duration;
	/**
	 * Created with the default seed in the constructor; the base class never reads it.
	 */
	protected Random random;
	/**
	 * The device screen width, read once in the constructor. It is the target of the 1080-based
	 * unit conversion and is written into the memento, but restoreFromMemento never reads it back,
	 * so the constructor's value stays.
	 */
	private float screenWidth;
	/**
	 * Every tap, in the order it arrived. This is what the memento stores and what
	 * restoreFromMemento replays through onTouch.
	 */
	protected List<TouchData> touchDataList;
	
	/**
	 * Starts true; the base class never changes it and only exposes it through isFirst().
	 */
	protected boolean isFirst=true;

	/**
	 * Particles produced by onTouch, each with a start time relative to the part's startTime. They
	 * are not saved in the memento, so a restore rebuilds them by replaying the touches.
	 */
	protected List<AnimImage> animImages = new ArrayList<AnimImage>();
	/**
	 * Saved into the memento and restored before the touches are replayed.
	 */
	protected long lastAddTime;
	/**
	 * Unlike lastAddTime, this field is neither written to the memento nor restored.
	 */
	protected long lastAddTime2;

	/**
	 * Sets a default window ending 1000 after startTime; setStartTime and setEndTime move it
	 * afterwards. The factory below always passes 0, so restored parts get their real window from
	 * the memento.
	 */
	public AbsTouchAnimPart(Context context, long startTime) {
		this.context = context;
		this.startTime = startTime;
		this.endTime = startTime + 1000;
		random = new Random();
		screenWidth = ScreenInfoUtil.getScreenWidth(context);
		touchDataList = new ArrayList<TouchData>();
	}
	
	/** 手指点击产生 在此处生成具体的动画效果对象 */
	public void touch(float x, float y, long time){
		// The tap is recorded before the subclass runs, so the memento keeps every touch even if
		// onTouch creates nothing. x, y and time are stored exactly as given, with no conversion
		// to part-relative time.
		TouchData touchData = new TouchData();
		touchData.time = time;
		touchData.x = x;
		touchData.y = y;
		touchDataList.add(touchData);
		onTouch(x, y, time);
	}
	
	/**
	 * 贴纸发生点击的时候调用此方法生成的粒子会添加到animImages这个列表里面
	 */
	protected abstract void onTouch(float x, float y, long time);

	/** 释放动画资源 */
	public void release(){
		// Particles are cleared before the subclass frees its resources, so nothing is drawn from
		// them afterwards. touchDataList is kept, so a memento taken after release still contains
		// the touches.
		animImages.clear();
		onRelease();
	}
	
	/**
	 * Subclass hook, called last in release after the particles are cleared.
	 */
	public abstract void onRelease();
	
	/** 绘画方法，只绘制处于时间范围内的动画 */
	public void onDraw(Canvas canvas, long time){
		// Converts playback time to part-relative time, the clock the particle windows use.
		// Example: with startTime 2000 and time 2500 this gives 500; a particle spanning 300 to
		// 900 then draws with local time 500 - 300 = 200.
		time -= startTime;
		
		// The part's own window is not checked here; each particle is tested against its own
		// window.
		for (AnimImage anim : animImages) {
			if(anim.contains(time)){
				// Scale from the layout canvas to the real one. For example, a real width of 540
				// over a canvasWidth of 1080 gives 0.5.
				float scale = canvas.getWidth() / canvasWidth;
				anim.onDraw(canvas, time - anim.getStartTime(), scale);
			}
		}
	}
	
	/** 获得相对单位 */
	public float getFValueFromRelative(float val){
		// Maps a length designed for a 1080-wide screen onto this device. On a 720-wide screen,
		// 100 becomes 100 / 1080 * 720 ≈ 66.67.
		return val / 1080.0f * screenWidth;
	}

	/** 获得相对单位 */
	public int getIValueFromRelative(float val){
		// The same mapping, rounded with Math.round: 100 on a 720-wide screen gives 67.
		return Math.round(val / 1080.0f * screenWidth);
	}
	
	/** 增加对象创建记录 */
	public boolean addCreateObjectRecord(Class<? extends AbsTouchAnimPart> clazz) {
		// Returns true only when this call makes the part the first user of clazz's table, the
		// moment shared bitmaps need loading; later registrations return false. Example: the first
		// BalloonAnimPart gets true and a second gets false. Once both deregister the entry is
		// removed, and the next part gets true again.
		boolean isLoad = false;
		BitmapUseTable bitmapUseTable2 = bitmapUseTable.get(clazz);
		// No table exists yet for this class, so one is created, this part is registered in it,
		// and the table is stored in the map.
		if(bitmapUseTable2 == null){
			bitmapUseTable2 = this.new BitmapUseTable();
			bitmapUseTable2.addUsePart(this);
			bitmapUseTable.put(clazz, bitmapUseTable2);
			isLoad = true;
		}else{
			// An existing table that is empty also counts as a first load. delCreateObjectRecord
			// drops tables that reach zero, so this branch covers tables emptied through
			// BitmapUseTable directly.
			if(bitmapUseTable2.size() == 0){
				bitmapUseTable2.addUsePart(this);
				isLoad = true;
			}else{
				// The class is already in use, so this only adds another registration. Registering
				// the same part twice counts it twice.
				bitmapUseTable2.addUsePart(this);
			}
		}
		return isLoad;
	}
	
	/** 移除对象创建记录 */
	public boolean delCreateObjectRecord(Class<? extends AbsTouchAnimPart> clazz) {
		// Returns true when this removal leaves clazz with no users, the moment shared bitmaps can
		// be freed; the empty table is then removed from the map. A missing table, or users still
		// left, gives false. Example: with two parts registered, the first removal returns false
		// (1 left) and the second returns true.
		boolean isRelease = false;
		BitmapUseTable bitmapUseTable2 = bitmapUseTable.get(clazz);
		if(bitmapUseTable2 != null){
			if(bitmapUseTable2.delUsePart(this) == 0){
				bitmapUseTable.remove(clazz);
				isRelease = true;
			}
		}
		return isRelease;
	}
	
	@Override
	public boolean contains(long time) {
		// The window is half-open: with startTime 0 and endTime 1000, time 0 is inside and 1000 is
		// not.
		return startTime <= time && time < endTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Moving startTime also moves the zero point onDraw uses for particle times. endTime does not
	 * move with it.
	 */
	public void setStartTime(long startTime) {
	    this.startTime = startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
	    this.endTime = endTime;
	}
	
	/**
	 * The value is stored and saved in the memento, but the base class never uses it for timing;
	 * contains and onDraw rely only on startTime and endTime.
	 */
	public void setDuration(long duration) {
	    this.duration = duration;
	}

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	/**
	 * Loads a bitmap from the app assets. On devices flagged by PlayerSettings.isLowPhone it calls
	 * the scaled loader with factor 2 instead of the full-size one. The BitmapUtil result is
	 * returned unchecked.
	 */
	public Bitmap getImageFromAssets(String file) {
		Bitmap ret = null;
        if(PlayerSettings.isLowPhone){
        	ret = BitmapUtil.getScaledImageFromAssetFile(context.getResources(), file, 2);
        }else {
        	ret = BitmapUtil.getImageFromAssetFile(context.getResources(), file);
		}
		return ret;
	}

    /**
     * Captures what is needed to rebuild this part: canvas size, duration, window, screen width,
     * touch list and lastAddTime. Particles are not captured, because restoreFromMemento
     * regenerates them from the touches.
     */
    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento touchAnimPartMemento = new TouchAnimPartMemento();

        //基本信息
        touchAnimPartMemento.setCanvasWidth(this.canvasWidth);
        touchAnimPartMemento.setCanvasHeight(this.canvasHeight);

        touchAnimPartMemento.setDuration(this.duration);
        touchAnimPartMemento.setStartTime(this.startTime);
        touchAnimPartMemento.setEndTime(this.endTime);
        touchAnimPartMemento.setScreenWidth(this.screenWidth);
        touchAnimPartMemento.setTouchDataList(this.touchDataList);

        //关键信息
        touchAnimPartMemento.setLastAddTime(this.lastAddTime);

        //根据最后的类型设置对象
        TouchStickerAnimType type=null;

        // The tag is chosen by exact class comparison. A subclass of a listed class, or any class
        // not in this chain, leaves type null. Every branch here must have a matching branch in
        // CreateTouchAnimPartFromType, or a saved part cannot be recreated.
        if (getClass()== BalloonAnimPart.class){
            type = TouchStickerAnimType.BALLOON_ANIM;
        }else if (getClass()== HeartAnimPart.class){
            type = TouchStickerAnimType.HEART_ANIM;
        } else if (getClass()== FireAnimPart.class){
        	type = TouchStickerAnimType.FIRE_ANIM;
        }else if (getClass()== BlueFireAnimPart.class){
        	type = TouchStickerAnimType.BLUE_FIREANIM;
        }else if (getClass()== PurpleFireAnimPart.class){
        	type = TouchStickerAnimType.PURPLE_FIRE_ANIM;
        }else if (getClass()== PetalAnimPart.class){
        	type = TouchStickerAnimType.PETAL_ANIM;
        }else if (getClass()== TickerTapeAnimPart.class){
        	type = TouchStickerAnimType.TICKER_TAPE_ANIM;
        }else if (getClass()== BubbleAnimPart.class){
        	type = TouchStickerAnimType.BUBBLE_ANIM;
        }else if (getClass()== MouthAnimPart.class) {
        	type = TouchStickerAnimType.MOUTH_ANIM;
        }else if (getClass()== StarAnimPart.class) {
        	type = TouchStickerAnimType.STAR_ANIM;
        }else if (getClass()== BoneAnimPart.class) {
        	type = TouchStickerAnimType.BONE_ANIM;
        }else if (getClass()==ColorHeartAnimPart.class) {
        	type = TouchStickerAnimType.COLOR_HEART_ANIM;
        }else if (getClass()== GlassAnimPart.class) {
        	type=TouchStickerAnimType.GLASS_ANIM;
        }else if (getClass()== FeatherAnimPart.class) {
        	type=TouchStickerAnimType.FEATHER_ANIM;
        }else if (getClass()== HazelnutAnimPart.class) {
        	type=TouchStickerAnimType.HAZELNUT_ANIM;
        }else if (getClass()== LeafAnimPart.class) {
        	type=TouchStickerAnimType.LEAF_ANIM;
        }else if (getClass()== RedHeartAnimPart.class) {
        	type=TouchStickerAnimType.RED_HEART_ANIM;
        }else if (getClass()== ColorStarAnimPart.class) {
        	type=TouchStickerAnimType.COLOR_STAR_ANIM;
        }else if (getClass()== GoldSnowAnimPart.class) {
        	type=TouchStickerAnimType.GOLD_SNOW_ANIM;
        }else if (getClass()== GoldDotAnimPart.class) {
        	type=TouchStickerAnimType.GOLD_DOT_ANIM;
        }else if (getClass()== RoseAnimPart.class) {
        	type=TouchStickerAnimType.ROSE_ANIM;
        }else if (getClass()== MouthColorAnimPart.class) {
        	type=TouchStickerAnimType.MOUTH_COLOR_ANIM;
        }else if (getClass()== GiftAnimPart.class) {
        	type=TouchStickerAnimType.GIFT_ANIM;
        }else if (getClass()== EmojisAnimPart.class) {
        	type=TouchStickerAnimType.EMOJIS_ANIM;
        }else if (getClass()== CarrotAnimPart.class) {
        	type=TouchStickerAnimType.CARROT_ANIM;
        }else if (getClass()== ColorEggAnimPart.class) {
        	type=TouchStickerAnimType.COLOR_EGGANIM;
        }else if (getClass()== FlowerAnimPart.class) {
        	type=TouchStickerAnimType.FLOWER_ANIM;
        }else if (getClass()== GoodAnimPart.class) {
        	type=TouchStickerAnimType.GOOD_ANIM;
        }else if (getClass()== PinkStarAnimPart.class) {
        	type=TouchStickerAnimType.PINK_STAR_ANIM;
        }else if (getClass()== MusicNoteAnimPart.class) {
        	type=TouchStickerAnimType.MUSIC_NOTE_ANIM;
        }else if (getClass() == MotherLoveFramePart.class) {
        	type=TouchStickerAnimType.MOTHER_LOVE_FRAME;
        }else if (getClass() == EggFramePart.class) {
        	type=TouchStickerAnimType.EGG_FRAME;
        }else if (getClass() == GoldHeartFramePart.class) {
        	// 金色爱心效果
        	type=TouchStickerAnimType.GOLD_HEART_FRAME;
        }else if (getClass() == PurpleHeartFramePart.class) {
        	// 紫色爱心效果
        	type=TouchStickerAnimType.PURPLE_HEART_FRAME;
        }else if (getClass() == GoldFramePart.class) {
        	// 金色背景
        	type=TouchStickerAnimType.GOLD_FRAME;
        }else if (getClass() == MosaicFramePart.class) {
        	type = TouchStickerAnimType.MOSAIC_FRAME;
        }else if (getClass()== ParticleTextureAnimPart.class) {
        	// 粒子贴图效果
        	type=TouchStickerAnimType.PARTICLE_TEXTURE_ANIM;
		}else if (getClass()== ColorBrushAnimPart.class) {
			// ColorBrushAnimPart is tagged COLOR_ROSE, and the factory maps COLOR_ROSE back to
			// ColorBrushAnimPart, so the two branches must change together.
			type=TouchStickerAnimType.COLOR_ROSE;
		}else if (getClass()== HaSymbolsAnimPart.class) {
			type=TouchStickerAnimType.HA_SYMBOLS;
		}else if (getClass() == SnowNewFramePart.class) {//xue
                type = TouchStickerAnimType.SNOW_FRAME;
        }else if (getClass()== StarryFramePart.class) {
                // 星空效果
                type=TouchStickerAnimType.STARRY_FRAME;
        }else if(getClass()==SoulAnimPart.class){
			type=TouchStickerAnimType.SOUL_ANIM;
		}else if(getClass()==SkullAnimPart.class){
			type=TouchStickerAnimType.SKULL_ANIM;
		}else if(getClass()==BatAnimPart.class){
			type=TouchStickerAnimType.BAT_ANIM;
		}else if(getClass()==HWGhostFramePart.class){
			type=TouchStickerAnimType.HW_GHOST;
		}else if(getClass()==HWPumpkinFramePart.class){
			type=TouchStickerAnimType.HW_PUMP;
		}else if(getClass()==HWSpiderFramePart.class){
			type=TouchStickerAnimType.HW_SPIDER;
		}else if(getClass() == TksDayLeafAnimPart.class){
			type=TouchStickerAnimType.TKS_DAY_LEAF_ANIM;
		}else if(getClass() == TksDayFlowerAnimPart.class) {
			type = TouchStickerAnimType.TKS_DAY_FLOWER_ANIM;
		}else if(getClass() == TksDayLoveAnimPart.class) {
			type = TouchStickerAnimType.TKS_DAY_LOVE_ANIM;
		}else if(getClass() == TksFilbertFramePart.class){
			type=TouchStickerAnimType.TKS_DAY_FILBERT_FRAME;
		}else if(getClass() == TksShatterFramePart.class){
			type=TouchStickerAnimType.TKS_DAY_SHATTER_FRAME;
		}else if(getClass() == TksLeavesFramePart.class){
			type=TouchStickerAnimType.TKS_DAY_LEAVES_FRAME;
		}else if(getClass() == TksVideotapeFramePart.class){
			type=TouchStickerAnimType.TKS_DAY_VIDEOTAPE_FRAME;
		}else if(getClass() == TksDogFramePart.class){
			type=TouchStickerAnimType.TKS_DOG_FRAME;
		}else if(getClass() == CDSnowflakeFramePart.class){
			type=TouchStickerAnimType.CD_SNOWFLAKE_FRAME;
		}else if(getClass() == CDGoldSnowFramePart.class){
			type=TouchStickerAnimType.CD_GOLDSNOW_FRAME;
		}else if(getClass() == CDStarAnimPart.class){
			type=TouchStickerAnimType.CD_STAR_ANIM;
		}else if(getClass() == CDCookiesAnimPart.class){
			type=TouchStickerAnimType.CD_COOKIES_ANIM;
		}else if(getClass() == CDGiftAnimPart.class){
			type=TouchStickerAnimType.CD_GIFT_ANIM;
		}else if(getClass() == CDSpewAnimPart.class){
			type=TouchStickerAnimType.CD_SPEW_ANIM;
		}else if(getClass() == CDSocksFramePart.class){
			type=TouchStickerAnimType.CD_SOCKS_FRAME;
		}else if(getClass() == CDClustersStarAnimPart.class){
		    type=TouchStickerAnimType.CD_CUSTAR_ANIM;
		}else if(getClass() == NyBalloonAnimPart.class){
			type=TouchStickerAnimType.NY_BALLOON_ANIM;
		}else if(getClass() == NyCookiesAnimPart.class){
			type=TouchStickerAnimType.NY_COOKIES_ANIM;
		}else if(getClass() == NyBallsFramePart.class){
			type=TouchStickerAnimType.NY_BALLS_FRAME;
		}else if(getClass() == NyDataFramePart.class){
			type=TouchStickerAnimType.NY_DATA_FRAME;
		}else if(getClass() == ColorfulLoveFramePart.class) {
			type = TouchStickerAnimType.COLORFUL_LOVE;
		}else if(getClass() == VDRoseFramePart.class){
			// VDRoseFramePart uses the ROSE tag, which is separate from ROSE_ANIM used by
			// RoseAnimPart.
			type=TouchStickerAnimType.ROSE;
		}else if(getClass() == VDHeartOneAnimPart.class){
			type=TouchStickerAnimType.VD_HEART_ONE;
		}else if(getClass() == VDHeartBlueAnimPart.class){
			// VDHeartBlueAnimPart is tagged VD_HEART_TWO; the factory maps that tag back to the
			// same class.
			type=TouchStickerAnimType.VD_HEART_TWO;
		}else if(getClass() == VDHeartThreeAnimPart.class){
			type=TouchStickerAnimType.VD_HEART_THREE;
		}else if(getClass() == WhiteCloudFramePart.class){
			type=TouchStickerAnimType.WHITE_CLOUD;
		}else if(getClass() == VDLoveAnimPart.class){
			type=TouchStickerAnimType.VD_LOVE;
		}else if(getClass() == VDHeartHitAnimPart.class){
			type=TouchStickerAnimType.VD_HEART_HIT;
		}else if(getClass() == VDGoldLoveAnimPart.class){
			type=TouchStickerAnimType.VD_GOLD_LOVE;
		}else if(getClass() ==VDCandyFramePart.class) {
			type = TouchStickerAnimType.VD_CANDY;
		}else if(getClass() == VDHeartFramePart.class){
			type=TouchStickerAnimType.VD_HEART;
		}else if(getClass() ==VDPinkLoveFramePart.class){
			type=TouchStickerAnimType.VD_PINK_LOVE;
		}else if(getClass() ==PetalFramePart.class){
			type=TouchStickerAnimType.PETAL;
		}else if(getClass() ==JellyfishFramePart.class){
			type=TouchStickerAnimType.JELLYFISH;
		}else if(getClass() ==LightningFramePart.class){
			type=TouchStickerAnimType.LIGHTNING;
		}else if(getClass() ==ColoursStarAnimPart.class){
			type=TouchStickerAnimType.COLOURS;
		}else if(getClass() ==SantaclausFramePart.class){
			type=TouchStickerAnimType.SANTACLAUS;
		}else if(getClass() ==EasterEggFramePart.class){
			type=TouchStickerAnimType.EASTER_EGG;
		}else if(getClass() ==EasterFlowerFramePart.class){
			type=TouchStickerAnimType.EASTER_FLOWER;
		}else if(getClass() ==EasterEggAnimPart.class){
			type=TouchStickerAnimType.EASTER_EGG_ANIM;
		}else if(getClass() ==MothersDayFramePart.class){
			type=TouchStickerAnimType.MOTHERSDAY;
		}else if(getClass() ==MOMLoveFramePart.class){
			type=TouchStickerAnimType.MOM_LOVE;
		}else if(getClass() ==MoMFlowerFramePart.class){
			type=TouchStickerAnimType.MOM_FLOWER;
		}else if(getClass() ==MOMHeartAnimPart.class){
			type=TouchStickerAnimType.MOM_TOUCH_HEART;
		}else if(getClass() ==TextMOMAnimPart.class){
			type=TouchStickerAnimType.TEXTMOM;
		}else if(getClass() == FireworksAnimPart.class) { //烟花
			type=TouchStickerAnimType.FIREWORKS;
		}else if(getClass() == LeafageAnimPart.class) {
			type=TouchStickerAnimType.LEAFAGE;
		}else if (getClass()== TechnologicalElementsFramePart.class){//科技元素
			type = TouchStickerAnimType.TECHNOLOGICAL;
		}else if (getClass()== BeachFramePart.class){//海滩
			type = TouchStickerAnimType.BEACH;
		} else if (getClass()== SurfingFramePart.class){//冲浪
			type = TouchStickerAnimType.SURFING;
        } else if(getClass()==PassThroughFramePart.class){
            type = TouchStickerAnimType.PASSTHROUGH;
        }
        // When no branch matched, null is stored as the type.
        touchAnimPartMemento.setTouchStickerAnimType(type);
        return touchAnimPartMemento;
    }

    public boolean isFirst() {
		return isFirst;
	}
    
    /**
     * Mementos of any other type are ignored. For a TouchAnimPartMemento it restores the window,
     * duration and canvas size, then takes over the saved touch list and replays each touch so the
     * subclass regenerates its particles.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof TouchAnimPartMemento){
            this.startTime = ((TouchAnimPartMemento) memento).getStartTime();
            this.endTime = ((TouchAnimPartMemento) memento).getEndTime();
            setDuration(((TouchAnimPartMemento) memento).getDuration());
            setCanvasWidth(((TouchAnimPartMemento) memento).getCanvasWidth());
            setCanvasHeight(((TouchAnimPartMemento) memento).getCanvasHeight());
            // lastAddTime is restored before the replay, so onTouch already sees the saved value.
            this.lastAddTime = ((TouchAnimPartMemento) memento).getLastAddTime();
            // The current touch list is replaced, not merged, and existing particles are not
            // cleared first. Restoring into a part that already holds particles adds to them.
            this.touchDataList=((TouchAnimPartMemento) memento).getTouchDataList();
            for (TouchData data:this.touchDataList){
               // onTouch is called rather than touch, because touch would append to the very list
               // being iterated here.
               onTouch(data.x,data.y,data.time);
            }
        }
    }

    /**
     * Every part reports mark 0, so the mark does not tell instances apart.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }
    
    /**
     * Reverses the tagging done in createMemento: builds an empty part of the matching class with
     * the given context and startTime 0, giving a window of 0 to 1000. HEART_ANIM is the only type
     * that also gets a duration here, 600. A null or unmatched type returns null, so callers must
     * check. The usual order is to create from the tag, then call restoreFromMemento to load the
     * times and replay the touches.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context,TouchStickerAnimType anim){
    	AbsTouchAnimPart animPart=null;
        if (anim== TouchStickerAnimType.BALLOON_ANIM){
            animPart=new BalloonAnimPart(context,0);
        }else if (anim== TouchStickerAnimType.HEART_ANIM){
            animPart=new HeartAnimPart(context, 0);
            animPart.setDuration(600);
        }else if(anim== TouchStickerAnimType.FIRE_ANIM){
        	animPart=new FireAnimPart(context, 0);
        }else if (anim== TouchStickerAnimType.BLUE_FIREANIM) {
        	animPart=new BlueFireAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.PURPLE_FIRE_ANIM) {
			animPart= new PurpleFireAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.PETAL_ANIM) {
			animPart = new PetalAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.TICKER_TAPE_ANIM) {
			animPart = new TickerTapeAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.BUBBLE_ANIM) {
			animPart=new BubbleAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.MOUTH_ANIM) {
			animPart = new  MouthAnimPart(context, 0);
		}else if (anim == TouchStickerAnimType.STAR_ANIM) {
			 animPart = new StarAnimPart(context, 0);
		}else if (anim == TouchStickerAnimType.BONE_ANIM) {
			 animPart= new BoneAnimPart(context, 0);
		}else if (anim == TouchStickerAnimType.COLOR_HEART_ANIM) {
			 animPart = new ColorHeartAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.GLASS_ANIM) {
			 animPart = new GlassAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.FEATHER_ANIM) {
			animPart = new FeatherAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.HAZELNUT_ANIM) {
			animPart = new HazelnutAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.LEAF_ANIM) {
			 animPart = new LeafAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.RED_HEART_ANIM) {
			 animPart = new RedHeartAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.COLOR_STAR_ANIM) {
			 animPart = new ColorStarAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.GOLD_SNOW_ANIM) {
			 animPart = new GoldSnowAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.GOLD_DOT_ANIM) {
			 animPart = new GoldDotAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.ROSE_ANIM) {
			 animPart = new RoseAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.MOUTH_COLOR_ANIM) {
			animPart = new MouthColorAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.GIFT_ANIM) {
			animPart = new GiftAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.EMOJIS_ANIM) {
			animPart = new EmojisAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.CARROT_ANIM) {
			animPart = new CarrotAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.COLOR_EGGANIM) {
			animPart = new ColorEggAnimPart(context, 0);
		}else if (anim== TouchStickerAnimType.FLOWER_ANIM) {
			animPart = new FlowerAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.GOOD_ANIM) {
			animPart = new GoodAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.PINK_STAR_ANIM) {
			animPart = new PinkStarAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.MUSIC_NOTE_ANIM) {
			animPart = new MusicNoteAnimPart(context,0);
		}else if (anim == TouchStickerAnimType.MOTHER_LOVE_FRAME) {
			animPart=new MotherLoveFramePart(context,0);
		}else if (anim == TouchStickerAnimType.EGG_FRAME) {
			animPart=new EggFramePart(context,0);
		}else if (anim == TouchStickerAnimType.GOLD_HEART_FRAME) {
			// 金色爱心效果
			animPart=new GoldHeartFramePart(context,0);

		}else if (anim == TouchStickerAnimType.PURPLE_HEART_FRAME) {
			// 紫色爱心效果
			animPart=new PurpleHeartFramePart(context,0);
		}else if(anim == TouchStickerAnimType.GOLD_FRAME){
			// 金色背景
			animPart=new GoldFramePart(context,0);
		}else if(anim == TouchStickerAnimType.MOSAIC_FRAME){
			animPart=new MosaicFramePart(context,0);
		}else if (anim== TouchStickerAnimType.COLOR_ROSE) {
			animPart = new ColorBrushAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.HA_SYMBOLS) {
			animPart = new HaSymbolsAnimPart(context,0);
		}else if(anim== TouchStickerAnimType.SNOW_FRAME){//xue
            animPart = new SnowNewFramePart(context,0);
        }else if (anim== TouchStickerAnimType.FIREWORKS) {
			animPart = new FireworksAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.LEAFAGE) {
			animPart = new LeafageAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.PARTICLE_TEXTURE_ANIM) {
			// 粒子贴图效果
			animPart=new ParticleTextureAnimPart(context,0);
		}else if (anim == TouchStickerAnimType.STARRY_FRAME) {
            // 星空效果
            animPart = new StarryFramePart(context, 0);
        } else if(anim == TouchStickerAnimType.SOUL_ANIM){
            animPart=new SoulAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.SKULL_ANIM){
            animPart=new SkullAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.BAT_ANIM){
            animPart=new BatAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.HW_PUMP){
			animPart = new HWPumpkinFramePart(context,0);
		}else if(anim == TouchStickerAnimType.HW_GHOST){
			animPart = new HWGhostFramePart(context,0);
		}else if(anim == TouchStickerAnimType.HW_SPIDER){
			animPart = new HWSpiderFramePart(context,0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_LEAF_ANIM){
			animPart = new TksDayLeafAnimPart(context, 0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_FLOWER_ANIM){
			animPart = new TksDayFlowerAnimPart(context ,0);
		}else if(anim == TouchStickerAnimType.TKS_DAY_LOVE_ANIM) {
			animPart = new TksDayLoveAnimPart(context, 0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_FILBERT_FRAME){
			animPart = new TksFilbertFramePart(context, 0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_SHATTER_FRAME){
			animPart = new TksShatterFramePart(context, 0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_LEAVES_FRAME){
			animPart = new TksLeavesFramePart(context, 0);
		}else if(anim==TouchStickerAnimType.TKS_DAY_VIDEOTAPE_FRAME){
			animPart = new TksVideotapeFramePart(context, 0);
		}else if(anim == TouchStickerAnimType.TKS_DOG_FRAME){
			animPart = new TksDogFramePart(context,0);
		}else if(anim == TouchStickerAnimType.CD_SNOWFLAKE_FRAME){
			animPart = new CDSnowflakeFramePart(context,0);
		}else if(anim == TouchStickerAnimType.CD_GOLDSNOW_FRAME){
			animPart = new CDGoldSnowFramePart(context,0);
		}else if(anim == TouchStickerAnimType.CD_STAR_ANIM){//CD star
			animPart = new CDStarAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.CD_COOKIES_ANIM){
			animPart = new CDCookiesAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.CD_GIFT_ANIM){
			animPart = new CDGiftAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.CD_SPEW_ANIM){
			animPart = new CDSpewAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.CD_SOCKS_FRAME){
			animPart = new CDSocksFramePart(context,0);
		}else if(anim == TouchStickerAnimType.CD_CUSTAR_ANIM){
			animPart = new CDClustersStarAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.NY_BALLOON_ANIM){ //balloons
			animPart = new NyBalloonAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.NY_COOKIES_ANIM){
			animPart = new NyCookiesAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.NY_BALLS_FRAME){
			animPart = new NyBallsFramePart(context,0);
		}else if(anim == TouchStickerAnimType.NY_DATA_FRAME){
			animPart = new NyDataFramePart(context,0);
		}else if(anim == TouchStickerAnimType.COLORFUL_LOVE) {
			animPart = new ColorfulLoveFramePart(context, 0);
		}else if(anim == TouchStickerAnimType.ROSE){
			animPart = new VDRoseFramePart(context,0);
		}else if(anim == TouchStickerAnimType.VD_HEART_ONE){
			animPart = new VDHeartOneAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.VD_HEART_TWO){
			animPart = new VDHeartBlueAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.VD_HEART_THREE){
			animPart = new VDHeartThreeAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.WHITE_CLOUD){
			animPart = new WhiteCloudFramePart(context,0);
		}else if(anim == TouchStickerAnimType.VD_LOVE){
			animPart = new VDLoveAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.VD_HEART_HIT){
			animPart = new VDHeartHitAnimPart(context,0);
		}else if(anim == TouchStickerAnimType.VD_GOLD_LOVE){
			animPart = new VDGoldLoveAnimPart(context,0);
		}else if(anim ==TouchStickerAnimType.VD_CANDY) {
			animPart = new VDCandyFramePart(context,0);
		}else if(anim == TouchStickerAnimType.VD_HEART){
			animPart = new VDHeartFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.VD_PINK_LOVE) {
			animPart = new VDPinkLoveFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.PETAL) {
			animPart = new PetalFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.JELLYFISH) {
			animPart = new JellyfishFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.LIGHTNING) {
			animPart = new LightningFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.COLOURS) {
			animPart = new ColoursStarAnimPart(context,0);
		}else if (anim ==TouchStickerAnimType.SANTACLAUS) {
			animPart = new SantaclausFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.EASTER_EGG) {
			animPart = new EasterEggFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.EASTER_FLOWER) {
			animPart = new EasterFlowerFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.EASTER_EGG_ANIM) {
			animPart = new EasterEggAnimPart(context,0);
		}else if (anim ==TouchStickerAnimType.MOTHERSDAY) {
			animPart = new MothersDayFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.MOM_LOVE) {
			animPart = new MOMLoveFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.MOM_FLOWER) {
			animPart = new MoMFlowerFramePart(context,0);
		}else if (anim ==TouchStickerAnimType.MOM_TOUCH_HEART) {
			animPart = new MOMHeartAnimPart(context,0);
		}else if (anim ==TouchStickerAnimType.TEXTMOM) {
			animPart = new TextMOMAnimPart(context,0);
		}else if (anim== TouchStickerAnimType.TECHNOLOGICAL){
		//Technological elements
			animPart = new TechnologicalElementsFramePart(context,0);
		}else if (anim== TouchStickerAnimType.BEACH){
		//beach
			animPart = new BeachFramePart(context,0);
		}else if (anim== TouchStickerAnimType.SURFING){
		 //Surf
			animPart = new SurfingFramePart(context,0);
		}else if(anim== TouchStickerAnimType.PASSTHROUGH){
            animPart=new PassThroughFramePart(context,0);
        }
        // Null when no branch matched.
        return animPart;
    }

    /**
     * Every instance returns the same hash. equals is not overridden in this class, so hash-based
     * collections still tell parts apart by identity but put them all in one bucket.
     */
    @Override
    public int hashCode() {
            return "Abs".hashCode();
    }

    /**
     * Gives the simple class name plus the window, e.g. "name: BalloonAnimPart startTime: 0
     * endTime 1000".
     */
    @Override
    public String toString() {
    	return "name: " + getClass().getSimpleName() + " startTime: " + startTime + " endTime " + endTime;
    }

}
