/*
 * Binds one statistics chart card. inflate creates the view tree and passes its root to bind. bind
 * resolves the line chart and the legend, subtitle and title text views below that root and stores
 * them with it. bind either returns a binding holding all four views or throws, naming the first
 * id it could not find. Chart data and texts are left to callers through the public fields.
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

import com.github.mikephil.charting.charts.LineChart;
import com.veltato.bike.R;

/**
 * One chart card of the statistics tab; its background is set in code from the presenter.
 */
public final class IncludeTabStatisticsChartBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts it to LinearLayout, so the card layout must have a
   * LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LineChart chart;

  @NonNull
  public final TextView legend;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Called only by bind, after each of the four lookups returned non-null.
   */
  private IncludeTabStatisticsChartBinding(@NonNull LinearLayout rootView, @NonNull LineChart chart,
      @NonNull TextView legend, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.chart = chart;
    this.legend = legend;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabStatisticsChartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params until some container
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTabStatisticsChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.include_tab_statistics_chart, parent, false);
    // Passing true needs a non-null parent. The card is added before bind, so a failing bind
    // leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTabStatisticsChartBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookups run in the order chart, legend, subtitle, title. When several are missing, only the
    // first in that order is reported.
    missingId: {
      id = R.id.chart;
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.legend;
      TextView legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new IncludeTabStatisticsChartBinding((LinearLayout) rootView, chart, legend, subtitle,
          title);
    }
    // The failing id is resolved to its resource name, for example package:id/legend, and that
    // name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
