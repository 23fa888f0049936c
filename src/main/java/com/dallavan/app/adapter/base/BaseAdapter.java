/*
 * Serves one RecyclerView position range made of header views, then the entity list, then footer
 * views. Subclasses supply item layouts, holders and binding through the protected onGet and
 * onBind hooks. Header and footer views sit in SparseArrays keyed by view types counted up from
 * separate bases. getItemViewType maps a position to its section, and getItemView returns the
 * stored view for those types. For item rows only, the holder is tagged on the view, and a click
 * turns its layout position into an entity index by subtracting the header count.
 */
package com.dallavan.app.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于recyclerviewAdapter的基础适配器 不需要再建被观察者模式<br />
 * 统一接口处理ItemViewType和监听事件，逻辑处理交给子类更为方便<br />
 * 提供HeaderView和FooterView功能<br />
 *
 */
public class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    public Context mContext;
    private int headerTypeStart = 0x00010000;//headerholder起始位置 避免与正常的类型重合 view类型是从R里生成
    /**
     * Footer types start from their own base so their keys never collide with header keys. Both
     * counters only grow, even after the views are cleared.
     */
    private int footerTypeStart = 0x00020000;
    protected ItemClickListener itemClickListener;
    /**
     * Each key is a view type and each value is the single view for that type. Because SparseArray
     * keeps keys sorted and keys are handed out in increasing order, keyAt(i) follows insertion
     * order.
     */
    private final SparseArray<View> headerItem = new SparseArray<>();
    private final SparseArray<View> footerItem = new SparseArray<>();
    protected LayoutInflater inflater;
    /**
     * This is never null after construction, since setEntities swaps null for an empty list.
     */
    private List<T> entities;


    public BaseAdapter(Context context) {
        this(context, null);
    }

    public BaseAdapter(Context context, ItemClickListener listener) {
        this.mContext = context;
        itemClickListener = listener;
        inflater = LayoutInflater.from(context);
        entities = new ArrayList<T>();
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = getItemView(parent, viewType);
        // Header and footer views never get this listener, so only entity rows report clicks.
        if (itemClickListener != null && isItemType(viewType)) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("rawtypes")
                @Override
                public void onClick(View v) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                    if (holder != null) {
                        // Example: with 2 headers, a tap at layout position 5 reports entity index
                        // 3.
                        itemClickListener.onItemClick(v, holder.getLayoutPosition() - headerItem.size());
                    }
                }
            });
        }
        if (isItemType(viewType)) {
            // A custom holder from the subclass is tagged as well, so the click handler can read
            // its position.
            VH holder = onGetItemViewHolder(itemView, viewType);
            if (holder != null) {
                if (isItemType(viewType)) {
                    itemView.setTag(holder);
                }
                return holder;
            }
        }
        // This fallback serves header and footer views and item types without a custom holder.
        // Only item types get the tag that the click handler needs.
        BaseViewHolder holder = new BaseViewHolder(itemView);
        if (isItemType(viewType)) {
            itemView.setTag(holder);
        }
        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers take positions 0 to headerCount-1, entities come next, and footers take the last
        // footerCount positions.
        if (position < headerItem.size()) {
            return headerItem.keyAt(position);
        }
        if (position < getItemCount() - footerItem.size()) {
            return onGetItemViewType(position);
        }
        // Example: 3 footers and getItemCount 10. Position 8 gives keyAt(3 - 2), which is
        // keyAt(1), the second footer.
        return footerItem.keyAt(footerItem.size() - (getItemCount() - position));
    }

    /**
     * 判断类型是否是处理item类型
     */
    public boolean isItemType(int type) {
        // A subclass must keep its own item view types out of the header and footer ranges, or
        // they are treated as header or footer types.
        return headerItem.indexOfKey(type) < 0 && footerItem.indexOfKey(type) < 0;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {

        if (position < headerItem.size()) {
            onBindHeaderHolder(viewHolder, position);
        } else if (position < getItemCount() - footerItem.size()) {
            // Item binding receives both the entity index and the raw adapter position.
            onBindItemHolder((VH) viewHolder, position - headerItem.size(), position);
        } else {
            onBindFooterHolder(viewHolder, position);
        }
    }

    private View getItemView(ViewGroup parent, int viewType) {
        if (headerItem.indexOfKey(viewType) >= 0) {
            // The stored view itself is returned; it is not inflated again.
            return headerItem.get(viewType);
        } else if (footerItem.indexOfKey(viewType) >= 0) {
            return footerItem.get(viewType);
        }
        int layoutRes = onGetItemViewRes(viewType);
        View itemView;
        // A positive layout resource takes priority, and otherwise onGetItemView supplies the
        // view. A subclass must override one of these two hooks, since both defaults give no view.
        if (layoutRes > 0) {
            itemView = inflater.inflate(layoutRes, parent, false);
        } else {
            itemView = onGetItemView(parent, viewType);
        }
        return itemView;
    }


    /**
     * 如果需要自定义viewholder则可以重写
     */
    protected VH onGetItemViewHolder(View itemView, int itemViewType) {
        return null;
    }

    /**
     * onCreateViewHolder时候生成itemView 优先通过布局文件创建<br />
     * 布局资源无效时使用此方法
     */
    protected View onGetItemView(ViewGroup parent, int itemViewType) {
        return null;
    }

    /**
     * onCreateViewHolder时候生成itemView
     */
    protected int onGetItemViewRes(int itemViewType) {
        return -1;
    }

    /**
     * 获取真实的item总数 包含了headerview和footerview
     */
    @Override
    public int getItemCount() {
        int count = footerItem.size() + headerItem.size();
        if (entities != null) {
            count += entities.size();
        }
        return count;
    }

    /**
     * 获取对应的viewtype
     */
    protected int onGetItemViewType(int position) {
        return 0;
    }

    protected void onBindHeaderHolder(RecyclerView.ViewHolder holder, int position) {

    }

    protected void onBindItemHolder(VH holder, int position, int layoutPosition) {

    }

    protected void onBindFooterHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     * 添加header布局
     */
    public void addHeaderView(View view) {
        // Every call takes a new type key, so the same view added twice gets two types.
        headerItem.put(headerTypeStart++, view);
        notifyDataSetChanged();
    }

    /**
     * 添加header布局
     *
     * @param parent    recyclerview的parent
     */
    public View addHeaderView(int layoutRes, RecyclerView parent) {
        // Unlike addHeaderView(View), this does not call notifyDataSetChanged, so the caller must
        // refresh the adapter for the view to show.
        View view = inflater.inflate(layoutRes, parent, false);
        headerItem.put(headerTypeStart++, view);
        return view;
    }

    /**
     * 添加footer布局
     */
    public void addFooterView(View view) {
        footerItem.put(footerTypeStart++, view);
        notifyDataSetChanged();
    }

    /**
     * 添加footer布局
     *
     * @param parent    recyclerview的parent
     */
    public View addFooterView(int layoutRes, RecyclerView parent) {
        // Like the header version, this does not notify the adapter.
        View view = inflater.inflate(layoutRes, parent, false);
        footerItem.put(footerTypeStart++, view);
        return view;
    }

    /**
     * 清空footerView
     */
    public void clearFooterView() {
        footerItem.clear();
        notifyDataSetChanged();
    }

    /**
     * 清空headerview
     */
    public void clearHeaderView() {
        headerItem.clear();
        notifyDataSetChanged();
    }

    /**
     * itemview点击事件
     */
    public interface ItemClickListener {
        /**
         * listview itemview点击事件
         *
         * @param position item的position
         */
        void onItemClick(View parent, int position);

    }

    public List<T> getEntities() {
        return entities;
    }

    public void setEntities(List<T> list) {
        // null starts a new empty list, leaving the caller's earlier list alone, while a non-null
        // list replaces it by reference, so later changes to the caller's list affect the adapter.
        if (list == null) {
            this.entities = new ArrayList<T>();
        } else {
            this.entities = list;
        }
        notifyDataSetChanged();
    }

    public void addItem(T t) {
        if (t == null) {
            return;
        }
        // The new entity goes after the existing ones but still before any footers.
        entities.add(t);
        notifyDataSetChanged();
    }

    public void addItem(int position, T t) {
        if (t == null) {
            return;
        }
        // position is an entity index, not a layout position. An out-of-range value throws from
        // List.add.
        entities.add(position, t);
        notifyDataSetChanged();
    }

    public void addItems(List<? extends T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        entities.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 得到真实数据
     */
    public T getItem(int position) {
        // An out-of-range index returns null instead of throwing.
        if (position >= 0 && position < entities.size()) {
            return entities.get(position);
        }
        return null;
    }

    /**
     * 得到LayoutPosition对应的数据 从0开始
     */
    public T getItemForLayoutPosition(int layoutPosition) {
        // Example: 1 header and 4 entities. Layout 0 gives null, layouts 1 to 4 map to entities 0
        // to 3, and layout 5 onward (the footers) gives null.
        if (layoutPosition < headerItem.size()) {
            return null;
        } else {
            if (layoutPosition < headerItem.size() + entities.size()) {
                return getItem(layoutPosition - headerItem.size());
            } else {
                return null;
            }
        }
    }


    public T removeItem(int position) {
        // Because getItem checks the range, a bad index removes nothing and returns null. A null
        // element at a valid index is also left in place.
        T t = getItem(position);
        if (t != null) {
            entities.remove(position);
            notifyDataSetChanged();
        }
        return t;
    }

    public T removeItem(T t) {
        if (t == null) {
            return null;
        }
        // This removes the first equal element if there is one, and returns the argument even when
        // nothing was removed.
        entities.remove(t);
        notifyDataSetChanged();
        return t;
    }

    public void clear() {
        entities.clear();
        notifyDataSetChanged();
    }
}
