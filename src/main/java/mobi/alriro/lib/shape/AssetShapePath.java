package mobi.alriro.lib.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * A shape outline read from an assets XML file such as "shape/path/1.xml":
 * {@code <shape width="100" height="100" path="M50,0 L100,100 L0,100 Z"/>}, where path is SVG
 * path data drawn in a width x height box.
 */
public class AssetShapePath {
    private final Context context;
    private final String assetPath;
    private float viewportWidth, viewportHeight;
    private Path path;

    public AssetShapePath(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    /** Reads the file; on failure the shape stays empty and getPath returns null. */
    public void parse() {
        try (InputStream is = context.getAssets().open(assetPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            viewportWidth = Float.parseFloat(parser.getAttributeValue(null, "width"));
            viewportHeight = Float.parseFloat(parser.getAttributeValue(null, "height"));
            path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "path"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A new path: the shape stretched to width x height pixels. */
    public Path getPath(int width, int height) {
        if (path == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(width / viewportWidth, height / viewportHeight);
        Path scaled = new Path();
        path.transform(matrix, scaled);
        return scaled;
    }
}
