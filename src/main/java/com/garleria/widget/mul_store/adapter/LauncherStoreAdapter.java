/*
 * Launcher-store version of the paged adapter: each item row gets a fixed download label on a
 * main-colour bar and a promotion image sized from the screen width. The size is worked out again
 * on every bind, and Glide loads the image with a listener that sets the base class's imageLoaded
 * flag. Paging, loading and footer rows are handled in BaseStoreAdapter.
 */
package com.garleria.widget.mul_store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.DisplayUtils;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.widget.mul_store.data.ItemData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class LauncherStoreAdapter extends BaseStoreAdapter{

    public LauncherStoreAdapter(Context context, ArrayList<ItemData> items, int categoryId,
                                RecyclerView recyclerView){
        super(context, items, categoryId, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_launcher_store, parent, false);
        return new LauncherItemHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof LauncherItemHolder){
            final LauncherItemHolder itemHolder = (LauncherItemHolder) holder;
            // No null check is made on the entry; the holder type check above is the only guard.
            final ItemData data = items.get(position);
            // Label text, colour and bar background are set again on every bind, since holders are
            // reused across rows.
            itemHolder.jumpText.setText(context.getResources().getString(R.string.download));
            itemHolder.jumpText.setTextColor(context.getResources().getColor(R.color.white));

            itemHolder.rootLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                }
            });

            itemHolder.bottomLayout.setBackgroundResource(R.color.main_color);

            // Width is a third of the screen, and height keeps a 368:432 ratio. On a 1080 px
            // screen that gives 360 px wide and 432*360/368 = 422 px tall, after integer division.
            int itemWidth = DisplayUtils.getScreenWidth(context) / 3;
            int itemHeight = 432 * itemWidth / 368;

            ViewGroup.LayoutParams lp = itemHolder.widgetImage.getLayoutParams();
            // The image is 8 dp narrower than its third, while its height comes from the full
            // third.
            lp.width = itemWidth - WallpaperUtils.dpToPx(context, 8);
            lp.height = itemHeight;
            itemHolder.widgetImage.setLayoutParams(lp);

            // HTTP图片预览
            try{
                // mul_store_load_fail serves as both placeholder and error image.
                Glide.with(context).load(data.getPromotionImage())
                        .placeholder(R.drawable.mul_store_load_fail).error(R.drawable.mul_store_load_fail).listener(
                        new RequestListener<String, GlideDrawable>(){

                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean isFromMem, boolean isFirstResource){
                                resource.getIntrinsicWidth();
                                resource.getIntrinsicHeight();
                                // Sets the base class flag on the first image that arrives; it is
                                // never cleared here.
                                if(imageLoaded == false){
                                    imageLoaded = true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                             Target<GlideDrawable> target,
                                             boolean isFirstResource){
                                // Returning false leaves Glide to show the error drawable.
                                return false;
                            }
                        }).into(itemHolder.widgetImage);

            }catch(Exception e){
                // An exception or OutOfMemoryError thrown while starting the request falls back to
                // mul_store_load_fail.
                itemHolder.widgetImage.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                itemHolder.widgetImage.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            }
        }
    }


    /**
     * 条目 view
     */
    private class LauncherItemHolder extends PlaceholderViewHolder{
        private LinearLayout rootLayout;
        private ImageView widgetImage;
        private RelativeLayout bottomLayout;
        private TextView jumpText;

        LauncherItemHolder(View view){
            super(view);

            // IDs come from item_launcher_store, the layout inflated in createItemViewHolder.
            rootLayout = (LinearLayout) view.findViewById(R.id.item_root_layout);
            widgetImage = (ImageView) view.findViewById(R.id.img_widget);
            jumpText = (TextView) view.findViewById(R.id.text_jump);
            bottomLayout = (RelativeLayout) view.findViewById(R.id.layout_item_bottom);
        }
    }

}
