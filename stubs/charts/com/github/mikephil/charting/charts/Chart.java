/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its data plainly (the subclass draws the data, this class the legend), or
 * "No chart data available." when it has none.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

  protected final float density;
  protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Legend legend = new Legend();
  private OnChartGestureListener gestureListener;
  private T data;

  public Chart(Context context) {
    this(context, null);
  }

  public Chart(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = getResources().getDisplayMetrics().density;
  }

  public void setData(T data) {
    this.data = data;
    notifyDataSetChanged();
  }

  public T getData() {
    return data;
  }

  /** Removes the data. */
  public void clear() {
    data = null;
    invalidate();
  }

  /** Redraws with the data as it is now. */
  public void notifyDataSetChanged() {
    if (data != null) {
      data.notifyDataChanged();
    }
    invalidate();
  }

  /** The stand-in draws no description. */
  public void setDescription(Description description) {
  }

  public Legend getLegend() {
    return legend;
  }

  /** The stand-in has no flings to slow down. */
  public void setDragDecelerationEnabled(boolean enabled) {
  }

  /** Kept; the stand-in reports no gestures to it. */
  public void setOnChartGestureListener(OnChartGestureListener listener) {
    gestureListener = listener;
  }

  public OnChartGestureListener getOnChartGestureListener() {
    return gestureListener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (data == null) {
      Paint p = textPaint(Color.rgb(247, 189, 51), 12f);
      p.setTextAlign(Paint.Align.CENTER);
      canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, p);
      return;
    }
    drawChart(canvas);
    List<String> labels = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();
    collectLegend(labels, colors);
    float width = legendWidth(labels);
    Paint p = textPaint(legend.getTextColor(), legend.getTextSize());
    float form = p.getTextSize();
    float line = form * 1.6f;
    float x = getWidth() - getPaddingRight() - width;
    float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - line * labels.size()) / 2;
    paint.setStyle(Paint.Style.FILL);
    for (int i = 0; width > 0 && i < labels.size(); i++, y += line) {
      paint.setColor(colors.get(i));
      canvas.drawRect(x, y + (line - form) / 2, x + form, y + (line + form) / 2, paint);
      canvas.drawText(labels.get(i), x + form * 1.5f, y + line / 2 + form / 3, p);
    }
  }

  /** Draws the data within chartArea(). */
  protected abstract void drawChart(Canvas canvas);

  /** Adds a label and a colour per legend item. */
  protected abstract void collectLegend(List<String> labels, List<Integer> colors);

  /** The shared text paint, set to the colour and to a size in dp, aligned left. */
  protected Paint textPaint(int color, float sizeDp) {
    textPaint.setColor(color);
    textPaint.setTextSize(sizeDp * density);
    textPaint.setTextAlign(Paint.Align.LEFT);
    return textPaint;
  }

  /** The view less its padding and the legend column. */
  protected RectF chartArea() {
    List<String> labels = new ArrayList<>();
    collectLegend(labels, new ArrayList<Integer>());
    float legendWidth = legendWidth(labels);
    return new RectF(getPaddingLeft(), getPaddingTop(),
        getWidth() - getPaddingRight() - (legendWidth > 0 ? legendWidth + 5 * density : 0),
        getHeight() - getPaddingBottom());
  }

  /** The width of the legend column, 0 when the legend is off or empty. */
  private float legendWidth(List<String> labels) {
    if (!legend.isEnabled() || labels.isEmpty()) {
      return 0;
    }
    Paint p = textPaint(legend.getTextColor(), legend.getTextSize());
    float width = 0;
    for (String label : labels) {
      width = Math.max(width, p.getTextSize() * 1.5f + p.measureText(label));
    }
    return width;
  }
}
