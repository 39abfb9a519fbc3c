/*
 * Hosts the live wallpaper store as a ViewPager of child fragments under a NavigationTabBar. The
 * pages are one LwpFragment for each entry of AppConfig.installedPackages, then a more-apps page
 * and a downloaded page. tabProducts keeps one product label per page, in the same order, for the
 * page-selected stats event. The fragment registers itself with each LwpFragment: selected items
 * go into the downloaded page and content changes go to an outside listener. It also starts a
 * DeviceChecker, whose onSupported callback switches the tab bar's ad type.
 */
package com.garleria.widget.mul_store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseFragment;
import com.garleria.dreamutils.navigationtabbar.NavigationTabBar;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.garleria.widget.mul_store.device.DeviceCallbacks;
import com.garleria.widget.mul_store.device.DeviceChecker;
import com.garleria.widget.mul_store.lwp.LwpFragment;
import com.garleria.widget.mul_store.lwp.MoreAppsFragment;
import com.garleria.widget.mul_store.lwp.MyLWPFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreFragment extends BaseFragment implements DeviceCallbacks.Callback, LwpFragment.OnItemSelectListener, LwpFragment.OnContentChangeListener {
    private ViewPager viewPager;
    private NavigationTabBar tabBar;
    private Context context;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private MyLWPFragment myLwpFragment;
    private MoreAppsFragment moreAppsFragment;
    /**
     * Index-aligned with fragments: the label at position p is what the stats event reports when
     * page p is selected.
     */
    private ArrayList<String> tabProducts = new ArrayList<>();
    private LwpFragment.OnContentChangeListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on every call, with a null parent. The device check starts only after
        // initViews, so onSupported can find the tab bar.
        View view = inflater.inflate(R.layout.store_fragment_layout, null);
        initViews(view);
        DeviceChecker deviceChecker = new DeviceChecker(getContext(), this);
        deviceChecker.checkSupported();
        return view;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_store);

        fragments = new ArrayList<>();
        for (String product : AppConfig.installedPackages) {
            // This fragment is passed both as the item-select listener and as the content-change
            // listener.
            LwpFragment lwpFragment = LwpFragment.newInstance(product, this, this);
            fragments.add(lwpFragment);
        }
        // Appended in the same order as the pages above, which keeps labels and pages aligned.
        tabProducts.addAll(AppConfig.installedPackages);

        // 其他App
        moreAppsFragment = new MoreAppsFragment();
        myLwpFragment = new MyLWPFragment();
        fragments.add(moreAppsFragment);
        fragments.add(myLwpFragment);
        // These two labels match moreAppsFragment and myLwpFragment, which were appended in the
        // same order.
        tabProducts.add("more_live_paper_apps");
        tabProducts.add("my_downloaded");

        // When not added, the page list is built but no pager adapter, page listener or tab bar is
        // set up. tabBar is not assigned, so onSupported then finds it null and does nothing.
        if (!isAdded()) {
            return;
        }
        // Serves the prebuilt instances from fragments. FragmentPagerAdapter asks getItem only for
        // positions that the child fragment manager does not already hold.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // A limit equal to the page count keeps every page alive on both sides, so switching tabs
        // never destroys a page view.
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs tab_live_paper with the product for this position. For example, with two
                // installed packages, position 2 logs more_live_paper_apps and position 3 logs
                // my_downloaded.
                HashMap<String, String> params = new HashMap(2);
                params.put("product", tabProducts.get(position));
                StatsUtils.logEventWithParams(context, "tab_live_paper", params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabBar = (NavigationTabBar) view.findViewById(R.id.ntb_horizontal);
        tabBar.setShowAd(false);
        ArrayList<NavigationTabBar.Model> icons = new ArrayList<>();

        // Which feature tabs appear depends only on the showHdTab, showVideoTab and show3dTab
        // flags, not on how many LwpFragment pages were added.
        if (AppConfig.showHdTab) {
            icons.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.picture),
                            getResources().getColor(R.color.store_tab_selected)
                    ).title(getString(R.string.tab_title_hd)).build()
            );
        }

        if (AppConfig.showVideoTab) {
            icons.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.tab_video),
                            getResources().getColor(R.color.store_tab_selected)
                    ).title(getString(R.string.tab_title_LWP_video)).build()
            );
        }
        if (AppConfig.show3dTab) {
            icons.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.tab_3d),
                            getResources().getColor(R.color.store_tab_selected)
                    ).title(getString(R.string.tab_title_LWP_3d)).build()
            );
        }
        // The more-apps and downloaded tabs are added every time and come last, matching the two
        // fixed pages at the end of fragments.
        icons.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.shop),
                        getResources().getColor(R.color.store_tab_selected)
                ).title(getString(R.string.tab_title_more_app)).build()
        );

        icons.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.dowanloaded),
                        getResources().getColor(R.color.store_tab_selected)
                ).title(getString(R.string.download_activity)).build()
        );


        tabBar.setModels(icons);
        tabBar.setViewPager(viewPager, 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSupported() {
        // A no-op when the device check reports before the tab bar exists, for example when
        // initViews returned early.
        if (tabBar != null) {
            tabBar.setAdType(true);
        }
    }

    @Override
    public void onItemSelected(final WallpaperBean.ItemData wallpaper) {
        if (myLwpFragment != null) {
            myLwpFragment.addItem(wallpaper);
        }
    }

    @Override
    public void onContentChanged() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public void setListener(LwpFragment.OnContentChangeListener listener){
        this.listener = listener;
    }

}
