/*
 * Switches fragments under a TabHost. Each tab has a dummy view as its own content, while its
 * fragment lives in the container passed to setup. setup must run before addTab, because addTab
 * needs the context and the FragmentManager. Every tab change reaches onTabChanged, which shows or
 * creates the selected fragment, hides the previous one, and only then passes the change on to the
 * listener the caller set.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 以Fragment为内容的TabHost。每个标签的Fragment放在 setup 时给出的容器里；切换标签时隐藏当前的、
 * 显示（第一次则添加）新的，从不 detach，所以各标签页会收到 onHiddenChanged。
 * 布局里仍需 android:id/tabs 与 android:id/tabcontent（TabHost.setup 要求）。
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Tabs in the order they were added; switchTab matches their tags against tab ids.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabHost.OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is currently shown; null until the first switch.
     */
    private TabInfo mLastTab;
    /** 正在回调外部监听 */
    private boolean mDispatching;

    /**
     * fragment stays null until the tab is first selected, unless addTab found a restored one.
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** 标签自身的内容只是占位的空View，真正的页面是Fragment */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public MyFragmentTabHost(Context context) {
        super(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Registers this class with TabHost directly, since the override below only stores the
        // caller's listener.
        super.setOnTabChangedListener(this);
    }

    /**
     * 外部监听在本类切换完Fragment之后回调
     */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The tab's own content is an empty view; the fragment is placed in the container instead.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // Activity重建时FragmentManager已恢复了这个Fragment，接着用它，先隐藏，选中时再显示
        info.fragment = mFragmentManager.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            mFragmentManager.beginTransaction().hide(info.fragment).commitAllowingStateLoss();
        }

        // Added to mTabs before addTab(tabSpec), because that call can fire onTabChanged for this
        // tab straight away and switchTab must find it.
        mTabs.add(info);
        // 第一个标签加入时 TabHost 会选中它并回调 onTabChanged
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        switchTab(tabId);
        // 外部监听里会再调 setCurrentTabByTag(tabId)；若因此又回调到这里（Robolectric 的 TabHost 对同一
        // 标签也回调），不再转给外部监听，免得无限递归
        if (mDispatching) {
            return;
        }
        if (mOnTabChangeListener != null) {
            // Set around the call, so a nested onTabChanged coming from the listener still
            // switches fragments but does not call the listener again.
            mDispatching = true;
            try {
                mOnTabChangeListener.onTabChanged(tabId);
            } finally {
                mDispatching = false;
            }
        }
    }

    private void switchTab(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
                break;
            }
        }
        // Selecting the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if (newTab == null || mLastTab == newTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Hiding the old fragment and showing or adding the new one go into one transaction, so
        // the switch happens as a single step.
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            // Built from the class name and the args given to addTab, and added under the tab tag
            // so that findFragmentByTag finds it after the activity is recreated.
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        mLastTab = newTab;
        // 广播切换标签时Activity可能已保存状态，故允许丢失状态
        ft.commitAllowingStateLoss();
    }
}
