/*
 * Shows the user's own stickers from a DiyStickerAssetsManager in a five-column grid and passes
 * taps, deletes and add requests to a listener of the StickerSelectGridFragment type. initData
 * must run before the view is created, because onCreateView hands the stored manager to the
 * adapter. The hint text is checked once at creation and again after each delete or add tap: it is
 * hidden when the adapter holds more than one item and shown otherwise. clearBitmapMemory drops
 * the adapter and detaches it from the list. After that call, addDataDiySticker and
 * removeDataDiySticker do nothing.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.DiyStickerAssetsManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.DiyStickerSelectAdapter;

public class DiyStickerSelectGridFragment extends Fragment {

	private DiyStickerAssetsManager manager;
	private DiyStickerSelectAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * May be null; every forwarding call checks it first, so taps before
	 * setOnTemplateIconItemClickListener are simply dropped.
	 */
	private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
	private TextView diy_txt;

	public void initData(DiyStickerAssetsManager manager){
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		diy_txt = (TextView) view.findViewById(R.id.diy_txt);
		diy_txt.setTypeface(RightVideoApplication.TextFont);

		// This local shadows the manager field, which is why the adapter below is given
		// this.manager.
		GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
		recyclerView.setLayoutManager(manager);

		adapter = new DiyStickerSelectAdapter(getContext(), this.manager);

		recyclerView.setAdapter(adapter);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position) {
				if(listener != null){
					// The adapter position is shifted down by one before the lookup, so a tap at
					// position 1 asks the manager for resource 0.
					listener.onTemplateIconItemClick(DiyStickerSelectGridFragment.this.manager.getRes(position - 1));
				}
			}

			@Override
			public void onItemDelBtnClick(int position) {
				if(listener != null){
					listener.onItemDelBtnClick(position);
				}
				// A count of exactly 1 is treated as having no stickers, so the hint stays
				// visible.
				if(adapter.getItemCount() > 1){
					diy_txt.setVisibility(View.GONE);
				} else {
					diy_txt.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onItemAddClick(){
				if(listener != null){
					listener.onItemAddClick();
				}
				if(adapter.getItemCount() > 1){
					diy_txt.setVisibility(View.GONE);
				} else {
					diy_txt.setVisibility(View.VISIBLE);
				}
			}
		});

		// Sets the hint's first state from the count the adapter starts with, before any tap.
		if(adapter.getItemCount() > 1){
			diy_txt.setVisibility(View.GONE);
		} else {
			diy_txt.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
		this.listener = listener;
	}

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

	/**
	 * The resource is added to the manager, not to the adapter; the adapter check only ties the
	 * call to the view still being live after clearBitmapMemory.
	 */
	public void addDataDiySticker(){
		if(adapter != null){
			manager.addRes();
		}
	}

	/**
	 * Removal goes through the adapter, unlike adding, which goes through the manager.
	 */
	public void removeDataDiySticker(int position){
		if(adapter != null){
			adapter.removeData(position);
		}
	}
}
