/*
 * Shows a measurement's results as a chart and lists inside one RecyclerView, and computes those
 * results off the UI thread. Subclasses supply the algorithms, the normalization steps, the
 * adapter and the conversion of raw results into chart, list and classification items. When a
 * measurement succeeds, OnSuccess starts a QuantifyNutrients task. Its background step builds a
 * map from coefficient name to value plus a classification list, and its post-execute step passes
 * both to refreshQuantificationItems. That method rebuilds the three item lists held in fields and
 * notifies the adapter, whose view holders render the new values through their update methods.
 */
package com.telbevex.admirego.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbevex.admirego.R;
import com.telbevex.admirego.custom.RecyclerViewSectionAdapter;
import com.telbevex.admirego.data.Classification;
import com.telbevex.admirego.data.ClassificationAlgorithm;
import com.telbevex.admirego.data.Quantification;
import com.telbevex.admirego.data.QuantificationAlgorithm;
import com.telbevex.admirego.views.PieChartView;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuantifyFragment extends MeasurementFragment {
    public static final String FRAGMENT_TAG = "Quantify Fragment";

    /**
     * The request code that onRequestPermissionsResult reacts to; results for any other code are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE_QUANTIFY_FRAGMENT = 5;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    RecyclerViewSectionAdapter<QuantifyViewHolder> quantifyAdapter;

    /**
     * These start as immutable empty lists, so anything reading them before the first refresh sees
     * no items rather than null. refreshQuantificationItems replaces each list as a whole instead
     * of editing it.
     */
    List<QuantifyItemChart> quantifyItemsChart = Collections.emptyList();
    List<QuantifyItemList> quantifyItemsList = Collections.emptyList();
    List<ClassifyItemList> classifyItemsList = Collections.emptyList();

    IControlCallback mControlCallback;

    /**
     * A null result makes onCreate and the background task skip quantification; the same holds for
     * a null classification algorithm.
     */
    protected abstract Quantification getQuantifyAlgorithm();
    protected abstract Classification getClassificationAlgorithm();
    protected abstract RecyclerViewSectionAdapter<QuantifyViewHolder> instantiateAdapter();
    // Normalizes raw intensity values for use in quantifying data. If no normalization should be
    // performed, the original values are returned.
    protected abstract List<Float> normalizeForQuantification(List<Float> values, Quantification algorithm);
    // Normalizes raw intensity values for use in classifying data. If no normalization should be
    // performed, the original values are returned.
    protected abstract List<Float> normalizeForClassification(List<Float> values, Classification algorithm);

    /**
     * All three item builders are first called with null arguments from onCreateView, before any
     * measurement exists, so implementations must treat null as no data.
     */
    protected abstract List<QuantifyItemChart> getQuantifyItemsChart(@Nullable Map<String, Float> quantifyValues,
                                                                     @Nullable List<Pair<Classification.Entry, Float>> classifyValues);
    protected abstract List<QuantifyItemList> getQuantifyItemsList(@Nullable Map<String, Float> quantifyValues,
                                                                   @Nullable List<Pair<Classification.Entry, Float>> classifyValues);
    protected abstract List<ClassifyItemList> getClassifyItemsList(@Nullable List<Pair<Classification.Entry, Float>> classifyValues);

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Quantification algorithm = getQuantifyAlgorithm();
        if (algorithm != null) {
            // The narrowing casts keep only the low 8 and 16 bits, so settings outside -128..127
            // and -32768..32767 wrap around.
            lampPower = (byte) algorithm.lampPower;
            pdAverage = (short) algorithm.pdAverage;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quantify, container, false );
        ButterKnife.bind(this, view);

        // Initialize RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before refreshQuantificationItems below, which calls
        // notifyDataSetChanged on it.
        quantifyAdapter = instantiateAdapter();
        recyclerView.setAdapter(quantifyAdapter);

        // Fill the list with empty items
        refreshQuantificationItems(null, null);

        return view;
    }
    //endregion

    //region External Callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement IControlCallback makes attaching fail
        // immediately instead of failing later.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IControlCallback");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE_QUANTIFY_FRAGMENT: {
                // permissions and grantResults are parallel arrays. Only a denied
                // WRITE_EXTERNAL_STORAGE shows a toast; granted results and other permissions pass
                // silently.
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(getContext(), "Please Allow Access to External storage to Log Data", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    //endregion

    //region Adapter classes
    class QuantifyViewHolder extends RecyclerView.ViewHolder{
        QuantifyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class QuantifyViewHolderChart extends QuantifyViewHolder {
        @BindView(R.id.quantify_pie_chart) PieChartView pieChartView;

        QuantifyViewHolderChart(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void update(List<QuantifyItemChart> items) {
            // An empty list clears the chart. Otherwise colors and entries are filled in step, so
            // the i-th item's color paints the i-th slice.
            if (items.isEmpty()) {
                pieChartView.clearData();
            } else {
                List<Integer> colors = new ArrayList<>();
                List<PieEntry> entries = new ArrayList<>();
                for (QuantifyItemChart entry : items) {
                    colors.add(entry.color);
                    entries.add(new PieEntry(entry.quantity, entry.name));
                }
                pieChartView.setDataset("", entries).setColors(colors);
            }
            // Both branches end here, so the chart redraws after being cleared as well as after
            // new data.
            pieChartView.notifyDataSetChanged();
        }
    }

    class ClassifyItemList {
        String name;
        ClassifyItemList(String name) {
            this.name = name;
        }
    }

    enum QuantifyItemListType {
        Primary,
        Secondary
    }
    class QuantifyItemList {
        String name;
        QuantifyItemListType type;
        @Nullable String quantity;
        @Nullable String dri;
        @ColorInt int color;

        QuantifyItemList(String name,
                         QuantifyItemListType type,
                         @Nullable String quantity,
                         @Nullable String dri,
                         @ColorInt int color) {
            this.name = name;
            this.type = type;
            this.quantity = quantity;
            this.dri = dri;
            this.color = color;
        }
    }

    class QuantifyViewHolderClassifyListItem extends QuantifyViewHolder {
        @BindView(R.id.quantify_classify_item_name) TextView name;

        QuantifyViewHolderClassifyListItem(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void update(ClassifyItemList item) {
            name.setText(item.name);
        }
    }

    class QuantifyViewHolderListItem extends QuantifyViewHolder {
        @Nullable @BindView(R.id.quantify_item_color) View color;
        @BindView(R.id.quantify_item_name) TextView name;
        @BindView(R.id.quantify_item_percent) TextView percent;
        @Nullable @BindView(R.id.quantify_item_dri) TextView dri;

        QuantifyViewHolderListItem(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void update(QuantifyItemList quantification) {
            // The color and DRI views exist only in some layouts, so each is written only when
            // bound. A missing quantity or DRI is shown as "-".
            if (color != null) {
                color.setBackgroundColor(quantification.color);
            }
            name.setText(quantification.name);
            if (quantification.quantity != null) {
                percent.setText(quantification.quantity);
            } else {
                percent.setText("-");
            }

            if (dri != null) {
                if (quantification.dri != null) {
                    dri.setText(quantification.dri);
                } else {
                    dri.setText("-");
                }
            }
        }
    }

    class QuantifyViewHolderListFooter extends QuantifyViewHolder {
        QuantifyViewHolderListFooter(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.quantify_dri_website) void onClickDriWebsite() {
            // This inner holder uses the enclosing fragment's resources and startActivity to open
            // the DRI link with an ACTION_VIEW intent.
            Uri website = Uri.parse(getResources().getString(R.string.dri_website_link));
            Intent startBrowser = new Intent(Intent.ACTION_VIEW, website);
            startActivity(startBrowser);
        }
    }
    //endregion

    //region Measurement callbacks
    @Override
    public void OnSuccess(List<Float> results) {
        // The parent handler runs first, and then the values go to a new background task. The
        // displayed results change only later, in onPostExecute.
        super.OnSuccess(results);
        new QuantifyNutrients().execute(results);
    }
    //endregion

    //region Quantification methods
    class QuantifyItemChart {
        String name; float quantity; @ColorInt int color;

        QuantifyItemChart(String name, float quantity, @ColorInt int color) {
            this.name = name;
            this.quantity = quantity;
            this.color = color;
        }
    }

    /**
     * Private class for sending data to and retrieving data from the core algorithm
     */
    private class QuantifyNutrients extends AsyncTask<List<Float>, Integer, Pair<Map<String, Float>, List<Pair<Classification.Entry, Float>>>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Pair<Map<String, Float>, List<Pair<Classification.Entry, Float>>> doInBackground(List<Float>... nums) {
            // Only the first argument passed to execute is used.
            List<Float> values = nums[0];

            // Assume there will be no data
            Map<String, Float> quantifyFinal = new HashMap<>();
            List<Pair<Classification.Entry, Float>> classifyDataFinal = Collections.emptyList();

            // Quantify the data
            Quantification quantify = getQuantifyAlgorithm();
            if (quantify != null) {
                // Normalization is separate for each algorithm, so quantification and
                // classification can each see differently scaled input.
                List<Float> normalizedData = normalizeForQuantification(values, quantify);
                int q = quantify.coefficients.size();
                for (int i = 0; i < q; i++) {
                    Quantification.Coefficient coeff = quantify.coefficients.get(i);
                    float result = QuantificationAlgorithm.runQuantification(normalizedData, coeff, quantify);
                    // A coefficient whose name repeats overwrites the earlier result under that
                    // key.
                    quantifyFinal.put(coeff.name, result);

                    // Report progress
                    publishProgress((int)((i/(float)(q+1))*100));
                    // Cancelling stops quantification early and leaves a partial map, but
                    // classification still runs and a result is still returned.
                    if (isCancelled())
                        break;
                }
            }

            // Perform the classification
            Classification classify = getClassificationAlgorithm();
            if (classify != null) {
                List<Float> normalizedData = normalizeForClassification(values, classify);
                // When a classification algorithm exists, its result replaces the empty default
                // list.
                classifyDataFinal = ClassificationAlgorithm.runClassification(normalizedData, classify);
            }

            // Report completion
            publishProgress(100);
            return new Pair<>(quantifyFinal, classifyDataFinal);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Pair<Map<String, Float>, List<Pair<Classification.Entry, Float>>> output) {
            // This runs on the UI thread, so updating the item fields and the adapter here is
            // allowed.
            refreshQuantificationItems(output.first, output.second);
        }
    }

    private void refreshQuantificationItems(@Nullable Map<String, Float> qData,
                                            @Nullable List<Pair<Classification.Entry, Float>> cData) {
        quantifyItemsChart = getQuantifyItemsChart(qData, cData);
        quantifyItemsList = getQuantifyItemsList(qData, cData);
        classifyItemsList = getClassifyItemsList(cData);
        // The adapter is notified only after all three lists are replaced, so it never sees a mix
        // of old and new items.
        quantifyAdapter.notifyDataSetChanged();
    }
    //endregion
}
