package com.ralrirex.futian.base;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

import com.ralrirex.futian.MyApp;
import com.ralrirex.futian.util.ClassEvent;
import com.ralrirex.futian.util.LocalManageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of every screen: binds the layout of {@link #getLayoutId()} in the chosen language,
 * then calls {@link #initView()}.
 */
public abstract class BaseBindingActivity<T extends ViewDataBinding> extends Activity {
    protected T mDataBing;
    private boolean resumed;
    private boolean languageChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is set before the layout is inflated, so the first inflation already uses
        // the chosen strings.
        LocalManageUtil.setLocal(this);
        MyApp.activities.add(this);
        // This registration is undone in onDestroy. Without that, a destroyed screen would still
        // get language events and stay referenced by the bus.
        EventBus.getDefault().register(this);
        mDataBing = DataBindingUtil.setContentView(this, getLayoutId());
        initView();
    }

    /** The language was changed: show this screen in it now, or when it comes back to the front. */
    @Subscribe
    public void onEvent(ClassEvent event) {
        // Only a screen in front recreates at once. A paused one keeps a flag and recreates in its
        // next onResume.
        if (resumed) {
            recreate();
        } else {
            languageChanged = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (languageChanged) {
            languageChanged = false;
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApp.activities.remove(this);
    }

    public abstract int getLayoutId();

    public abstract void initView();
}
