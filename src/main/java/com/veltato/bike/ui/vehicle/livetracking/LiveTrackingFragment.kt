/*
 * Shows live vehicle telemetry in two ViewPagers, a quadrant pager and an info pager, both built
 * for the vehicle model read in onCreate. onViewCreated maps that model to a list of quadrant
 * pages and to one model-specific info adapter. onDataReceived takes low-latency data events from
 * EventBus on the main thread. It forwards each event to the quadrant adapter and to the info
 * adapter, cast back to its concrete class. The handler needs both lateinit adapters to be
 * assigned, which onViewCreated does only when a model is present. Events are received between
 * onStart and onStop, and the screen is kept on between onResume and onPause.
 */
package com.veltato.bike.ui.vehicle.livetracking

import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.viewpager.widget.PagerAdapter
import com.veltato.bike.R
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.VehicleDataBeverlyEuro5
import com.veltato.bike.data.VehicleDataMP3
import com.veltato.bike.data.VehicleDataMP3Navi
import com.veltato.bike.data.VehicleDataMP3_500_Euro5
import com.veltato.bike.data.VehicleDataMedley
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.VehicleDataP197_PMP3
import com.veltato.bike.data.events.VehicleManagerEvent
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.data.vehicle.VehicleModel.Model
import com.veltato.bike.databinding.FragmentVehicleLiveTrackingBinding
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterBeverly
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterBeverlyEuro5
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterMP3
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterMP3Navi
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterMP3_E5
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterMedley
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterMedleyEuro5
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerInfoViewPagerAdapterP197
import com.veltato.bike.ui.vehicle.livetracking.adapters.TrackerQuadrantViewPagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveTrackingFragment :
    BaseViewBindingFragment<FragmentVehicleLiveTrackingBinding>(
        FragmentVehicleLiveTrackingBinding::inflate
    ) {
    /**
     * Built from the model's quadrant list in onViewCreated, and given every supported data
     * update.
     */
    private lateinit var adapterQuadrant: TrackerQuadrantViewPagerAdapter
    /**
     * Typed as the base PagerAdapter so any model-specific info adapter fits here; onDataReceived
     * casts it back to the concrete class to reach its notifyUpdate.
     */
    private lateinit var adapterInfo: PagerAdapter

    /**
     * Read once in onCreate; when it is null, onViewCreated builds no pagers at all.
     */
    var associatedVehicleModel: VehicleModel? = null
    var smartRangeEnabled = false
    /**
     * Gauge kinds a quadrant page can show; the order of the arrays built in onViewCreated sets
     * the page order.
     */
    enum class QuadrantType {
        RPM,
        SPEED,
        FUEL_CONSUMPTION,
        TORQUE,
        ENERGY_POWER,
        ENERGY_CONSUMPTION,
        ACCELERATION,
        SLIPPING
    }

    /**
     * Entries for the info pager; onViewCreated hands the info adapters an empty array of these.
     */
    enum class InfoType {
        TRIP_DISTANCE,
        AVG_SPEED,
        TRIP_EVALUATION,
        BATTERY_VOLTAGE,
        TRIP_AVG_FUEL_CONSUMPTION,
        TRIP_AVG_ENERGY_CONSUMPTION,
        TRIP_ENERGY_CONSUMPTION,
        TRIP_ENERGY_RECOVERED,
        BRAKE_LEVEL,
        RESIDUAL_RANGE
    }

    companion object {
        /**
         * Exposes newInstance as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance() = LiveTrackingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetched here so the model is already known when onViewCreated builds the pagers.
        associatedVehicleModel = DataManager.getAssociatedVehicleModel()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.apply {
            root.setBackgroundResource(R.drawable.bg_livetracking_bottom)
            topBackground.setImageResource(R.drawable.bg_livetracking_top)

            // Without an associated model the whole pager setup is skipped, and only the close
            // button is wired below.
            associatedVehicleModel?.let {

                // Both when expressions below list every Model constant with no else branch, so
                // adding a constant to Model needs a new branch in each of them before this
                // compiles.
                val model = Model.fromVehicleModel(it)

                // Each array gives the quadrant pages in order; for example, BEVERLY gets four
                // pages starting with RPM, while MEDLEY gets three starting with ACCELERATION.
                val quadrants = when (model) {
                    Model.MEDLEY,
                    Model.MEDLEY_E5 -> arrayOf(
                        QuadrantType.ACCELERATION,
                        QuadrantType.FUEL_CONSUMPTION,
                        QuadrantType.TORQUE
                    )

                    Model.BEVERLY_E5,
                    Model.MP3_NAVI,
                    Model.MP3_NAVI_400,
                    -> arrayOf(
                        QuadrantType.ACCELERATION,
                        QuadrantType.FUEL_CONSUMPTION,
                        QuadrantType.RPM
                    )


                    Model.BEVERLY,
                    Model.MP3_300_E5,
                    Model.MP3_MAXI_E5,
                    -> arrayOf(
                        QuadrantType.RPM,
                        QuadrantType.ACCELERATION,
                        QuadrantType.SLIPPING,
                        QuadrantType.FUEL_CONSUMPTION
                    )

                    Model.P197,
                    -> arrayOf(
                        QuadrantType.TORQUE,
                        QuadrantType.ENERGY_POWER,
                        QuadrantType.ENERGY_CONSUMPTION
                    )
                }

                // The same empty array is passed to whichever info adapter the model selects.
                val infos = emptyArray<InfoType>()

                // Chooses the info adapter class, which must match the data class that
                // onDataReceived later casts for; both MP3_NAVI variants share one adapter.
                adapterInfo = when (model) {
                    Model.MEDLEY -> TrackerInfoViewPagerAdapterMedley(infos)
                    Model.MEDLEY_E5 -> TrackerInfoViewPagerAdapterMedleyEuro5(infos)
                    Model.BEVERLY_E5 -> TrackerInfoViewPagerAdapterBeverlyEuro5(infos)
                    Model.MP3_NAVI,
                    Model.MP3_NAVI_400,
                    -> TrackerInfoViewPagerAdapterMP3Navi(infos)

                    Model.BEVERLY -> TrackerInfoViewPagerAdapterBeverly(infos)
                    Model.MP3_300_E5 -> TrackerInfoViewPagerAdapterMP3(infos)
                    Model.MP3_MAXI_E5 -> TrackerInfoViewPagerAdapterMP3_E5(infos)
                    Model.P197 -> TrackerInfoViewPagerAdapterP197(infos)
                }

                // Binds the page indicator to the quadrant pager so it tracks that pager's pages.
                vehicleLiveTrackingQuadrantPagerIndicator.setupWithViewPager(
                    vehicleLiveTrackingQuadrantPager,
                    true
                )
                adapterQuadrant = TrackerQuadrantViewPagerAdapter(quadrants)
                vehicleLiveTrackingQuadrantPager.apply {
                    // Keeps one page on each side of the current one alive, so neighbouring
                    // quadrants already have views when updates arrive and swiping does not
                    // rebuild them.
                    this.offscreenPageLimit = 1
                    adapter = this@LiveTrackingFragment.adapterQuadrant
                }
                // The info pager gets the same offscreen limit but no indicator.
                vehicleLiveTrackingInfoPager.apply {
                    this.offscreenPageLimit = 1
                    adapter = this@LiveTrackingFragment.adapterInfo
                }

            }

            // Delegates to the host activity's back handling; if the fragment is detached and
            // activity is null, the click does nothing.
            closeButton.setOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapters can update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataReceived(event: VehicleManagerEvent.OnLowLatencyDataUpdated) {
        // Dispatches on the runtime class of the data. Data classes not listed fall through the
        // when and are ignored. For example, VehicleDataMP3 is paired with
        // TrackerInfoViewPagerAdapterMP3, which onViewCreated creates for MP3_300_E5.
        when (event.vehicleData) {
            is VehicleDataMedley -> {
                // Every branch first sends the same manager and data to the quadrant adapter,
                // which is shared across all models.
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterMedley).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataMedleyEuro5 -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterMedleyEuro5).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataBeverly -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterBeverly).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataBeverlyEuro5 -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterBeverlyEuro5).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataMP3 -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterMP3).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataMP3_500_Euro5 -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterMP3_E5).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataP197_PMP3 -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterP197).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }

            is VehicleDataMP3Navi -> {
                adapterQuadrant.notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
                (adapterInfo as TrackerInfoViewPagerAdapterMP3Navi).notifyUpdate(
                    DataManager.getVehicleDataManager(),
                    event.vehicleData
                )
            }
        }
    }

    /**
     * The fragment is subscribed only while started, so no updates are delivered once it is
     * stopped.
     */
    override fun onStart() {
        super.onStart()

        // EventBus finds the @Subscribe method on this instance at registration.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors the registration made after super.onStart.
        EventBus.getDefault().unregister(this)

        super.onStop()
    }

    override fun onResume() {
        // Keeps the display awake while the live view is in the foreground; onPause clears the
        // same flag.
        activity?.window?.addFlags(FLAG_KEEP_SCREEN_ON)

        super.onResume()
    }

    override fun onPause() {
        // Cleared before pausing so the rest of the activity does not inherit the keep-on flag.
        activity?.window?.clearFlags(FLAG_KEEP_SCREEN_ON)

        super.onPause()
    }
}
