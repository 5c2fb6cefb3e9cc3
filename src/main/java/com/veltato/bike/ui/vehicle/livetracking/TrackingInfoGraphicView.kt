package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Live-tracking tile whose value is a picture: the adapters put a level-list in mGraphicValue and
 * show the reading through its image level.
 */
class TrackingInfoGraphicView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val mIcon = ImageView(context)
    val mLabel = liveText(context, 12f, LIVE_TEXT_DIM)
    val mGraphicValue = ImageView(context).apply { adjustViewBounds = true }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(mIcon, LayoutParams(dp(24), dp(24)))
        addView(mLabel)
        addView(mGraphicValue, LayoutParams(LayoutParams.MATCH_PARENT, dp(28)))
    }
}
