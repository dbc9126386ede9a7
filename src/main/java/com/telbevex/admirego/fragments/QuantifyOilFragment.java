/*
 * Specialises the shared quantify screen for oil samples: it picks the "oil" quantification and
 * classification algorithms, runs raw readings through calibration remapping and smoothing before
 * each, and turns the resulting scores into a three-part breakdown and a short list of matches.
 * The calibration list starts as 301 zeros and is replaced whenever onCalibration is called, so
 * every later normalization uses the newest one. The score helpers look at the first
 * classification result to decide which score keys to read. The inner adapter lays the prepared
 * lists out as three sections: matches, chart, and percentage list.
 */
package com.telbevex.admirego.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevex.admirego.R;
import com.telbevex.admirego.custom.RecyclerViewSectionAdapter;
import com.telbevex.admirego.data.Classification;
import com.telbevex.admirego.data.ClassificationsReader;
import com.telbevex.admirego.data.NormalizationAlgorithm;
import com.telbevex.admirego.data.Quantification;
import com.telbevex.admirego.data.QuantificationsReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuantifyOilFragment extends QuantifyFragment implements CalibrationFragment.CalibrationListener {

    /**
     * Passed to remap by both normalize methods; onCalibration stores the caller's list itself in
     * place of this default.
     */
    private List<Float> calibration = defaultCalibration();

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay and must not need any setup.
     */
    public QuantifyOilFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Remaps the raw values against the current calibration, then smooths the result using the
     * quantification algorithm's smooth setting.
     */
    @Override
    protected List<Float> normalizeForQuantification(List<Float> values, Quantification algorithm) {
        return NormalizationAlgorithm.smooth2(NormalizationAlgorithm.remap(values, calibration), algorithm.smooth);
    }

    /**
     * Same remap-then-smooth chain as for quantification, but with the classification algorithm's
     * smooth value and a final normalizeMax step; those are the only two differences between the
     * paths.
     */
    @Override
    protected List<Float> normalizeForClassification(List<Float> values, Classification algorithm) {
        return NormalizationAlgorithm.normalizeMax(NormalizationAlgorithm.smooth2(NormalizationAlgorithm.remap(values, calibration), algorithm.smooth));
    }

    /**
     * The strings go into the argument bundle through setArguments, so they survive when Android
     * recreates the fragment.
     */
    public static QuantifyOilFragment newInstance(String param1, String param2) {
        QuantifyOilFragment fragment = new QuantifyOilFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the reader lists no algorithm named "oil", including when the list is
     * empty, instead of asking the reader for data it does not have.
     */
    @Override
    protected Quantification getQuantifyAlgorithm() {
        QuantificationsReader reader = QuantificationsReader.getInstance();
        ArrayList<String> list = reader.getListOfAlgorithms();
        if (list.isEmpty() || !list.contains("oil")) {
            return null;
        }
        return reader.getAlgorithmData("oil");
    }


    /**
     * Unlike the quantification lookup, this checks only that the reader exists; whatever
     * getAlgorithmData returns for "oil" is passed straight through.
     */
    @Override
    protected Classification getClassificationAlgorithm() {
        ClassificationsReader reader = ClassificationsReader.getInstance(getContext());
        if (reader == null)
            return null;

        return reader.getAlgorithmData("oil");
    }

    /**
     * Returns an empty list when either input is null. Chart values are the raw scores, not the
     * percentages shown in the list, and the pie3, pie1 and pie2 colors match the list rows so
     * each slice pairs with its row.
     */
    @Override
    protected List<QuantifyItemChart> getQuantifyItemsChart(@Nullable Map<String, Float> scores, @Nullable List<Pair<Classification.Entry, Float>> classifyResults) {
        if (scores == null || classifyResults == null) {
            return Collections.emptyList();
        }

        final float saturated = getQuantifyScoreSaturated(scores);
        final float monounsaturated = getQuantifyScoreMonounsaturated(scores, classifyResults);
        final float polyunsaturated = getQuantifyScorePolyunsaturated(scores, classifyResults);

        List<QuantifyItemChart> charts = Arrays.asList(
                new QuantifyItemChart("Saturated", saturated, getResources().getColor(R.color.pie3)),
                new QuantifyItemChart("Monounsaturated", monounsaturated, getResources().getColor(R.color.pie1)),
                new QuantifyItemChart("Polyunsaturated", polyunsaturated, getResources().getColor(R.color.pie2))
        );

        return charts;
    }

    /**
     * Always returns the same three rows with the chart's colors; quantity is filled in only when
     * both scores and classification results are present, and otherwise stays as constructed.
     */
    @Override
    protected List<QuantifyItemList> getQuantifyItemsList(@Nullable Map<String, Float> scores, @Nullable List<Pair<Classification.Entry, Float>> classifyResults) {
        List<QuantifyItemList> lists = Arrays.asList(
                new QuantifyItemList("Saturated", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie3)),
                new QuantifyItemList("Monounsaturated", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie1)),
                new QuantifyItemList("Polyunsaturated", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie2))
        );

        if (scores != null && classifyResults != null) {
            float saturated = getQuantifyScoreSaturated(scores);
            float monounsaturated = getQuantifyScoreMonounsaturated(scores, classifyResults);
            float polyunsaturated = getQuantifyScorePolyunsaturated(scores, classifyResults);
            float sum = saturated + monounsaturated + polyunsaturated;

            // Scale the three scores to percentages
            if (sum > 0) {
                // Example: saturated 2, mono 3 and poly 5 give sum 10 and m 10, so 20.0%, 30.0%
                // and 50.0%. If sum is zero or negative the raw values are formatted unscaled,
                // which avoids dividing by zero.
                float m = 100 / sum;
                saturated = saturated * m;
                monounsaturated = monounsaturated * m;
                polyunsaturated = polyunsaturated * m;
            }

            // Locale.US keeps the decimal separator a period whatever the device locale; the
            // format is one decimal place followed by a literal percent sign.
            lists.get(0).quantity = String.format(Locale.US, "%.1f%%", saturated);
            lists.get(1).quantity = String.format(Locale.US, "%.1f%%", monounsaturated);
            lists.get(2).quantity = String.format(Locale.US, "%.1f%%", polyunsaturated);
        }

        return lists;
    }

    /**
     * Keeps, in input order, the first three entries whose score is at most 600. The loop still
     * visits every entry but adds nothing once three are held. For scores 100, 700, 200, 300 and
     * 400 it keeps entries 0, 2 and 3. A null list, or one where nothing passes, yields a single
     * "No match" row.
     */
    @Override
    protected List<ClassifyItemList> getClassifyItemsList(@Nullable List<Pair<Classification.Entry, Float>> classifyResults) {
        final ClassifyItemList emptyItem = new ClassifyItemList("No match");
        if (classifyResults == null) {
            return Collections.singletonList(emptyItem);
        }

        List<ClassifyItemList> list = new ArrayList<>();
        for (int i = 0; i < classifyResults.size(); i++) {
            final Pair<Classification.Entry, Float> entry = classifyResults.get(i);
            if (list.size() < 3 && entry.second <= 600.f) {
                list.add(new ClassifyItemList(entry.first.name));
            }
        }

        return list.isEmpty() ? Collections.singletonList(emptyItem) : list;
    }

    /**
     * Callers assign the result to a float, so scores must contain the "Saturated" key or unboxing
     * throws.
     */
    private Float getQuantifyScoreSaturated(Map<String, Float> scores) {
        return scores.get("Saturated");
    }

    /**
     * Chooses between two score keys by the top classification match. If the first result's code
     * is in the fixed list, "Monounsaturated_2" is read. Otherwise, including when the result list
     * is empty, "Monounsaturated_1" is read.
     */
    private Float getQuantifyScoreMonounsaturated(Map<String, Float> scores, List<Pair<Classification.Entry, Float>> classifyResults) {
        List<String> oilsWithHighMonounsaturatedContent = Arrays.asList("CNP", "DST", "SES", "SON", "ZAC");
        if (!classifyResults.isEmpty() && oilsWithHighMonounsaturatedContent.contains(classifyResults.get(0).first.code)) {
            return scores.get("Monounsaturated_2");
        }

        return scores.get("Monounsaturated_1");
    }

    /**
     * Same rule and same code list as the monounsaturated lookup, choosing between
     * "Polyunsaturated_2" and "Polyunsaturated_1"; the two lists are separate, so editing one
     * leaves the other unchanged.
     */
    private Float getQuantifyScorePolyunsaturated(Map<String, Float> scores, List<Pair<Classification.Entry, Float>> classifyResults) {
        List<String> oilsWithHighPolyunsaturatedContent = Arrays.asList("CNP", "DST", "SES", "SON", "ZAC");
        if (!classifyResults.isEmpty() && oilsWithHighPolyunsaturatedContent.contains(classifyResults.get(0).first.code)) {
            return scores.get("Polyunsaturated_2");
        }

        return scores.get("Polyunsaturated_1");
    }

    @Override
    protected RecyclerViewSectionAdapter<QuantifyViewHolder> instantiateAdapter() {
        return new QuantifyAdapter();
    }

    /**
     * Stores the given list itself, and the next normalization uses it; no check is made that its
     * length matches the 301-entry default.
     */
    @Override
    public void onCalibration(List<Float> calibration) {
        this.calibration = calibration;
    }

    /**
     * Builds a fresh list of 301 zeros, which remap receives until the first onCalibration call.
     */
    private List<Float> defaultCalibration() {
        final List<Float> calibration = new ArrayList<>(301);
        for (int i = 0; i < 301; i++) {
            calibration.add(0.0f);
        }
        return calibration;
    }

    /**
     * Three sections, each with a header and no footer: 0 lists classification matches, 1 holds a
     * single chart row, and 2 lists the quantify rows. The TYPE_ constants link getItemViewType
     * and getItemViewTypeHeader to the layouts inflated in onCreateViewHolder.
     */
    private class QuantifyAdapter extends RecyclerViewSectionAdapter<QuantifyViewHolder> {
        private final static int TYPE_NONE = -1;
        private final static int TYPE_CHART = 0;
        private final static int TYPE_LIST_HEADER = 1;
        private final static int TYPE_LIST_ITEM_PRIMARY = 2;
        private final static int TYPE_LIST_FOOTER = 4;
        private final static int TYPE_CLASSIFY_LIST_HEADER = 5;
        private final static int TYPE_CLASSIFY_LIST_ITEM_FIRST = 6;
        private final static int TYPE_CLASSIFY_LIST_ITEM_OTHER = 7;
        private final static int TYPE_CHART_HEADER = 8;

        @NonNull
        @Override
        public QuantifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case TYPE_CLASSIFY_LIST_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_classify_list_header, parent, false);
                    return new QuantifyViewHolder(view);
                case TYPE_CLASSIFY_LIST_ITEM_FIRST:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_classify_list_item_first, parent, false);
                    return new QuantifyViewHolderClassifyListItem(view);
                case TYPE_CLASSIFY_LIST_ITEM_OTHER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_classify_list_item_other, parent, false);
                    return new QuantifyViewHolderClassifyListItem(view);
                case TYPE_CHART_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_chart_header_oil, parent, false);
                    return new QuantifyViewHolder(view);
                case TYPE_CHART:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_chart, parent, false);
                    return new QuantifyViewHolderChart(view);
                case TYPE_LIST_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_header_oil, parent, false);
                    return new QuantifyViewHolder(view);
                case TYPE_LIST_ITEM_PRIMARY:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_item_primary_oil, parent, false);
                    return new QuantifyViewHolderListItem(view);
                case TYPE_LIST_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_footer, parent, false);
                    return new QuantifyViewHolderListFooter(view);
            }
            return new QuantifyViewHolder(new View(parent.getContext()));
        }

        @Override
        protected void onBindViewHolderHeader(@NonNull QuantifyViewHolder holder, int section) {

        }

        @Override
        protected void onBindViewHolder(@NonNull QuantifyViewHolder holder, int section, int row) {
            if (section == 0) {
                QuantifyViewHolderClassifyListItem classifyHolder = (QuantifyViewHolderClassifyListItem) holder;
                classifyHolder.update(classifyItemsList.get(row));
            } else if (section == 1) {
                QuantifyViewHolderChart chartHolder = (QuantifyViewHolderChart) holder;
                chartHolder.update(quantifyItemsChart);
            } else if (section == 2) {
                QuantifyViewHolderListItem itemHolder = (QuantifyViewHolderListItem) holder;
                itemHolder.update(quantifyItemsList.get(row));
            }
        }

        @Override
        protected void onBindViewHolderFooter(@NonNull QuantifyViewHolder holder, int section) {

        }

        @Override
        protected int getSectionCount() {
            return 3;
        }

        @Override
        protected boolean hasHeader(int section) {
            return true;
        }

        @Override
        protected int getItemViewTypeHeader(int section) {
            if (section == 0) {
                return TYPE_CLASSIFY_LIST_HEADER;
            } else if (section == 1) {
                return TYPE_CHART_HEADER;
            } else if (section == 2) {
                return TYPE_LIST_HEADER;
            }
            return TYPE_NONE;
        }

        @Override
        protected boolean hasFooter(int section) {
            return false;
        }

        @Override
        protected int getItemViewTypeFooter(int section) {
            return TYPE_NONE;
        }

        @Override
        protected int getRowCount(int section) {
            if (section == 0) {
                return classifyItemsList.size();
            } else if (section == 1) {
                return 1;
            } else if (section == 2) {
                return quantifyItemsList.size();
            }
            return 0;
        }

        @Override
        protected int getItemViewType(int section, int row) {
            if (section == 0) {
                if (row == 0) {
                    return TYPE_CLASSIFY_LIST_ITEM_FIRST;
                }
                return TYPE_CLASSIFY_LIST_ITEM_OTHER;
            } else if (section == 1) {
                return TYPE_CHART;
            } else if (section == 2) {
                return TYPE_LIST_ITEM_PRIMARY;
            }
            return TYPE_NONE;
        }
    }

}
