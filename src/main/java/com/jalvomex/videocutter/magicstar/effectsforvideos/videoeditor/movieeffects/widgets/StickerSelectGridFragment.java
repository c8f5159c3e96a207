/*
 * Shows one VideoStickerManager's stickers in a five-column grid and reports a tapped sticker's
 * WBRes to the listener. The adapter and the click lookup both read the same manager, so an
 * adapter position is used directly as the index into getRes. clearBitmapMemory drops the
 * adapter's bitmaps and detaches it from the grid.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.VideoStickerManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.StickerSelectAdapter;

import mobi.alriro.lib.resource.WBRes;

/**
 * Grid of the stickers of one asset group. Call initData before the view is created, because
 * onCreateView builds the adapter from the manager.
 */
public class StickerSelectGridFragment extends Fragment {

	public interface OnStickerIconItemClickListener {
		void onTemplateIconItemClick(WBRes res);

		void onItemDelBtnClick(int position);

		void onItemAddClick();

		void onGiphySearchClick();
	}

	private VideoStickerManager manager;
	private StickerSelectAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Optional: taps are dropped while it is null. Only onTemplateIconItemClick is called from
	 * this class.
	 */
	private OnStickerIconItemClickListener listener;

	public void initData(VideoStickerManager manager){
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code with no layout file; the RecyclerView is the whole fragment view.
		recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
		adapter = new StickerSelectAdapter(getContext(), manager);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(listener != null){
					listener.onTemplateIconItemClick(manager.getRes(position));
				}
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return recyclerView;
	}

	public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * Repeated calls do no more work, since adapter is nulled here; if the view is created again,
	 * onCreateView builds a fresh adapter.
	 */
	public void clearBitmapMemory(){
		if(adapter != null){
			adapter.clearAll();
		}
		adapter = null;
		if(recyclerView != null){
			recyclerView.setAdapter(null);
			recyclerView.removeAllViews();
		}
	}
}
