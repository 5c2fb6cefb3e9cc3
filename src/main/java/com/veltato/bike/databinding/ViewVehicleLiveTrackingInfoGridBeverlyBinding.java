/*
 * Binds the Beverly variant of the live-tracking info grid: a ConstraintLayout root with six
 * TrackingInfoView tiles, three LinearLayout rows and two included sub-layouts. Plain children are
 * stored as found, but each included view is wrapped in its own binding, so tractionControlLight
 * and tripEvaluationLight give access to the included layouts' contents. inflate creates the
 * layout and passes the root to bind, which builds the object only once every lookup and nested
 * bind succeeds.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;
import com.veltato.bike.ui.vehicle.livetracking.TrackingInfoView;

public final class ViewVehicleLiveTrackingInfoGridBeverlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TrackingInfoView avgConsumption;

  @NonNull
  public final TrackingInfoView avgSpeed;

  @NonNull
  public final TrackingInfoView battery;

  @NonNull
  public final TrackingInfoView coolantTemp;

  @NonNull
  public final TrackingInfoView gas;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final LinearLayout topRow;

  /**
   * This field holds a binding rather than a View because the traction light is an included
   * layout; its root and children are reached through this object.
   */
  @NonNull
  public final ViewVehicleLiveTrackingTractionLightBinding tractionControlLight;

  @NonNull
  public final TrackingInfoView tripDistance;

  @NonNull
  public final ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluationLight;

  private ViewVehicleLiveTrackingInfoGridBeverlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TrackingInfoView avgConsumption, @NonNull TrackingInfoView avgSpeed,
      @NonNull TrackingInfoView battery, @NonNull TrackingInfoView coolantTemp,
      @NonNull TrackingInfoView gas, @NonNull LinearLayout secondRow,
      @NonNull LinearLayout thirdRow, @NonNull LinearLayout topRow,
      @NonNull ViewVehicleLiveTrackingTractionLightBinding tractionControlLight,
      @NonNull TrackingInfoView tripDistance,
      @NonNull ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluationLight) {
    this.rootView = rootView;
    this.avgConsumption = avgConsumption;
    this.avgSpeed = avgSpeed;
    this.battery = battery;
    this.coolantTemp = coolantTemp;
    this.gas = gas;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.topRow = topRow;
    this.tractionControlLight = tractionControlLight;
    this.tripDistance = tripDistance;
    this.tripEvaluationLight = tripEvaluationLight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridBeverlyBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridBeverlyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; false makes inflate return the grid root
    // itself for bind.
    View root = inflater.inflate(R.layout.view_vehicle_live_tracking_info_grid_beverly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridBeverlyBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // The block is exited by break on any missing view, leaving id set to the id being searched.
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

      id = R.id.gas;
      TrackingInfoView gas = ViewBindings.findChildViewById(rootView, id);
      if (gas == null) {
        break missingId;
      }

      // The field names are camel case while these ids use underscores, so the lookups use
      // second_row, third_row and top_row.
      id = R.id.second_row;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.third_row;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.top_row;
      LinearLayout topRow = ViewBindings.findChildViewById(rootView, id);
      if (topRow == null) {
        break missingId;
      }

      id = R.id.tractionControlLight;
      // This view is looked up as a plain View, and the typed wrapping happens in the next step.
      View tractionControlLight = ViewBindings.findChildViewById(rootView, id);
      if (tractionControlLight == null) {
        break missingId;
      }
      // Any failure in this nested bind propagates from here, so tripDistance and
      // tripEvaluationLight are not searched.
      ViewVehicleLiveTrackingTractionLightBinding binding_tractionControlLight = ViewVehicleLiveTrackingTractionLightBinding.bind(tractionControlLight);

      id = R.id.tripDistance;
      TrackingInfoView tripDistance = ViewBindings.findChildViewById(rootView, id);
      if (tripDistance == null) {
        break missingId;
      }

      id = R.id.tripEvaluationLight;
      View tripEvaluationLight = ViewBindings.findChildViewById(rootView, id);
      if (tripEvaluationLight == null) {
        break missingId;
      }
      // The trip evaluation include gets the same wrapping, and the resulting binding, not the raw
      // view, is what gets stored.
      ViewVehicleLiveTrackingTripEvaluationItemBinding binding_tripEvaluationLight = ViewVehicleLiveTrackingTripEvaluationItemBinding.bind(tripEvaluationLight);

      // The cast requires the grid root to be a ConstraintLayout.
      return new ViewVehicleLiveTrackingInfoGridBeverlyBinding((ConstraintLayout) rootView,
          avgConsumption, avgSpeed, battery, coolantTemp, gas, secondRow, thirdRow, topRow,
          binding_tractionControlLight, tripDistance, binding_tripEvaluationLight);
    }
    // Reports the first missing direct lookup by resource name. For instance, if top_row is absent
    // while the earlier views were found, the message names top_row and neither include is ever
    // bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
