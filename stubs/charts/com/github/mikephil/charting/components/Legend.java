/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.components;

/**
 * A colour box and a label per pie slice or per visible data set. The stand-in always draws it
 * as a column at the right, vertically centred, beside the chart; the layout setters change
 * nothing.
 */
public class Legend extends ComponentBase {

  public enum LegendHorizontalAlignment {
    RIGHT
  }

  public enum LegendVerticalAlignment {
    TOP, CENTER
  }

  public enum LegendOrientation {
    VERTICAL
  }

  public void setHorizontalAlignment(LegendHorizontalAlignment value) {
  }

  public void setVerticalAlignment(LegendVerticalAlignment value) {
  }

  public void setOrientation(LegendOrientation value) {
  }

  public void setDrawInside(boolean value) {
  }
}
