package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Live-tracking tile, inflated from the info grids: icon and label above the value and its unit.
 * The pager adapters fill every part; the value reads "--" until the first update.
 */
class TrackingInfoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val mIcon = ImageView(context)
    val mLabel = liveText(context, 12f, LIVE_TEXT_DIM)
    val mValue = liveText(context, 22f, Color.WHITE)
    val mLabelUnit = liveText(context, 12f, LIVE_TEXT_DIM)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(mIcon, LayoutParams(dp(24), dp(24)))
        addView(mLabel)
        // Unit sits on the value's baseline, e.g. "12.3 km"
        addView(LinearLayout(context).apply {
            addView(mValue)
            addView(mLabelUnit)
            mLabelUnit.setPadding(dp(4), 0, 0, 0)
        })
    }
}

/** Label colour of the live screen: white at 73% over the dark backgrounds, as the gauges use. */
internal val LIVE_TEXT_DIM = Color.parseColor("#BBFFFFFF")

internal fun liveText(context: Context, sizeSp: Float, color: Int) = TextView(context).apply {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    setTextColor(color)
    gravity = Gravity.CENTER
}

internal fun View.dp(value: Int) = (value * resources.displayMetrics.density).toInt()
