package com.veltato.bike.ui.vehicle.livetracking

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Arc gauge of a quadrant page: a 270° track open at the bottom, the part up to progress swept in
 * progressColor and a marker at progress. The adapter makes the sweep transparent, so the marker
 * is what shows the reading.
 */
class ArcGaugeView(context: Context) : View(context) {
    var max = 100
        set(value) {
            field = value
            invalidate()
        }

    /** Kept within 0..max: readings off the scale park the marker at an end. */
    var progress = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
        }

    var progressColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.GRAY
    }
    private val sweep = Paint(track)
    private val marker = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val oval = RectF()

    fun setArcColor(color: Int) {
        track.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = min(width, height) / 12f
        val radius = (min(width, height) - 2 * stroke) / 2f
        val cx = width / 2f
        val cy = height / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        track.strokeWidth = stroke
        sweep.strokeWidth = stroke
        sweep.color = progressColor
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, track)
        val angle = if (max > 0) SWEEP_ANGLE * progress / max else 0f
        canvas.drawArc(oval, START_ANGLE, angle, false, sweep)
        val rad = Math.toRadians((START_ANGLE + angle).toDouble())
        canvas.drawCircle(cx + radius * cos(rad).toFloat(), cy + radius * sin(rad).toFloat(), stroke * 0.8f, marker)
    }

    private companion object {
        // Starts at the lower left (135°, clockwise from 3 o'clock) and ends at the lower right.
        const val START_ANGLE = 135f
        const val SWEEP_ANGLE = 270f
    }
}
