/*
 * Base for frame overlays that draw one bitmap across the whole canvas during an inclusive time
 * window. draw crops a centred frameWidth by frameHeight region out of frameBmp and stretches it
 * to the canvas; frameBmp is set through setFrameBmp or by subclasses, often via
 * getImageFromAssets. createMemento and restoreFromMemento save and reapply the times, sizes and
 * phoneWidth, with a type tag chosen by exact class. CreateFramePartFromType builds an empty part
 * from that tag, so a saved part is rebuilt by creating it first and restoring it next. release
 * recycles the bitmap, after which draw does nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 画框架的part
 */
public abstract class FramePart implements TimeRange, ObjectOriginator {
    /**
     * Recycled by release, so a bitmap handed to setFrameBmp is unusable anywhere else after this
     * part is released.
     */
    protected Bitmap frameBmp;
    protected long startTime,endTime;
    /**
     * draw here treats these as bitmap pixels; GifFramePart first scales them by bitmap width over
     * phoneWidth.
     */
    protected float frameWidth,frameHeight;
    protected Paint mPaint;
    protected int phoneWidth;

    public FramePart(int phoneWidth,long startTime, long endTime, float frameWidth, float frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean contains(long time) {
        // Both ends are inclusive, matching the visibility test in draw, so the frame still shows
        // at exactly endTime.
        return startTime <= time && time <= endTime;
    }

    public void draw(Canvas canvas, long timeOffset){
        if(startTime > timeOffset || timeOffset > endTime){
            return;
        }


        Bitmap bitmap = frameBmp;
        if(bitmap == null || bitmap.isRecycled()){
            return ;
        }



        int startX,endX;

        // Each axis is cropped on its own. A bitmap wider than frameWidth yields a centred slice,
        // e.g. width 1200 and frameWidth 1000 give startX 100 and endX 1100; otherwise the full
        // width is used.
        if(bitmap.getWidth() > frameWidth){
            startX  = (int) (bitmap.getWidth() - frameWidth) / 2;
            endX = startX + (int) frameWidth;
        }else{
            startX = 0;
            endX = bitmap.getWidth();
        }
        int startY,endY;
        if(bitmap.getHeight() > frameHeight){
            startY  = (int) (bitmap.getHeight() - frameHeight) / 2;
            endY = startY + (int) frameHeight;
        }else{
            startY = 0;
            endY = bitmap.getHeight();
        }

        Rect rect = new Rect(startX, startY, endX, endY);

        // The source rectangle is stretched to the whole canvas, so a crop whose aspect ratio
        // differs from the canvas is distorted.
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(bitmap, rect, rectF, mPaint);
    }

    /**
     * Nulling the field after recycling makes later draw calls return early instead of touching a
     * recycled bitmap; a second call finds null and does nothing.
     */
    public void release(){
        if(frameBmp != null && !frameBmp.isRecycled()){
            frameBmp.recycle();
        }
        frameBmp = null;
    }

    public Bitmap getFrameBmp() {
        return frameBmp;
    }

    public void setFrameBmp(Bitmap frameBmp) {
        this.frameBmp = frameBmp;
    }

    @Override
    public FramePartMemento createMemento() {
        FramePartMemento memento = new FramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);
        FramePartType type=null;
        // Only exact classes match, so a subclass of a listed class, or any class not listed,
        // stores a null type; GifFramePart overrides this method for the animated types.
        if(getClass() == RainFramePart.class)
            type = FramePartType.RAIN_FRAME;
        else if(getClass() == StarFramePart.class)
            type = FramePartType.STAR_FRAME;
        else if(getClass() == LightFramePart.class)
            type = FramePartType.LIGHT_FRAME;
        else if(getClass() == HatFramePart.class)
            type = FramePartType.HAT_FRAME;
        else if(getClass() == MOMFramePart.class)
            type = FramePartType.MOM_FRAME;
        else if(getClass() == RainbowBIgFramePart.class)
            type = FramePartType.RAINBOW_BIG_FRAME;
        else if(getClass() == RainbowSmallFramePart.class)
            type = FramePartType.RAIN_BOW_SMALL_FRAME;
        else if(getClass() == WaterFramePart.class)
            type = FramePartType.WATER_FRAME;
        else if(getClass() == LoveFramePart.class)
            type = FramePartType.LOVIE_FRAME;
        memento.setFramePartType(type);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored. Only times, sizes and phoneWidth are reapplied, and
        // frameBmp is left as it is.
        if(memento instanceof  FramePartMemento){
            FramePartMemento m = (FramePartMemento)memento;
            phoneWidth = m.getPhoneWidth();
            setStartTime(m.getStartTime());
            setEndTime(m.getEndTime());
            frameWidth = m.getFrameWidth();
            frameHeight = m.getFrameHeight();
        }
    }

    @Override
    public long getOriginatorMark() {
        // Every FramePart reports the same mark, 0.
        return 0;
    }

    /**
     * Returns null for a type not listed. Parts come from their no-argument constructors, so their
     * times and sizes must then be set through restoreFromMemento. The GIF types need
     * PlayerSettings.context to be set first.
     */
    public static FramePart CreateFramePartFromType( FramePartType type){
        FramePart part = null;
        if(type == FramePartType.RAIN_FRAME)
            part = new RainFramePart();
        else  if(type == FramePartType.STAR_FRAME)
            part = new StarFramePart();
        else if(type == FramePartType.LIGHT_FRAME)
            part = new LightFramePart();
        else if(type == FramePartType.HAT_FRAME)
            part = new HatFramePart();
        else if(type == FramePartType.MOM_FRAME)
            part = new MOMFramePart();
        else if(type == FramePartType.GIF_FRAME)
            part = new GifFramePart(PlayerSettings.context);
        else if(type == FramePartType.MONOCH_GIF_FRAME)
            part = new MonochGifFramePart(PlayerSettings.context);
        else if(type == FramePartType.DROP_GIF_FRAME)
            part = new DropGifFramePart(PlayerSettings.context);
        else if(type == FramePartType.RAINBOW_BIG_FRAME)
            part = new RainbowBIgFramePart();
        else if(type == FramePartType.RAIN_BOW_SMALL_FRAME)
            part = new RainbowSmallFramePart();
        else if(type == FramePartType.WATER_FRAME)
            part = new WaterFramePart();
        else if(type == FramePartType.LOVIE_FRAME)
            part = new LoveFramePart(PlayerSettings.context);

        return part;
    }

    /**
     * Subclasses build a fresh part; GifFramePart's versions use the given window or keep the
     * current one, respectively.
     */
    public abstract FramePart copy(long startTime, long endTime);
    public abstract FramePart copy();

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }


    /**
     * Needs PlayerSettings.context to be set. When PlayerSettings.isLowPhone is true,
     * BitmapLoader.load receives an extra argument of 2; otherwise the two-argument form is used.
     */
    public Bitmap getImageFromAssets(String path) {
        Bitmap bmp=null;
        if (PlayerSettings.isLowPhone) {
            bmp = BitmapLoader.load(PlayerSettings.context.getResources(), path, 2);
        } else {
            bmp = BitmapLoader.load(PlayerSettings.context.getResources(), path);
        }
        return bmp;
    }

    @Override
    public String toString() {
        // Prints only the time window.
        return "FramePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
