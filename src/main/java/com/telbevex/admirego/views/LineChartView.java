/*
 * Wraps an MPAndroidChart line chart in a FrameLayout that inflates its own layout, binds the
 * chart through ButterKnife and sets the chart's look once at construction. Callers get an empty
 * data set from addDataset, fill it, then call notifyDataSetChanged, which refits the left Y axis
 * to the visible sets before the redraw. The dataSets list and the chart's LineData hold the same
 * set objects, so entries added to a returned set appear after the next notify. clearData empties
 * both the list and the chart.
 */
package com.telbevex.admirego.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChartView extends FrameLayout
{
	/**
	 * Set by ButterKnife.bind in init and null before that call, so nothing may touch the chart
	 * earlier.
	 */
	@BindView(R.id.line_chart) LineChart mLineChart;

	/**
	 * Every set added so far, in order. Each addDataset wraps the whole list in a new LineData,
	 * and autoScaleChart scans it.
	 */
	List<ILineDataSet> dataSets = new ArrayList<>();

	public LineChartView(@NonNull Context context)
	{
		super(context);
		init(context);
	}

	public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * All four constructors share this method. Inflation must come before bind, since the bound
	 * chart is a child of the inflated layout. Bind must come before setupChart, which uses
	 * mLineChart.
	 */
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_line_chart, this, true);
		ButterKnife.bind(this);

		setupChart();
	}

	/**
	 * Drops every set from the list and from the chart's data, then forces a redraw so the empty
	 * state shows at once.
	 */
	public void clearData()
	{
		dataSets.clear();
		mLineChart.clear();
		mLineChart.invalidate();
	}

	/**
	 * Creates an empty set labelled s that draws no value labels and no circles, as a smoothed
	 * horizontal Bezier on the left axis. It appends the set and rebuilds the chart's LineData
	 * from all sets. The caller adds entries to the returned set and then calls
	 * notifyDataSetChanged.
	 */
	public LineDataSet addDataset(String s)
	{
		LineDataSet lineDataSet = new LineDataSet(null, s);
		lineDataSet.setValueTextColor(getResources().getColor(R.color.AmsGray));
		lineDataSet.setDrawValues(false);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setDrawCircleHole(false);
		lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		lineDataSet.setCubicIntensity(.3F);
		lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		lineDataSet.setLineWidth(1F);
		dataSets.add(lineDataSet);

		mLineChart.setData(new LineData(dataSets));
		notifyDataSetChanged();

		return lineDataSet;
	}

	public void notifyDataSetChanged()
	{
		// Rescales the left axis first, so the chart's recalculation below already uses the new
		// range.
		autoScaleChart();
		mLineChart.notifyDataSetChanged();
		mLineChart.invalidate();
	}

	private void setupChart()
	{
		mLineChart.setDragEnabled(true);
		mLineChart.setDragDecelerationEnabled(false);
		// This call turns scaling off on both axes and the next line turns it back on for X only,
		// so users can zoom horizontally but never vertically.
		mLineChart.setScaleEnabled(false);
		mLineChart.setScaleXEnabled(true);
		mLineChart.setPinchZoom(false);
		mLineChart.setDoubleTapToZoomEnabled(false);
		mLineChart.setHighlightPerDragEnabled(false);
		mLineChart.setHighlightPerTapEnabled(false);

		mLineChart.setDrawBorders(true);
		mLineChart.setAutoScaleMinMaxEnabled(true);

		Description description = new Description();
		description.setText("");
		mLineChart.setDescription(description);

		Legend legend = mLineChart.getLegend();
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		legend.setDrawInside(true);
		// The alignment set above takes effect only if the legend is enabled later.
		legend.setEnabled(false);

		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawLabels(true);
		leftAxis.setDrawZeroLine(true);
		leftAxis.setTextColor(getResources().getColor(R.color.amsPrimaryBlue));

		YAxis rightAxis = mLineChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(true);
		rightAxis.setDrawLabels(false);

		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setValueFormatter(new IAxisValueFormatter()
		{
			@Override
			public String getFormattedValue(float value, AxisBase axis)
			{
				// Truncates toward zero, so 1499.7 is shown as 1499. The US locale keeps the
				// digits the same whatever the device language.
				return String.format(Locale.US, "%d", (int) value);
			}
		});
	}

	// Fits the left axis to the visible data sets, padded by a tenth of their span.
	private void autoScaleChart()
	{
		// The start values are the extreme floats, so the first visible set replaces them.
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets)
		{
			if (set.isVisible())
			{
				// Recomputes this set's Y bounds from only the entries whose X lies between 1350
				// and 1650, so points outside that range don't stretch the axis.
				set.calcMinMaxY(1350, 1650);
				min = Math.min(set.getYMin(), min);
				max = Math.max(set.getYMax(), max);
			}
		}

		// For example, visible Y values from 10 to 30 give a pad of 2 and an axis from 8 to 32. If
		// all values are equal, the pad is 0 and the axis minimum equals its maximum.
		float pad = (max - min) / 10F;

		YAxis leftYAxis = mLineChart.getAxisLeft();
		leftYAxis.setAxisMaximum(max + pad);
		leftYAxis.setAxisMinimum(min - pad);
	}
}
