/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with colours. Its minimum and maximum follow its entries
 * (Float.MAX_VALUE and -Float.MAX_VALUE with no entries).
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

  private List<T> values;
  private final String label;
  private List<Integer> colors = new ArrayList<>();
  private boolean visible = true;
  private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
  private float xMin;
  private float xMax;
  private float yMin;
  private float yMax;

  /** Keeps the given list (null starts an empty one). */
  public DataSet(List<T> values, String label) {
    this.values = values != null ? values : new ArrayList<T>();
    this.label = label;
    colors.add(Color.rgb(140, 234, 255));
    calcMinMax();
  }

  /** Computes minimum and maximum over all entries again. */
  public void calcMinMax() {
    xMin = Float.MAX_VALUE;
    xMax = -Float.MAX_VALUE;
    yMin = Float.MAX_VALUE;
    yMax = -Float.MAX_VALUE;
    for (T e : values) {
      include(e);
    }
  }

  private void include(T e) {
    xMin = Math.min(xMin, e.getX());
    xMax = Math.max(xMax, e.getX());
    yMin = Math.min(yMin, e.getY());
    yMax = Math.max(yMax, e.getY());
  }

  @Override
  public void calcMinMaxY(float fromX, float toX) {
    yMin = Float.MAX_VALUE;
    yMax = -Float.MAX_VALUE;
    for (T e : values) {
      if (e.getX() >= fromX && e.getX() <= toX) {
        yMin = Math.min(yMin, e.getY());
        yMax = Math.max(yMax, e.getY());
      }
    }
  }

  public void notifyDataSetChanged() {
    calcMinMax();
  }

  public boolean addEntry(T e) {
    if (e == null) {
      return false;
    }
    values.add(e);
    include(e);
    return true;
  }

  public boolean removeFirst() {
    if (values.isEmpty()) {
      return false;
    }
    values.remove(0);
    calcMinMax();
    return true;
  }

  public void clear() {
    values.clear();
    calcMinMax();
  }

  /** The set's own list. */
  public List<T> getValues() {
    return values;
  }

  /** Takes the given list as the set's own. */
  public void setValues(List<T> values) {
    this.values = values != null ? values : new ArrayList<T>();
    calcMinMax();
  }

  @Override
  public int getEntryCount() {
    return values.size();
  }

  @Override
  public T getEntryForIndex(int index) {
    return values.get(index);
  }

  @Override
  public float getXMin() {
    return xMin;
  }

  @Override
  public float getXMax() {
    return xMax;
  }

  @Override
  public float getYMin() {
    return yMin;
  }

  @Override
  public float getYMax() {
    return yMax;
  }

  @Override
  public String getLabel() {
    return label;
  }

  public void setColor(int color) {
    colors = new ArrayList<>();
    colors.add(color);
  }

  /** Colours for the entries in turn (bars and slices; a line takes the first). */
  public void setColors(List<Integer> colors) {
    this.colors = new ArrayList<>(colors);
  }

  public void setColors(int... colors) {
    this.colors = new ArrayList<>();
    for (int color : colors) {
      this.colors.add(color);
    }
  }

  @Override
  public int getColor() {
    return getColor(0);
  }

  @Override
  public int getColor(int index) {
    return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  public void setAxisDependency(YAxis.AxisDependency dependency) {
    axisDependency = dependency;
  }

  @Override
  public YAxis.AxisDependency getAxisDependency() {
    return axisDependency;
  }

  /** The stand-in draws no value texts. */
  public void setDrawValues(boolean enabled) {
  }

  /** The stand-in draws no value texts. */
  public void setValueTextColor(int color) {
  }
}
