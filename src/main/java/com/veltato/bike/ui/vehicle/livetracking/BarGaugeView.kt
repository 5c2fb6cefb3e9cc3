package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View

/**
 * Consumption bars: one bar per band between setup's thresholds, rising left to right and named
 * by its label below. Bars up to the band the value falls in are lit.
 */
class BarGaugeView(context: Context) : View(context) {
    private var thresholds: List<Float> = emptyList()
    private var labels: List<String> = emptyList()
    private var reading = 0f

    private val bar = Paint()
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = LIVE_TEXT_DIM
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9f, resources.displayMetrics)
    }

    /** Runs on every update, so it only swaps the lists (labels: one more than thresholds). */
    fun setup(values: List<Float>, labels: List<String>) {
        thresholds = values
        this.labels = labels
        invalidate()
    }

    fun setValue(value: Float) {
        reading = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bands = labels.size
        if (bands == 0) return
        // The band index is the number of thresholds reached: 15 against 10, 20… is band 1, "20-10".
        val band = thresholds.count { reading >= it }
        val slot = width / bands.toFloat()
        val gap = slot / 8
        val base = height - text.textSize * 1.5f
        for (i in 0 until bands) {
            bar.color = if (i <= band) Color.WHITE else BAR_OFF
            canvas.drawRect(i * slot + gap, base * (1 - (i + 1f) / bands), (i + 1) * slot - gap, base, bar)
            canvas.drawText(labels[i], (i + 0.5f) * slot, height - text.descent(), text)
        }
    }

    private companion object {
        val BAR_OFF = Color.parseColor("#44FFFFFF")
    }
}
