/*
 * Plays an animated image file as a frame overlay, scaled to a centered square on the canvas.
 * Parts that use the same asset path share one decoded FrameSequenceHolder through the static
 * gifUseTable. Each GifUseTable entry lists the parts currently using that holder. The constructor
 * registers the new part, and release unregisters it, releasing the holder and dropping the entry
 * when the last user leaves. draw works out the frame from elapsed time and decodes into frameBmp
 * only when that frame changes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class LoveFramePart extends FramePart {
    /**
     * Starts at -1 so the first draw always decodes a frame.
     */
    protected int gifCurrentIndex = -1;
    protected FrameSequenceHolder frameSequenceHolder;
    protected int gifNumber;
    protected String gifPath;
    protected double waitGifFrameTime;
    protected long gifDuration;
    protected Context context;

    /**
     * Static and keyed by asset path, so holders are shared across all instances and outlive any
     * single part until its last user is released.
     */
    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<>();


    public LoveFramePart(Context context){
        this(0,context,"frame/gif/15.webp", 0, 0, 0, 0);
    }
    public LoveFramePart(int pw, Context context, String gifPath, long st, long et, float fw, float fh) {
        super(pw, st, et, fw, fh);
        GifUseTable gifUseTb = gifUseTable.get(gifPath);
        this.context = context;
        this.gifPath = gifPath;
        // There are three cases: no entry creates and stores a new holder; an entry with no users
        // gets a fresh holder built with PlayerSettings.context; otherwise the existing holder is
        // reused.
        if (gifUseTb == null) {
            frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
            frameSequenceHolder.createFrameSequence();
            gifUseTb = new GifUseTable(frameSequenceHolder);
            gifUseTb.addUsePart(this);
            gifUseTable.put(gifPath, gifUseTb);

        } else if (gifUseTb.size() == 0) {
            frameSequenceHolder = new FrameSequenceHolder(PlayerSettings.context, gifPath);
            frameSequenceHolder.createFrameSequence();
            gifUseTb.setFrameSequenceHolder(frameSequenceHolder);
            gifUseTb.addUsePart(this);

        } else {
            gifUseTb.addUsePart(this);
            frameSequenceHolder = gifUseTb.getFrameSequenceHolder();
        }
        if(frameSequenceHolder!=null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            // Total length is rounded to whole ms, then the per-frame wait is taken by long
            // division, so 10 frames at 66.7 ms give 667 ms and a wait of 66.
            gifDuration = Math.round(gifNumber * waitGifFrameTime);
            waitGifFrameTime=gifDuration/gifNumber;
            // A private bitmap per part, sized to the animation, which draw clears and decodes
            // into.
            frameBmp=Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time||time>endTime)return;
        // Elapsed time over the rounded frame wait, wrapped by the frame count; with a 66 ms wait,
        // 10 frames and 1000 ms elapsed the result is 15 % 10 = 5.
        int index = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
       
        if (frameSequenceHolder != null ) {
            if (index != gifCurrentIndex) {
                gifCurrentIndex = index;
                // The bitmap is cleared to transparent first so nothing from the previous frame
                // remains under the new one.
                new Canvas(frameBmp).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex, gifCurrentIndex - 3);
            }

            if(frameBmp!=null&&!frameBmp.isRecycled()) {

                float w, h;
                // The destination is a square whose side is the shorter canvas edge, centered; a
                // 1080x1920 canvas gets a 1080 square at y = 420.
                if (canvas.getWidth() < canvas.getHeight()) {
                    w = canvas.getWidth();
                    h = canvas.getWidth();
                } else {
                    w = canvas.getHeight();
                    h = canvas.getHeight();
                }
                float x = (canvas.getWidth() - w) / 2f;
                float y = (canvas.getHeight() - h) / 2f;

                Rect srcRect = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
                RectF desRect = new RectF(x, y, x + w, y + h);

                canvas.drawBitmap(frameBmp, srcRect, desRect, mPaint);
            }
        }

    }


    @Override
    public void release() {
        super.release();
        // Removes this part from the shared table, and only the last user releases the holder, so
        // other parts on the same path keep drawing.
        GifUseTable gifUseTb = gifUseTable.get(gifPath);
        if (gifUseTb != null) {
            int size = gifUseTb.delUsePart(this);
            if (size == 0) {
                gifUseTable.remove(gifPath);
                gifUseTb.release();
            }
        }
        frameSequenceHolder = null;

    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // The copy runs through the full constructor, so it registers as a separate user of the
        // shared holder.
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Counts the parts that use one holder; the holder is shared only while this list is
     * non-empty.
     */
    public class GifUseTable {
        private FrameSequenceHolder holder;
        private List<LoveFramePart> useList = new ArrayList<>();

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder frameSequenceHolder) {
         this.holder=frameSequenceHolder;
        }

        public void addUsePart(LoveFramePart mHwloveFramePart) {
            useList.add(mHwloveFramePart);
        }

        public int delUsePart(LoveFramePart mHwloveFramePart) {
            useList.remove(mHwloveFramePart);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }

        /**
         * Releases the holder and then clears the reference, so a later constructor sees the entry
         * as having no holder to reuse.
         */
        public void release() {
            if (holder!=null){
                holder.release();
            }
            holder=null;
        }
    }

    /**
     * The hash follows the asset path, so parts playing the same file share a hash.
     */
    @Override
    public int hashCode(){
        return gifPath.hashCode();
    }
}
