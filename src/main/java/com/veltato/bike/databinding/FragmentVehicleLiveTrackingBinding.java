/*
 * Binds the live tracking fragment's layout to typed fields. inflate turns the layout resource
 * into a view tree and passes its root to bind. bind finds the close button, top image, two pagers
 * and tab indicator below that root and stores them, with the root, in a new instance whose fields
 * never change. bind can also be called alone on a root inflated elsewhere. If any of the five ids
 * is missing, bind throws rather than returning a binding with gaps.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veltato.bike.R;

/**
 * The pagers get their adapters in code; the tab layout only shows the gauge pager's page dots.
 */
public final class FragmentVehicleLiveTrackingBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind requires the layout's root to be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView topBackground;

  @NonNull
  public final ViewPager vehicleLiveTrackingInfoPager;

  @NonNull
  public final ViewPager vehicleLiveTrackingQuadrantPager;

  @NonNull
  public final TabLayout vehicleLiveTrackingQuadrantPagerIndicator;

  /**
   * Private, so instances come only from bind, after each of the five views has been found
   * non-null.
   */
  private FragmentVehicleLiveTrackingBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ImageView topBackground,
      @NonNull ViewPager vehicleLiveTrackingInfoPager,
      @NonNull ViewPager vehicleLiveTrackingQuadrantPager,
      @NonNull TabLayout vehicleLiveTrackingQuadrantPagerIndicator) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.topBackground = topBackground;
    this.vehicleLiveTrackingInfoPager = vehicleLiveTrackingInfoPager;
    this.vehicleLiveTrackingQuadrantPager = vehicleLiveTrackingQuadrantPager;
    this.vehicleLiveTrackingQuadrantPagerIndicator = vehicleLiveTrackingQuadrantPagerIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleLiveTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not turn the root's layout_ attributes into layout
    // params, so whoever adds the root to a container decides its params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleLiveTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_vehicle_live_tracking, parent, false);
    // Passing true requires a non-null parent, or addView throws NullPointerException. The root is
    // added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleLiveTrackingBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Every failed lookup breaks out of this labelled block to the single throw below, with id
    // still holding the id that failed. Only a complete set of views reaches the return.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.topBackground;
      ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      id = R.id.vehicleLiveTrackingInfoPager;
      ViewPager vehicleLiveTrackingInfoPager = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLiveTrackingInfoPager == null) {
        break missingId;
      }

      id = R.id.vehicleLiveTrackingQuadrantPager;
      ViewPager vehicleLiveTrackingQuadrantPager = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLiveTrackingQuadrantPager == null) {
        break missingId;
      }

      id = R.id.vehicleLiveTrackingQuadrantPagerIndicator;
      TabLayout vehicleLiveTrackingQuadrantPagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLiveTrackingQuadrantPagerIndicator == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentVehicleLiveTrackingBinding((FrameLayout) rootView, closeButton,
          topBackground, vehicleLiveTrackingInfoPager, vehicleLiveTrackingQuadrantPager,
          vehicleLiveTrackingQuadrantPagerIndicator);
    }
    // For example, a layout without closeButton stops at the first check. The message then ends
    // with the full resource name, of the form package:id/closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
