/*
 * Keyboard-store version of the paged adapter: each item row shows the item's name and its
 * promotion image, which Glide loads. Its holder extends PlaceholderViewHolder, and
 * BaseStoreAdapter.onBindViewHolder checks for that type when it routes a bind here. Loading,
 * footer and paging are handled in the base class.
 */
package com.garleria.widget.mul_store.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.data.ItemData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class KeyboardStoreAdapter extends BaseStoreAdapter {

    public KeyboardStoreAdapter(Context context, ArrayList<ItemData> items, int type, RecyclerView recyclerView) {
        super(context, items, type, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_keyboard_store, parent, false);
        return new KeyboardItemHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 当 ItemData 为 null 时，为加载更多的 viewHolder
        ItemData data = items.get(position);
        // Returns before touching the holder when the entry is the null loading marker.
        if (data == null) {
            return;
        }
        if (holder instanceof KeyboardItemHolder) {
            KeyboardItemHolder keyboardItemHolder = (KeyboardItemHolder) holder;

            keyboardItemHolder.titleText.setText(data.getName());
            keyboardItemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            try {
                // Glide shows keyboard_store_item_default while loading and on error. Both
                // listener callbacks return false, so Glide still sets the loaded image or the
                // error drawable itself.
                Glide.with(context).load(data.getPromotionImage()).placeholder(R.drawable.keyboard_store_item_default)
                        .error(R.drawable.keyboard_store_item_default).listener(
                        new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean isFromMem,
                                             boolean isFirstResource) {
                                resource.getIntrinsicWidth();
                                resource.getIntrinsicHeight();
                                // This is the base class's imageLoaded flag. The first image to
                                // arrive sets it, and it stays true afterwards.
                                if (imageLoaded == false) {
                                    // 当网络图片完全成功加载完成，则 imageLoaded 置为 true
                                    imageLoaded = true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean isFirstResource) {
                                // Returning false leaves Glide to show the error drawable.
                                return false;
                            }

                        })
                        .into(keyboardItemHolder.picImage);
            } catch (Exception e) {
                // An exception or OutOfMemoryError thrown while starting the request shows
                // mul_store_load_fail instead. Failures during the load itself go to onException.
                keyboardItemHolder.picImage.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                keyboardItemHolder.picImage.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            }
        }
    }

    /**
     * Because this holder is a PlaceholderViewHolder, BaseStoreAdapter.onBindViewHolder calls
     * bindItemViewHolder for it.
     */
    private class KeyboardItemHolder extends PlaceholderViewHolder {
        private ConstraintLayout rootLayout;
        private ImageView picImage;
        private TextView titleText;

        KeyboardItemHolder(View view) {
            super(view);
            // IDs come from item_keyboard_store, the layout inflated in createItemViewHolder.
            rootLayout= (ConstraintLayout) view.findViewById(R.id.keyboard_item_root_view);
            picImage = (ImageView) view.findViewById(R.id.img_store_keyboard_item_pic);
            titleText = (TextView) view.findViewById(R.id.text_store_keyboard_item_title);
        }
    }
}
