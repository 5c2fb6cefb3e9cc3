/*
 * Hosts a statistics tab whose layout is sized at runtime by TabStatisticsPresenter. bindView
 * creates the presenter, then inflates as many chart cards and statistic tiles as it reports. It
 * keeps their bindings in two lists indexed by position and calls presenter.start last. The
 * presenter later fills the views through setupChart and setStatistics, using those same indexes.
 * It receives events only between onStart and onStop, and the delete button asks for confirmation
 * before calling presenter.deleteAllStatistics.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.graphs

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.veltato.bike.R
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.databinding.FragmentTabStatisticsBinding
import com.veltato.bike.databinding.IncludeTabStatisticsChartBinding
import com.veltato.bike.databinding.IncludeTabStatisticsStatisticItemBinding
import com.veltato.bike.ui.commons.dialog.createMessageDialog

class TabStatisticsFragment : BaseViewBindingFragment<FragmentTabStatisticsBinding>(FragmentTabStatisticsBinding::inflate) {

    /**
     * Assigned in bindView. Any use before that, including in onStart, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter : TabStatisticsPresenter
    /**
     * Both lists are index-aligned with the chart and tile positions the presenter uses.
     */
    private val graphArray = ArrayList<IncludeTabStatisticsChartBinding>()
    private val statisticsViewArray = ArrayList<IncludeTabStatisticsStatisticItemBinding>()

    companion object {
        @JvmStatic
        fun newInstance(): TabStatisticsFragment {
            return TabStatisticsFragment()
        }
    }

    override fun bindView() {
        super.bindView()
        presenter = TabStatisticsPresenter(this)


        // A value of 0 means no override, so the card keeps its layout background.
        var chartBackgroundResId = presenter.getChartBackgroundResId()
        var graphCount = presenter.getGraphCount()
        for (i in 0 until graphCount) {
            // Inflated against the fragment root for layout parameters but not attached; it is
            // added to graphContainer below.
            val chartView = IncludeTabStatisticsChartBinding.inflate(LayoutInflater.from(context), view as ViewGroup, false)
            if (chartBackgroundResId != 0) {
                chartView.root.setBackgroundResource(chartBackgroundResId)
            }

            chartView.chart.setNoDataText(getString(R.string.statistics_no_chart_data_available))
            val paint = chartView.chart.getPaint(Chart.PAINT_INFO)
            // getPaint can return null, hence the safe call.
            paint?.setColor(Color.WHITE)

            graphArray.add(chartView)
            viewBinding.graphContainer.addView(chartView.root)
        }


        // A single params object is shared by every tile. Width 0 with weight 1 against a
        // weightSum equal to the count splits the row evenly: with 3 tiles, each takes a third.
        val statListParams =
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        var statisticItemsCount = presenter.getStatisticItemsCount()
        var mainColor = presenter.getMainColor()
        viewBinding.statisticsContainer.weightSum = statisticItemsCount.toFloat()
        for (i in 0 until statisticItemsCount) {
            val statView =
                IncludeTabStatisticsStatisticItemBinding.inflate(LayoutInflater.from(context), view as ViewGroup, false)
            statView.root.layoutParams = statListParams
            // A value of 0 keeps the layout's default text color.
            if (mainColor != 0) {
                statView.statValue.setTextColor(mainColor)
            }
            statisticsViewArray.add(statView)
            viewBinding.statisticsContainer.addView(statView.root)
        }

        viewBinding.statisticsDeleteAllStatistics.setOnClickListener {
            createMessageDialog(requireContext(),
                getString(R.string.dialog_title_warning),
                getString(R.string.statistics_statistics_delete_statistics_message),
                { presenter.deleteAllStatistics() },
                { }).show()
            }
        // Runs after every chart and tile exists, so any view updates it triggers find their
        // bindings.
        presenter.start()
    }

    override fun onDestroyView() {
        // Drops bindings to the destroyed charts and tiles so a new view starts again from index 0.
        graphArray.clear()
        statisticsViewArray.clear()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregisterEvents in onStop, so events reach the presenter only while the
        // fragment is started.
        presenter.registerEvents()
    }

    override fun onStop() {
        presenter.unregisterEvents()
        super.onStop()
    }

    internal fun setDeleteActivitiesEnabled(enabled : Boolean) {
        viewBinding.statisticsDeleteAllStatistics.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    internal fun setStatistics(vararg statistics : TabStatisticsPresenter.Statistic<String>) {
        for ((index, statistic) in statistics.withIndex()) {
            // Statistics beyond the number of tiles are dropped by getOrNull. Tiles with no
            // matching statistic keep their previous text.
            val statView = statisticsViewArray.getOrNull(index)
            statView?.statLabel?.text = statistic.label
            statView?.statValue?.text = statistic.value
            statView?.statUnit?.text = statistic.unit
        }
    }

    internal fun setupChart(chartPosition: Int, title : String, subtitle : String, legend : String, entryList : List<Entry>, minYValue : Float, maxYValue : Float) {
        // Throws IndexOutOfBoundsException when chartPosition is not below the chart count from
        // bindView.
        val currentChart = graphArray[chartPosition]
        currentChart.title.text = title
        currentChart.subtitle.text = subtitle
        currentChart.legend.text = legend;


        if(entryList.isNotEmpty()) {
            currentChart.legend.visibility = View.VISIBLE
            // The set is bound to the right axis because the left axis is disabled below.
            val set = LineDataSet(entryList, null);
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set.setColors(arrayOf(ContextCompat.getColor(requireContext(), R.color.chart_line)).toIntArray());
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
            set.setDrawFilled(true);
            set.setFillAlpha(50);
            set.setLineWidth(2f);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setCircleColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            set.setFillColor(ContextCompat.getColor(requireContext(), R.color.chart_fill));

            val chart = currentChart.chart;
            chart.data = LineData(set);

            chart.axisLeft.isEnabled = false;
            chart.axisRight.isEnabled = true;
            chart.getAxisRight().setTextColor(ContextCompat.getColor(requireContext(), R.color.chart_grid));
            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setDrawGridLines(true);
            chart.getAxisRight().setGridColor(ContextCompat.getColor(requireContext(), R.color.chart_grid));

            chart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.xAxis.setDrawGridLines(false);
            chart.xAxis.setDrawAxisLine(false);
            chart.xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.chart_grid));

            chart.description.isEnabled = false;
            chart.setAutoScaleMinMaxEnabled(false);
            // Caps the visible x span at 31 units, however many entries the data holds.
            chart.setVisibleXRange(0F, 31F)



            // Autoscaling is off, so these caller-supplied bounds fix the y range.
            chart.getAxisRight().setAxisMinimum(minYValue)
            chart.getAxisRight().setAxisMaximum(maxYValue)

            chart.getLegend().setEnabled(false);

            // Recomputes the chart from the new data, then forces a redraw.
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            // INVISIBLE rather than GONE keeps the legend's space, so the card does not change
            // height. clear() removes earlier data so the no-data text is drawn with the size set
            // here.
            currentChart.legend.visibility = View.INVISIBLE
            currentChart.chart.setNoDataText(getString(R.string.statistics_no_chart_data_available))
            val paint = currentChart.chart.getPaint(Chart.PAINT_INFO)
            paint?.setColor(Color.WHITE)
            paint?.setTextSize(resources.getDimension(com.appdoit.utils.R.dimen.text_size_sp_m))
            currentChart.chart.clear()
        }


    }
}
