/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Slices clockwise from the rotation angle (270, the top, at first), each in its colour, the
 * selected one pushed out by the selection shift. A tap on a slice selects it; a tap on the
 * selected slice or beside the pie clears the selection. A finger does not turn the pie.
 */
public class PieChart extends Chart<PieData> {

  private boolean drawEntryLabels = true;
  private int entryLabelColor = Color.WHITE;
  private boolean drawHole = true;
  private boolean drawCenterText = true;
  private CharSequence centerText = "";
  private float rotationAngle = 270f;
  private Highlight[] highlighted;
  private OnChartValueSelectedListener selectionListener;

  public PieChart(Context context) {
    super(context);
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Also clears the selection. */
  @Override
  public void setData(PieData data) {
    highlighted = null;
    super.setData(data);
  }

  public void setDrawEntryLabels(boolean enabled) {
    drawEntryLabels = enabled;
  }

  public void setEntryLabelColor(int color) {
    entryLabelColor = color;
  }

  /** A white hole of half the radius. */
  public void setDrawHoleEnabled(boolean enabled) {
    drawHole = enabled;
  }

  public void setDrawCenterText(boolean enabled) {
    drawCenterText = enabled;
  }

  public void setCenterText(CharSequence text) {
    centerText = text;
    invalidate();
  }

  public void setRotationEnabled(boolean enabled) {
  }

  /** Degrees, 0 to 360, clockwise from three o'clock, where the first slice starts. */
  public float getRotationAngle() {
    return rotationAngle;
  }

  /** Turns the pie to toAngle at once: the animation ends in its final state. */
  public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
    rotationAngle = (toAngle % 360f + 360f) % 360f;
    invalidate();
  }

  /** Each slice's share of 360 degrees. */
  public float[] getDrawAngles() {
    IPieDataSet set = getData() == null ? null : getData().getDataSet();
    float[] angles = new float[set == null ? 0 : set.getEntryCount()];
    float total = 0f;
    for (int i = 0; i < angles.length; i++) {
      angles[i] = set.getEntryForIndex(i).getY();
      total += angles[i];
    }
    for (int i = 0; i < angles.length; i++) {
      angles[i] = total == 0f ? 0f : angles[i] / total * 360f;
    }
    return angles;
  }

  /** Where each slice ends, in degrees from the rotation angle. */
  public float[] getAbsoluteAngles() {
    float[] angles = getDrawAngles();
    for (int i = 1; i < angles.length; i++) {
      angles[i] += angles[i - 1];
    }
    return angles;
  }

  public PointF getCenter() {
    RectF box = getCircleBox();
    return new PointF(box.centerX(), box.centerY());
  }

  /** The square the pie fills, leaving room for the legend and the selection shift. */
  public RectF getCircleBox() {
    RectF area = chartArea();
    float shift = (getData() == null ? 0f : getData().getDataSet().getSelectionShift() + 2f) * density;
    float radius = Math.max(0f, Math.min(area.width(), area.height()) / 2 - shift);
    return new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius,
        area.centerY() + radius);
  }

  public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    selectionListener = listener;
  }

  /** The selected slice, or null. */
  public Highlight[] getHighlighted() {
    return highlighted;
  }

  /** Selects the slice whose index is the highlight's x; null or no such slice selects nothing. */
  public void highlightValue(Highlight highlight, boolean callListener) {
    int index = highlight == null ? -1 : (int) highlight.getX();
    boolean valid = index >= 0 && index < getDrawAngles().length;
    highlighted = valid ? new Highlight[] {highlight} : null;
    if (callListener && selectionListener != null && valid) {
      selectionListener.onValueSelected(getData().getDataSet().getEntryForIndex(index), highlight);
    } else if (callListener && selectionListener != null) {
      selectionListener.onNothingSelected();
    }
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent me) {
    if (getData() == null) {
      return super.onTouchEvent(me);
    }
    if (me.getActionMasked() == MotionEvent.ACTION_UP) {
      tap(me.getX(), me.getY());
    }
    return true;
  }

  private void tap(float x, float y) {
    RectF box = getCircleBox();
    double angle = Math.toDegrees(Math.atan2(y - box.centerY(), x - box.centerX()));
    angle = ((angle - rotationAngle) % 360 + 360) % 360;
    float[] ends = getAbsoluteAngles();
    int index = Math.hypot(x - box.centerX(), y - box.centerY()) > box.width() / 2 ? ends.length : 0;
    while (index < ends.length && angle >= ends[index]) {
      index++;
    }
    boolean selected = highlighted != null && (int) highlighted[0].getX() == index;
    highlightValue(index == ends.length || selected ? null
        : new Highlight(index, getData().getDataSet().getEntryForIndex(index).getY(), 0), true);
  }

  @Override
  protected void collectLegend(List<String> labels, List<Integer> colors) {
    IPieDataSet set = getData() == null ? null : getData().getDataSet();
    for (int i = 0; set != null && i < set.getEntryCount(); i++) {
      String label = set.getEntryForIndex(i).getLabel();
      labels.add(label == null ? "" : label);
      colors.add(set.getColor(i));
    }
  }

  @Override
  protected void drawChart(Canvas canvas) {
    IPieDataSet set = getData().getDataSet();
    RectF box = getCircleBox();
    float[] angles = getDrawAngles();
    float start = rotationAngle;
    for (int i = 0; i < angles.length; start += angles[i], i++) {
      RectF oval = new RectF(box);
      float shift = highlighted != null && (int) highlighted[0].getX() == i ? set.getSelectionShift() * density : 0f;
      oval.inset(-shift, -shift);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(set.getColor(i));
      canvas.drawArc(oval, start, angles[i], true, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(set.getSliceSpace() * density);
      paint.setColor(Color.WHITE);
      if (set.getSliceSpace() > 0) {
        canvas.drawArc(oval, start, angles[i], true, paint);
      }
    }
    paint.setStyle(Paint.Style.FILL);
    if (drawHole) {
      canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 4, paint);
    }
    Paint p = textPaint(entryLabelColor, 12f);
    p.setTextAlign(Paint.Align.CENTER);
    float distance = box.width() / 2 * (drawHole ? 0.75f : 0.6f);
    start = rotationAngle;
    for (int i = 0; drawEntryLabels && i < angles.length; start += angles[i], i++) {
      double middle = Math.toRadians(start + angles[i] / 2);
      String label = set.getEntryForIndex(i).getLabel();
      canvas.drawText(label == null ? "" : label, box.centerX() + (float) Math.cos(middle) * distance,
          box.centerY() + (float) Math.sin(middle) * distance + p.getTextSize() / 3, p);
    }
    if (drawCenterText && !TextUtils.isEmpty(centerText)) {
      p.setColor(Color.BLACK);
      canvas.drawText(centerText.toString(), box.centerX(), box.centerY() + p.getTextSize() / 3, p);
    }
  }
}
