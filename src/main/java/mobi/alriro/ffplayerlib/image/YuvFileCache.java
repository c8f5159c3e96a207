/*
 * Stores bitmaps as raw I420 frames in a hidden folder on external storage, beside a small text
 * file that holds the frame's width and height. saveYuv converts and writes both files under a
 * caller-chosen key, loadYuv reads the size back and then the frame, and removeYuv deletes both. A
 * key must be saved before it can be loaded.
 */
package mobi.alriro.ffplayerlib.image;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

public class YuvFileCache {

    /**
     * mkdir creates only the last directory, so the storage root must already exist. The path is
     * returned even if creation fails.
     */
    public static String getCacheDir() {
        File temp = new File(Environment.getExternalStorageDirectory() + "/.tmpb/");
        if (!temp.exists()) {
            temp.mkdir();
        }
        return temp.getAbsolutePath();
    }

    public static String saveYuv(String key, Bitmap bitmap) {
        String keyPath = null;
        try {
            // Holding the bitmap's monitor serializes the copy with any other block synchronized
            // on the same bitmap.
            synchronized (bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // getByteCount is rowBytes times height, so the buffer holds every row including
                // any padding. That is why rowBytes is passed as the stride below.
                byte[] rgb = new byte[bitmap.getByteCount()];
                ByteBuffer rgbBuf = ByteBuffer.wrap(rgb);
                rgbBuf.position(0);
                bitmap.copyPixelsToBuffer(rgbBuf);

                // I420 holds a full-size Y plane and two quarter-size chroma planes,
                // width*height*1.5 bytes, e.g. 640x360 needs 345600 bytes.
                byte[] i420 = new byte[Math.round(width * height * 3.0f / 2.0f)];

                // The pixels are read as RGB_565, so the bitmap must be in that format for the
                // output to be correct.
                YuvUtil.rgb565ToI420(rgb, i420, bitmap.getRowBytes(), width, height);
                keyPath = (getCacheDir() + "/" + key);
                FileOutputStream fos = new FileOutputStream(keyPath);
                fos.write(i420);
                fos.close();

                // The size file lets loadYuv rebuild the frame dimensions; it is stored as text
                // such as 640:360.
                String sizeFile = getCacheDir() + "/" + key + ".yuvsize";
                String sizeStr = width + ":" + height;
                fos = new FileOutputStream(sizeFile);
                fos.write(sizeStr.getBytes());
                fos.close();
                rgbBuf.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            keyPath = null;
        }
        return keyPath;
    }

    /**
     * When size is not null, fills it with the stored width and height before reading the frame.
     * Returns null if the size file is missing, its first line does not split into exactly two
     * parts, or any read fails.
     */
    public static byte[] loadYuv(String key, Point size) {
        String keyPath = getCacheDir() + "/" + key;
        String sizeFile = getCacheDir() + "/" + key + ".yuvsize";
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(sizeFile);
            br = new BufferedReader(fr);
            String sizeStr = br.readLine();
            String[] sizeSections = sizeStr.split(":");
            if (sizeSections.length == 2) {
                int width = Integer.valueOf(sizeSections[0]);
                int heigth = Integer.valueOf(sizeSections[1]);
                if (size != null) {
                    size.x = width;
                    size.y = heigth;
                }
                // Recomputes the same I420 length as saveYuv from the stored dimensions, so the
                // buffer matches the written file.
                byte[] bytes = new byte[Math.round(width * heigth * 3.0f / 2.0f)];
                FileInputStream fis = new FileInputStream(keyPath);
                fis.read(bytes);
                fis.close();
                br.close();
                return bytes;
            }
            fr.close();
            fr = null;
            if (null != fr)
                fr.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the frame and its size file separately, so a missing frame does not stop removal of
     * the size file, and the reverse.
     */
    static public void removeYuv(String key) {
        String keyPath = getCacheDir() + "/" + key;
        File file = new File(keyPath);
        if (file.exists()) file.delete();
        keyPath = getCacheDir() + "/" + key + ".yuvsize";
        file = new File(keyPath);
        if (file.exists()) file.delete();
    }

}
