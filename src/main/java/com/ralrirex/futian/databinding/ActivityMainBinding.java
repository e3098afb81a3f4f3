/*
 * Binds the start screen's layout, which has no variables or expressions: the constructor finds
 * the root LinearLayout and nine views with ids once. These are the top bars, three texts, a
 * progress frame with its ProgressBar, and two icons, each exposed as a final field. Every inflate
 * overload ends in bind, directly or through DataBindingUtil, and bind checks the root's tag
 * before constructing. The dirty flag only records that a binding pass is pending, since
 * executeBindings sets nothing.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrirex.futian.R;
import com.ralrirex.futian.widget.AppTextView;

public class ActivityMainBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout flProgress;
    @NonNull
    public final ImageView ivSearch;
    @NonNull
    public final ImageView ivTips;
    @Nullable
    public final View llTop;
    @NonNull
    public final RelativeLayout rlTop;
    @NonNull
    public final ProgressBar tasksView;
    @NonNull
    public final AppTextView tvMsg1;
    @NonNull
    public final AppTextView tvMsg2;
    @NonNull
    public final AppTextView tvWelcome;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * -1 sets every bit, so hasPendingBindings is true from construction on. invalidateAll narrows
     * it to 1, and a binding pass resets it to 0.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // Pairs each view id with its slot: ll_top is put at 1 and rl_top at 2, so bindings[1]
        // becomes llTop and bindings[2] becomes rlTop. Slot 0 is reserved for the root.
        sViewsWithIds.put(R.id.ll_top, 1);
        sViewsWithIds.put(R.id.rl_top, 2);
        sViewsWithIds.put(R.id.tv_welcome, 3);
        sViewsWithIds.put(R.id.tv_msg1, 4);
        sViewsWithIds.put(R.id.tv_msg2, 5);
        sViewsWithIds.put(R.id.fl_progress, 6);
        sViewsWithIds.put(R.id.tasks_view, 7);
        sViewsWithIds.put(R.id.iv_tips, 8);
        sViewsWithIds.put(R.id.iv_search, 9);
    }

    public ActivityMainBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 10 slots are the root plus the nine ids above. A view whose id is found in the tree
        // fills its slot, and the casts below assume each slot holds that view's type.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.flProgress = (FrameLayout) bindings[6];
        this.ivSearch = (ImageView) bindings[9];
        this.ivTips = (ImageView) bindings[8];
        this.llTop = (View) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the "layout/activity_main_0" tag once the root is found. setRootTag then stores
        // this binding on the root view.
        this.mboundView0.setTag(null);
        this.rlTop = (RelativeLayout) bindings[2];
        this.tasksView = (ProgressBar) bindings[7];
        this.tvMsg1 = (AppTextView) bindings[4];
        this.tvMsg2 = (AppTextView) bindings[5];
        this.tvWelcome = (AppTextView) bindings[3];
        this.setRootTag(root);
        // Marks the binding dirty and requests a rebind, so one pass runs after construction even
        // though it changes nothing.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Set under this object's lock, the same lock hasPendingBindings and executeBindings
            // take.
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
        // Accepts any variable id, keeps nothing and returns true.
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Resetting the flags to 0 under the lock ends the pending state; no view is updated.
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityMainBinding) DataBindingUtil.inflate(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the layout with no parent and without attaching, then validates the root's tag
        // through bind.
        return bind(inflater.inflate(R.layout.activity_main, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // equals is called on the literal, so a null tag also throws. Any tag other than
        // "layout/activity_main_0" throws with the tag found in the message.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityMainBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change never asks for a rebind.
        boolean rebindAllNeeded = false;
        return rebindAllNeeded;
    }
}
