package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

/**
 * One home menu row. bind never looks at the root's own id, because HomeMenuFragment replaces it
 * with the menu item's id and later binds the row found by that id.
 */
public final class FragmentHomeMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBadge;

  @NonNull
  public final TextView menuItemChevron;

  @NonNull
  public final TextView menuItemLabel;

  private FragmentHomeMenuItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBadge,
      @NonNull TextView menuItemChevron, @NonNull TextView menuItemLabel) {
    this.rootView = rootView;
    this.imgBadge = imgBadge;
    this.menuItemChevron = menuItemChevron;
    this.menuItemLabel = menuItemLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_home_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMenuItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.imgBadge;
      ImageView imgBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgBadge == null) {
        break missingId;
      }

      id = R.id.menuItemChevron;
      TextView menuItemChevron = ViewBindings.findChildViewById(rootView, id);
      if (menuItemChevron == null) {
        break missingId;
      }

      id = R.id.menuItemLabel;
      TextView menuItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLabel == null) {
        break missingId;
      }

      return new FragmentHomeMenuItemBinding((LinearLayout) rootView, imgBadge, menuItemChevron,
          menuItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
