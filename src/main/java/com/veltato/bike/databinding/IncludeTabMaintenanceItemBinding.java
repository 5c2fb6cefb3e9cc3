/*
 * Binds the maintenance row layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which finds the title and value text views below it and wraps them with the root.
 * bind throws when either id is missing, so any binding it returns holds both views.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

/**
 * One maintenance row: a title and its value.
 */
public final class IncludeTabMaintenanceItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so a layout with any other root type
   * fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maintenanceItemTitle;

  @NonNull
  public final TextView maintenanceItemValue;

  /**
   * Reached only from bind, once both text views were found.
   */
  private IncludeTabMaintenanceItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView maintenanceItemTitle, @NonNull TextView maintenanceItemValue) {
    this.rootView = rootView;
    this.maintenanceItemTitle = maintenanceItemTitle;
    this.maintenanceItemValue = maintenanceItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabMaintenanceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container. A container that
    // adds it later applies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTabMaintenanceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.include_tab_maintenance_item, parent, false);
    // Passing true needs a non-null parent. The row is added before bind runs, so it stays
    // attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTabMaintenanceItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // The title is checked before the value, so when both ids are missing the error names
    // maintenanceItemTitle.
    missingId: {
      id = R.id.maintenanceItemTitle;
      TextView maintenanceItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceItemTitle == null) {
        break missingId;
      }

      id = R.id.maintenanceItemValue;
      TextView maintenanceItemValue = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceItemValue == null) {
        break missingId;
      }

      return new IncludeTabMaintenanceItemBinding((LinearLayout) rootView, maintenanceItemTitle,
          maintenanceItemValue);
    }
    // getResourceName turns the numeric id into its full name, for example
    // package:id/maintenanceItemValue, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
