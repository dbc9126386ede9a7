/*
 * Shows a foreground image as a lid over a background image and lets the user drag the lid
 * sideways to reveal what is beneath. The constructor inflates slidetoreveal_layout and loads both
 * images from styled attributes. onTouchEvent moves the lid with the finger. On release it either
 * slides the lid off and calls onOpen, or returns it to its resting x and calls onClose. mLidState
 * keeps CLOSED, OPENING and OPEN between gestures and decides which moves and releases take
 * effect; the shimmer layout is hidden while the lid is dragged and shown again once it is back.
 */
package com.telbevex.admirego.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telbevex.admirego.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class SlideToReveal extends FrameLayout {

  private static final String TAG = "SlideToReveal";
  private String mtext;
  private int mTextColor;

  ShimmerFrameLayout shimmerFrameLayout;

  ImageView mivBkgndImage;
  ImageView mivForegndImage;

  private float startX, startY;
  private float xCoOrdinate;
  private float yCoOrdinate;

  EventListener mEventListner;

  boolean isLidOpen;

  private enum LidStates {
    CLOSED, OPENING, OPEN, CLOSING
  }

  /**
   * Starts CLOSED; a move sets OPENING, a far release sets OPEN, and each closing release sets
   * CLOSED again.
   */
  LidStates mLidState;

  public interface EventListener {
    void onOpen();

    void onClose();
  }

  public SlideToReveal(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.slidetoreveal_layout, this, true);

    mivBkgndImage = (ImageView) findViewById(R.id.bkgnd_image);
    mivForegndImage = (ImageView) findViewById(R.id.foregnd_image);
    shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

    TypedArray typedArray =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlideToReveal, 0, 0);

    try {
      // -1 marks a missing background attribute; the background is decoded as a bitmap from the
      // raw resource, while the foreground is used directly as a drawable.
      int bkgndId = typedArray.getResourceId(R.styleable.SlideToReveal_backgroundImage, -1);
      if (bkgndId != -1) {
        mivBkgndImage.setImageBitmap(decodeBitmap(getResources(), bkgndId));
      }

      Drawable foregndDrawable = typedArray.getDrawable(R.styleable.SlideToReveal_foregroundImage);
      if (foregndDrawable != null) {
        mivForegndImage.setImageDrawable(foregndDrawable);
      }
    } finally {
      typedArray.recycle();
    }

    isLidOpen = false;
    mLidState = LidStates.CLOSED;
  }


  /**
   * The stream is closed by try-with-resources; an IOException gives null, and so can
   * BitmapFactory for data it cannot decode, which leaves the image view with no bitmap.
   */
  private static Bitmap decodeBitmap(Resources res, int id) {
    try (InputStream in = res.openRawResource(id)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean retval = false;
    float currentXOffset;
    // Release thresholds scale with width: for a view 1000 px wide, a drag beyond 400 px opens,
    // under 50 px counts as a tap, and anything between springs back only while OPENING.
    double endLimit = getWidth() * 0.4;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Returning true for DOWN is what makes the view receive the MOVE and UP events that
        // follow.
        retval = true;
        startX = event.getRawX();
        // Lid x while dragging becomes its resting x (getPaddingLeft(), in this view's own
        // coordinates) plus the finger's horizontal travel since the press.
        xCoOrdinate = getPaddingLeft() - event.getRawX();
        yCoOrdinate = getY() - event.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Once OPEN, drags no longer move the lid; only a tap-length release brings it back.
        if ((mLidState == LidStates.CLOSED) || (mLidState == LidStates.OPENING)) {
          // Zero duration makes the lid follow the finger with no lag; x is measured in this
          // view's coordinates because the image is its child.
          mivForegndImage.animate().x(event.getRawX() + xCoOrdinate).setDuration(0).start();
          shimmerFrameLayout.setVisibility(GONE);
          mLidState = LidStates.OPENING;
        }
        retval = true;
        break;
      case MotionEvent.ACTION_UP:

        // Measured from the press point in raw screen x, so the sign gives the drag direction.
        currentXOffset = (event.getRawX() - startX);
        if (Math.abs(currentXOffset) > endLimit) {
          // Slide the lid off towards the side it was dragged to
          if (mLidState == LidStates.OPENING) {
            // E.g. width 1000 and a drag of -450 animates x to -1000, fully past the left edge.
            mivForegndImage.animate().x(getWidth() * Math.signum(currentXOffset)).setDuration(200).start();

            if (mEventListner != null) {
              mEventListner.onOpen();
            }

            mLidState = LidStates.OPEN;
          }
        } else if (Math.abs(currentXOffset) < getWidth() * 0.05) {
          // A tap (or a very short drag) closes the lid in any state
          mivForegndImage.animate().x(getPaddingLeft()).setDuration(500).start();

          if (mEventListner != null) {
            mEventListner.onClose();
          }

          shimmerFrameLayout.setVisibility(VISIBLE);

          mLidState = LidStates.CLOSED;
        } else if (mLidState == LidStates.OPENING) {
          // Reset the position of the Image.
          mivForegndImage.animate().x(getPaddingLeft()).setDuration(500).start();

          if (mEventListner != null) {
            mEventListner.onClose();
          }

          shimmerFrameLayout.setVisibility(VISIBLE);
          mLidState = LidStates.CLOSED;
        }
        // DOWN, MOVE and UP are always consumed; other actions such as CANCEL return false and
        // leave the lid where it is.
        retval = true;
        break;
    }
    return retval;
  }

  public String getText() {
    return mtext;
  }

  public void setText(String text) {
    this.mtext = text;
  }

  public int getTextColor() {
    return mTextColor;
  }

  public void setTextColor(int color) {
    this.mTextColor = color;
  }

  /**
   * Only one listener is kept; null is allowed because each callback is null-checked.
   */
  public void setEventListner(EventListener eventListner) {
    this.mEventListner = eventListner;
  }

}
