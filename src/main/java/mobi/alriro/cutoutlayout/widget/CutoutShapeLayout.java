/*
 * Builds a horizontal, scrolling strip of cutout shapes in code: a RecyclerView fed by a
 * ShapeAdapter fills the whole frame. A tap on a shape reaches the registered listener through the
 * adapter's click callback.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.cutoutlayout.widget.shapes.ShapeAdapter;
import mobi.alriro.lib.resource.WBRes;

/**
 * A horizontal list of the cutout shapes.
 */
public class CutoutShapeLayout extends FrameLayout {
    private ShapeAdapter adapter;

    public CutoutShapeLayout(Context context) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ShapeAdapter(context);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnShapeSelectListener(OnShapeSelectListener listener) {
        // The method reference binds to this listener now, so passing null throws
        // NullPointerException here. The view, position and resource of the tap pass straight
        // through.
        adapter.setItemClickListener(listener::onShapeSelect);
    }

    public interface OnShapeSelectListener {
        void onShapeSelect(View view, int position, WBRes res);
    }
}
