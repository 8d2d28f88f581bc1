/*
 * Gives typed access to the empty_list layout, exposing its one TextView as emptyListText. Every
 * inflate overload funnels into ViewDataBinding.inflateInternal with R.layout.empty_list, and the
 * bind overloads wrap a view already inflated from that layout; overloads without a component use
 * DataBindingUtil's default one.
 */
package com.dorrino.college.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorrino.college.R;

public abstract class EmptyListBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyListText;

  /**
   * The text view is supplied by the concrete subclass and cannot change afterwards.
   */
  protected EmptyListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyListText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyListText = emptyListText;
  }

  @NonNull
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the view is not added to root, but root's layout params are still
    // applied to it.
    return ViewDataBinding.<EmptyListBinding>inflateInternal(inflater, R.layout.empty_list, root, attachToRoot, component);
  }

  @NonNull
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the view is inflated detached, and its root layout params are not applied.
    return ViewDataBinding.<EmptyListBinding>inflateInternal(inflater, R.layout.empty_list, null, false, component);
  }

  public static EmptyListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmptyListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view comes from empty_list.
    return (EmptyListBinding)bind(component, view, R.layout.empty_list);
  }
}
