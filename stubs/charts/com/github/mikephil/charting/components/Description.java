/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.components;

/** Text for a corner of the chart; the stand-in does not draw it. */
public class Description extends ComponentBase {

  private String text = "";

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
