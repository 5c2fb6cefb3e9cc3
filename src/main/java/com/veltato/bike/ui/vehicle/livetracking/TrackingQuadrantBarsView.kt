package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

/**
 * Bar quadrant page for the consumption readings, built in code by the quadrant adapter:
 * description on top, the bars, then the value and its unit.
 */
class TrackingQuadrantBarsView(context: Context) : LinearLayout(context) {
    val description = liveText(context, 14f, LIVE_TEXT_DIM)
    val bars = BarGaugeView(context)
    val value = liveText(context, 40f, LIVE_TEXT_DIM)
    val valueUnit = liveText(context, 14f, LIVE_TEXT_DIM)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val side = dp(24)
        setPadding(side, side, side, side)
        addView(description)
        addView(bars, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            addView(value)
            addView(valueUnit)
            valueUnit.setPadding(dp(4), 0, 0, 0)
        })
    }
}
