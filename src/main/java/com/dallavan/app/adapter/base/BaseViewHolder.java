/*
 * Plain RecyclerView holder used as the common holder type for both base adapters.
 */
package com.dallavan.app.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义列表项ViewHolder
 *
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
