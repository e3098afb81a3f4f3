/*
 * Binds the battery screen's layout, which has no variables or expressions: the constructor finds
 * the root LinearLayout and the five views with ids once and keeps them in final fields. Every
 * inflate overload ends in bind, directly or through DataBindingUtil, and bind checks the root's
 * tag before constructing. The dirty flag only records whether a binding pass is pending, because
 * executeBindings sets nothing on the views.
 */
package com.ralrirex.futian.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrirex.futian.R;
import com.ralrirex.futian.widget.AppTextView;

public class ActivityBatteryBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivBatteryIcon;
    @Nullable
    public final View llTop;
    @NonNull
    public final AppTextView tvBattery;
    @NonNull
    public final AppTextView tvTitle;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Starts at -1 (all bits set), so a pending pass is reported even before the constructor runs
     * invalidateAll. After that, only the value 1 (pending) and 0 (bound) are used.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id is paired with its slot in the array that mapBindings returns: ll_top goes to
        // bindings[1] and tv_battery to bindings[5]. Slot 0 is kept for the root.
        sViewsWithIds.put(R.id.ll_top, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_battery_icon, 4);
        sViewsWithIds.put(R.id.tv_battery, 5);
    }

    public ActivityBatteryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and fills an array of 6: the root and the five ids above. The
        // casts below rely on these slot numbers, so a view added to sViewsWithIds needs a larger
        // count here.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.ivBack = (ImageView) bindings[2];
        this.ivBatteryIcon = (ImageView) bindings[4];
        this.llTop = (View) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The "layout/..._0" tag was only needed to recognise the root, so it is cleared.
        // setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        this.tvBattery = (AppTextView) bindings[5];
        this.tvTitle = (AppTextView) bindings[3];
        this.setRootTag(root);
        // Sets the flag and calls requestRebind, so a first executeBindings pass is scheduled even
        // though it changes no view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Read and written only inside synchronized(this), the same lock that
            // hasPendingBindings and executeBindings take.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is accepted and dropped, with true returned; nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags under the lock is what makes hasPendingBindings turn false after
            // the first pass.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityBatteryBinding) DataBindingUtil.inflate(inflater, R.layout.activity_battery, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no parent LayoutParams, then goes through the
        // tag check in bind.
        return bind(inflater.inflate(R.layout.activity_battery, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static ActivityBatteryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBatteryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The literal comes first in equals, so a null tag also throws instead of failing with a
        // NullPointerException. The message includes the tag that was found.
        if (!"layout/activity_battery_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityBatteryBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so a change never asks for a rebind.
        boolean rebindAllNeeded = false;
        return rebindAllNeeded;
    }
}
