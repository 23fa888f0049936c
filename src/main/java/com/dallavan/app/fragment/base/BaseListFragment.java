/*
 * Base for fragments that show a paged list in an XRecyclerView. initRefreshRecyclerView sets up
 * the view and the adapter, and it must run before any loading because later steps use both
 * fields. Pull-to-refresh resets page to 1 and load-more increments it, then loadListData sends
 * the subclass's params for that page. Responses that isRecyclerViewDataRequest claims replace the
 * list on page 1 and append on later pages; all other responses go to the base class.
 */
package com.dallavan.app.fragment.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.prirara.HttpManager;
import com.prirara.param.BaseHttpParam;
import com.dallavan.app.adapter.base.BaseAdapter;
import com.dallavan.app.widget.LinearDecorator;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment {
    private XRecyclerView xRecyclerView;

    protected BaseAdapter<T, ?> adapter;
    /**
     * 1-based and equal to the page of the request in flight; a failed load-more moves it back, so
     * the next attempt asks for the same page.
     */
    protected int page = 1;// 当前页码
    protected boolean isCanLoadMore = true;

    /**
     * The default assumes the response object is already a List of T and casts it unchecked;
     * override this for responses that wrap the list.
     */
    protected List<T> convertToListData(Object object, int requestCode) {
        //noinspection unchecked
        return (List<T>) object;
    }

    protected void initRefreshRecyclerView(XRecyclerView recyclerView) {
        initRefreshRecyclerView(recyclerView,
                true,
                true,
                new LinearLayoutManager(requireContext()),
                new LinearDecorator(requireContext()));
    }

    protected void initRefreshRecyclerView(XRecyclerView recyclerView,
                                           boolean isCanPullRefresh,
                                           boolean isCanLoadMore,
                                           RecyclerView.LayoutManager layoutManager,
                                           RecyclerView.ItemDecoration itemDecoration) {
        xRecyclerView = recyclerView;
        adapter = getAdapter();
        this.isCanLoadMore = isCanLoadMore;
        recyclerView.setPullRefreshEnabled(isCanPullRefresh);
        recyclerView.setLoadingMoreEnabled(isCanLoadMore);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setLoadingMoreProgressStyle(4);//设置样式

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                loadListData();
                onRvRefresh();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadListData();
            }
        });
    }

    protected void onRvRefresh() {
    }

    protected void loadListData() {
        BaseHttpParam params = getListParams();
        // A null params means the subclass has no list to load: the view stops refreshing and
        // shows no more data.
        if (params == null) {
            // 直接认为是没有数据，刷新数据
            resetRecyclerView(true);
            return;
        }
        // The list's own refresh and load-more indicators take the place of the loading dialog.
        params.setShowProgress(false);
        params.setPage(page);
        HttpManager.getInstance().httpRequest(params);
    }

    private void resetRecyclerView(boolean noMoreData) {
        xRecyclerView.refreshComplete();
        // No-more is shown whenever load-more is disabled, whatever the result.
        xRecyclerView.setNoMore(!isCanLoadMore || noMoreData);
        adapter.notifyDataSetChanged();
    }

    protected abstract boolean isRecyclerViewDataRequest(int requestCode);

    protected abstract BaseHttpParam getListParams();

    protected abstract BaseAdapter<T, ?> getAdapter();

    @Override
    public void onRequestSuccess(Object data, int requestCode, Bundle bundle) {
        if (isRecyclerViewDataRequest(requestCode)) {
            List<T> items = convertToListData(data, requestCode);
            // Example: a load-more for page 3 that returns an empty list sets no-more and appends
            // nothing, and page stays 3.
            boolean noMoreData = items == null || items.isEmpty();
            resetRecyclerView(noMoreData);
            if (page == 1) {
                adapter.setEntities(items);
            } else {
                adapter.addItems(items);
            }
            return;
        }

        super.onRequestSuccess(data, requestCode, bundle);
    }

    @Override
    public void onError(String errorCode, String msg, int requestCode, Bundle bundle) {
        if (isRecyclerViewDataRequest(requestCode)) {
            if (page == 1) {
                adapter.setEntities(null);
            } else {
                // Undoes the increment from onLoadMore; a failed page 1 clears the list instead.
                page--;
            }
            resetRecyclerView(true);
        }

        super.onError(errorCode, msg, requestCode, bundle);
    }
}
