package com.telbevex.admirego.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbevex.admirego.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DatabaseListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class DatabaseListFragment extends Fragment{
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM_FRAGMENT_NAME = "param1";
    private static final String ARG_PARAM2 = "param2";

    // tag to identify the fragment in FragmentManager
    public static final String FRAGMENT_TAG = "Database List";

    private Context mContext;

    // fragment name - used to set ActionBar title
    private String mfragmentTitle;

    // other fragment initialization parameters
    private String mParam2;

    /**
     * This request code is what onRequestPermissionsResult matches on.
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 3;

    // recycle view member variables
    private RecyclerView rvDatabaseList;
    private DatabaseListAdapter mrvAdapter;
    private RecyclerView.LayoutManager mrvLayoutManager;

    // Callback for communicating back to the host activity
    IControlCallback mControlCallback;

    /**
     * This counter numbers the generated item names ("New Item 0", "New Item 1", …) and is reset
     * whenever the view is recreated.
     */
    int mCounter = 0;

    private ImageView ivStartStop;
    private SearchView mSearchView;

    public DatabaseListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment DatabaseListFragment.
     */
    public static DatabaseListFragment newInstance(String fragmentTitle, String param2) {
        DatabaseListFragment fragment = new DatabaseListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_FRAGMENT_NAME, fragmentTitle);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mfragmentTitle = getArguments().getString(ARG_PARAM_FRAGMENT_NAME);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    // View Inflater/Controller
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_database_list, container, false);

        rvDatabaseList = view.findViewById(R.id.database_list);

        mrvLayoutManager = new LinearLayoutManager(getActivity());
        rvDatabaseList.setLayoutManager(mrvLayoutManager);

        // mControlCallback is set in onAttach, which runs before onCreateView, so the adapter
        // receives a non-null callback.
        mrvAdapter = new DatabaseListAdapter(mControlCallback);
        rvDatabaseList.setAdapter(mrvAdapter);

        // Add dividers (gray line between items)
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvDatabaseList.getContext(), DividerItemDecoration.VERTICAL);
        rvDatabaseList.addItemDecoration(dividerItemDecoration);

        mSearchView = view.findViewById(R.id.database_list_search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke refilters, including the empty query, which restores all rows.
                mrvAdapter.getFilter().filter(s);
                return false;
            }
        });

        // The return value is ignored. When the permission is already granted, the adapter's
        // constructor has already read the database.
        CheckStoragePermissions();

        mCounter = 0;

        return view;
    }

    private void AddNewItemToMeasurement(){

        mrvAdapter.addMaterialItem(String.format("New Item %d", mCounter++));
        // The new item is appended at the end of the list, but the view scrolls to the top.
        rvDatabaseList.smoothScrollToPosition(0);

    }

    // Initialization for any element that must be performed only ONCE on fragment creation
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        if(context instanceof IControlCallback){
            mControlCallback = (IControlCallback) context;
        } else{
            // The host must implement IControlCallback. CheckStoragePermissions also casts
            // mContext to Activity.
            throw  new RuntimeException(context.toString() + " must implement IControlCallback");
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The title is this fixed string on every resume, not mfragmentTitle.
        mControlCallback.setActionbarTitle("Materials Database");
    }

    /**
     * Probably called before onDestroy, onStop, onSaveInstanceState
     * Example use case:
     * 1. Push a new fragment from a phone.
     * 2. Press home.
     * 3. onPause gets called on the top fragment, and then onStop at once.
     * 4. If the manager is restoring a stopped fragment,
     * onStart is also called right after onStop (!),
     * followed by onResume at a later time.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    private boolean CheckStoragePermissions(){
        // check for permissions
        boolean rvalue = true;

        int permissionCheck;

            permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                rvalue = false;
                Log.i(FRAGMENT_TAG, "request permission from onResume");
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_EXTERNAL_STORAGE);
            }

        return rvalue;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults){

        boolean storagepermission = true;

        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE:
                // An empty result array leaves storagepermission true, so the database is re-read.
                for(int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                            storagepermission = false;
                            Toast.makeText(mContext, "Please Allow Access to External storage to Log Data", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // if there is no permission to read external storage inform the user and return
                if(!storagepermission)
                    return;

                // Reached only when no WRITE_EXTERNAL_STORAGE entry was denied.
                mrvAdapter.readDBFromExternalStorage();
        }

    }

    private String getVersion() {
        // Returns "" if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            int verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
