/*
 * Shows the maintenance tab as a column of item rows, one per slot the presenter reports. The
 * presenter is created in onCreate, so it exists before bindView asks it for the row count and
 * background. bindView inflates and stores each row, then calls start, which writes labels and
 * values back through the two setters by position. The row bindings are kept in a list that is
 * emptied when the view is destroyed, so a recreated view builds fresh rows.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.databinding.FragmentTabMaintenanceBinding
import com.veltato.bike.databinding.IncludeTabMaintenanceItemBinding

class TabMaintenanceFragment : BaseViewBindingFragment<FragmentTabMaintenanceBinding>(
    FragmentTabMaintenanceBinding::inflate
) {

    /**
     * Row bindings in display order; an index here is the position the presenter passes to the
     * setters.
     */
    private val itemViewArray: ArrayList<IncludeTabMaintenanceItemBinding> = ArrayList()

    private lateinit var presenter: TabMaintenancePresenter

    companion object {
        @JvmStatic
        fun newInstance() = TabMaintenanceFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.presenter = TabMaintenancePresenter(this)
    }

    override fun bindView() {
        super.bindView()

        // Create views
        val resId = this.presenter.maintenanceBackgroundResId
        val itemCount = this.presenter.itemCount

        for (i in 0 until itemCount) {
            val inflater = LayoutInflater.from(this.context)
            val mainContainer = this.view as ViewGroup
            // Inflated unattached, with the fragment root as parent only for layout parameters,
            // then added to the binding's container below.
            val view = IncludeTabMaintenanceItemBinding.inflate(
                inflater, mainContainer, false
            )

            // A zero id means no background, so the row keeps its layout default.
            if (resId != 0) {
                view.root.apply { setBackgroundResource(resId) }
            }

            this.itemViewArray.add(view)

            this.viewBinding.mainContainer.addView(
                view.root
            )
        }

        // Must come after the loop, since start fills the rows by index.
        this.presenter.start()
    }

    override fun onDestroyView() {
        this.itemViewArray.clear()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    internal fun setQuadrantLabel(position: Int, label: String) {
        // A position outside the list, including any call after onDestroyView has cleared it, is
        // ignored rather than throwing.
        this.itemViewArray.getOrNull(position)?.maintenanceItemTitle?.apply { text = label }
    }

    internal fun setQuadrantValue(position: Int, value: String) {
        this.itemViewArray.getOrNull(position)?.maintenanceItemValue?.apply { text = value }
    }
}
