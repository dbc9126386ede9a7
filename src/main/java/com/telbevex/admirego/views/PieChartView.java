/*
 * Wraps an MPAndroidChart pie chart in a FrameLayout that inflates its own layout, binds the chart
 * with ButterKnife and sets the chart's look once at construction. setDataset builds a pie from
 * the given entries and installs it as the chart's data, replacing any earlier data. Callers then
 * call notifyDataSetChanged to recompute and redraw. clearData removes the chart's data and
 * redraws.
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends FrameLayout
{
	@BindView(R.id.pie_chart) PieChart mPieChart;

	List<IPieDataSet> dataSets = new ArrayList<>();

	public PieChartView(@NonNull Context context)
	{
		super(context);
		init(context);
	}

	public PieChartView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PieChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public PieChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Inflation must come before bind, since the chart is a child of the inflated layout. Bind
	 * must come before setupChart, which uses mPieChart.
	 */
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_pie_chart, this, true);
		ButterKnife.bind(this);

		setupChart();
	}

	/**
	 * Empties the list and the chart's data, then redraws so the empty state shows at once.
	 */
	public void clearData()
	{
		dataSets.clear();
		mPieChart.clear();
		mPieChart.invalidate();
	}

	/**
	 * Slices are separated by a space of 2, show no value labels and don't shift outward when
	 * selected. The returned set lets the caller restyle it before notifying.
	 */
	public PieDataSet setDataset(String s, List<PieEntry> entries)
	{
		PieDataSet dataSet = new PieDataSet(entries, "");

		dataSet.setDrawValues(false);
		dataSet.setSliceSpace(2F);
		dataSet.setSelectionShift(0F);

		PieData pieData = new PieData(dataSet);
		// Replaces whatever data the chart held, so only the last set passed here is drawn.
		mPieChart.setData(pieData);

		return dataSet;
	}

	public void notifyDataSetChanged()
	{
		mPieChart.notifyDataSetChanged();
		mPieChart.invalidate();
	}

	private void setupChart()
	{
		mPieChart.setDrawEntryLabels(false);
		mPieChart.setEntryLabelColor(getResources().getColor(R.color.AmsGray));

		Description description = new Description();
		description.setText("");
		mPieChart.setDrawHoleEnabled(false);
		mPieChart.setDescription(description);
		mPieChart.setDrawCenterText(false);

		Legend l = mPieChart.getLegend();
		// Slice labels are turned off above, so this vertical legend on the right is where the
		// slices are named.
		l.setEnabled(true);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setTextColor(getResources().getColor(R.color.colorPrimary));
		l.setTextSize(12F);

		mPieChart.setRotationEnabled(false);
		mPieChart.setDragDecelerationEnabled(false);
	}
}
