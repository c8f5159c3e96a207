/*
 * Builds one rounded strip of evenly spaced frame thumbnails for a video part on a background
 * executor, and stores it in a bitmap cache. The cache name comes from the part's string form. The
 * constructor picks the thumbnail count from the part's frame length, converts the dp cell size to
 * pixels, then queues drawPart. update() recomputes only the count and queues drawPart again,
 * which overwrites the same cache entry. getThumbBitmap reads the finished strip back, the size
 * getters report its layout size, and release deletes it from the cache.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.cache.BitmapCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 显示片段的处理者
 */

public class PartShowHandler {

    /**
     * 加载完毕监听器
     */
    public interface LoadListener{

        /**
         * 加载完毕
         */
        void loadedFinish();
    }


    private Context context;

    /**
     * Source of frame length, start frame, duration and the active grabber; every size and frame
     * choice below is read from it.
     */
    private VideoPart videoPart;
    //视频图标的名字
    private String iconFileName;

    //创建视频显示图标的线程池
    private ExecutorService executorService;

    //缩略图的尺寸和数量
    private int thumbWidth = 40, thumbHeight = 50;
    /**
     * Number of cells in the strip: 3, 4, 6 or 8, chosen from the part's frame length in the
     * constructor and in update().
     */
    private int thumbCount;
    /**
     * Layout size of one cell in pixels; the thumbnails are drawn at 80% of this, so the cached
     * strip is smaller than its reported width.
     */
    private int showWidth, showHeight;

    private LoadListener loadListener;

    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService executorService, LoadListener loadListener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;
        // toString() delegates to videoPart, so this must come after videoPart is assigned;
        // handlers whose parts give the same string share one cache entry.
        this.iconFileName = "icons"+this.toString()+"jpg";
        //根据时长决定要显示的内容
        if(videoPart.getFrameLength() <1000 ){  //1s
            // Thresholds are checked from the smallest up, so a frame length of 2500 skips the
            // first two branches and gets 6 cells.
            thumbCount = 3;
        }else if(videoPart.getFrameLength() <2000 ){
            thumbCount = 4;
        }else if(videoPart.getFrameLength() <4000 ){  //4s
            thumbCount = 6;
        }else{  //4s及以上
            thumbCount = 8;
        }

        //根据屏幕密度将界面的宽度和高度转换为像素
        showWidth = DensityUtil.dip2px(this.context , thumbWidth);
        showHeight = DensityUtil.dip2px(this.context , thumbHeight);
        thumbWidth = Math.round(showWidth * 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);


        this.loadListener = loadListener;
        // With a null or shut-down executor nothing is drawn, nothing is cached and loadedFinish
        // is never called.
        if(executorService!=null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on an executor thread, so loadedFinish is also called from that thread,
                    // not the UI thread.
                    drawPart();
                }
            });
        }
    }

    /**
     * 更新视频片段，之前的时间和显示的效果已经变化
     */
    public void update(){
        //根据时长决定要显示的内容
        if(videoPart.getFrameLength() <1000 ){  //1s
            thumbCount = 3;
        }else if(videoPart.getFrameLength() <2000 ){
            thumbCount = 4;
        }else if(videoPart.getFrameLength() <4000 ){  //4s
            thumbCount = 6;
        }else{  //4s及以上
            thumbCount = 8;
        }

        // Only thumbCount changes here; cell sizes stay as computed in the constructor.
        if(executorService!=null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    /**
     * 画出片段的图标显示
     */
    private void drawPart(){
        //绘制视频大图
        Bitmap fullBitmap = Bitmap.createBitmap(thumbWidth*thumbCount , thumbHeight , Bitmap.Config.RGB_565);
        // Both early returns skip saving and the listener callback, leaving any earlier cached
        // strip in place.
        VideoGrabber videoGrabber = videoPart.getSource().getActiveVideoGrabber();
        if(videoGrabber == null){
            return;
        }
        int videoWidth = videoGrabber.getImageWidth();
        int videoHeight = videoGrabber.getImageHeight();
        if(videoWidth<=0 || videoHeight<=0){
            return;
        }
        // RGB_565 uses 2 bytes per pixel, so this buffer is exactly one decoded frame for
        // copyPixelsFromBuffer.
        byte[] frame = new byte[videoWidth * videoHeight * 2];
        Bitmap videoFrameBitmap = Bitmap.createBitmap(videoWidth , videoHeight , Bitmap.Config.RGB_565);
        // Integer division spreads the samples evenly: frame length 3000 with 6 cells gives step
        // 500, so frames start+0, 500, ... 2500 are read.
        int step = videoPart.getFrameLength() / thumbCount;
        //显示的Bitmap，每一个图片都是裁剪的，这样能保持正确的比例，实际显示的不是整个图片
        Canvas fullCanvas = new Canvas(fullBitmap);
        //图标的宽高比
        float bitmapWidthHeightRatio = (float) thumbWidth / (float) thumbHeight;
        //视频的旋转角度
        int videoRotation = videoGrabber.getVideoRotate();
        // For a quarter-turn rotation the displayed width and height are swapped, so the aspect
        // ratio and scale are based on the upright picture.
        if(videoRotation == 90 || videoRotation ==270){
            videoWidth = videoFrameBitmap.getHeight();
            videoHeight = videoFrameBitmap.getWidth();
        }
        float frameWidthHeightRatio = (float) videoWidth / videoHeight;

        //图标平铺的比例
        float scale;
        // Chooses the scale so the frame covers the cell, then crops it. Example: 64x80 cell
        // (ratio 0.8) with a 1280x720 frame (ratio 1.78) takes the else branch, so scale = 80/720
        // ≈ 0.111, giving width ≈ 142 px and dx ≈ -39.
        if(bitmapWidthHeightRatio > frameWidthHeightRatio){
            if(videoRotation == 90 || videoRotation == 270){
                scale = (float) thumbHeight / (float) videoWidth;
            }else {
                scale = (float) thumbWidth / (float) videoWidth;
            }
        }else{  //按高度缩放
            scale = (float) thumbHeight / (float) videoHeight;
        }

        for(int i=0 ; i<thumbCount ; i++){
            // Seeks before each read so every cell shows a different, evenly spaced frame of this
            // part.
            videoGrabber.setFrameNumber(videoPart.getStartFrame() + step * i);
            videoGrabber.readFrameToArray(frame);
            videoFrameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));

            //矩阵变化
            Matrix matrix = new Matrix();

            matrix.setScale(scale , scale);
            // Scale first, then rotate about the cell centre, then shift by the centring offset
            // plus i cell widths so frame i lands in column i.
            matrix.postRotate(videoRotation , thumbWidth/2 , thumbHeight/2);
            float dx = (thumbWidth - videoWidth * scale) /2f;
            float dy = (thumbHeight - videoHeight * scale) / 2f;
            matrix.postTranslate(thumbWidth * i  + dx  , dy);
            int cc = fullCanvas.save();
            // The clip crops the overflow of a covering frame so it cannot paint into neighbouring
            // cells; restoreToCount drops the clip before the next iteration.
            fullCanvas.clipRect(thumbWidth*i , 0 , thumbWidth*(i+1) , thumbHeight);
            fullCanvas.drawBitmap(videoFrameBitmap , matrix , null);
            fullCanvas.restoreToCount(cc);

        }
        //重置视频的帧序号，需要重新解码
        videoGrabber.setFrameNumber(0);

        //所有图都加成完成，保存到文件中
        int cornor = DensityUtil.dip2px(context , 2.0F);
        Bitmap cornorBitmap = fullBitmap;
        // Recycles the square-cornered strip only when the rounding call returned a different
        // bitmap, so the saved bitmap is never one that was recycled.
        if(!fullBitmap.isRecycled()) {
            cornorBitmap = BitmapUtil.getRoundedCornerBitmap(fullBitmap, cornor);
            if (fullBitmap != cornorBitmap) {
                fullBitmap.recycle();
            }
        }
        if(!videoFrameBitmap.isRecycled()) {
            videoFrameBitmap.recycle();
        }

        //保存图标
        BitmapCache.saveBitmap(iconFileName , cornorBitmap);
        if(loadListener!=null){
            loadListener.loadedFinish();
        }
    }

    public int getWidth(){
        // Layout width is the cells at full showWidth plus 6 dp extra; getContentWidth gives the
        // cells alone.
        return showWidth * thumbCount + DensityUtil.dip2px(context , 6.0F);
    }

    public int getContentWidth(){
        return showWidth * thumbCount ;
    }

    public int getHeight(){
        return showHeight;
    }

    public Bitmap getThumbBitmap(){
        return BitmapCache.getBitmap(iconFileName);
    }

    public double getLengthInTime(){
        return videoPart.getDuration();
    }
    public int getFrameLength(){
        return videoPart.getFrameLength();
    }

    public VideoPart getVideoPart(){
        return videoPart;
    }


    public void release(){
        BitmapCache.deleteBitmap(iconFileName);
    }

    @Override
    public String toString() {
        if(videoPart!=null){
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }
}
