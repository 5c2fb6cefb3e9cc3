/*
 * Binds one header figure layout. inflate builds the tree and passes its root to bind, which
 * resolves the icon, label, unit label and value below that root. It stores them with the root in
 * a new binding. Any missing id makes bind throw with that id's resource name, so every field of a
 * returned binding is non-null.
 */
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
 * One figure of the statistics header; the fragment gives each root its own weighted LinearLayout
 * params.
 */
public final class ViewHomeVehicleInfoItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts it to LinearLayout, so the item layout must use that root
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView labelUnit;

  @NonNull
  public final TextView value;

  /**
   * Only bind calls this, after all four lookups succeeded.
   */
  private ViewHomeVehicleInfoItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView label, @NonNull TextView labelUnit, @NonNull TextView value) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.labelUnit = labelUnit;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomeVehicleInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root has no container layout params yet, and the caller
    // can set its own before adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHomeVehicleInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.view_home_vehicle_info_item, parent, false);
    // Passing true needs a non-null parent. The view is attached before bind, so it stays in the
    // parent if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomeVehicleInfoItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Order is icon, label, labelUnit, value. If several are missing, the first in that order is
    // named.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.labelUnit;
      TextView labelUnit = ViewBindings.findChildViewById(rootView, id);
      if (labelUnit == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Throws ClassCastException if the item layout's root is not a LinearLayout.
      return new ViewHomeVehicleInfoItemBinding((LinearLayout) rootView, icon, label, labelUnit,
          value);
    }
    // Example: without labelUnit, the message ends in package:id/labelUnit, as given by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
