/*
 * Binds the function screen's layout, which has no variables or expressions: the constructor finds
 * the root LinearLayout and nine views with ids once. These are the top bar, the back icon, the
 * title, the laser and receiver texts, and four model buttons, each kept in a final field. Every
 * inflate overload ends in bind, directly or through DataBindingUtil, and bind checks the root's
 * tag first. The dirty flag only marks whether a binding pass is pending; executeBindings changes
 * no view.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrirex.futian.R;
import com.ralrirex.futian.widget.AppTextView;

public class ActivityFunctionBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageButton ibtnModelFour;
    @NonNull
    public final ImageButton ibtnModelOne;
    @NonNull
    public final ImageButton ibtnModelThree;
    @NonNull
    public final ImageButton ibtnModelTwo;
    @NonNull
    public final ImageView ivBack;
    @Nullable
    public final View llTop;
    @NonNull
    public final AppTextView tvLaser;
    @NonNull
    public final AppTextView tvReceiver;
    @NonNull
    public final AppTextView tvTitle;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Starts at -1 (all bits set), so a pass is pending even before invalidateAll runs. After
     * that, only the value 1 (pending) and 0 (bound) are used.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id is paired with its slot in the mapBindings array. Example: ibtn_model_four is
        // put at 9, so bindings[9] below is cast to ImageButton for ibtnModelFour. Slot 0 is the
        // root.
        sViewsWithIds.put(R.id.ll_top, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_laser, 4);
        sViewsWithIds.put(R.id.tv_receiver, 5);
        sViewsWithIds.put(R.id.ibtn_model_one, 6);
        sViewsWithIds.put(R.id.ibtn_model_two, 7);
        sViewsWithIds.put(R.id.ibtn_model_three, 8);
        sViewsWithIds.put(R.id.ibtn_model_four, 9);
    }

    public ActivityFunctionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count 10 covers slot 0 (the root) plus the nine ids at slots 1 to 9. A new id in
        // sViewsWithIds needs this count raised, or its slot falls outside the array.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.ibtnModelFour = (ImageButton) bindings[9];
        this.ibtnModelOne = (ImageButton) bindings[6];
        this.ibtnModelThree = (ImageButton) bindings[8];
        this.ibtnModelTwo = (ImageButton) bindings[7];
        this.ivBack = (ImageView) bindings[2];
        this.llTop = (View) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The layout tag has done its work once the root is found, so it is cleared. setRootTag
        // then records this binding on the root view.
        this.mboundView0.setTag(null);
        this.tvLaser = (AppTextView) bindings[4];
        this.tvReceiver = (AppTextView) bindings[5];
        this.tvTitle = (AppTextView) bindings[3];
        this.setRootTag(root);
        // Raises the flag and calls requestRebind, so a first pass is scheduled after
        // construction.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The flag is only touched under this object's lock, so the setter, the check and the
            // clearing pass never interleave.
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
        // Returns true for any variable id and keeps nothing.
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized (this) {
            // The value read here is not used because there are no expressions. Clearing it to 0
            // is what lets hasPendingBindings report false once a pass has run.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static ActivityFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding through the app's
        // DataBinderMapper, which calls bind below.
        return (ActivityFunctionBinding) DataBindingUtil.inflate(inflater, R.layout.activity_function, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityFunctionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and no attaching, then checks the tag through bind.
        return bind(inflater.inflate(R.layout.activity_function, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static ActivityFunctionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFunctionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view with no tag, or the tag of another layout such as "layout/activity_main_0",
        // throws a RuntimeException that names the tag found.
        if (!"layout/activity_function_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityFunctionBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist here, so a field change never forces a rebind.
        boolean rebindAllNeeded = false;
        return rebindAllNeeded;
    }
}
