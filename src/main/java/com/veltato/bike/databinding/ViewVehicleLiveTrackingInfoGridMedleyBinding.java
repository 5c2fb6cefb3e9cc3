/*
 * Binds the Medley variant of the live-tracking info grid, whose root is a LinearLayout. It holds
 * five TrackingInfoView tiles and one TrackingInfoGraphicView for trip evaluation, all of them
 * required. inflate creates view_vehicle_live_tracking_info_grid_medley and hands its root to
 * bind, which resolves each child by id and builds the binding only when all six are found.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;
import com.veltato.bike.ui.vehicle.livetracking.TrackingInfoGraphicView;
import com.veltato.bike.ui.vehicle.livetracking.TrackingInfoView;

public final class ViewVehicleLiveTrackingInfoGridMedleyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TrackingInfoView avgConsumption;

  @NonNull
  public final TrackingInfoView avgSpeed;

  @NonNull
  public final TrackingInfoView battery;

  @NonNull
  public final TrackingInfoView coolantTemp;

  @NonNull
  public final TrackingInfoView tripDistance;

  /**
   * This field is typed as TrackingInfoGraphicView rather than TrackingInfoView, so the lookup in
   * bind must find a view of that class.
   */
  @NonNull
  public final TrackingInfoGraphicView tripEvaluation;

  private ViewVehicleLiveTrackingInfoGridMedleyBinding(@NonNull LinearLayout rootView,
      @NonNull TrackingInfoView avgConsumption, @NonNull TrackingInfoView avgSpeed,
      @NonNull TrackingInfoView battery, @NonNull TrackingInfoView coolantTemp,
      @NonNull TrackingInfoView tripDistance, @NonNull TrackingInfoGraphicView tripEvaluation) {
    this.rootView = rootView;
    this.avgConsumption = avgConsumption;
    this.avgSpeed = avgSpeed;
    this.battery = battery;
    this.coolantTemp = coolantTemp;
    this.tripDistance = tripDistance;
    this.tripEvaluation = tripEvaluation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMedleyBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means no layout parameters from a container and no attachment, so the caller adds
    // the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMedleyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the grid root, which bind needs.
    View root = inflater.inflate(R.layout.view_vehicle_live_tracking_info_grid_medley, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMedleyBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each lookup sets id first, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.avgConsumption;
      TrackingInfoView avgConsumption = ViewBindings.findChildViewById(rootView, id);
      if (avgConsumption == null) {
        break missingId;
      }

      id = R.id.avgSpeed;
      TrackingInfoView avgSpeed = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeed == null) {
        break missingId;
      }

      id = R.id.battery;
      TrackingInfoView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.coolantTemp;
      TrackingInfoView coolantTemp = ViewBindings.findChildViewById(rootView, id);
      if (coolantTemp == null) {
        break missingId;
      }

      id = R.id.tripDistance;
      TrackingInfoView tripDistance = ViewBindings.findChildViewById(rootView, id);
      if (tripDistance == null) {
        break missingId;
      }

      id = R.id.tripEvaluation;
      // The returned view is cast to TrackingInfoGraphicView on assignment, so a view of another
      // class with this id throws ClassCastException.
      TrackingInfoGraphicView tripEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (tripEvaluation == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ViewVehicleLiveTrackingInfoGridMedleyBinding((LinearLayout) rootView, avgConsumption,
          avgSpeed, battery, coolantTemp, tripDistance, tripEvaluation);
    }
    // For example, with only tripEvaluation missing, the first five lookups succeed, the sixth
    // breaks out, and the message ends with tripEvaluation's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
