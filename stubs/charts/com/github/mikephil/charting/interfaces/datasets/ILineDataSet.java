/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

/** A data set drawn as a line. */
public interface ILineDataSet extends IDataSet<Entry> {

  /** In dp. */
  float getLineWidth();

  boolean isDrawFilledEnabled();

  Drawable getFillDrawable();

  /** The dashes set by enableDashedLine, or null for a solid line. */
  DashPathEffect getDashPathEffect();
}
