/*
 * Binds the fragment_statistics_header_old layout: a ConstraintLayout root holding a header
 * background image, an info container, a logo, a vehicle image, and vehicle model and name text
 * views. inflate inflates the layout and passes the root to bind. bind resolves the six children
 * by id and constructs the binding only when all six exist; otherwise it throws, naming the first
 * missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

public final class FragmentStatisticsHeaderOldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView headerBackground;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView vehicleImage;

  @NonNull
  public final TextView vehicleModel;

  @NonNull
  public final TextView vehicleName;

  private FragmentStatisticsHeaderOldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView headerBackground, @NonNull LinearLayout infoContainer,
      @NonNull ImageView logo, @NonNull ImageView vehicleImage, @NonNull TextView vehicleModel,
      @NonNull TextView vehicleName) {
    this.rootView = rootView;
    this.headerBackground = headerBackground;
    this.infoContainer = infoContainer;
    this.logo = logo;
    this.vehicleImage = vehicleImage;
    this.vehicleModel = vehicleModel;
    this.vehicleName = vehicleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsHeaderOldBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach set to false, the root is inflated without a container's
    // layout parameters and left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsHeaderOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root, so the root, not the parent, reaches
    // bind.
    View root = inflater.inflate(R.layout.fragment_statistics_header_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsHeaderOldBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // The label gives every null check one exit, and id is written before each lookup, so it
    // always names the view that failed.
    missingId: {
      // headerBackground is searched first, so a layout lacking it fails here even if the other
      // five children are present.
      id = R.id.headerBackground;
      ImageView headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.vehicleImage;
      ImageView vehicleImage = ViewBindings.findChildViewById(rootView, id);
      if (vehicleImage == null) {
        break missingId;
      }

      id = R.id.vehicleModel;
      TextView vehicleModel = ViewBindings.findChildViewById(rootView, id);
      if (vehicleModel == null) {
        break missingId;
      }

      id = R.id.vehicleName;
      TextView vehicleName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleName == null) {
        break missingId;
      }

      return new FragmentStatisticsHeaderOldBinding((ConstraintLayout) rootView, headerBackground,
          infoContainer, logo, vehicleImage, vehicleModel, vehicleName);
    }
    // For example, a root whose children include everything but logo breaks out after the logo
    // lookup, and the NullPointerException message reads the prefix followed by logo's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
