/*
 * Shows a grid of wallpaper entries, each card with a preview read from a local path and a badge
 * on the wallpaper currently in use, and passes a tapped entry to an optional OnItemClickListener.
 * Unlike BaseStoreAdapter it does not page: the list comes whole from the constructor, and every
 * row is inflated from the same layout. getItemViewType only picks out null entries so that they
 * span the full grid. The saved preference that marks the current wallpaper is chosen on every
 * bind from AppConfig.
 */
package com.garleria.widget.mul_store.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.DisplayUtils;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list passed to the constructor keeps this empty list. Otherwise the caller's list is
     * used as it is.
     */
    private ArrayList<WallpaperBean.ItemData> items = new ArrayList<>();

    private boolean loading = false;
    private boolean finished = false;
    private Context context;
    private int categoryId;
    private Handler handler = new Handler();
    /**
     * Null by default, so taps do nothing until setItemClickListener is called. Each click reads
     * the field at that moment, so a later call affects cards that are already bound.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The layout manager is read here for the span lookup, so it must be set on recyclerView
     * beforehand.
     */
    public WallpaperAdapter(Context context, ArrayList<WallpaperBean.ItemData> data,
                            int categoryId, RecyclerView recyclerView) {
        if (data != null) {
            items = data;
        }
        this.context = context;
        this.categoryId = categoryId;
        setupSpanSizeLookup(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read: every row is built from item_download_lwp.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_lwp, parent, false);
        return new WallpaperItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WallpaperItemHolder) {
            WallpaperItemHolder itemHolder = (WallpaperItemHolder) holder;
            final WallpaperBean.ItemData item = items.get(position);

            // The entry is captured at bind time, so a tap reports the entry this card last
            // showed.
            itemHolder.cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });

            // Two columns, each 6 dp narrower, with height kept at a 504:896 ratio. On a 1080 px
            // screen where dpToPx gives 18, that is 540-18 = 522 px wide and 896*522/504 = 928 px
            // tall.
            int itemWidth = DisplayUtils.getScreenWidth(context) / 2 - WallpaperUtils.dpToPx(context, 6);
            int itemHeight = 896 * itemWidth / 504;

            // The new size goes into lp now but is applied with setLayoutParams only after the
            // badge has been decided.
            ViewGroup.LayoutParams lp = itemHolder.previewImage.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;

            // 当前正在使用的壁纸显示角标
            boolean showSubscript=false;
            // Which saved value marks the current wallpaper depends on AppConfig.wallpaperType, and
            // for 9 also on AppConfig.productName. Any other value leaves the badge hidden.
            switch(AppConfig.wallpaperType){
                case 3:
                    // Cases 3, 4, 9 and 11 show the badge only when the saved value equals the
                    // item's local path exactly.
                    showSubscript=LwpPrefs.getCurrentVideo(context).equals(item.localPaperPath);
                    break;
                case 4:
                    showSubscript=LwpPrefs.getCurrentParallax(context)
                            .equals(item.localPaperPath);
                    break;
                case 9:
                    // Only the product names bubble and fallingstar are matched; any other name
                    // leaves the badge hidden.
                    switch(AppConfig.productName){
                        case "bubble":
                            showSubscript=LwpPrefs.getCurrentBubble(context)
                                    .equals(item.localPaperPath);
                            break;
                        case "fallingstar":
                            showSubscript=LwpPrefs.getCurrentMeteor(context)
                                    .equals(item.localPaperPath);
                            break;
                    }
                    break;
                case 11:
                    showSubscript=LwpPrefs.getAppKeyValue(context).equals(item.localPaperPath);
                    break;
                case 8:
                    // Case 8 differs: the badge shows when the item path contains the saved water
                    // value anywhere, not only when the two are equal.
                    showSubscript=item.localPaperPath.contains(LwpPrefs.getCurrentWater(context));
                    break;
            }
            // Visibility is set on every bind, so a recycled card does not keep an earlier badge.
            itemHolder.subscriptImage.setVisibility(showSubscript?View.VISIBLE:View.GONE);
            itemHolder.previewImage.setLayoutParams(lp);
            // The preview loads from the item's local preview path, centre-cropped to the size set
            // above, with mul_store_load_fail shown while it waits.
            Glide.with(context).load(item.localPreviewPath).centerCrop()
                    .placeholder(R.drawable.mul_store_load_fail).into(itemHolder.previewImage);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // Null entries count as rows too.
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * RecyclerView居中显示底部加载动画的关键代码
     *
     * @param recyclerView recyclerView
     */
    private void setupSpanSizeLookup(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a lookup: non-null entries take one column and null
        // entries span the whole row.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == 0) { // 响应为 条目view 占1列
                        return 1;
                    } else { // 响应为 loading view
                        return gridLayoutManager.getSpanCount();
                    }
                }
            });
        }
    }

    /**
     * 根据positon位置返回需要加载的 view type.
     *
     * @param position 当前缓存位置
     * @return 0： 类型为 Item
     * 1： 类型为 loading view
     */
    @Override
    public int getItemViewType(int position) {
        WallpaperBean.ItemData item;
        // Positions past the end of items also map to type 1.
        item = position < items.size() ? items.get(position) : null;
        if (item == null) { // null 条目为 loading view
            return 1;
        } else { // 其它均为 条目
            return 0;
        }
    }


    private class WallpaperItemHolder extends RecyclerView.ViewHolder {
        private CardView cardRoot;
        private ImageView subscriptImage;
        private ImageView previewImage;
        private TextView jumpText;
        private TextView nameText;
        private ImageView gpIconImage;

        WallpaperItemHolder(View view) {
            super(view);
            // IDs come from item_download_lwp, the layout inflated in onCreateViewHolder.
            cardRoot = view.findViewById(R.id.item_root_view);
            subscriptImage = view.findViewById(R.id.img_subscript);
            previewImage = view.findViewById(R.id.img_widget);
            jumpText = view.findViewById(R.id.text_jump);
            nameText = view.findViewById(R.id.text_name);
            gpIconImage = view.findViewById(R.id.img_icon_gp);
        }
    }

    /**
     * Receives the entry whose card was tapped, as it was captured when the card was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(WallpaperBean.ItemData itemData);
    }
}
