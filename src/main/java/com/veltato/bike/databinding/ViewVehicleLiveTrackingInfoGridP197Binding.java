/*
 * Binds the electric model's live tracking grid. bind finds six TrackingInfoView tiles below the
 * root and the tripEvaluation include, whose root goes to the trip evaluation item's own bind. The
 * resulting nested binding is stored in place of the raw view. The ids avgConsumption, avgSpeed
 * and tripDistance are the same ones the other grid binding looks up, so both layouts must define
 * them. inflate only creates the view tree and delegates to bind.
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
import com.veltato.bike.ui.vehicle.livetracking.TrackingInfoView;

/**
 * The electric model's grid: energy tiles instead of coolant, battery and gas, and the trip
 * evaluation as the included indicator layout (nested binding), not a graphic tile.
 */
public final class ViewVehicleLiveTrackingInfoGridP197Binding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so the grid layout needs that root
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TrackingInfoView avgConsumption;

  @NonNull
  public final TrackingInfoView avgSpeed;

  @NonNull
  public final TrackingInfoView energyConsumption;

  @NonNull
  public final TrackingInfoView energyRecovered;

  @NonNull
  public final TrackingInfoView residualRange;

  @NonNull
  public final TrackingInfoView tripDistance;

  /**
   * Built by passing the view under the tripEvaluation id to
   * ViewVehicleLiveTrackingTripEvaluationItemBinding.bind. This is the same binding type the other
   * grid stores under a different id.
   */
  @NonNull
  public final ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluation;

  /**
   * Private, so instances exist only after bind found all seven views and built the nested
   * binding.
   */
  private ViewVehicleLiveTrackingInfoGridP197Binding(@NonNull LinearLayout rootView,
      @NonNull TrackingInfoView avgConsumption, @NonNull TrackingInfoView avgSpeed,
      @NonNull TrackingInfoView energyConsumption, @NonNull TrackingInfoView energyRecovered,
      @NonNull TrackingInfoView residualRange, @NonNull TrackingInfoView tripDistance,
      @NonNull ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluation) {
    this.rootView = rootView;
    this.avgConsumption = avgConsumption;
    this.avgSpeed = avgSpeed;
    this.energyConsumption = energyConsumption;
    this.energyRecovered = energyRecovered;
    this.residualRange = residualRange;
    this.tripDistance = tripDistance;
    this.tripEvaluation = tripEvaluation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridP197Binding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the grid root carries no container layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridP197Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.view_vehicle_live_tracking_info_grid_p197, parent, false);
    // Passing true needs a non-null parent. The grid is added before bind, so it stays attached if
    // bind fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridP197Binding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookup order is avgConsumption, avgSpeed, energyConsumption, energyRecovered, residualRange,
    // tripDistance, tripEvaluation. Only the first missing id in that order is reported.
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

      id = R.id.energyConsumption;
      TrackingInfoView energyConsumption = ViewBindings.findChildViewById(rootView, id);
      if (energyConsumption == null) {
        break missingId;
      }

      id = R.id.energyRecovered;
      TrackingInfoView energyRecovered = ViewBindings.findChildViewById(rootView, id);
      if (energyRecovered == null) {
        break missingId;
      }

      id = R.id.residualRange;
      TrackingInfoView residualRange = ViewBindings.findChildViewById(rootView, id);
      if (residualRange == null) {
        break missingId;
      }

      // Uses the same id as the other grid's trip distance tile.
      id = R.id.tripDistance;
      TrackingInfoView tripDistance = ViewBindings.findChildViewById(rootView, id);
      if (tripDistance == null) {
        break missingId;
      }

      id = R.id.tripEvaluation;
      // Found as a plain View and typed by the nested bind that follows. This is the last lookup,
      // so the nested bind runs after all six tiles are found.
      View tripEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (tripEvaluation == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      ViewVehicleLiveTrackingTripEvaluationItemBinding binding_tripEvaluation = ViewVehicleLiveTrackingTripEvaluationItemBinding.bind(tripEvaluation);

      // The nested binding goes in without its own null check. The cast throws ClassCastException
      // when the root is not a LinearLayout.
      return new ViewVehicleLiveTrackingInfoGridP197Binding((LinearLayout) rootView,
          avgConsumption, avgSpeed, energyConsumption, energyRecovered, residualRange,
          tripDistance, binding_tripEvaluation);
    }
    // Example: a layout lacking residualRange gives a message ending in package:id/residualRange.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
