/*
 * Adds an empty-state row on top of BaseAdapter. Once setEntities has been called and the list is
 * empty, getItemCount counts one extra row and onGetItemViewType gives it EMPTY_TYPE. That row is
 * inflated from getEmptyLayout as an EmptyViewHolder filled from getEmptyString and getEmptyImage,
 * and binding skips it. Subclasses may override those three hooks.
 */
package com.dallavan.app.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.app.R;

import java.util.List;

/**
 * 基于recyclerviewAdapter的基础适配器 不需要再建被观察者模式<br />
 * 统一接口处理ItemViewType和监听事件，逻辑处理交给子类更为方便<br />
 * 提供HeaderView和FooterView功能<br />
 * 调用setEntities后数据为空 则显示emptyItem<br />
 * 数据不为空时，emptyView消失<br />
 */
public abstract class BaseEmptyAdapter<T, VH extends BaseViewHolder> extends BaseAdapter<T, VH> {



    private boolean hasSetData = false;
    /**
     * 4096 is below both header and footer bases, so isItemType treats it as an item type.
     * Subclass item types must avoid this value.
     */
    private static final int EMPTY_TYPE = 1 << 12;

    public BaseEmptyAdapter(Context context) {
        super(context);
    }


    public BaseEmptyAdapter(Context context, ItemClickListener listener) {
        super(context, listener);
    }

    /**
     * 在列表数据返回时调用，此时置为true，防止未设置数据前就显示空视图
     */
    @Override
    public void setEntities(List<T> entities) {
        hasSetData = true;
        super.setEntities(entities);
    }


    @Override
    protected int onGetItemViewType(int position) {
        // Example: 1 header and an empty list after setEntities. The count is 1 + 1 = 2, and
        // position 1 falls in the item range, so it gets EMPTY_TYPE.
        return getEntities().isEmpty() ? EMPTY_TYPE : super.onGetItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty row is built here directly, so it never passes through the base path that
        // attaches the click listener.
        if (viewType == EMPTY_TYPE) {
            View itemView = inflater.inflate(getEmptyLayout(), parent, false);
            return new EmptyViewHolder(itemView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    @Override
    public final void onBindViewHolder(BaseViewHolder vh, int position) {
        // Without this return, the base class would pass the empty row to onBindItemHolder with an
        // index into an empty list.
        if (getItemViewType(position) == EMPTY_TYPE) {
            return;
        }
        super.onBindViewHolder(vh, position);

    }

    @Override
    protected int onGetItemViewRes(int itemViewType) {
        if (itemViewType == EMPTY_TYPE) {
            return getEmptyLayout();
        }
        return super.onGetItemViewRes(itemViewType);
    }

    @Override
    public int getItemCount() {
        // hasSetData never goes back to false, so emptying the list later with clear or removeItem
        // also shows the empty row.
        int count = getEntities().size() == 0 && hasSetData ? 1 : 0;
        return count + super.getItemCount();
    }

    protected int getEmptyImage() {
        return R.mipmap.ic_default_empty;
    }

    protected int getEmptyLayout() {
        return R.layout.list_view_default_empty;
    }

    protected String getEmptyString() {
        return "暂无数据";
    }

    /**
     * This is an inner class so its constructor can call the adapter's overridable getters. A
     * layout without tv_empty or iv_empty is handled by skipping that view.
     */
    class EmptyViewHolder extends BaseViewHolder {
        TextView tvEmpty;
        ImageView ivEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = itemView.findViewById(R.id.tv_empty);
            if (tvEmpty != null) {
                tvEmpty.setText(getEmptyString());
            }
            ivEmpty = itemView.findViewById(R.id.iv_empty);
            // A value of 0 or less leaves the image as the layout defines it.
            if (getEmptyImage() > 0 && ivEmpty != null) {
                ivEmpty.setImageResource(getEmptyImage());
            }

        }

    }
}
