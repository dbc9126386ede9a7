/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bars, then a line per visible line data set, against an x axis and a left and a right y axis.
 * An axis spans the limits the app set, else the data (y padded by a tenth of its span). After
 * setVisibleXRange only that much of x shows, from the moveViewToX value but not past the end.
 * The stand-in does not zoom, drag or select, so those switches change nothing.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

  /**
   * Bar width in x units. It is fixed here, although 0.85 matches MPAndroidChart's default; the
   * library lets BarData.setBarWidth change it, and this stub never reads that.
   */
  private static final float BAR_WIDTH = 0.85f;

  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  private final YAxis axisRight = new YAxis();
  private final RectF content = new RectF();
  private boolean drawBorders;
  private boolean autoScaleMinMax;
  private float visibleXRange;
  private float viewLeftX = -Float.MAX_VALUE;

  public BarLineChartBase(Context context) {
    super(context);
  }

  public BarLineChartBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The line data shown, or null. */
  protected abstract LineData lineData();

  /** The bar data shown, or null. */
  protected abstract BarData barData();

  public XAxis getXAxis() {
    return xAxis;
  }

  public YAxis getAxisLeft() {
    return axisLeft;
  }

  public YAxis getAxisRight() {
    return axisRight;
  }

  public YAxis getAxis(YAxis.AxisDependency dependency) {
    return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
  }

  public void setDrawBorders(boolean enabled) {
    drawBorders = enabled;
  }

  /** Fits a y axis without set limits to the values in the shown x range only. */
  public void setAutoScaleMinMaxEnabled(boolean enabled) {
    autoScaleMinMax = enabled;
  }

  public void setDragEnabled(boolean enabled) {
  }

  public void setHighlightPerTapEnabled(boolean enabled) {
  }

  public void setHighlightPerDragEnabled(boolean enabled) {
  }

  public void setScaleEnabled(boolean enabled) {
  }

  public void setScaleXEnabled(boolean enabled) {
  }

  public void setPinchZoom(boolean enabled) {
  }

  public void setDoubleTapToZoomEnabled(boolean enabled) {
  }

  public void setVisibleXRange(float minXRange, float maxXRange) {
    // minXRange is ignored. In MPAndroidChart both arguments bound how far the user may zoom. Here
    // only the maximum counts, and it fixes how wide the shown x range is.
    visibleXRange = maxXRange;
    invalidate();
  }

  public void moveViewToX(float xValue) {
    viewLeftX = xValue;
    invalidate();
  }

  public float getLowestVisibleX() {
    return xRange()[0];
  }

  public float getHighestVisibleX() {
    return xRange()[1];
  }

  private float[] xRange() {
    float min = getData() == null ? Float.MAX_VALUE : getData().getXMin();
    float max = getData() == null ? -Float.MAX_VALUE : getData().getXMax();
    if (min > max) {
      min = 0f;
      max = 1f;
    }
    if (barData() != null && barData().getEntryCount() > 0) {
      min -= BAR_WIDTH / 2;
      max += BAR_WIDTH / 2;
    }
    min = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : min;
    max = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : max;
    max = max > min ? max : min + 1f;
    if (visibleXRange > 0 && max - min > visibleXRange) {
      min = Math.max(min, Math.min(viewLeftX, max - visibleXRange));
      max = min + visibleXRange;
    }
    return new float[] {min, max};
  }

  /** The axis limits where set and usable, else the range of the visible sets drawn against it. */
  private float[] yRange(YAxis axis, YAxis.AxisDependency dependency, float[] xr) {
    float min = Float.MAX_VALUE;
    float max = -Float.MAX_VALUE;
    for (IDataSet<? extends Entry> set : visibleSets()) {
      for (int i = 0; set.getAxisDependency() == dependency && i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        if (!autoScaleMinMax || (e.getX() >= xr[0] && e.getX() <= xr[1])) {
          min = Math.min(min, e.getY());
          max = Math.max(max, e.getY());
        }
      }
    }
    if (min > max) {
      min = 0f;
      max = 1f;
    }
    float space = max > min ? (max - min) / 10f : 1f;
    min -= space;
    max += space;
    float setMin = axis.isAxisMinCustom() && finite(axis.getAxisMinimum()) ? axis.getAxisMinimum() : min;
    float setMax = axis.isAxisMaxCustom() && finite(axis.getAxisMaximum()) ? axis.getAxisMaximum() : max;
    return setMax > setMin ? new float[] {setMin, setMax} : new float[] {min, max};
  }

  private static boolean finite(float value) {
    return !Float.isNaN(value) && !Float.isInfinite(value);
  }

  private List<IDataSet<? extends Entry>> visibleSets() {
    List<IDataSet<? extends Entry>> sets = new ArrayList<>();
    for (ChartData<?> data : new ChartData<?>[] {lineData(), barData()}) {
      for (int i = 0; data != null && i < data.getDataSets().size(); i++) {
        if (data.getDataSets().get(i).isVisible()) {
          sets.add(data.getDataSets().get(i));
        }
      }
    }
    return sets;
  }

  @Override
  protected void collectLegend(List<String> labels, List<Integer> colors) {
    for (IDataSet<? extends Entry> set : visibleSets()) {
      labels.add(set.getLabel() == null ? "" : set.getLabel());
      colors.add(set.getColor());
    }
  }

  /** Label values: evenly spread if forced, else at round steps of at least the granularity. */
  private static float[] ticks(AxisBase axis, float[] range) {
    int count = Math.max(2, axis.getLabelCount());
    double step = (range[1] - range[0]) / (axis.isForceLabelsEnabled() ? count - 1 : count);
    double first = range[0];
    if (!axis.isForceLabelsEnabled()) {
      double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
      double ratio = step / magnitude;
      step = (ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10) * magnitude;
      step = axis.isGranularityEnabled() ? Math.max(step, axis.getGranularity()) : step;
      first = Math.ceil(range[0] / step) * step;
      count = Math.max(0, Math.min(100, (int) Math.floor((range[1] - first) / step + 1e-4) + 1));
    }
    float[] ticks = new float[count];
    for (int i = 0; i < count; i++) {
      ticks[i] = (float) (first + i * step);
    }
    return ticks;
  }

  /** The formatter's labels, else the values with the decimals the step needs; none if off. */
  private static String[] labels(AxisBase axis, float[] ticks) {
    double step = ticks.length > 1 ? ticks[1] - ticks[0] : 1;
    int digits = 0;
    while (digits < 6 && Math.abs(step * Math.pow(10, digits) - Math.rint(step * Math.pow(10, digits))) > 1e-3) {
      digits++;
    }
    boolean shown = axis.isEnabled() && axis.isDrawLabelsEnabled();
    String[] labels = new String[shown ? ticks.length : 0];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(ticks[i], axis)
          : String.format(Locale.US, "%." + digits + "f", ticks[i]);
    }
    return labels;
  }

  private float widest(AxisBase axis, String[] labels) {
    Paint p = textPaint(axis.getTextColor(), axis.getTextSize());
    float width = 0;
    for (String label : labels) {
      width = Math.max(width, p.measureText(label));
    }
    return width;
  }

  private float px(float x, float[] xr) {
    return content.left + (x - xr[0]) / (xr[1] - xr[0]) * content.width();
  }

  private float py(float y, float[] yr) {
    return content.bottom - (y - yr[0]) / (yr[1] - yr[0]) * content.height();
  }

  @Override
  protected void drawChart(Canvas canvas) {
    float[] xr = xRange();
    float[] left = yRange(axisLeft, YAxis.AxisDependency.LEFT, xr);
    float[] right = yRange(axisRight, YAxis.AxisDependency.RIGHT, xr);
    float[] xTicks = ticks(xAxis, xr);
    float[] leftTicks = ticks(axisLeft, left);
    float[] rightTicks = ticks(axisRight, right);
    String[] xLabels = labels(xAxis, xTicks);
    String[] leftLabels = labels(axisLeft, leftTicks);
    String[] rightLabels = labels(axisRight, rightTicks);
    float turn = (float) Math.abs(Math.sin(Math.toRadians(xAxis.getLabelRotationAngle())));
    float xLabelsHeight = xLabels.length == 0 ? 0 : xAxis.getTextSize() * density * 1.3f + turn * widest(xAxis, xLabels);
    float xLabelOverhang = turn == 0 ? widest(xAxis, xLabels) / 2 : 0;
    RectF area = chartArea();
    float gap = 8 * density;
    content.set(area.left + gap + Math.max(xLabelOverhang, widest(axisLeft, leftLabels)), area.top + gap,
        area.right - gap - Math.max(xLabelOverhang, widest(axisRight, rightLabels)), area.bottom - gap - xLabelsHeight);
    if (content.width() <= 0 || content.height() <= 0) {
      return;
    }

    // Grid lines get a fixed light gray and half a dp. MPAndroidChart instead takes each axis's
    // own grid colour and width, as set by setGridColor and setGridLineWidth.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(density / 2);
    paint.setColor(Color.LTGRAY);
    for (int i = 0; xAxis.isDrawGridLinesEnabled() && i < xTicks.length; i++) {
      canvas.drawLine(px(xTicks[i], xr), content.top, px(xTicks[i], xr), content.bottom, paint);
    }
    for (int i = 0; axisLeft.isDrawGridLinesEnabled() && i < leftTicks.length; i++) {
      canvas.drawLine(content.left, py(leftTicks[i], left), content.right, py(leftTicks[i], left), paint);
    }
    for (int i = 0; axisRight.isDrawGridLinesEnabled() && i < rightTicks.length; i++) {
      canvas.drawLine(content.left, py(rightTicks[i], right), content.right, py(rightTicks[i], right), paint);
    }

    canvas.save();
    canvas.clipRect(content);
    paint.setStyle(Paint.Style.FILL);
    for (BarDataSet set : barData() == null ? new ArrayList<BarDataSet>() : barData().getDataSets()) {
      float[] yr = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
      for (int i = 0; set.isVisible() && i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        paint.setColor(set.getColor(i));
        canvas.drawRect(px(e.getX() - BAR_WIDTH / 2, xr), py(Math.max(e.getY(), 0f), yr),
            px(e.getX() + BAR_WIDTH / 2, xr), py(Math.min(e.getY(), 0f), yr), paint);
      }
    }
    for (ILineDataSet set : lineData() == null ? new ArrayList<ILineDataSet>() : lineData().getDataSets()) {
      if (set.isVisible() && set.getEntryCount() > 0) {
        drawLine(canvas, set, xr, set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right);
      }
    }
    canvas.restore();

    // Borders and axis lines get a fixed dark gray at one dp. MPAndroidChart draws them in the
    // border and axis-line colours and widths the app sets on the chart and on each axis.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(density);
    paint.setColor(Color.DKGRAY);
    if (drawBorders) {
      canvas.drawRect(content, paint);
    }
    if (axisLeft.isDrawAxisLineEnabled()) {
      canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
    }
    if (axisRight.isDrawAxisLineEnabled()) {
      canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
    }
    if (xAxis.isDrawAxisLineEnabled()) {
      canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
    }

    Paint p = textPaint(axisLeft.getTextColor(), axisLeft.getTextSize());
    p.setTextAlign(Paint.Align.RIGHT);
    for (int i = 0; i < leftLabels.length; i++) {
      canvas.drawText(leftLabels[i], content.left - 3 * density, py(leftTicks[i], left) + p.getTextSize() / 3, p);
    }
    p = textPaint(axisRight.getTextColor(), axisRight.getTextSize());
    for (int i = 0; i < rightLabels.length; i++) {
      canvas.drawText(rightLabels[i], content.right + 3 * density, py(rightTicks[i], right) + p.getTextSize() / 3, p);
    }
    p = textPaint(xAxis.getTextColor(), xAxis.getTextSize());
    p.setTextAlign(turn == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
    float y = content.bottom + 2 * density + p.getTextSize();
    for (int i = 0; i < xLabels.length; i++) {
      canvas.save();
      canvas.rotate(xAxis.getLabelRotationAngle(), px(xTicks[i], xr), y);
      canvas.drawText(xLabels[i], px(xTicks[i], xr), y, p);
      canvas.restore();
    }
  }

  /** The line, over its fill (the fill drawable, or the line colour faded) if filled. */
  private void drawLine(Canvas canvas, ILineDataSet set, float[] xr, float[] yr) {
    // Only a straight path and, when filled, its fill are drawn. MPAndroidChart also draws a
    // circle and the value text at each entry by default, and it honours cubic and stepped line
    // modes. This stub does none of these.
    Path path = new Path();
    for (int i = 0; i < set.getEntryCount(); i++) {
      Entry e = set.getEntryForIndex(i);
      if (i == 0) {
        path.moveTo(px(e.getX(), xr), py(e.getY(), yr));
      } else {
        path.lineTo(px(e.getX(), xr), py(e.getY(), yr));
      }
    }
    if (set.isDrawFilledEnabled()) {
      Path fill = new Path(path);
      fill.lineTo(px(set.getEntryForIndex(set.getEntryCount() - 1).getX(), xr), content.bottom);
      fill.lineTo(px(set.getEntryForIndex(0).getX(), xr), content.bottom);
      fill.close();
      canvas.save();
      canvas.clipPath(fill);
      if (set.getFillDrawable() != null) {
        set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right,
            (int) content.bottom);
        set.getFillDrawable().draw(canvas);
      } else {
        // With no fill drawable, the fill is the line's own colour at alpha 0x55. MPAndroidChart
        // uses the set's separate fill colour and fill alpha instead.
        canvas.drawColor((set.getColor() & 0xFFFFFF) | 0x55000000);
      }
      canvas.restore();
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(set.getColor());
    paint.setStrokeWidth(set.getLineWidth() * density);
    paint.setPathEffect(set.getDashPathEffect());
    canvas.drawPath(path, paint);
    paint.setPathEffect(null);
  }
}
