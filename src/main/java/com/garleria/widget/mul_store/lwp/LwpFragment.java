/*
 * Shows one wallpaper category as a two-column staggered grid loaded from the wallpaper API, and
 * shows a network-error panel with a retry button when the device is offline or the load fails or
 * returns no items. Loading runs onCreateView, then loadOrShowError, then startLoading, then
 * requestWallpapers, which fetches on an io thread and, back on the main thread, builds the
 * adapter in setupRecycler and fills it. For recognized categories a floating button opens a
 * Matisse picker; the picked file is copied under AppConfig.STORAGE_ROOT/custom and handed to
 * WallpaperUtils.chooseWallpaperWithType. The apply button and the ApplyDialog callbacks update
 * the locker package in LiveWallpaperManager, and two listeners report loaded content and ready
 * items to the host.
 */
package com.garleria.widget.mul_store.lwp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.FileUtils;
import com.garleria.dreamutils.LiveWallpaperManager;
import com.garleria.dreamutils.NetworkUtils;
import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.dreamutils.base.BaseFragment;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;
import com.garleria.widget.mul_store.activity.DownloadActivity;
import com.garleria.widget.mul_store.adapter.WallpaperAdapter2;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.network.WallpaperApiProvider;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.bumptech.glide.Glide;
import com.melnykov.fab.FloatingActionButton;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * 屏保商店-分类列表页
 */
public class LwpFragment extends BaseFragment implements View.OnClickListener, WallpaperAdapter2.DownloadListener, ApplyDialog.ApplyDialogListener {

    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Backing list shared with the adapter; a new list and adapter replace the old ones on each
     * setupRecycler call.
     */
    private ArrayList<WallpaperBean.ItemData> wallpapers;
    public WallpaperAdapter2 adapter;
    private String category;
    private RelativeLayout mainLayout;
    private TextView errorText;


    /**
     * Inflated once and reused, so a later onCreateView returns the same tree without loading
     * again.
     */
    private View rootView;
    private FloatingActionButton makerButton;
    /**
     * When false, the apply button only shows an already-in-use toast.
     */
    private boolean applyEnabled;
    private ApplyDialog applyDialog;
    private boolean pendingVisible;
    private OnContentChangeListener contentListener;
    private LinearLayout netWorkLayout;
    private LinearLayout netWorkStateLayout;
    private Button retryButton;
    private AnimationSet retryAnimation;
    /**
     * Tracks the last setUserVisibleHint value and is read in onResume.
     */
    private boolean userVisible;
    private long loadStartTime;
    private View netExceptionStub;
    private boolean isLoaded;
    private OnItemSelectListener itemSelectListener;


    private Handler handler = new Handler();
    /**
     * Set true in onCreateView and false in onDestroy; the scroll listener does nothing while it
     * is false.
     */
    private boolean isActive = true;

    /**
     * Request code for the Matisse picker; onActivityResult matches it together with RESULT_OK.
     */
    private static final int REQUEST_IMAGE_SELECT = 23;

    /**
     * Listeners and category are stored as plain fields through setters, so they must be set here
     * before onCreateView, because initViews and requestWallpapers read category.
     */
    public static LwpFragment newInstance(String category, OnContentChangeListener contentListener, OnItemSelectListener itemSelectListener) {
        LwpFragment fragment = new LwpFragment();
        fragment.setContentListener(contentListener);
        fragment.setItemSelectListener(itemSelectListener);
        fragment.setCategory(category);
        return fragment;
    }

    private void setCategory(String category) {
        this.category = category;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, view lookup and the first load run only on the first call; later calls just
        // mark the fragment active again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            initViews(rootView);
            loadOrShowError();
        }
        isActive = true;
        return rootView;
    }

    public void setContentListener(OnContentChangeListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * 初始化布局
     */
    private void initViews(View view) {
        mainLayout = (RelativeLayout) view.findViewById(R.id.store_main_layout);
        mainLayout.setBackgroundResource(R.color.white);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingLayout = (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        errorText = (TextView) view.findViewById(R.id.load_error_text);

        netExceptionStub = view.findViewById(R.id.layout_net_exception_stub);

        netWorkLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work);
        netWorkStateLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_work_state);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        makerButton = (FloatingActionButton) rootView.findViewById(R.id.img_maker);
        makerButton.setColorNormal(getResources().getColor(R.color.main_color));
        makerButton.setColorPressed(getResources().getColor(R.color.fab_sel));
        makerButton.setColorRipple(getResources().getColor(R.color.fab_sel));
        // The maker button is hidden for categories WallpaperUtils does not recognize. Its icon is
        // chosen by HD or animated category, and its click listener is attached only in the
        // recognized case.
        if (!WallpaperUtils.isKnownWallpaper(category)) {
            makerButton.setVisibility(View.GONE);
        } else {
            if (WallpaperUtils.isHdWallpaper(category)) {
                makerButton.setImageResource(R.drawable.maker_img);
            } else if (WallpaperUtils.isAnimatedWallpaper(category)) {
                makerButton.setImageResource(R.drawable.maker_video);
            }
            makerButton.setOnClickListener(this);
        }

    }

    /**
     * Builds a fresh list, adapter and layout manager each time it is called. The adapter is
     * wrapped first in a scale-in and then in an alpha-in animation adapter, and the outer wrapper
     * is what the RecyclerView sees. requestWallpapers passes 2 columns and the response's base
     * URL.
     */
    private void setupRecycler(int columnCount, String baseUrl) {
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        wallpapers = new ArrayList<>();
        adapter = new WallpaperAdapter2(this, wallpapers, 1, recyclerView, category, baseUrl, category);
        adapter.setDownloadListener(this);
        jp.wasabeef.recyclerview.adapters.AnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        scaleAdapter.setDuration(500);
        // With firstOnly false, items animate every time they are bound, not only the first time
        // they appear: a 500 ms overshooting scale combined with the fade.
        scaleAdapter.setFirstOnly(false);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter alphaAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(scaleAdapter);
        recyclerView.setAdapter(alphaAdapter);
        // While the list moves, Glide image requests are paused and the maker button is hidden. At
        // SCROLL_STATE_IDLE the requests resume and the button shows again, but only for
        // recognized categories.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!isActive) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(LwpFragment.this).resumeRequests();
                    if (WallpaperUtils.isKnownWallpaper(category)) {
                        makerButton.show();
                    }
                } else {
                    Glide.with(LwpFragment.this).pauseRequests();
                    if (WallpaperUtils.isKnownWallpaper(category)) {
                        makerButton.hide();
                    }
                }
            }
        });


    }

    /**
     * When offline, the error panel is shown and contentListener is still notified, so the host
     * hears about the fragment even without data.
     */
    private void loadOrShowError() {
        if (NetworkUtils.isNetworkConnected(context)) {
            startLoading();
        } else {
            showNetworkError();

            if (contentListener != null) {
                contentListener.onContentChanged();
            }
        }
    }

    /**
     * Makes the error stub visible, hides the progress bar, and installs a fresh retry listener on
     * each call. A retry request loads when the network is back; otherwise it shakes the
     * network-state layout. Any exception from these view calls is printed and swallowed.
     */
    private void showNetworkError() {
        netExceptionStub.setVisibility(View.VISIBLE);

        try {
            if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        startLoading();
                    } else {
                        if (retryAnimation == null) {
                            // The shake animation is built on first use and then reused for later
                            // retries.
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

    /**
     * A request starts only while isLoaded is false. The error stub is hidden in either case.
     */
    private void startLoading() {
        if (!isLoaded) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            requestWallpapers();
        }
        if (netExceptionStub != null) {
            netExceptionStub.setVisibility(View.GONE);
        }

    }

    /**
     * Rocks the view from -3 to 3 degrees around its center. With REVERSE mode and repeatCount 3
     * the 200 ms rotation plays 4 times, about 800 ms, swinging back and forth.
     * AnimationSet(false) lets the rotation keep its own interpolator.
     */
    private AnimationSet createRetryAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(-3f, 3f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
        rotateAnimation.setRepeatCount(3);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        return animationSet;
    }

    /**
     * Fetches the category with the common HTTP params on Schedulers.io and delivers the result on
     * the Android main thread, so the view work in both consumers runs on the UI thread.
     */
    @SuppressLint("CheckResult")
    private void requestWallpapers() {
        this.loadStartTime = System.currentTimeMillis();
        WallpaperApiProvider.getWallpaperApi().getWallpapers(category, HttpHelper.getCommonParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WallpaperBean>() {
                    @Override
                    public void accept(WallpaperBean wallpaperBean) throws Exception {
                        // The adapter is created here only after a response arrives, so adapter
                        // stays null until the first successful load.
                        setupRecycler(2, wallpaperBean.baseurl);
                        loadingLayout.setVisibility(View.GONE);
                        netExceptionStub.setVisibility(View.GONE);
                        adapter.addItems(wallpaperBean.datas);
                        // A non-empty page stores the id of its last item as the next page id;
                        // with 20 items that is the id at index 19. An empty page shows the error
                        // panel even though the empty grid has been built, and null data skips
                        // both branches.
                        if (wallpaperBean.datas != null) {
                            int size = wallpaperBean.datas.size();
                            if (size > 0) {
                                adapter.setNextPageId(wallpaperBean.datas.get(size - 1).id);
                                if (contentListener != null) {
                                    contentListener.onContentChanged();
                                }
                            } else {
                                showNetworkError();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error panel replaces the loading layout, and
                        // contentListener is not notified.
                        showNetworkError();
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && isLoaded) {

        }

    }

    /**
     * Dispatches clicks on three view ids: apply, the downloads screen, and the maker button.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.skin_confirm) {
            // Apply takes one of three paths: a toast when applyEnabled is false, the ApplyDialog
            // (created once in mode 1) when LiveWallpaperManager reports the locker enabled for
            // this package, and otherwise the wallpaper chooser directly.
            if (!applyEnabled) {
                //正在使用
                Toast.makeText(context, getResources().getString(R.string.store_apply_already_use), Toast.LENGTH_LONG).show();
            } else if (LiveWallpaperManager.getInstance(context).isLockerEnabled(context.getPackageName())) {
                if (applyDialog == null) {
                    applyDialog = new ApplyDialog(context, 1);
                    applyDialog.setListener(this);
                }
                applyDialog.show();
            } else {
                WallpaperUtils.chooseWallpaper(this);
            }
        } else if (id == R.id.download_layout) {
            DownloadActivity.start(context);
        } else if (id == R.id.img_maker) {
            // The permission request is not awaited, so the picker below opens immediately
            // whatever the user answers.
            requestStoragePermissions();
            StatsUtils.logEvent(context, "open_album");
            Set<MimeType> typeSet = new HashSet<>();
            boolean hd;
            // The animated check comes first, so an animated category gets MP4 only and no camera
            // capture. An HD category gets PNG and JPEG with capture enabled. Any other category
            // gets an empty type set and no capture.
            if (WallpaperUtils.isAnimatedWallpaper(category)) {
                typeSet.add(MimeType.MP4);
                hd = false;
            } else if (WallpaperUtils.isHdWallpaper(category)) {
                typeSet.add(MimeType.PNG);
                typeSet.add(MimeType.JPEG);
                hd = true;
            } else {
                hd = false;
            }
            String packageName = BaseApplication.getInstance().getPackageName();
            // The picker is limited to one item in portrait, uses the app's ".fileprovider"
            // authority for camera capture, and returns to onActivityResult under
            // REQUEST_IMAGE_SELECT. The boolean passed to forResult is the same animated-category
            // check as above.
            Matisse.from(this)
                    .choose(typeSet, false)
                    .countable(false)
                    .capture(hd)
                    .maxSelectable(1)
                    .showSingleMediaType(true)
                    .captureStrategy(new CaptureStrategy(true, packageName + ".fileprovider", packageName))
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                    .setOnSelectedListener(new OnSelectedListener() {
                        @Override
                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                            Log.e("onSelected", "onSelected: pathList=" + pathList);
                        }
                    }).originalEnable(true)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(new OnCheckedListener() {
                        @Override
                        public void onCheck(boolean isChecked) {
                            Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                        }
                    }).forResult(REQUEST_IMAGE_SELECT, WallpaperUtils.isAnimatedWallpaper(category));
        }
    }

    /**
     * If this app is the current locker package, it is cleared to an empty string before the
     * wallpaper chooser opens, so choosing only the desktop releases the locker.
     */
    @Override
    public void onSetDesktop() {
        String curPackage = LiveWallpaperManager.getInstance(context).getLockerPackage();
        if (curPackage.equals(context.getPackageName())) {
            LiveWallpaperManager.getInstance(context).setLockerPackage(context, "");
        }
        WallpaperUtils.chooseWallpaper(LwpFragment.this);
    }

    /**
     * Registers this app as the locker package without opening the wallpaper chooser.
     */
    @Override
    public void onSetLocker() {
        LiveWallpaperManager.getInstance(context).setLockerPackage(context, context.getPackageName());
    }

    /**
     * Registers this app as the locker package and then opens the wallpaper chooser, combining the
     * two callbacks above.
     */
    @Override
    public void onSetDesktopLocker() {
        LiveWallpaperManager.getInstance(context).setLockerPackage(context, context.getPackageName());
        WallpaperUtils.chooseWallpaper(this);
    }

    @Override
    public void onDownloadStart() {
        // Hidden again by onPaperReady or onDownloadError.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaperReady(WallpaperBean.ItemData wallpaper) {
        loadingLayout.setVisibility(View.GONE);
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(wallpaper);
        }
    }

    @Override
    public void onDownloadError() {
        loadingLayout.setVisibility(View.GONE);
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        userVisible = visible;
        if (pendingVisible && visible) {

        }
    }


    /**
     * Handles two results. Request code 3 opens the success screen only when WallpaperUtils
     * reports this package's live wallpaper as active. A successful picker result copies the
     * picked file and then opens the chooser.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (WallpaperUtils.isLiveWallpaperActive(context, context.getPackageName())) {
                openApplySuccess();
            }
        } else if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
            List<Uri> selectedUris = Matisse.obtainResult(data);
            List<String> imgPaths = Matisse.obtainPathResult(data);
            Log.e("LwpFragment", String.valueOf(Matisse.obtainOriginalState(data)));

            // Only the first path is used, matching maxSelectable(1). The destination keeps the
            // source file name under the custom folder; for example, a picked IMG_1.jpg goes to
            // STORAGE_ROOT/custom/IMG_1.jpg.
            String srcPath = imgPaths.get(0);
            final File openFile = new File(srcPath);
            final File destFile = new File(AppConfig.STORAGE_ROOT + "/custom/" + openFile.getName());
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The copy runs on Schedulers.io. The overwrite policy always answers false,
                    // so FileUtils is told not to replace a file already at the destination. The
                    // single boolean emitted decides whether the chooser opens.
                    boolean success = FileUtils.copyFile(openFile, destFile, new FileUtils.OverwritePolicy() {
                        @Override
                        public boolean shouldOverwrite() {
                            return false;
                        }
                    });
                    emitter.onNext(success);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean copied) throws Exception {
                    // The chooser opens only after a reported successful copy, with type "mp4" for
                    // animated categories and "hd" for every other category, pointing at the
                    // copied file rather than the picker's original.
                    if (copied) {
                        String type;
                        if (WallpaperUtils.isAnimatedWallpaper(category)) {
                            type = "mp4";
                        } else {
                            type = "hd";
                        }
                        WallpaperUtils.chooseWallpaperWithType(LwpFragment.this, WallpaperUtils.toPathString(destFile), type);
                    }
                }
            });
            // Because the copy is asynchronous, this log runs right away, before the copy result
            // arrives.
            Log.e("LwpFragment", "onActivityResult path : " + imgPaths.get(0) + " uri : " + selectedUris.get(0).getPath());
        }
    }


    /**
     * Starts the success screen with fromType 1. FLAG_ACTIVITY_NEW_TASK is added because the start
     * goes through the stored context.
     */
    private void openApplySuccess() {
        Intent applyIntent = new Intent(context, ApplySuccessActivityForAd.class);
        applyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applyIntent.putExtra("fromType", 1);
        context.startActivity(applyIntent);
    }


    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Receives the item when a download finishes, through onPaperReady.
     */
    public interface OnItemSelectListener {
        void onItemSelected(WallpaperBean.ItemData item);

    }

    /**
     * Fired after a first page with at least one item loads, or when loading is skipped because
     * the device is offline.
     */
    public interface OnContentChangeListener {
        void onContentChanged();
    }


    /**
     * The cast holds because context is assigned from the Activity in onAttach. Four permissions
     * are requested, and the subscription ignores the result.
     */
    private void requestStoragePermissions() {
        new RxPermissions((Activity) context).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA).subscribe();
    }
}
