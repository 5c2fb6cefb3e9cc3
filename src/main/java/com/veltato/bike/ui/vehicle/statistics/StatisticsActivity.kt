/*
 * Builds a pager of three statistics tabs under a header fragment and links a TabLayout to it. The
 * adapter is set before setupWithViewPager, which builds the tabs from its count and page titles.
 * On a first start only, the header is added and the starting page is chosen.
 */
package com.veltato.bike.ui.vehicle.statistics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.veltato.bike.R
import com.veltato.bike.ui.vehicle.statistics.tabs.activities.TabActivitiesFragment
import com.veltato.bike.ui.vehicle.statistics.tabs.graphs.TabStatisticsFragment
import com.veltato.bike.ui.vehicle.statistics.tabs.maintenance.TabMaintenanceFragment

/**
 * Statistics of the associated vehicle: the header above the graphs, activities and maintenance
 * tabs. EXTRA_TAB picks the tab shown first.
 */
class StatisticsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        val pager = ActivityCompat.requireViewById<ViewPager>(this, R.id.statisticsPager)
        pager.adapter = TabsAdapter(supportFragmentManager)
        ActivityCompat.requireViewById<TabLayout>(this, R.id.statisticsTabs).setupWithViewPager(pager)
        // A recreated activity gets the header back from the fragment manager, and the pager its page.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.statisticsHeader, StatisticsHeaderFragment.newInstance())
                .commit()
            // An intent without the extra opens graphs (0). VehicleDetailActivity's service action
            // passes TAB_MAINTENANCE (2).
            pager.currentItem = intent.getIntExtra(EXTRA_TAB, TAB_GRAPHS)
        }
    }

    /**
     * Positions follow the TAB_* constants. Only the shown tab is resumed.
     */
    private inner class TabsAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Indexed by page position, so the order must match the TAB_* values. The length also sets
         * the page count, so a new tab needs a title here and a branch in getItem.
         */
        private val titles = intArrayOf(
            R.string.d2_statistics_tab_graphs,
            R.string.d2_statistics_tab_activities,
            R.string.d2_statistics_tab_maintenance
        )

        override fun getCount() = titles.size

        /**
         * Any position other than 1 or 2 falls through to graphs, which covers TAB_GRAPHS (0)
         * without its own branch.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            TAB_ACTIVITIES -> TabActivitiesFragment.newInstance()
            TAB_MAINTENANCE -> TabMaintenanceFragment.newInstance()
            else -> TabStatisticsFragment.newInstance()
        }

        override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
    }

    companion object {
        const val EXTRA_TAB = "tab"
        const val TAB_GRAPHS = 0
        const val TAB_ACTIVITIES = 1
        const val TAB_MAINTENANCE = 2
    }
}
