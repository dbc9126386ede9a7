package com.telbevex.admirego.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices from resource arrays. Each row opens that device's website or datasheet link,
 * found by row position.
 */
public class ProductInfoFragment extends Fragment {

    public static final String FRAGMENT_TAG = "Product Info Fragment";

    // Keys for arguments passed to this fragment
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @BindView(R.id.product_info_list)  ListView productInfoList;


    PIListAdapter piListAdapter;    // Custom adapter for the listview
    /**
     * These three arrays are matched by index. Row n opens deviceWebLinks[n] and
     * deviceDatasheets[n], so the link arrays must follow the order of devices_names and be at
     * least as long.
     */
    String[] devicenames;           // Device name list
    String[] deviceWebLinks;        // Website links to display
    String[] deviceDatasheets;      // Datasheet links to display


    private IControlCallback mControlCallback;  // Interface object

    public ProductInfoFragment() {
        // Required empty public constructor
    }


    public static ProductInfoFragment newInstance(String param1, String param2) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Fill up device names and device links
        devicenames = getResources().getStringArray(R.array.devices_names);
        deviceWebLinks = getResources().getStringArray(R.array.devices_website_links);
        deviceDatasheets = getResources().getStringArray(R.array.devices_datasheet_links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);

        // Bind UI elements
        ButterKnife.bind(this, rootView);

        // Setup the listview
        piListAdapter = new PIListAdapter();
        productInfoList.setAdapter(piListAdapter);

        // Show device names on listview
        for (String devicename : devicenames) {
            // AS7341 links are shown in disabled state
            if(devicename.equals("AS7341")){
                // The match is exact and case-sensitive, so any other spelling is added as an
                // enabled row.
                piListAdapter.adddevice(devicename, false);
            } else {
                piListAdapter.adddevice(devicename);
            }
        }

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    /**
     * Runs on every resume, so the title is set again each time this fragment comes back to the
     * front. onAttach has already ensured the callback is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the action bar title from the parent activity
        mControlCallback.setActionbarTitle("Product Info");
    }


    // Custom List Adapter for Product Info fragment
    private class PIListAdapter extends BaseAdapter {

        /**
         * Parallel lists kept in step by adddevice: index n of deviceEnabled is 1 (enabled) or 0
         * (disabled) for deviceNames[n].
         */
        List<String> deviceNames = new ArrayList<>();
        List<Integer> deviceEnabled = new ArrayList<>();

        /**
         * Adds a row that is always enabled.
         */
        public void adddevice(String devName){
            deviceNames.add(devName);
            deviceEnabled.add(1);
        }

        public void adddevice(String devName, boolean status){
            deviceNames.add(devName);
            if(status){
                deviceEnabled.add(1);
            } else {
                deviceEnabled.add(0);
            }
        }

        @Override
        public int getCount() {
            return deviceNames.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return deviceNames.get(position);
        }


        /**
         * Rows are recycled, so everything that depends on the position is set again on every
         * call, not only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            PIViewHolder piViewHolder;

            // If the current row item is null then inflate the layout
            if (convertView == null) {

                // Get Layout Inflator
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflate the layout for each row item
                convertView = inflater.inflate(R.layout.layout_product_info_listitem,
                        parent, false);

                // Create Viewholder object
                piViewHolder = new PIViewHolder();

                // Store the references to various UI elements
                piViewHolder.itemName = (TextView) convertView.findViewById(R.id.product_info_list_item_text);
                piViewHolder.websiteLayout = convertView.findViewById(R.id.product_info_website);
                piViewHolder.downloadLayout = convertView.findViewById(R.id.product_info_download);
                piViewHolder.websiteText = (TextView) convertView.findViewById(R.id.product_info_website_text);
                piViewHolder.websiteImage = (ImageView) convertView.findViewById(R.id.product_info_website_image);
                piViewHolder.downloadImage = (ImageView) convertView.findViewById(R.id.product_info_download_image);
                piViewHolder.downloadText = (TextView) convertView.findViewById(R.id.product_info_download_text);

                // Attach the new piViewHolder object to the row item
                convertView.setTag(piViewHolder);

            } else {

                // If we are recycling then get the attached piViewHolder object
                piViewHolder = (PIViewHolder)convertView.getTag();
            }

            // Custom onClick listener, bound to the current position of this row
            View.OnClickListener allListviewOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position this row was last bound to, because the listener is
                    // replaced on each bind.
                    PIListonClick(position, v);
                }
            };

            // Set Onclick listener
            piViewHolder.websiteLayout.setOnClickListener(allListviewOnClick);
            // Setting the listeners again on every bind stops a recycled row from opening the
            // links of the row it showed before.
            piViewHolder.downloadLayout.setOnClickListener(allListviewOnClick);

            // Check if this item is enabled
            if(deviceEnabled.get(position) == 0){
                // Disable everything
                piViewHolder.itemName.setEnabled(false);
                // Both branches set every flag and color filter, because a recycled view may still
                // carry the state of a row of the other kind. Disabled layouts do not fire their
                // click listener.
                piViewHolder.websiteLayout.setEnabled(false);
                piViewHolder.downloadLayout.setEnabled(false);
                piViewHolder.downloadText.setEnabled(false);
                piViewHolder.websiteText.setEnabled(false);
                piViewHolder.websiteImage.setColorFilter(getResources().getColor(R.color.AmsGrayDisabled));
                piViewHolder.downloadImage.setColorFilter(getResources().getColor(R.color.AmsGrayDisabled));

            } else {
                // Enable everything
                piViewHolder.itemName.setEnabled(true);
                piViewHolder.websiteLayout.setEnabled(true);
                piViewHolder.downloadLayout.setEnabled(true);
                piViewHolder.downloadText.setEnabled(true);
                piViewHolder.websiteText.setEnabled(true);
                piViewHolder.websiteImage.setColorFilter(getResources().getColor(R.color.AmsGray));
                piViewHolder.downloadImage.setColorFilter(getResources().getColor(R.color.AmsGray));
            }

            // Fill in the selected row item details
            piViewHolder.itemName.setText(deviceNames.get(position) );

            return convertView;
        }

        // Custom onclick function for this listview
        public void PIListonClick(int position, View v){
            // Only the two link containers are told apart by id. Any other view does nothing.
            if(v.getId() == R.id.product_info_website){
                // Open the website link for this device
                openWebLink(position);
            } else if(v.getId() == R.id.product_info_download){
                // Open the datasheet link
                openDatasheetLink(position);
            }
        }
    }

    // Code for showing Web page
    private void openWebLink(int position){
        // position must be a valid index into deviceWebLinks.
        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(deviceWebLinks[position]));
        startActivity(openLink);
    }

    private void openDatasheetLink(int position){
        // position must be a valid index into deviceDatasheets.
        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(deviceDatasheets[position]));
        startActivity(openLink);
    }


    // ViewHolder Class for Product info listview
    static class PIViewHolder {
        // List item name
        TextView itemName;
        // Container for website link
        View websiteLayout;
        // Container for datasheet download link
        View downloadLayout;
        // Website link text
        TextView websiteText;
        // Link Image for Website
        ImageView websiteImage;
        // Link Image for Datasheet
        ImageView downloadImage;
        // Datasheet download link text
        TextView downloadText;
    }
}
