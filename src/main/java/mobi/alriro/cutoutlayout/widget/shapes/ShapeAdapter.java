/*
 * Shows the shape resources from ShapeResources as tiles that are 80dp wide and fill the parent's
 * height, each with an icon and a selection mark. createItemHolder builds the holders and bindItem
 * fills them by position. A click reports the position and its WBRes to the registered
 * ItemClickListener, then moves the selection. The selected index is the only view state the
 * adapter keeps, and it starts at 0, so the first tile is marked before any click.
 */
package mobi.alriro.cutoutlayout.widget.shapes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.resources.ShapeResources;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ShapeAdapter extends RecyclerView.Adapter {
    private Context context;

    private ShapeResources resources;

    private ItemClickListener listener;

    /**
     * Index of the marked tile; bindItem compares every bound position against it.
     */
    private int selectedPosition=0;
    public ShapeAdapter(Context context) {
        this.context = context;
        // The adapter reads every item and the item count from this shared resource instance.
        resources=ShapeResources.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShapeHolder) holder,position);
    }

    public ShapeHolder createItemHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so the layout file's root params are not
        // applied; the next line sets them explicitly.
        View  view=inflater.inflate(R.layout.item_shape,null,true);
        // Width is 80dp converted to pixels for this device, and height matches the parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dp2px(context,80),
                RecyclerView.LayoutParams.MATCH_PARENT));
        ShapeHolder holder=new ShapeHolder(view);
        return holder;
    }

    public void bindItem(final ShapeHolder holder, final int position){
        WBRes res=resources.getRes(position);

        holder.image.setImageBitmap(res.getIconBitmap());
        // INVISIBLE rather than GONE keeps the mark's space reserved, so a tile's layout does not
        // shift when its selection changes.
        holder.selectMark.setVisibility(position==selectedPosition?View.VISIBLE:View.INVISIBLE);

        // The tile's resource is stored on its view, so code holding only the view can reach it.
        holder.itemView.setTag(res);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is told before the selection moves, and it receives the resource
                // looked up again by position rather than the tagged one.
                listener.itemClick(holder.itemView, position,
                        resources.getRes(position));
                setSelectedPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.getCount();
    }



    /**
     * Both the old and the new position are refreshed, so the old tile loses its mark and the new
     * one gains it; for example, going from 0 to 3 notifies items 0 and 3.
     */
    public void setSelectedPosition(int selectedPosition) {
        int old=this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(old);
        notifyItemChanged(this.selectedPosition);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener{
        void itemClick(View view,int position, WBRes res);
    }

    /**
     * Caches the icon and mark views found once per inflated tile.
     */
    class ShapeHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private ImageView selectMark;

        public ShapeHolder(View itemView) {
            super(itemView);
            image= (ImageView) itemView.findViewById(R.id.img_res);
            selectMark= (ImageView) itemView.findViewById(R.id.img_select);
        }
    }
}
