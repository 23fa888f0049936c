/*
 * Feeds a ViewPager a list of fragments, with optional page titles, and keeps pages alive by
 * hiding and showing them rather than tearing them down. The adapter and its FragmentManager share
 * the same fragment instances: instantiateItem shows a fragment that is already added or lets
 * FragmentPagerAdapter add it, and destroyItem only hides it.
 */
package com.dallavan.app.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分页Fragment的默认适配器
 */
public class DefaultFragmentFactory<T extends Fragment> extends FragmentPagerAdapter {
    /**
     * Held by reference, so items the caller adds to its own list also appear here after
     * notifyDataSetChanged; addFragment needs a mutable list.
     */
    private final List<T> fragments;
    private final FragmentManager manager;
    private String[] titles;

    public DefaultFragmentFactory(FragmentManager manager, List<T> faments) {
        // Only the current page reaches RESUMED; the others stop at STARTED.
        super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = faments;
        this.manager = manager;
    }

    public DefaultFragmentFactory(FragmentManager manager, List<T> fragments,
                                  String[] titles) {
        super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
        this.manager = manager;
    }

    /**
     * 添加子Fragment
     */
    public void addFragment(T fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * 返回子Fragment
     */
    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 实例化Fragment，已经初始化过则显示，否者实例化并且初始化Fragment
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // An added fragment is shown in its own transaction instead of being added a second time.
        if (fragment.isAdded())
            manager.beginTransaction().show(fragment).commit();
        else
            fragment = (Fragment) super.instantiateItem(container, position);
        return fragment;
    }

    /**
     * 隐藏Fragment
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.beginTransaction().hide((Fragment) object).commit();
    }

    /**
     * 获得指定位置的Fragment标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position < titles.length)
            return titles[position];
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
