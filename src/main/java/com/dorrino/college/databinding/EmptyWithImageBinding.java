/*
 * Typed handle for the empty_with_image layout, exposing the RelativeLayout root as emptyList,
 * plus the image and the title and detail text views. The inflate overloads all reach
 * ViewDataBinding.inflateInternal with R.layout.empty_with_image, and the bind overloads attach to
 * an existing view of that layout. Variants without a component use DataBindingUtil's default.
 */
package com.dorrino.college.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorrino.college.R;

public abstract class EmptyWithImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RelativeLayout emptyList;

  @NonNull
  public final TextView emptyListMore;

  @NonNull
  public final TextView emptyListTitle;

  /**
   * Arguments come in the order image, root, detail text, title text; since both texts are
   * TextViews, a subclass that swaps them still compiles but shows title and detail in each
   * other's place.
   */
  protected EmptyWithImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView emptyImage, RelativeLayout emptyList, TextView emptyListMore,
      TextView emptyListTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyImage = emptyImage;
    this.emptyList = emptyList;
    this.emptyListMore = emptyListMore;
    this.emptyListTitle = emptyListTitle;
  }

  @NonNull
  public static EmptyWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null, and attachToRoot decides whether the result is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EmptyWithImageBinding>inflateInternal(inflater, R.layout.empty_with_image, root, attachToRoot, component);
  }

  @NonNull
  public static EmptyWithImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the view is inflated detached and its root layout params are not applied.
    return ViewDataBinding.<EmptyWithImageBinding>inflateInternal(inflater, R.layout.empty_with_image, null, false, component);
  }

  public static EmptyWithImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmptyWithImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from empty_with_image.
    return (EmptyWithImageBinding)bind(component, view, R.layout.empty_with_image);
  }
}
