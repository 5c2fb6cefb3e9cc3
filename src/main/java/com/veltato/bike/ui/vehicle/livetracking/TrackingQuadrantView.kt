package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Arc quadrant page, built in code by the quadrant adapter: the value with its unit and
 * description in the middle of seekArc. The adapter sets texts, colours and the arc's scale.
 */
class TrackingQuadrantView(context: Context) : FrameLayout(context) {
    val seekArc = ArcGaugeView(context)
    val value = liveText(context, 40f, LIVE_TEXT_DIM)
    val valueUnit = liveText(context, 14f, LIVE_TEXT_DIM)
    val description = liveText(context, 14f, LIVE_TEXT_DIM)

    init {
        addView(seekArc, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(value)
            addView(valueUnit)
            addView(description)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
