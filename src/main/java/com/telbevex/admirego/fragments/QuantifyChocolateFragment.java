/*
 * Supplies the chocolate-specific pieces that QuantifyFragment asks for. It looks up the
 * "chocolate" quantification algorithm, normalizes feature descriptors uniformly and then smooths
 * them, and skips classification. It turns the predicted Fat, Carbohydrates, Sugar and Protein
 * values into a four-slice chart and a five-row nutrient list with daily-reference percentages.
 * The inner adapter shows two sections: first one chart row, then a header, one row per list item
 * and a footer. The adapter reads quantifyItemsChart and quantifyItemsList from the enclosing
 * fragment, so those lists must be filled before rows are bound.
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
import com.telbevex.admirego.data.NormalizationAlgorithm;
import com.telbevex.admirego.data.Quantification;
import com.telbevex.admirego.data.QuantificationsReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuantifyChocolateFragment extends QuantifyFragment
{
    /* Class Methods */

    @Override
    protected Quantification getQuantifyAlgorithm()
    {
        QuantificationsReader qcr = QuantificationsReader.getInstance();
        ArrayList<String> quantifyFeatures = qcr.getListOfAlgorithms();

        // Returns null when no algorithm named "chocolate" is listed, so callers must cope with a
        // missing algorithm.
        if (!quantifyFeatures.isEmpty() && quantifyFeatures.contains("chocolate"))
        {
            return qcr.getAlgorithmData("chocolate");
        }

        return null;
    }

    @Override
    protected Classification getClassificationAlgorithm()
    {
        // Chocolate uses no classification model, which matches the empty classify list returned
        // further down.
        return null;
    }

    @Override
    protected List<Float> normalizeForQuantification(List<Float> featureDescriptors, Quantification quantifyAlgorithm)
    {
        // Uniform normalization runs first and smoothing second, with the algorithm's own smooth
        // setting; quantifyAlgorithm must be non-null because its field is read here.
        List<Float> normalized = NormalizationAlgorithm.normalizeUniform(featureDescriptors);
        return NormalizationAlgorithm.smooth(normalized, quantifyAlgorithm.smooth);
    }

    @Override
    protected List<Float> normalizeForClassification(List<Float> featureDescriptors, Classification classifyAlgorithm)
    {
        // Descriptors are passed through unchanged because no classification takes place.
        return featureDescriptors;
    }

    /**
     * Stores the two strings in the argument bundle under the keys "param1" and "param2".
     */
    public static QuantifyChocolateFragment newInstance(String param1, String param2)
    {
        QuantifyChocolateFragment fragment = new QuantifyChocolateFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<QuantifyItemChart> getQuantifyItemsChart(@Nullable Map<String, Float> quantifyPredictions, @Nullable List<Pair<Classification.Entry, Float>> classifyPredictions)
    {
        // Without predictions the chart gets no slices at all.
        if (quantifyPredictions == null)
        {
            return Collections.emptyList();
        }

        // Each helper returns a boxed Float that is unboxed into a float here, so a map lacking
        // any of these keys throws a NullPointerException.
        float fatScore = getQuantifyScoreFat(quantifyPredictions);
        float carbohydratesScore = getQuantifyScoreCarbohydrates(quantifyPredictions);
        float proteinScore = getQuantifyScoreProtein(quantifyPredictions);
        // Others is whatever is left up to 100, clamped at zero. For example, fat 30,
        // carbohydrates 55 and protein 8 give others 7, while a sum of 104 gives 0 rather than -4.
        float othersScore = 100.0f - (fatScore + carbohydratesScore + proteinScore);
        if (othersScore < 0.0f) { othersScore = 0.0f; }

        // Slice order and colors pie1 to pie4 match the list rows, so fat, carbohydrates and
        // protein share colors across chart and list.
        return Arrays.asList(
                new QuantifyItemChart("Fat", fatScore, getResources().getColor(R.color.pie1)),
                new QuantifyItemChart("Carbohydrates", carbohydratesScore, getResources().getColor(R.color.pie2)),
                new QuantifyItemChart("Protein", proteinScore, getResources().getColor(R.color.pie3)),
                new QuantifyItemChart("Others", othersScore, getResources().getColor(R.color.pie4))
        );
    }

    @Override
    protected List<QuantifyItemList> getQuantifyItemsList(@Nullable Map<String, Float> quantifyPredictions, @Nullable List<Pair<Classification.Entry, Float>> classifyPredictions)
    {
        // Rows start with null quantity and dri text and are filled by position below, so this
        // order (fat, carbohydrates, sugar, protein, energy) must stay in step with the indexes
        // used there. Sugar is the only Secondary row and reuses the carbohydrate color.
        List<QuantifyItemList> quantifyItemLists = Arrays.asList(
                new QuantifyItemList("Fat", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie1)),
                new QuantifyItemList("Carbohydrates", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie2)),
                new QuantifyItemList("Sugar", QuantifyItemListType.Secondary, null, null, getResources().getColor(R.color.pie2)),
                new QuantifyItemList("Protein", QuantifyItemListType.Primary, null, null, getResources().getColor(R.color.pie3)),
                new QuantifyItemList("Energy", QuantifyItemListType.Primary, null, null, getResources().getColor(android.R.color.transparent))
        );

        // With null predictions the rows are still returned, only with their quantity and dri left
        // null.
        if (quantifyPredictions != null)
        {
            float fatScore = getQuantifyScoreFat(quantifyPredictions);
            float carbohydratesScore = getQuantifyScoreCarbohydrates(quantifyPredictions);
            float sugarScore = getQuantifyScoreSugar(quantifyPredictions);
            float proteinScore = getQuantifyScoreProtein(quantifyPredictions);
            float othersScore = 100.0f - (fatScore + carbohydratesScore + proteinScore);
            if (othersScore < 0.0f) { othersScore = 0.0f; }

            // Uses 9 kcal per gram of fat, 4 per gram of carbohydrate and protein, and 2 for the
            // rest. Fat 30, carbohydrates 55, protein 8 and others 7 give 270 + 220 + 32 + 14 =
            // 536 kcal. Sugar is left out because it is counted within carbohydrates.
            float energyScore = fatScore * 9.0f + carbohydratesScore * 4.0f + proteinScore * 4.0f + othersScore * 2.0f;

            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            quantifyItemLists.get(0).quantity = String.format(Locale.US, "%.1f g", fatScore);
            // The dri value is the percentage of a fixed daily reference: 70 g fat, 260 g
            // carbohydrates, 90 g sugar, 50 g protein and 2000 kcal energy. For example, 30 g of
            // fat gives 30 / 70 * 100 = 42.9%.
            quantifyItemLists.get(0).dri = String.format(Locale.US, "%.1f%%", (fatScore / 70.0) * 100);
            quantifyItemLists.get(1).quantity = String.format(Locale.US, "%.1f g", carbohydratesScore);
            quantifyItemLists.get(1).dri = String.format(Locale.US, "%.1f%%", (carbohydratesScore / 260.0) * 100);
            quantifyItemLists.get(2).quantity = String.format(Locale.US, "%.1f g", sugarScore);
            quantifyItemLists.get(2).dri = String.format(Locale.US, "%.1f%%", (sugarScore / 90.0) * 100);
            quantifyItemLists.get(3).quantity = String.format(Locale.US, "%.1f g", proteinScore);
            quantifyItemLists.get(3).dri = String.format(Locale.US, "%.1f%%", (proteinScore / 50.0) * 100);
            quantifyItemLists.get(4).quantity = String.format(Locale.US, "%.1f kcal", energyScore);
            quantifyItemLists.get(4).dri = String.format(Locale.US, "%.1f%%", (energyScore / 2000.0) * 100);
        }

        return quantifyItemLists;
    }

    @Override
    protected List<ClassifyItemList> getClassifyItemsList(@Nullable List<Pair<Classification.Entry, Float>> classifyPredictions)
    {
        // No classification rows exist for chocolate.
        return Collections.emptyList();
    }

    @Override
    protected RecyclerViewSectionAdapter<QuantifyViewHolder> instantiateAdapter()
    {
        return new QuantifyAdapter();
    }

    /**
     * Returns null when the key is absent; the unboxing callers above then fail.
     */
    private Float getQuantifyScoreFat(Map<String, Float> quantifyPredictions)
    {
        return quantifyPredictions.get("Fat");
    }

    private Float getQuantifyScoreCarbohydrates(Map<String, Float> quantifyPredictions)
    {
        return quantifyPredictions.get("Carbohydrates");
    }

    private Float getQuantifyScoreSugar(Map<String, Float> quantifyPredictions)
    {
        return quantifyPredictions.get("Sugar");
    }

    private Float getQuantifyScoreProtein(Map<String, Float> quantifyPredictions)
    {
        return quantifyPredictions.get("Protein");
    }

    /* Inner Classes */

    private class QuantifyAdapter extends RecyclerViewSectionAdapter<QuantifyViewHolder>
    {
        /**
         * TYPE_NONE marks sections beyond the two known ones, and onCreateViewHolder answers it
         * with an empty view.
         */
        private final int TYPE_NONE = -1;
        private final int TYPE_CHART = 0;
        private final int TYPE_LIST_HEADER = 1;
        private final int TYPE_LIST_ITEM_PRIMARY = 2;
        private final int TYPE_LIST_ITEM_SECONDARY = 3;
        private final int TYPE_LIST_FOOTER = 4;

        /**
         * Section 0 holds the chart and section 1 holds the nutrient list.
         */
        @Override
        protected int getSectionCount() { return 2; }

        @Override
        protected int getRowCount(int section)
        {
            // The row count for section 1 follows quantifyItemsList, which is five rows when built
            // by getQuantifyItemsList.
            if (section == 0)
            {
                // Chart View Holder
                return 1;
            }
            else if (section == 1)
            {
                // List View Holder
                return quantifyItemsList.size();
            }

            return 0;
        }

        @Override
        protected boolean hasHeader(int section)
        {
            // Only the list section is framed by a header and footer. The chart section has
            // neither.
            return (section == 1);
        }

        @Override
        protected boolean hasFooter(int section)
        {
            return (section == 1);
        }

        @Override
        protected int getItemViewType(int section, int position)
        {
            if (section == 0)
            {
                return TYPE_CHART;
            }
            else if (section == 1)
            {
                // The row type decides the layout: Primary rows use the primary layout, and
                // anything else, here only Sugar, uses the secondary one.
                if (quantifyItemsList.get(position).type == QuantifyItemListType.Primary)
                {
                    return TYPE_LIST_ITEM_PRIMARY;
                }
                else
                {
                    return TYPE_LIST_ITEM_SECONDARY;
                }
            }

            return TYPE_NONE;
        }

        @Override
        protected int getItemViewTypeHeader(int section)
        {
            if (section == 1)
            {
                return TYPE_LIST_HEADER;
            }

            return TYPE_NONE;
        }

        @Override
        protected int getItemViewTypeFooter(int section)
        {
            if (section == 1)
            {
                return TYPE_LIST_FOOTER;
            }

            return TYPE_NONE;
        }

        @NonNull
        @Override
        public QuantifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view;

            // Each view type maps to one layout and holder class, and onBindViewHolder's casts
            // depend on this mapping.
            switch (viewType)
            {
                case TYPE_CHART:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_chart, parent, false);
                    return new QuantifyViewHolderChart(view);
                case TYPE_LIST_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_header_chocolate, parent, false);
                    // The header binds no data, so the base holder type is enough.
                    return new QuantifyViewHolder(view);
                case TYPE_LIST_ITEM_PRIMARY:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_item_primary_chocolate, parent, false);
                    return new QuantifyViewHolderListItem(view);
                case TYPE_LIST_ITEM_SECONDARY:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_item_secondary_chocolate, parent, false);
                    return new QuantifyViewHolderListItem(view);
                case TYPE_LIST_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantify_list_footer, parent, false);
                    return new QuantifyViewHolderListFooter(view);
                default:
                    // Unknown types get a bare View so the adapter still returns a holder.
                    return new QuantifyViewHolder(new View(parent.getContext()));
            }
        }

        @Override
        protected void onBindViewHolder(@NonNull QuantifyViewHolder holder, int section, int position)
        {
            // The casts assume that section 0 always got a chart holder and section 1 a list-item
            // holder. Changing the view type mapping without updating this method would cause a
            // ClassCastException.
            if (section == 0)
            {
                ((QuantifyViewHolderChart)holder).update(quantifyItemsChart);
            }
            else if (section == 1)
            {
                ((QuantifyViewHolderListItem)holder).update(quantifyItemsList.get(position));
            }
        }

        /**
         * The header and footer layouts are static, so there is nothing to bind.
         */
        @Override
        protected void onBindViewHolderHeader(@NonNull QuantifyViewHolder holder, int section)
        {

        }

        @Override
        protected void onBindViewHolderFooter(@NonNull QuantifyViewHolder holder, int section)
        {

        }
    }
}
