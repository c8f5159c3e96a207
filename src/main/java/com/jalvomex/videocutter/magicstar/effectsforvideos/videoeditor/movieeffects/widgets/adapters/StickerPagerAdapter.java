/*
 * Supplies one sticker-grid fragment per ViewPager page, with page count and tab icons taken from
 * StickerMenuManager. Page 0 is a DIY sticker grid backed by a new DiyStickerAssetsManager. Every
 * other page gets a StickerSelectGridFragment fed from the menu resource at that index. Fragments
 * are tracked in fragmentList from getItem until destroyItem, so clearAll can free their bitmaps.
 * setPrimaryItem records the visible fragment that the DIY add and remove calls act on.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.DiyStickerAssetsManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.StickerGroupRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.StickerMenuManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.VideoStickerManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.type.StickerTypeEnum;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.DiyStickerSelectGridFragment;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerPagerTabStrip;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentStatePagerAdapter implements StickerPagerTabStrip.IconTabProvider {

    /**
     * Handed to each fragment getItem creates; null until setOnStickerItemClickListener is called.
     */
    StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    /**
     * Page the pager last marked as primary, set in setPrimaryItem.
     */
    Fragment currentFragment;
    /**
     * Fragment most recently built by getItem.
     */
    Fragment latestFragment;
    private FragmentManager mFragmentManager;
    protected Context mContext;
    private StickerMenuManager menuManager;
    private List<Fragment> fragmentList;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mFragmentManager = fm;
        // Shared manager obtained with the application context; its count and resources define the
        // pages.
        menuManager = StickerMenuManager.getInstance(RightVideoApplication.context);
        fragmentList = new ArrayList<>();
    }

    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        // Fragments built earlier received whatever listener was set at their creation; only the
        // latest one is updated here.
        if (latestFragment != null) {
            if (latestFragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) latestFragment).setOnTemplateIconItemClickListener(listener);
            } else if (latestFragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) latestFragment).setOnTemplateIconItemClickListener(listener);
            }
        }
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page rather than keep
        // existing fragments.
        return POSITION_NONE;
    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            DiyStickerAssetsManager diyStickerAssetsManager = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
            latestFragment = new DiyStickerSelectGridFragment();
            ((DiyStickerSelectGridFragment) latestFragment).initData(diyStickerAssetsManager);
            ((DiyStickerSelectGridFragment) latestFragment).setOnTemplateIconItemClickListener(listener);
        } else {
            // The resource at this index is cast to StickerGroupRes, so any other type throws a
            // ClassCastException here.
            VideoStickerManager stickerManager = ((StickerGroupRes) menuManager
                    .getRes(position)).getStickerManager();

            latestFragment = new StickerSelectGridFragment();
            ((StickerSelectGridFragment) latestFragment).initData(stickerManager);
            ((StickerSelectGridFragment) latestFragment).setOnTemplateIconItemClickListener(listener);
        }
        // Every live fragment is kept so clearAll can free its bitmaps; destroyItem drops
        // fragments once their page is destroyed.
        fragmentList.add(latestFragment);
        return latestFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // fragmentList is null after clearAll; the check lets page teardown still reach the
        // superclass.
        if (fragmentList != null) {
            fragmentList.remove(object);
        }
        super.destroyItem(container, position, object);
    }


    @Override
    public int getCount() {
        return menuManager.getCount();
    }

    public void clearAll() {
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                 if (fragment instanceof DiyStickerSelectGridFragment) {
                     ((DiyStickerSelectGridFragment) fragment).clearBitmapMemory();
                 } else if (fragment instanceof StickerSelectGridFragment) {
                     ((StickerSelectGridFragment) fragment).clearBitmapMemory();
                 }
            }
        }
        // After this, destroyItem skips its bookkeeping because the list is null.
        fragmentList = null;
    }

    @Override
    public Bitmap getPageIconResBitmap(int index) {
        // Tab icon for a page, taken straight from the menu resource at that index.
        return menuManager.getRes(index).getIconBitmap();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager passes the page it is showing; addDataDiySticker and removeDataDiySticker act
        // on this fragment.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }


    public void addDataDiySticker() {
        // Does nothing unless the visible page is the DIY grid.
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
            ((DiyStickerSelectGridFragment) getCurrentFragment()).addDataDiySticker();
        }
    }


    public void removeDataDiySticker(int index) {
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
            ((DiyStickerSelectGridFragment) getCurrentFragment()).removeDataDiySticker(index);
        }
    }
}
