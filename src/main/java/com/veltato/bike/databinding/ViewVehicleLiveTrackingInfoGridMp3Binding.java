/*
 * Binds a live tracking grid layout to typed fields. bind finds six TrackingInfoView tiles and two
 * included layouts below the root. Each included layout's root is handed to its own binding
 * class's bind, and the nested binding is stored instead of the raw view. Lookups run in field
 * order, and a nested bind runs as soon as its include is found, so the traction light include is
 * processed before tripDistance is looked up. inflate only creates the tree and delegates to bind.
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
 * The Beverly grid's fields without its row containers; the two lights are nested bindings of
 * included layouts, as there.
 */
public final class ViewVehicleLiveTrackingInfoGridMp3Binding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so the grid layout must have that
   * root type.
   */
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
  public final TrackingInfoView gas;

  /**
   * Built by passing the view found under the tractionControlLight id to
   * ViewVehicleLiveTrackingTractionLightBinding.bind. Callers reach the include's children through
   * it, not through this class.
   */
  @NonNull
  public final ViewVehicleLiveTrackingTractionLightBinding tractionControlLight;

  @NonNull
  public final TrackingInfoView tripDistance;

  /**
   * Built the same way from the view under the tripEvaluationLight id. It has the same binding
   * type as the trip evaluation field of the other grid binding.
   */
  @NonNull
  public final ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluationLight;

  /**
   * Private, so only bind creates instances, after all eight lookups and both nested binds.
   */
  private ViewVehicleLiveTrackingInfoGridMp3Binding(@NonNull LinearLayout rootView,
      @NonNull TrackingInfoView avgConsumption, @NonNull TrackingInfoView avgSpeed,
      @NonNull TrackingInfoView battery, @NonNull TrackingInfoView coolantTemp,
      @NonNull TrackingInfoView gas,
      @NonNull ViewVehicleLiveTrackingTractionLightBinding tractionControlLight,
      @NonNull TrackingInfoView tripDistance,
      @NonNull ViewVehicleLiveTrackingTripEvaluationItemBinding tripEvaluationLight) {
    this.rootView = rootView;
    this.avgConsumption = avgConsumption;
    this.avgSpeed = avgSpeed;
    this.battery = battery;
    this.coolantTemp = coolantTemp;
    this.gas = gas;
    this.tractionControlLight = tractionControlLight;
    this.tripDistance = tripDistance;
    this.tripEvaluationLight = tripEvaluationLight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMp3Binding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the grid root gets no container layout params until it is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMp3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.view_vehicle_live_tracking_info_grid_mp3, parent, false);
    // Passing true needs a non-null parent. The grid is attached before bind, so it stays attached
    // if any lookup or nested bind fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVehicleLiveTrackingInfoGridMp3Binding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookup order is avgConsumption, avgSpeed, battery, coolantTemp, gas, tractionControlLight,
    // tripDistance, tripEvaluationLight. The first missing id in this order is the one reported.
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

      id = R.id.tractionControlLight;
      // Looked up as a plain View. Typing its content is left to the nested bind on the next step.
      View tractionControlLight = ViewBindings.findChildViewById(rootView, id);
      if (tractionControlLight == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      ViewVehicleLiveTrackingTractionLightBinding binding_tractionControlLight = ViewVehicleLiveTrackingTractionLightBinding.bind(tractionControlLight);

      // Reached only after the traction light's nested bind has returned.
      id = R.id.tripDistance;
      TrackingInfoView tripDistance = ViewBindings.findChildViewById(rootView, id);
      if (tripDistance == null) {
        break missingId;
      }

      id = R.id.tripEvaluationLight;
      // A plain View again, passed on to the trip evaluation item's own bind.
      View tripEvaluationLight = ViewBindings.findChildViewById(rootView, id);
      if (tripEvaluationLight == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      ViewVehicleLiveTrackingTripEvaluationItemBinding binding_tripEvaluationLight = ViewVehicleLiveTrackingTripEvaluationItemBinding.bind(tripEvaluationLight);

      // The nested bindings are passed in without a null check of their own. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new ViewVehicleLiveTrackingInfoGridMp3Binding((LinearLayout) rootView, avgConsumption,
          avgSpeed, battery, coolantTemp, gas, binding_tractionControlLight, tripDistance,
          binding_tripEvaluationLight);
    }
    // Only ids looked up in this method end up here. For example, a missing gas tile gives a
    // message ending in package:id/gas.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
