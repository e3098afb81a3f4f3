/*
 * Holds direct references to the views of the activity_search_blue_tooth layout: a root
 * LinearLayout plus nine views found by id, including a RecyclerView, a ProgressBar and four
 * AppTextViews. The static factories either inflate through DataBindingUtil or inflate manually
 * and call bind, which checks the root tag and calls the constructor. The constructor fills the
 * fields from mapBindings and then calls invalidateAll. Because the layout binds no variables, a
 * rebind only clears mDirtyFlags; the fields are meant to be driven directly by the code that
 * holds the binding.
 */
package com.ralrirex.futian.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralrirex.futian.R;
import com.ralrirex.futian.widget.AppTextView;

public class ActivitySearchBlueToothBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout flDevice;
    @NonNull
    public final ImageView ivSearch;
    /**
     * The only nullable view field; mapBindings leaves it null if the layout contains no view with
     * the ll_top id.
     */
    @Nullable
    public final View llTop;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final AppTextView tvMyDevice;
    @NonNull
    public final AppTextView tvName;
    @NonNull
    public final AppTextView tvState;
    @NonNull
    public final AppTextView tvVersion;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * The initial -1 marks all bits dirty; invalidateAll narrows this to the single bit 1, and
     * executeBindings zeroes it.
     */
    private long mDirtyFlags = -1L;

    static {
        // Index 0 is reserved for the root, so the nine ids are numbered 1 through 9 and
        // mapBindings is asked for an array of 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_top, 1);
        sViewsWithIds.put(R.id.tv_version, 2);
        sViewsWithIds.put(R.id.tv_my_device, 3);
        sViewsWithIds.put(R.id.fl_device, 4);
        sViewsWithIds.put(R.id.tv_name, 5);
        sViewsWithIds.put(R.id.tv_state, 6);
        sViewsWithIds.put(R.id.progress_bar, 7);
        sViewsWithIds.put(R.id.iv_search, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
    }

    public ActivitySearchBlueToothBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes zero observable local fields, so the superclass never sets up field listeners for
        // this binding.
        super(bindingComponent, root, 0);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.flDevice = (FrameLayout) bindings[4];
        this.ivSearch = (ImageView) bindings[8];
        this.llTop = (View) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The "layout/..._0" tag has served its purpose once mapping is done, so it is cleared
        // before setRootTag stores this binding on the root.
        this.mboundView0.setTag(null);
        this.progressBar = (ProgressBar) bindings[7];
        this.recyclerView = (RecyclerView) bindings[9];
        this.tvMyDevice = (AppTextView) bindings[3];
        this.tvName = (AppTextView) bindings[5];
        this.tvState = (AppTextView) bindings[6];
        this.tvVersion = (AppTextView) bindings[2];
        this.setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Setting the flag under the lock keeps it consistent with hasPendingBindings;
            // requestRebind then schedules executeBindings.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction and after each invalidateAll until executeBindings runs and
            // zeroes the flags.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports success for any variable id while keeping nothing, because no variables are
        // declared.
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized (this) {
            // The flags are captured and reset atomically. Nothing else follows because no view in
            // this layout depends on a bound expression.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static ActivitySearchBlueToothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchBlueToothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySearchBlueToothBinding) DataBindingUtil.inflate(inflater, R.layout.activity_search_blue_tooth, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySearchBlueToothBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchBlueToothBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false returns the layout root itself, which bind then
        // validates by its tag.
        return bind(inflater.inflate(R.layout.activity_search_blue_tooth, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static ActivitySearchBlueToothBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchBlueToothBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view that is not the root of this layout, and shows the unexpected tag in
        // the exception text.
        if (!"layout/activity_search_blue_tooth_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivitySearchBlueToothBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false; there are no observed fields whose change could require a rebind.
        boolean rebindAllNeeded = false;
        return rebindAllNeeded;
    }
}
