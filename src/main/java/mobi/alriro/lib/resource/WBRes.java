package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * A named material shown in a list: its icon, where the icon comes from, and, for paid
 * materials, the BuyMaterial that says whether it is still locked.
 */
public class WBRes {

    /** Where a file comes from: a resource id, an assets path, or a file path. */
    public enum LocationType {
        RES, ASSERT, CACHE
    }

    private Context context;
    private String name;
    protected String iconFileName;
    protected int iconID = -1;
    protected LocationType iconType;
    private boolean isNewValue;
    private String buyName;
    private BuyMaterial buyMaterial;
    private int colorIcon;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public Bitmap getIconBitmap() {
        return decodeBitmap(iconType, iconFileName);
    }

    /** RES decodes iconID, ASSERT the assets file and CACHE the file path; otherwise null. */
    protected Bitmap decodeBitmap(LocationType type, String fileName) {
        if (type == LocationType.RES) {
            return BitmapLoader.decodeResource(getResources(), iconID);
        } else if (type == LocationType.ASSERT) {
            return BitmapLoader.load(getResources(), fileName);
        } else if (type == LocationType.CACHE) {
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public void setIsNewValue(boolean isNewValue) {
        this.isNewValue = isNewValue;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    public int getColorIcon() {
        return colorIcon;
    }

    public void setColorIcon(int colorIcon) {
        this.colorIcon = colorIcon;
    }
}
