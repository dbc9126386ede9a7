/*
 * Presents an integer setting that is edited in a dialog built from the numberpicker_pref layout
 * and stored as the preference's persisted int. Construction reads the optional min, max and
 * summary-format attributes. The framework then calls onGetDefaultValue and onSetInitialValue to
 * fill currentValue, and setNumber later saves a new value and announces it. When a summary format
 * is set, the shown summary is built from that format and the current number instead of being
 * fixed text.
 */
package com.telbevex.admirego.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.telbevex.admirego.R;

/**
 * NumberPickerPreference based on DialogPreference
 */
public class NumberPickerPreference extends DialogPreference {

    /**
     * Summary format string; when non-null, getSummary fills its placeholder with the scaled
     * number instead of returning the stored summary.
     */
    String mSummary;
    NumberPicker numberPicker;
    Integer currentValue;
    Integer minValue, maxValue;

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.numberpicker_pref);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        init(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        // Bounds default to 0 and 100 when the attributes are absent; they are only read here and
        // handed out through the getters.
        minValue = a.getInteger(R.styleable.NumberPickerPreference_minValue, 0);
        maxValue = a.getInteger(R.styleable.NumberPickerPreference_maxValue, 100);
        mSummary = a.getString(R.styleable.NumberPickerPreference_summaryFormat);
        a.recycle();
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object def) {
        // A Number default is truncated to int, so a non-numeric string default throws
        // NumberFormatException when parsed below, and a null default leaves 1.
        int defInt = 1; // fallback value
        if (def instanceof Number) {
            defInt = ((Number) def).intValue();
        } else if (def != null) {
            defInt = Integer.parseInt(def.toString());
        }
        // When restoring, the saved int wins and defInt is used only if nothing was saved;
        // otherwise the default is taken without being persisted.
        if (restore) {
            currentValue = this.getPersistedInt(defInt);
        } else {
            currentValue = defInt;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 1);
    }

    public int getNumber() {
        return currentValue;
    }

    public void setNumber(int value) {
        currentValue = value;
        this.persistInt(value);
        notifyChanged();
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    @Override
    public CharSequence getSummary() {
        if (mSummary == null) {
            return super.getSummary();
        }
        else {
            // The number is multiplied by 2.7777 and formatted with two decimals in the default
            // locale, e.g. 10 becomes "27.78 ms", which then fills the format's placeholder.
            return String.format(mSummary, String.format("%.2f ms", getNumber() * 2.7777));
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Any non-null summary also becomes the new format, so text containing a format specifier
        // is formatted on later reads; null drops the format and getSummary falls back to the
        // stored summary.
        if (summary == null && mSummary != null) {
            mSummary = null;
        } else if (summary != null && !summary.equals(mSummary)) {
            mSummary = summary.toString();
        }
    }

    /**
     * Get the dialog layout resource. Allows subclasses to provide their own.
     *
     * @return The resource ID.
     */
    @Override
    public int getDialogLayoutResource() {
        // Returns the same layout every time, so the constructors that do not call
        // setDialogLayoutResource still get it.
        return R.layout.numberpicker_pref;
    }
}
