/*
 * Base fragment for one store page that shows a grid of items fetched from a waterfall URL. The
 * root view is inflated once and reused on later onCreateView calls, and storeType decides the
 * grid width and the adapter class. The first time the page becomes visible after attach, it
 * either shows a spinner and fetches data, or shows the network error view with a retry button.
 * Fetch results are posted to a Handler, where items whose package is already installed are
 * removed and the rest go to the adapter. Glide image loading pauses while the list scrolls and
 * resumes when it stops.
 */
package com.garleria.widget.mul_store.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.NetworkUtils;
import com.garleria.dreamutils.loadview.MKLoader;
import com.garleria.widget.mul_store.adapter.BaseStoreAdapter;
import com.garleria.widget.mul_store.adapter.KeyboardStoreAdapter;
import com.garleria.widget.mul_store.adapter.LauncherStoreAdapter;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.ResponseCallback;
import com.garleria.widget.mul_store.data.ItemData;
import com.garleria.widget.mul_store.data.ThemeListParser;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class StoreBaseFragment extends Fragment {
    /**
     * Assigned in initViews, which runs after setupAdapter, so it replaces any adapter that a
     * setupAdapter override stored here.
     */
    public BaseStoreAdapter adapter;
    /**
     * Read by initViews and fetchData, so a subclass must set it before the first onCreateView.
     */
    protected int storeType;
    private RecyclerView recyclerView;
    private MKLoader loadingView;
    private Context context;
    private TextView errorText;
    private Handler handler = new Handler();
    private View rootView;
    private boolean userVisible;

    /**
     * Cleared in onDestroy and set again on each onCreateView. While it is false, the scroll
     * listener leaves Glide untouched.
     */
    private boolean active = true;

    private ArrayList<ItemData> itemList;

    // 网络异常view部分
    private View netExceptionStub;
    private LinearLayout netWorkLayout;
    private LinearLayout netWorkStateLayout;
    private AnimationSet retryAnimation;

    // 数据加载成功
    private boolean dataLoaded;
    // First time visit
    private boolean firstVisit = true;
    /**
     * Set once a fetch yields at least one item and never cleared here. From then on, every
     * visible hint and every onResume while visible calls refreshList.
     */
    private boolean pendingRefresh;
    private long requestStartTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view outlives view destruction, so a recreated page gets back the same tree,
        // adapter and scroll listener; setupAdapter and initViews run only the first time.
        // Inflating with a null parent drops the layout params of the layout root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            setupAdapter();
            initViews(rootView);

        }
        active = true;
        return rootView;
    }

    public abstract void setupAdapter();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Hidden pages and hints that arrive before onAttach return here. firstVisit stays set, so
        // a later visible hint still does the first load.
        if (!isVisibleToUser || context == null) {
            return;
        }

        // Only the first visible hint with a context starts a load; later hints can only refresh.
        if (firstVisit) {
            loadOrShowError();
            firstVisit = false;
        }

        if (pendingRefresh) {
            refreshList(context);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    private void initViews(View rootView) {
        // When the fragment is not added, the views, adapter and scroll listener all stay unset.
        if (!isAdded()) {
            return;
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadingView = (MKLoader) rootView.findViewById(R.id.progress_loading);
        errorText = (TextView) rootView.findViewById(R.id.load_error_text);

        // Column count by storeType: 1 gives 3 columns with LauncherStoreAdapter, 2 gives 2
        // columns with KeyboardStoreAdapter, and any other value gives 3 columns with
        // KeyboardStoreAdapter.
        int spanCount;
        if (storeType == 1) {
            spanCount = 3;
        } else if (storeType == 2) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        if (storeType == 1) {
            adapter = new LauncherStoreAdapter(context, itemList, storeType, recyclerView);
        } else {
            adapter = new KeyboardStoreAdapter(context, itemList, storeType, recyclerView);
        }

        itemList = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        // Pauses Glide requests while the list is dragged or flung and resumes them at
        // SCROLL_STATE_IDLE, so images are fetched only once the list stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (active) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(StoreBaseFragment.this).resumeRequests();
                    } else {
                        Glide.with(StoreBaseFragment.this).pauseRequests();
                    }
                }
            }
        });

        netExceptionStub = this.rootView.findViewById(R.id.layout_net_exception_stub);
    }

    /**
     * Decided by connectivity at the moment of the call: when online it shows the spinner and
     * fetches, otherwise it shows the error view.
     */
    private void loadOrShowError() {
        if (NetworkUtils.isNetworkConnected(context)) {
            showLoading();
        } else {
            showNetError();
        }
    }

    private void showNetError() {
        // The error view is included in the layout (the store's other pages look its views up
        // directly), so showing it is a visibility change.
        try {
            netExceptionStub.setVisibility(View.VISIBLE);
            // Hides the spinner so that only the error view is on screen.
            if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            // Looked up again on every call. Once netWorkLayout is non-null, showLoading will hide
            // the error view.
            netWorkLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work);
            netWorkStateLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work_state);

            Button btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
            // Retry checks connectivity again. When online it loads; when still offline it shakes
            // the state layout, reusing one animation that is built on first use.
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        showLoading();
                    } else {
                        if (retryAnimation == null) {
                            retryAnimation = createRetryAnimation();
                        }
                        netWorkStateLayout.startAnimation(retryAnimation);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        // Fetches only while no load has succeeded, so a retry after a success shows the spinner
        // but sends no new request.
        if (!dataLoaded) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            fetchData();
        }
        // view有可能还没inflate
        if (netWorkLayout != null) {
            netExceptionStub.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates from -3 to 3 degrees about the view centre, 200 ms per pass, played once and
     * reversed 3 times: 4 passes, about 800 ms of shaking.
     */
    private AnimationSet createRetryAnimation() {
        Animation rotateAnimation = new RotateAnimation(-3, 3, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(3);

        // With false, the set imposes no shared interpolator, so the rotation keeps its own.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        return animationSet;
    }

    private void fetchData() {
        requestStartTime = System.currentTimeMillis();
        // Requests page 0 of the waterfall for storeType. Both callback branches post their view
        // changes to the handler with zero delay instead of touching views inside the callback.
        HttpHelper.fetchAsync(HttpHelper.buildWaterfallUrl(storeType, 0, context), new ResponseCallback() {
            @Override
            public void onSuccess(final String json) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);

                        ThemeListParser parser = new ThemeListParser(json, 1);
                        ArrayList<ItemData> itemDatas = parser.parseThemes(context, 20, false);

                        if (itemDatas != null && itemDatas.size() != 0) {
                            int len = itemDatas.size();
                            // Walks backwards so that removing index i does not shift indexes
                            // still to be checked. For example, with 3 items where items 0 and 2
                            // are installed, i=2 removes one, i=1 keeps, and i=0 removes one,
                            // leaving the former item 1.
                            for (int i = len - 1; i >= 0; --i) {
                                if (WallpaperUtils.isPackageInstalled(context, itemDatas.get(i).getRealPackageName())) {
                                    itemDatas.remove(i);
                                }
                            }

                            // Set even when filtering removed every item, so a later retry does
                            // not fetch again.
                            dataLoaded = true;
                            adapter.addItems(itemDatas);
                            adapter.notifyDataSetChanged();
                            // An empty list after filtering shows the no-data text. Otherwise
                            // pendingRefresh is set and a refresh runs at once.
                            if (itemDatas.size() == 0) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(R.string.no_screen_theme_data);
                            } else if (itemDatas.size() > 0) {
                                pendingRefresh = true;
                                refreshList(context);
                            }
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.no_screen_theme_data);
                        }
                    }
                };
                handler.postDelayed(task, 0);
            }

            @Override
            public void onError() {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Shows whatever text errorText already holds; only the no-data paths set
                        // it to no_screen_theme_data.
                        errorText.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(task, 0);
            }
        });
    }

    private void refreshList(Context context) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after a load has produced items, while this page is the visible one and
        // the fragment is attached.
        if (pendingRefresh && userVisible && context != null) {
            refreshList(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
