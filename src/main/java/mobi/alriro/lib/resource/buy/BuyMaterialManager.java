package mobi.alriro.lib.resource.buy;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes one BuyMaterial per name. A material starts locked unless it was unlocked before; the
 * unlocked names are kept in the application's SharedPreferences.
 */
public class BuyMaterialManager {
    private static final String PREFS_NAME = "buy_material";
    private static BuyMaterialManager instance;

    private final Map<String, BuyMaterial> materials = new HashMap<>();

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    public synchronized BuyMaterial createBuyMaterial(String buyName) {
        BuyMaterial material = materials.get(buyName);
        if (material == null) {
            material = new BuyMaterial(buyName, !prefs().getBoolean(buyName, false));
            materials.put(buyName, material);
        }
        return material;
    }

    /** Saves whether the named material is unlocked. */
    void saveLook(String buyName, boolean look) {
        prefs().edit().putBoolean(buyName, !look).apply();
    }

    private SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
