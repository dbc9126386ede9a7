/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.animation;

/** Names of easing curves; animations here end at once in their final state. */
public final class Easing {

  private Easing() {
  }

  public enum EasingOption {
    EaseInOutQuad
  }
}
