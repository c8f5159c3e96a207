/*
 * Builds one process-wide list of shape resources from an asset folder and serves them by index.
 * The constructor only counts the folder's files and makes one resource per number. Each icon is
 * parsed and drawn anew whenever getIconBitmap is called.
 */
package mobi.alriro.cutoutlayout.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.shape.AssetShapePath;

/**
 * One resource per shape file in assets shape/path/, named 1.xml, 2.xml, ...; the icon of each is
 * its path drawn in white.
 */
public class ShapeResources {
    private static final String SHAPE_FOLDER = "shape/path";

    private static final int ICON_SIZE = 120;

    private static ShapeResources instance;

    /**
     * Filled once in the constructor and not changed afterwards.
     */
    private final List<WBRes> resList = new ArrayList<>();

    public static ShapeResources getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton keeps no activity alive.
            instance = new ShapeResources(context.getApplicationContext());
        }
        return instance;
    }

    private ShapeResources(final Context context) {
        // If listing fails, the list stays empty and getCount returns 0.
        String[] files = new String[0];
        try {
            files = context.getAssets().list(SHAPE_FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Paths come from the count, not the listed names: with 3 files the paths are 1.xml, 2.xml
        // and 3.xml, whatever the files are called.
        for (int i = 1; i <= files.length; i++) {
            final String path = SHAPE_FOLDER + "/" + i + ".xml";
            resList.add(new WBRes() {
                @Override
                public Bitmap getIconBitmap() {
                    AssetShapePath shape = new AssetShapePath(context, path);
                    shape.parse();
                    // Each call allocates a new 120x120 ARGB bitmap, which the caller then owns.
                    Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    new Canvas(icon).drawPath(shape.getPath(ICON_SIZE, ICON_SIZE), paint);
                    return icon;
                }
            });
        }
    }

    public int getCount() {
        return resList.size();
    }

    public WBRes getRes(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
        return resList.get(index);
    }
}
