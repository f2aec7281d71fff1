/*
 * Hosts two child fragments, a guide list and a book library, under a two-tab strip and swaps them
 * with hide/show transactions on the child fragment manager. One image button serves as search on
 * the first tab and as a filter on the second, and selectedTab decides which. Category data for
 * the filter dialog is loaded in onCreate, from the CacheStore entry "CLASSIFY" when it is present
 * and otherwise from the network. The dialog's confirmed choices are passed on to the library
 * fragment. onCreate must run before onCreateView, because the view code uses the activity and
 * fragment manager it assigns.
 */
package com.bravedor.reader.ui.booklibrary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.storage.data.CacheStore;
import com.bravedor.reader.listener.FilterView;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Classify;
import com.bravedor.reader.model.ClassifyData;
import com.bravedor.reader.response.ClassifyResponse;
import com.bravedor.reader.ui.common.SearchActivity;
import com.bravedor.reader.widget.LibraryFilterDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ChoiceFragment extends Fragment implements LibraryFilterDialog.FilterCallback {
    private String[] tabTitles = {"精选", "书库"};
    private List<Fragment> fragments = new ArrayList<>();
    private View rootView;
    public FilterView filterView;
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    private BookLibraryFragment libraryFragment;
    private Fragment guideFragment;
    public CacheStore classifyCache;
    public RequestManager httpClient;
    public LibraryFilterDialog filterDialog;
    /**
     * Set from the cache in onCreate or when the network request succeeds, and null until then.
     */
    private ClassifyData classifyData;
    private TabLayout tabLayout;
    private ImageView searchImage;
    /**
     * Tab position last selected: 0 for the guide tab, 1 for the library tab.
     */
    private int selectedTab = 0;

    /**
     * Hides whichever children are attached, then shows the target. On first use the target is
     * added to R.id.choice_vp, tagged with its class name, so each child is created once and keeps
     * its state across tab switches. onCreateView finds the children by that tag after recreation.
     * Committing while allowing state loss lets a tab switch after onSaveInstanceState go through
     * instead of throwing.
     */
    private void showFragment(FragmentManager fm, Fragment fragment) {
        FragmentTransaction transaction = fm.beginTransaction();
        // The transaction has begun but holds nothing, so returning here commits nothing.
        if (fragment == null) return;

        if (guideFragment != null && guideFragment.isAdded()) {
            transaction.hide(guideFragment);
        }

        if (libraryFragment != null && libraryFragment.isAdded()) {
            transaction.hide(libraryFragment);
        }

        if (!fragment.isAdded()) {
            transaction.add(R.id.choice_vp, fragment, fragment.getClass().getName()).show(fragment);
        } else {
            transaction.show(fragment);

        }

        transaction.commitAllowingStateLoss();
    }

    public static ChoiceFragment newInstance() {
        return new ChoiceFragment();
    }


    private void initFragments() {
        libraryFragment = BookLibraryFragment.newInstance();
        guideFragment = GuideFragment.newInstance();
        fragments.add(guideFragment);
        fragments.add(libraryFragment);

    }

    /**
     * Builds the dialog on first use and registers this fragment as its callback, so onConfirm
     * receives the choices. Data is handed over only when the dialog reports it missing, which
     * avoids resetting it on every opening. While classifyData is still null, the dialog is
     * created but not shown.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new LibraryFilterDialog(activity);
            filterView = filterDialog;
            filterDialog.setCallback(this);
        }
        if (classifyData == null) return;
        if (filterDialog.isDataMissing()) {
            filterDialog.setData(classifyData);
        }
        filterDialog.show();
    }

    /**
     * The cache holds the raw JSON body that requestClassify wrote, so a cache hit parses straight
     * into ClassifyResponse and skips the request.
     */
    private void loadClassifyCache() {
        ClassifyResponse response = classifyCache.fromJson("CLASSIFY", ClassifyResponse.class);
        if (response == null) {
            requestClassify();
        } else {
            classifyData = response.getData();
        }
    }

    private void requestClassify() {
        // Only a response whose result flag is true updates classifyData and overwrites the cached
        // body. On failure nothing is cached, so a later onCreate asks the network again.
        httpClient.getClassify(new ResponseCallback<ClassifyResponse>(activity, ClassifyResponse.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody, ClassifyResponse response) {
                super.onSuccess(statusCode, headers, responseBody, response);

                if (response != null && response.getResult()) {
                    classifyData = response.getData();
                    classifyCache.writeString("CLASSIFY", responseBody);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation, both child fragments are looked up by the class-name tags set in
        // showFragment rather than created anew. fragmentManager must already be assigned by
        // onCreate(Bundle) at this point. Either field can come back null if that fragment was never
        // added.
        if (savedInstanceState != null) {
            libraryFragment = (BookLibraryFragment) fragmentManager.findFragmentByTag(BookLibraryFragment.class.getName());
            guideFragment = fragmentManager.findFragmentByTag(GuideFragment.class.getName());
        } else {
            initFragments();
        }
        rootView = inflater.inflate(R.layout.fragment_choice, null, false);

        tabLayout = rootView.findViewById(R.id.choice_tab);
        searchImage = rootView.findViewById(R.id.choice_img);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (selectedTab) {
                    case 0:
                        Intent intent = new Intent(activity, SearchActivity.class);
                        activity.startActivity(intent);
                        break;
                    case 1:
                        showFilterDialog();
                        break;
                }
            }
        });
        // Unselected tab text is white at alpha 180 of 255, and selected text is opaque white.
        tabLayout.setTabTextColors(Color.argb(180, 255, 255, 255), Color.argb(255, 255, 255, 255));
        // Registered before the tabs are added because TabLayout selects the first tab added and
        // reports it to listeners. That first report shows the guide fragment and sets the search
        // icon.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        selectedTab = 0;
                        searchImage.setImageResource(R.drawable.srh);
                        showFragment(fragmentManager, guideFragment);
                        break;

                    case 1:
                        selectedTab = 1;
                        searchImage.setImageResource(R.drawable.ic_action_filter);
                        showFragment(fragmentManager, libraryFragment);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));


        return rootView;
    }

    /**
     * If the library fragment could not be found after recreation, the choices are dropped.
     */
    @Override
    public void onConfirm(int subCode, int level, int tag, int words, int property, int progress, Map<String, Classify> classifies) {
        if (libraryFragment == null) return;
        libraryFragment.setFilters(subCode, level, tag, words, property, progress, classifies);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        fragmentManager = getChildFragmentManager();
        classifyCache = CacheStore.getInstance(activity);
        httpClient = RequestManager.getInstance(activity);
        loadClassifyCache();
    }

    /**
     * Dismissed and dropped together with the view, so the next filter click rebuilds the dialog
     * against the current activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        fragments.clear();
        super.onDestroy();
    }
}
