/*
 * View binding for the statistics tab. inflate builds the layout and bind looks up the two
 * containers and the delete-all button below the ScrollView root. It returns them as fields, or
 * throws with the resource name of the first one missing.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

/**
 * The chart cards and statistic tiles are inflated in code into the two containers.
 */
public final class FragmentTabStatisticsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout graphContainer;

  @NonNull
  public final LinearLayout statisticsContainer;

  @NonNull
  public final Button statisticsDeleteAllStatistics;

  private FragmentTabStatisticsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout graphContainer, @NonNull LinearLayout statisticsContainer,
      @NonNull Button statisticsDeleteAllStatistics) {
    this.rootView = rootView;
    this.graphContainer = graphContainer;
    this.statisticsContainer = statisticsContainer;
    this.statisticsDeleteAllStatistics = statisticsDeleteAllStatistics;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and lacks layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_tab_statistics, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabStatisticsBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookup order is graph container, statistics container, then button; if the first two are
    // both missing, only graphContainer is reported.
    missingId: {
      id = R.id.graphContainer;
      LinearLayout graphContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphContainer == null) {
        break missingId;
      }

      id = R.id.statisticsContainer;
      LinearLayout statisticsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statisticsContainer == null) {
        break missingId;
      }

      id = R.id.statisticsDeleteAllStatistics;
      // The lookup result is assigned to a Button, so a view with this id of another type throws
      // ClassCastException instead of breaking out.
      Button statisticsDeleteAllStatistics = ViewBindings.findChildViewById(rootView, id);
      if (statisticsDeleteAllStatistics == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a ScrollView; any other type throws
      // ClassCastException.
      return new FragmentTabStatisticsBinding((ScrollView) rootView, graphContainer,
          statisticsContainer, statisticsDeleteAllStatistics);
    }
    // Reached only through a break, when id holds the id of the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
