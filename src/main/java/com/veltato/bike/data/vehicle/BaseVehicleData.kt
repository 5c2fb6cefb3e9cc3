package com.veltato.bike.data.vehicle

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.data.events.VehicleManagerEvent
import org.greenrobot.eventbus.EventBus

/**
 * Live figures of one connection. Subclasses decode what the dashboard sends (SDK properties for
 * PMP2, raw frames for PMP3) after calling super, which keeps the trip clock. The filtered figures
 * move in onLowLatencyDataRefresh, run on the main thread every LOW_LATENCY_REFRESH_MS from the
 * first sample until stopRefresh.
 */
abstract class BaseVehicleData : VehicleDataState() {

    abstract val hasUI: Boolean
    abstract val navigatorInfoPopupBackgroundCode: Int

    var hasNavigator = false

    /**
     * Start values from the manager: "isMetric", "isCelsius", "totalAppDistanceKm". Assigning
     * hands them to setData.
     */
    var data: Map<String, Any> = emptyMap()
        set(value) {
            field = value
            setData(value)
        }

    private var firstSampleMs = -1L
    private var lastSampleMs = 0L
    private val refreshHandler by lazy { Handler(Looper.getMainLooper()) }
    private val refreshRunnable = object : Runnable {
        override fun run() {
            onLowLatencyDataRefresh()
            EventBus.getDefault().post(VehicleManagerEvent.OnLowLatencyDataUpdated(this@BaseVehicleData))
            refreshHandler.postDelayed(this, LOW_LATENCY_REFRESH_MS)
        }
    }

    internal open fun setData(properties: Map<String, Any>) {
        (properties["isMetric"] as? Boolean)?.let { isMetricMeasure = it }
        (properties["isCelsius"] as? Boolean)?.let { isCelsiusTemp = it }
        (properties["totalAppDistanceKm"] as? Double)?.let { TripDistanceTotalAppStartKm = it }
    }

    @JvmSuppressWildcards
    open fun updateData(properties: Map<DQProperty, List<DQData>>) {
        advanceTripTime()
    }

    open fun updateData(data: UByteArray) {
        advanceTripTime()
    }

    /** Moves the filtered figures one step; the event to the live screen follows each call. */
    protected open fun onLowLatencyDataRefresh() {
    }

    /** Ends the periodic refresh; the manager calls it when the session ends. */
    fun stopRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    // The first sample starts the trip clock and the refresh loop.
    private fun advanceTripTime() {
        val now = SystemClock.elapsedRealtime()
        if (firstSampleMs < 0) {
            firstSampleMs = now
            lastSampleMs = now
            refreshHandler.postDelayed(refreshRunnable, LOW_LATENCY_REFRESH_MS)
        }
        mTripTimeSec = (now - firstSampleMs) / 1000.0
        mUpdateDeltaTimeSec = (now - lastSampleMs) / 1000.0
        lastSampleMs = now
    }

    /** Reads an asset table: one row per line, comma-separated, no header. */
    protected fun readMatrixFromCsv(context: Context, fileName: String): Array<DoubleArray> =
        context.assets.open(fileName).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }
                .map { line -> line.split(',').map { it.trim().toDouble() }.toDoubleArray() }
                .toList().toTypedArray()
        }

    /**
     * Bilinear lookup of matrix[xIndex][yIndex] at (x, y), the bins giving each axis. Values
     * outside the bins are clamped to the table's edges.
     */
    protected fun matrixComputation2(x: Double, y: Double, matrix: Array<DoubleArray>, xBins: DoubleArray, yBins: DoubleArray): Double {
        val (i, tx) = binPosition(x, xBins)
        val (j, ty) = binPosition(y, yBins)
        val low = matrix[i][j] + (matrix[i][j + 1] - matrix[i][j]) * ty
        val high = matrix[i + 1][j] + (matrix[i + 1][j + 1] - matrix[i + 1][j]) * ty
        return low + (high - low) * tx
    }

    // Index of the bin below value and the fraction of the way to the next one.
    private fun binPosition(value: Double, bins: DoubleArray): Pair<Int, Double> {
        val v = value.coerceIn(bins.first(), bins.last())
        var i = 0
        while (i < bins.size - 2 && v > bins[i + 1]) i++
        return i to (v - bins[i]) / (bins[i + 1] - bins[i])
    }

    // Page buttons of the MP3 Navi dashboard (page 3); the command listener has already been told.
    protected open fun commandUp() {
        Log.d(TAG, "commandUp")
    }

    protected open fun commandDown() {
        Log.d(TAG, "commandDown")
    }

    protected open fun commandCenter() {
        Log.d(TAG, "commandCenter")
    }

    companion object {
        private val TAG = BaseVehicleData::class.java.simpleName
        const val LOW_LATENCY_REFRESH_MS = 100L
    }
}
