package com.veltato.bike.ui.vehicle.livetracking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Level light of the trip-evaluation and traction-control items: a row of ten segments with the
 * first {@code value} lit. Ten fits the widest scale (trip evaluation 0..10); the traction level
 * (0..3) lights fewer. Java, so the adapters' {@code indicator.value = n} and
 * {@code indicator.setValue(n)} both compile.
 */
public class IndicatorView extends View {
  private static final int SEGMENTS = 10;
  private static final int COLOR_OFF = Color.parseColor("#44FFFFFF");

  private final Paint paint = new Paint();
  private int value;

  public IndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
    invalidate();
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    float slot = getWidth() / (float) SEGMENTS;
    float gap = slot / 6;
    for (int i = 0; i < SEGMENTS; i++) {
      paint.setColor(i < value ? Color.WHITE : COLOR_OFF);
      canvas.drawRect(i * slot + gap, 0, (i + 1) * slot - gap, getHeight(), paint);
    }
  }
}
