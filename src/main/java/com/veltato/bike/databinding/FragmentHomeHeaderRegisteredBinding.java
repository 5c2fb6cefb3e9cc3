/*
 * Wraps the root LinearLayout of the fragment_home_header_registered layout and exposes no child
 * views. Both inflate overloads end in bind, the one place the wrapper is built, which either
 * inflates the layout or adopts a view the caller already has.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltato.bike.R;

public final class FragmentHomeHeaderRegisteredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentHomeHeaderRegisteredBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeHeaderRegisteredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeHeaderRegisteredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_header_registered, parent, false);
    if (attachToParent) {
      // The inflater is told not to attach, so it returns the new root rather than the parent; the
      // root is added here by hand instead.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeHeaderRegisteredBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not checked at run time, so a null root is rejected explicitly
    // with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentHomeHeaderRegisteredBinding((LinearLayout) rootView);
  }
}
