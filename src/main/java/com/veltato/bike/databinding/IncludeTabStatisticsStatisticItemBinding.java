/*
 * Binds one statistic tile layout. inflate creates the tree and passes its root to bind, which
 * finds the label, unit and value text views under it. It returns them in a new binding together
 * with the root. Each lookup must succeed, or bind throws with the missing view's resource name,
 * so a returned binding never holds a null view.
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
 * One statistic tile (label, value, unit) of the statistics tab.
 */
public final class IncludeTabStatisticsStatisticItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so the tile layout needs that root
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statLabel;

  @NonNull
  public final TextView statUnit;

  @NonNull
  public final TextView statValue;

  /**
   * Private, so only bind creates instances, after all three views were found.
   */
  private IncludeTabStatisticsStatisticItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView statLabel, @NonNull TextView statUnit, @NonNull TextView statValue) {
    this.rootView = rootView;
    this.statLabel = statLabel;
    this.statUnit = statUnit;
    this.statValue = statValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabStatisticsStatisticItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the tile root carries no container layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTabStatisticsStatisticItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.include_tab_statistics_statistic_item, parent, false);
    // Passing true needs a non-null parent. The tile is added before bind, so it remains attached
    // if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTabStatisticsStatisticItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Checked in the order statLabel, statUnit, statValue. With both unit and value missing, the
    // error names statUnit.
    missingId: {
      id = R.id.statLabel;
      TextView statLabel = ViewBindings.findChildViewById(rootView, id);
      if (statLabel == null) {
        break missingId;
      }

      id = R.id.statUnit;
      TextView statUnit = ViewBindings.findChildViewById(rootView, id);
      if (statUnit == null) {
        break missingId;
      }

      id = R.id.statValue;
      TextView statValue = ViewBindings.findChildViewById(rootView, id);
      if (statValue == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new IncludeTabStatisticsStatisticItemBinding((LinearLayout) rootView, statLabel,
          statUnit, statValue);
    }
    // Example: a missing statValue yields a message ending in package:id/statValue, the result of
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
