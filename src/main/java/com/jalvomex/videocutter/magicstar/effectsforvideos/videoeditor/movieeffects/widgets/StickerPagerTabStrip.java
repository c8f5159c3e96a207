/*
 * Builds one square icon tab per ViewPager page and keeps the highlight on the selected page.
 * setViewPager reads the icons from the pager's adapter, wires each tab's tap to setCurrentItem
 * and page changes to selectTab. release recycles the icons before it removes the tabs.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A row of icon tabs, one per page of the ViewPager, with the icons from the pager's adapter
 * (an IconTabProvider). Tapping a tab shows its page; the current page's tab is highlighted.
 */
public class StickerPagerTabStrip extends HorizontalScrollView {

	public interface IconTabProvider {
		Bitmap getPageIconResBitmap(int index);
	}

	private LinearLayout tabsContainer;
	private ViewPager pager;

	public StickerPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		// The tabs go into this single child, because a HorizontalScrollView holds only one direct
		// child.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Clears tabs from an earlier call so the strip matches the new adapter's page count.
		release();
		// Throws ClassCastException unless the adapter implements IconTabProvider.
		IconTabProvider provider = (IconTabProvider) pager.getAdapter();
		// Tabs are 48dp squares with 10dp padding on each side, leaving about 28dp for the icon.
		int size = ScreenInfoUtil.dip2px(getContext(), 48);
		int padding = ScreenInfoUtil.dip2px(getContext(), 10);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			ImageView tab = new ImageView(getContext());
			tab.setPadding(padding, padding, padding, padding);
			tab.setImageBitmap(provider.getPageIconResBitmap(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StickerPagerTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(size, size));
		}
		// Highlights the starting page, since onPageSelected reports only later changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			// Exactly one tab turns light gray when position is in range; an out-of-range position
			// leaves all of them transparent.
			tab.setBackgroundColor(i == position ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}

	/**
	 * Recycles the tab icons and removes the tabs.
	 */
	public void release() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			BitmapLoader.recycleImageView((ImageView) tabsContainer.getChildAt(i));
		}
		tabsContainer.removeAllViews();
	}
}
