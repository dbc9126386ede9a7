/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Entries drawn as a line in the set's first colour. The stand-in draws straight segments and no
 * circles, so mode, cubic intensity and circle settings change nothing.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

  public enum Mode {
    HORIZONTAL_BEZIER
  }

  private float lineWidth = 1f;
  private boolean drawFilled;
  private Drawable fillDrawable;
  private DashPathEffect dashPathEffect;

  public LineDataSet(List<Entry> values, String label) {
    super(values, label);
  }

  public void setMode(Mode mode) {
  }

  public void setCubicIntensity(float intensity) {
  }

  public void setDrawCircles(boolean enabled) {
  }

  public void setDrawCircleHole(boolean enabled) {
  }

  /** In dp. */
  public void setLineWidth(float width) {
    lineWidth = width;
  }

  @Override
  public float getLineWidth() {
    return lineWidth;
  }

  /** Fills the area under the line, with the fill drawable if one is set. */
  public void setDrawFilled(boolean enabled) {
    drawFilled = enabled;
  }

  @Override
  public boolean isDrawFilledEnabled() {
    return drawFilled;
  }

  public void setFillDrawable(Drawable drawable) {
    fillDrawable = drawable;
  }

  @Override
  public Drawable getFillDrawable() {
    return fillDrawable;
  }

  public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    dashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
  }

  @Override
  public DashPathEffect getDashPathEffect() {
    return dashPathEffect;
  }
}
