/*
 * Shows online live wallpapers in a two-column staggered grid and lets the user apply this app's
 * own wallpaper to the desktop, the lock screen or both. onCreateView calls loadContent once. That
 * method either requests data through showLoading or shows the network-error panel with a retry
 * button. A 200 response rebuilds the adapter without this app's own package and notifies
 * refreshListener; a non-200 code, an empty list or an error shows the error panel instead.
 * WallpaperAdapter2 download callbacks toggle the loading panel, and ApplyDialog callbacks update
 * LiveWallpaperManager's current package before opening the chooser through WallpaperUtils.
 */
package com.garleria.widget.mul_store.lwp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LiveWallpaperManager;
import com.garleria.dreamutils.NetworkUtils;
import com.garleria.dreamutils.base.BaseFragment;
import com.garleria.widget.mul_store.adapter.WallpaperAdapter2;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;
import com.garleria.widget.mul_store.activity.DownloadActivity;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.network.WallpaperApiProvider;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.bumptech.glide.Glide;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class MoreAppsFragment extends BaseFragment implements View.OnClickListener , WallpaperAdapter2.DownloadListener,
    ApplyDialog.ApplyDialogListener{

    private Context context;
    /**
     * Rebuilt on every successful response, so outside references to the previous adapter go
     * stale.
     */
    public WallpaperAdapter2 adapter;
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private RelativeLayout mainLayout;
    private LinearLayout netWorkLayout;
    private LinearLayout netWorkStateLayout;
    private Button retryButton;
    private FloatingActionButton makerButton;
    /**
     * Always the list handed to the newest adapter.
     */
    private ArrayList<WallpaperBean.ItemData> items;
    private ProgressBar progressBar;
    private TextView errorText; //当没有数据的时候提示文字
    /**
     * Called after a successful non-empty load, and also when loadContent finds no network.
     */
    private RefreshListener refreshListener;
    private AnimationSet retryAnimation;
    private View rootView, netExceptionStub;
    /**
     * Receives the item that onPaperReady reports once its download is finished.
     */
    private WallpaperClickListener itemListener;

    /**
     * Read by the skin_confirm click: while false, that click only shows the "already in use"
     * toast.
     */
    private boolean canApply;
    /**
     * showLoading sends a request only while this is false.
     */
    private boolean hasLoaded;
    /**
     * Created lazily on the first apply tap, with source 1 ("Home"), and reused after that.
     */
    private ApplyDialog applyDialog;

    private boolean visibleToUser, viewReady;
    private Handler handler = new Handler();



    public interface RefreshListener{
        void onRefresh();
    }

    public interface WallpaperClickListener{
        void onItemClicked(WallpaperBean.ItemData data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so when the view is created again the same tree is returned without
        // a new request.
        if(rootView == null){
            // Inflating with a null parent ignores the root's XML layout params.
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            bindViews(rootView);
            loadContent();
        }
        // Switches the Glide pause/resume in the scroll listener back on; onDestroy switches it
        // off.
        scrollImageLoadingEnabled = true;
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is ready when loadContent checks the
        // network.
        this.context = activity;
    }


    private void bindViews(View view){
        mainLayout = (RelativeLayout) view.findViewById(R.id.store_main_layout);
        mainLayout.setBackgroundResource(R.color.black);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        netExceptionStub = view.findViewById(R.id.layout_net_exception_stub);

        // These lookups use rootView instead of the view parameter; this works because the only
        // caller passes rootView.
        netWorkLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work);
        netWorkStateLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work_state);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);

        loadingLayout = (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        errorText = (TextView) view.findViewById(R.id.load_error_text);

        makerButton = (FloatingActionButton) rootView.findViewById(R.id.img_maker);
        makerButton.setVisibility(View.GONE);
    }

    /**
     * Runs on each successful response and replaces both the items list and the adapter, so
     * earlier rows are dropped. The only caller passes a columnCount of 2.
     */
    private void setupRecyclerView(int columnCount, String baseUrl){
        StaggeredGridLayoutManager gridLayoutManager =
                new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        items = new ArrayList<>();
        // The fragment registers itself as download listener, so progress comes back to
        // onDownloadStart, onPaperReady and onDownloadError.
        adapter = new WallpaperAdapter2(this, items, 1, recyclerView, AppConfig.productKey, baseUrl, "");
        adapter.setDownloadListener(this);

        // The adapters are nested: WallpaperAdapter2 sits inside a scale-in adapter, which sits
        // inside a fade-in adapter. Rows overshoot-scale over 500 ms and fade in. With
        // setFirstOnly(false) this happens on every bind, not just the first showing.
        jp.wasabeef.recyclerview.adapters.AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
        animationAdapter.setDuration(500);
        animationAdapter.setFirstOnly(false);
        animationAdapter.setInterpolator(new OvershootInterpolator()); //设置动画差值器
        // Using with RecyclerView.
        jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter alphaAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(animationAdapter);

        recyclerView.setAdapter(alphaAdapter);

        // Glide loads pause while the grid scrolls and resume when it goes idle. This avoids
        // starting image loads for rows that fly past.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(!scrollImageLoadingEnabled){
                    return;
                }
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    Glide.with(MoreAppsFragment.this).resumeRequests();
                }else{
                    Glide.with(MoreAppsFragment.this).pauseRequests();
                }
            }
        });
    }

    private void loadContent(){
        // This check only picks the first panel; a request that fails later is still handled by
        // the error consumer.
        boolean isConnected = NetworkUtils.isNetworkConnected(context);
        if(isConnected){
            showLoading();
        } else { //无网络
            showNetError();
            // The refresh listener is notified even on the offline path.
            if(refreshListener != null){
                refreshListener.onRefresh();
            }
        }
    }

    //显示网络异常界面
    private void showNetError(){
        // The stub is made visible before the try block, so it stays shown even if the code below
        // throws.
        netExceptionStub.setVisibility(View.VISIBLE);
        try {
            if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.setVisibility(View.GONE);
            }
            // Each call sets a new listener, which replaces the earlier one instead of adding a
            // second.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On retry, a live connection starts loading. Without one, the state layout
                    // shakes using a cached animation that is built once.
                    if (NetworkUtils.isNetworkConnected(context)) {
                        showLoading();
                    }else{
                        if(retryAnimation == null){
                            retryAnimation = createRetryAnimation();
                        }
                        netWorkStateLayout.startAnimation(retryAnimation);
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showLoading(){
        if(!hasLoaded){
            if(loadingLayout != null){
                loadingLayout.setVisibility(View.VISIBLE);
            }
            requestWallpapers();
        }
        // Hides the error panel even when hasLoaded stops a new request.
        if(netExceptionStub != null) {
            netExceptionStub.setVisibility(View.GONE);
        }
    }

    private AnimationSet createRetryAnimation(){
        AnimationSet result;
        // Rocks the view between -3° and 3° around its centre. It runs 200 ms per pass, repeats 3
        // times in reverse, and so makes 4 passes: 800 ms of swinging back and forth.
        RotateAnimation rotateAnim = new RotateAnimation(-3f,
                3f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setRepeatCount(3);

        // Passing false lets each child animation keep its own interpolator.
        result = new AnimationSet(false);

        result.addAnimation(rotateAnim);

        return result;
    }

    private long requestStartTime;
    private io.reactivex.disposables.Disposable wallpaperRequest;
    @SuppressLint("CheckResult")
    private void requestWallpapers(){
        requestStartTime = System.currentTimeMillis();

        // The request runs on the io scheduler and results are delivered on the main thread. The
        // Disposable is kept so onDestroy can stop delivery.
        wallpaperRequest = WallpaperApiProvider.getWallpaperApi().getWallpapers(AppConfig.productKey, HttpHelper.getCommonParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WallpaperBean>() {
                    @Override
                    public void accept(WallpaperBean response) throws Exception {
                        // The loading panel is hidden before any branch, so it never stays visible
                        // after a response.
                        loadingLayout.setVisibility(View.GONE);
                        if(response.code == 200) {
                            // The adapter is rebuilt before datas is checked, so a 200 response
                            // with null datas leaves an empty grid and no error panel.
                            setupRecyclerView(2, response.baseurl);
                            if (response.datas != null) {
                                int size = response.datas.size();
                                if(size > 0) {
                                    netExceptionStub.setVisibility(View.GONE);
                                    // The next page id is taken from the last raw item before
                                    // filtering. Example: ids 5, 8, 9 with 9 being this app's own
                                    // package give nextPageId 9, while only 5 and 8 are shown.
                                    adapter.setNextPageId(response.datas.get(size - 1).id);
                                    ArrayList<WallpaperBean.ItemData> added = new ArrayList<>();
                                    for (int i = 0; i < size; i++) {
                                        WallpaperBean.ItemData item = response.datas.get(i);
                                        // A null package_name makes equals return false, so such
                                        // items are kept.
                                        if(!context.getPackageName().equals(item.package_name)) {
                                            added.add(item);
                                        }
                                    }
                                    adapter.addItems(added);
                                    if (refreshListener != null) {
                                        refreshListener.onRefresh();
                                    }
                                } else{
                                    // A 200 response with zero items is treated like a network
                                    // failure.
                                    showNetError();
                                }
                            }
                            // Runs after addItems so the animated wrappers redraw with the new
                            // rows.
                            adapter.notifyDataSetChanged();
                        } else{
                            showNetError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showNetError();
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

    }

    private boolean scrollImageLoadingEnabled = true;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing means a response that arrives after destruction no longer reaches the
        // consumers, which touch views.
        scrollImageLoadingEnabled = false;
        if (wallpaperRequest != null) {
            wallpaperRequest.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(visibleToUser && hasLoaded){
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skin_confirm) {
            if (canApply) { //如果能设置
                // When this app's live wallpaper is already active, the dialog picks the target.
                // Otherwise the system chooser opens straight away.
                if(LiveWallpaperManager.getInstance(context).isPackageActive(context.getPackageName())){ //本应用能设置
                    if(applyDialog == null){
                        applyDialog = new ApplyDialog(context, 1);
                        applyDialog.setListener(this);
                    }
                    applyDialog.show();
                } else { //本应用不可以设置，则跳去设置页面安装
                    WallpaperUtils.chooseWallpaper(MoreAppsFragment.this);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.store_apply_already_use), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.download_layout) { //下载列表
            DownloadActivity.start(context);
        }
    }

    @Override
    public void onSetDesktop() { //设置桌面
        // Desktop only: if the lock-screen package is this app, it is cleared to "" before the
        // chooser opens.
        if(LiveWallpaperManager.getInstance(context).getCurrentPackage().equals(context.getPackageName())){
            LiveWallpaperManager.getInstance(context).setCurrentPackage(context, "");
        }
        WallpaperUtils.chooseWallpaper(MoreAppsFragment.this);
    }

    @Override
    public void onSetLocker() { //设置锁屏
        // Only records this app as the lock-screen package; no chooser is opened.
        LiveWallpaperManager.getInstance(context).setCurrentPackage(context, context.getPackageName());
    }

    @Override
    public void onSetDesktopLocker() { //设置桌面+锁屏
        // Records the lock-screen package first, then opens the chooser for the desktop.
        LiveWallpaperManager.getInstance(context).setCurrentPackage(context, context.getPackageName());
        WallpaperUtils.chooseWallpaper(MoreAppsFragment.this);
    }

    @Override
    public void onDownloadStart() {
        // Loading stays visible from download start until onPaperReady or onDownloadError hides
        // it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaperReady(WallpaperBean.ItemData item) {
        loadingLayout.setVisibility(View.GONE);
        // The finished item is passed on only if a listener is set; otherwise the callback just
        // hides the loading panel.
        if(itemListener != null){
            itemListener.onItemClicked(item);
        }
    }

    @Override
    public void onDownloadError() {
        loadingLayout.setVisibility(View.GONE);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.visibleToUser = isVisibleToUser;
        if(viewReady && isVisibleToUser) {
            Context context = this.context;
        }
    }

    private void openApplySuccess(){
        Intent intent = new Intent(context, ApplySuccessActivityForAd.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // fromType 1 marks this fragment as the source; MyLWPFragment uses 2 and ApplyDialog uses
        // 3.
        intent.putExtra("fromType", 1);
        context.startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 3, the success screen opens only if this app's live wallpaper is active
        // afterwards. Any other result does nothing.
        if(requestCode == 3) {
            if(WallpaperUtils.isLiveWallpaperActive(context, context.getPackageName())){
                openApplySuccess();
            }
        }
    }

}
