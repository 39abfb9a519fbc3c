/*
 * Holds a list item view for RecyclerView and adds nothing beyond the base ViewHolder.
 */
package com.garleria.widget.mul_store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

}
