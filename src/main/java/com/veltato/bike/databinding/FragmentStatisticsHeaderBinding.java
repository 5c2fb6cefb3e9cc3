/*
 * Holds typed references to the statistics header layout: a ConstraintLayout root with an info
 * container, a logo image, a vehicle image and two vehicle text views. Both inflate overloads
 * inflate fragment_statistics_header and hand the root to bind. bind finds each child by id and
 * refuses to build the object if any child is missing.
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

public final class FragmentStatisticsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  private FragmentStatisticsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout infoContainer, @NonNull ImageView logo,
      @NonNull ImageView vehicleImage, @NonNull TextView vehicleModel,
      @NonNull TextView vehicleName) {
    this.rootView = rootView;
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
  public static FragmentStatisticsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below so that inflate returns the new root, which is the view
    // bind expects.
    View root = inflater.inflate(R.layout.fragment_statistics_header, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsHeaderBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookups run in declaration order, and a break leaves id at the first child not found, so
    // later children are not searched.
    missingId: {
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

      // The root must itself be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentStatisticsHeaderBinding((ConstraintLayout) rootView, infoContainer, logo,
          vehicleImage, vehicleModel, vehicleName);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing
    // vehicleModel, for example, is reported by name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
