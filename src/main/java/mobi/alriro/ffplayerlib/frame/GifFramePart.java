/*
 * Frame part whose bitmap is the current frame of an animated sequence read through
 * FrameSequenceHolder. The static gifUseTable keeps one holder per path, together with the parts
 * using it, so parts on the same path share a holder while each owns its own frameBmp; the holder
 * is released when the last of them releases. draw picks a frame from the time elapsed since
 * startTime, decodes it only when the index changes, and crops with frameWidth and frameHeight
 * scaled from phone pixels to bitmap pixels. A part built with the Context-only constructor has no
 * path or holder until restoreFromMemento supplies gifPath and calls loadResource.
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
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.GifFramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class GifFramePart extends FramePart {

    protected FrameSequenceHolder frameSequenceHolder;
    /**
     * Milliseconds per frame, truncated to a whole value by loadResource.
     */
    protected double waitGifFrameTime;
    protected Context context;
    /**
     * Starts at -1 so the first draw always decodes a frame.
     */
    protected int gifCurrentIndex = -1;
    protected long gifDuration;
    protected int gifNumber;
    protected String gifPath;

    /**
     * Static map from path to the shared holder and its users; release removes an entry once its
     * use list is empty.
     */
    protected static HashMap<String,GifUseTable> gifUseTable = new HashMap<>();
    public GifFramePart(int phoneWidth,Context context, String path, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth,startTime, endTime, frameWidth, frameHeight);
        this.context = context;
        gifPath = path;
        loadResource();
    }

    public GifFramePart(Context context) {
        super(0, 0, 0, 0, 0);
        this.context = context;
    }

    public void loadResource(){
        // There are three cases: with no entry, a holder is created with this part's context and
        // stored in a new table; an entry with no users gets a fresh holder built with
        // PlayerSettings.context; otherwise the existing holder is reused. Each call adds this
        // part to the use list once.
        GifUseTable g = gifUseTable.get(gifPath);
        if(g == null){
            frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
            frameSequenceHolder.createFrameSequence();
            g = new GifUseTable(frameSequenceHolder);
            g.addUsePart(this);
            gifUseTable.put(gifPath,g);
        }else{
            if(g.size() == 0){
                frameSequenceHolder = new FrameSequenceHolder(PlayerSettings.context, gifPath);
                frameSequenceHolder.createFrameSequence();
                g.setFrameSequenceHolder(frameSequenceHolder);
                g.addUsePart(this);
            }else {
                g.addUsePart(this);
                frameSequenceHolder = g.getFrameSequenceHolder();
            }
        }
        if(frameSequenceHolder != null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            // Frame time becomes a whole number of ms: 7 frames at 33.3 give gifDuration 233, and
            // 233 / 7 in long division gives 33.
            gifDuration = Math.round(gifNumber * waitGifFrameTime);
            waitGifFrameTime = gifDuration / gifNumber;
            // Each part gets its own ARGB_8888 bitmap at the holder's size, so parts sharing a
            // holder do not overwrite each other's frame.
            frameBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }
    @Override
    public void draw(Canvas canvas, long timeOffset) {
        if(startTime > timeOffset || timeOffset > endTime){
            return;
        }
        Log.i("MyData","frame w h  "+frameWidth+" * "+frameHeight);
        // The index cycles through the sequence: with 33 ms frames, 7 frames and 500 ms elapsed,
        // 500 / 33 = 15 and 15 % 7 = 1. It is computed before the holder check, so it relies on
        // loadResource having set the timing.
        int index = (int) ((timeOffset-startTime) / Math.round(waitGifFrameTime)) % gifNumber;

       if (frameSequenceHolder != null) {
            if(index != gifCurrentIndex){
                gifCurrentIndex = index;
                // Clearing first keeps transparent pixels of the new frame from showing the
                // previous one.
                new Canvas(frameBmp).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                frameSequenceHolder.getFrame(frameBmp,gifCurrentIndex);
            }
           Bitmap bitmap = frameBmp;
           if(bitmap == null || bitmap.isRecycled()){
               return ;
           }
           // frameWidth and frameHeight are in phone pixels, and this ratio converts them. For
           // example, a 540-wide bitmap on a 1080 phone halves a 1080 by 1500 frame to 540 by 750,
           // and a 960-high bitmap is then cropped from y 105 to 855.
           float widthProportion = ((float) bitmap.getWidth())/phoneWidth;

           float realWidth = frameWidth * widthProportion;
           float realHeight = frameHeight * widthProportion;

           int startX,endX;

           if(bitmap.getWidth() > realWidth){
               startX  = (bitmap.getWidth() - (int) realWidth) / 2;
               endX = startX + (int) realWidth;
           }else{
               startX = 0;
               endX = bitmap.getWidth();
           }
           int startY,endY;
           if(bitmap.getHeight() > realHeight){
               startY  = (bitmap.getHeight() - (int) realHeight) / 2;
               endY = startY + (int) realHeight;
           }else{
               startY = 0;
               endY = bitmap.getHeight();
           }

           Rect rect = new Rect(startX, startY, endX, endY);

           RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

           canvas.drawBitmap(bitmap, rect, rectF, mPaint);
        }
    }

    @Override
    public void release() {
        // super.release recycles this part's own frameBmp. The shared holder is released only once
        // delUsePart reports no users left, and its entry is removed so the next loadResource for
        // that path builds a new holder.
        super.release();
        GifUseTable g = gifUseTable.get(gifPath);
        if(g != null) {
            int size = g.delUsePart(this);
            if (size == 0) {
                gifUseTable.remove(gifPath);
                g.release();
            }
        }
        frameSequenceHolder = null;
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public GifFramePartMemento createMemento() {
        GifFramePartMemento memento = new GifFramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);
        FramePartType type = null;
        // Only exact classes match, so any other subclass stores a null type.
        if(getClass() == GifFramePart.class)
            type = FramePartType.GIF_FRAME;
        else if(getClass() == MonochGifFramePart.class)
            type = FramePartType.MONOCH_GIF_FRAME;
        else if(getClass() == DropGifFramePart.class)
            type = FramePartType.DROP_GIF_FRAME;

        memento.setFramePartType(type);
        // The path is saved so restoreFromMemento can reload the sequence.
        memento.setGifPath(gifPath);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof  GifFramePartMemento){
            GifFramePartMemento m = (GifFramePartMemento)memento;
            phoneWidth = m.getPhoneWidth();
            setStartTime(m.getStartTime());
            setEndTime(m.getEndTime());
            frameWidth = m.getFrameWidth();
            frameHeight = m.getFrameHeight();
            gifPath = m.getGifPath();
            // Loads the sequence for the restored path and registers this part in gifUseTable.
            loadResource();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // Each copy goes through the full constructor, so it registers as another user of the
        // shared holder, allocates its own frameBmp and needs its own release.
        FramePart p = new GifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime, frameWidth,frameHeight);
        return p;
    }

    @Override
    public FramePart copy() {
        FramePart p = new GifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime, frameWidth,frameHeight);
        return p;
    }

    @Override
    public int hashCode() {
        // Parts on the same path share a hash code.
        return gifPath.hashCode();
    }

    /**
     * An inner class, so each table also keeps a reference to the part that created it; its use
     * count is the size of useList.
     */
    public class GifUseTable{
        private FrameSequenceHolder holder;
        private List<GifFramePart> useList = new ArrayList<>();

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder(){
            return holder;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void addUsePart(GifFramePart part) {
            useList.add(part);
        }

        public int delUsePart(GifFramePart part) {
            // Removes the first entry equal to part and returns how many remain;
            // GifFramePart.release frees the holder when this reaches 0.
            useList.remove(part);
            return useList.size();
        }

        public int size(){
            return useList.size();
        }

        /**
         * Sets holder to null after releasing it, so a repeat call does nothing.
         */
        public void release(){
            if(holder != null){
                holder.release();
            }
            holder = null;
        }

    }
}
