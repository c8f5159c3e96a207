package mobi.alriro.lib.resource.buy;

/**
 * The lock of a paid material. isLook() is true while the material is locked, that is until a
 * rewarded ad has been watched for it; setLook saves the state under the material's name.
 */
public class BuyMaterial {
    private final String buyName;
    private boolean look;

    BuyMaterial(String buyName, boolean look) {
        this.buyName = buyName;
        this.look = look;
    }

    public boolean isLook() {
        return look;
    }

    public void setLook(boolean look) {
        this.look = look;
        BuyMaterialManager.getInstance().saveLook(buyName, look);
    }
}
