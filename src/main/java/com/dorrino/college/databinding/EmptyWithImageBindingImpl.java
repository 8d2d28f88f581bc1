/*
 * Concrete binding for empty_with_image that locates its four views once and binds no variables.
 * The constructor maps the layout into four slots, hands them to the base class in its parameter
 * order and requests a rebind. executeBindings only clears the dirty flag, and access to that flag
 * is synchronized on the instance.
 */
package com.dorrino.college.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorrino.college.R;

public class EmptyWithImageBindingImpl extends EmptyWithImageBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot order is image 1, title 2 and detail text 3; slot 0 is the root.
    sViewsWithIds.put(R.id.empty_image, 1);
    sViewsWithIds.put(R.id.empty_list_title, 2);
    sViewsWithIds.put(R.id.empty_list_more, 3);
  }

  public EmptyWithImageBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 is the slot count: the root plus the three ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private EmptyWithImageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The title is slot 2 and the detail text slot 3, yet slot 3 is passed first to match the base
    // constructor's parameter order.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    // emptyList is the root here, so its tag is the one cleared after mapping.
    this.emptyList.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Narrows the flags to the single bit, so hasPendingBindings stays true until
        // executeBindings clears it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id, so an undeclared variable is accepted and ignored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // batch finished
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
