/*
 * Lists the live wallpapers already on the device in a two-column grid and applies the one that is
 * tapped. loadWallpapers builds the list on an io thread, then on the main thread installs a new
 * WallpaperAdapter and switches between the grid and an empty view that reloads on tap. A tap goes
 * to onItemClick, which may refresh AppConfig.paperConfig for "xlive" before passing the item to
 * WallpaperUtils. The ApplyDialog callbacks act on pendingPackage and pendingPath and post a
 * ChooseWallpaperEvent instead of applying directly.
 */
package com.garleria.widget.mul_store.lwp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.FileUtils;
import com.garleria.dreamutils.LiveWallpaperManager;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.dreamutils.base.BaseFragment;
import com.garleria.dreamutils.event.ChooseWallpaperEvent;
import com.garleria.widget.mul_store.adapter.WallpaperAdapter;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import config.ConfigCopier;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class MyLWPFragment extends BaseFragment implements WallpaperAdapter.OnItemClickListener,
        ApplyDialog.ApplyDialogListener{
    private Context context;
    /**
     * Read by the dialog callbacks; onSetDesktop and onSetDesktopLocker post no event when it is
     * empty.
     */
    private String pendingPackage;
    private String pendingPath;
    private View rootView;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private LinearLayout loadingLayout;
    /**
     * Set by the non-apk branch of loadWallpapers; addItem does nothing while it is null.
     */
    private ArrayList<WallpaperBean.ItemData> items;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so the list is loaded only when the view is first built or the empty
        // view is tapped.
        if(rootView == null){
            // context is also set in onCreate. Setting it here again covers a view built without
            // that call.
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_child_my_locker, null);
            bindViews();
            loadWallpapers();
        }
        return rootView;
    }

    private void bindViews(){
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_load);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_have_no_data);
        //重新加载
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWallpapers();
            }
        });
        // The layout manager is set once here; each reload only swaps the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    @SuppressLint("CheckResult")
    private void loadWallpapers(){
        // Emits one list from the io thread. The consumer then rebuilds the adapter, so each load
        // or tap-to-reload replaces the whole grid.
        Observable.create(new ObservableOnSubscribe<ArrayList<WallpaperBean.ItemData>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<WallpaperBean.ItemData>> emitter) throws Exception {
                // paperType "apk" takes the installed-package scan; any other value reads from the
                // AppConfig.installedPackages directory.
                if("apk".equalsIgnoreCase(AppConfig.paperType)) {
                    WallpaperUtils.getInstalledLivePapers(context.getApplicationContext());
                } else{
                    items = WallpaperUtils.sortWallpapersByModified(AppConfig.installedPackages);
                }
                Log.e("loadData", "SIZE : " + items.size());
                emitter.onNext(items);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<WallpaperBean.ItemData>>() {
                    @Override
                    public void accept(ArrayList<WallpaperBean.ItemData> list) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        // A null or empty list shows the empty view, and tapping it runs
                        // loadWallpapers again.
                        boolean isEmpty = list == null || list.size()  == 0;
                        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        // The new adapter gets the emitted list itself, with 2 columns.
                        adapter = new WallpaperAdapter(context, list, 2, recyclerView);
                        adapter.setItemClickListener(MyLWPFragment.this);
                        recyclerView.setAdapter(adapter);

                        // A reload replaces the listener of the previous load.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                    Glide.with(MyLWPFragment.this).resumeRequests();
                                }else{
                                    Glide.with(MyLWPFragment.this).pauseRequests();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // context is set before super.onCreate, so anything that runs during the super call can
        // already read it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 3) {
            // The active-wallpaper check uses BaseApplication's package name, not one of the
            // pending fields.
            if(WallpaperUtils.isLiveWallpaperActive(context, BaseApplication.getInstance().getPackageName())){
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                Intent successIntent = new Intent(context, ApplySuccessActivityForAd.class);
                // fromType 2 marks this fragment as the source of the success screen.
                successIntent.putExtra("fromType", 2);
                successIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(successIntent);
            }
        }
    }

    /**
     * Wraps the fragment, package and path in a ChooseWallpaperEvent and posts it on the EventBus;
     * nothing is applied directly here.
     */
    public static void postChooseEvent(MyLWPFragment fragment, String packageName, String path){
        EventBus.getDefault().post(new ChooseWallpaperEvent(fragment, packageName, path));
    }

    public static void applyWallpaper(MyLWPFragment fragment,
                                      WallpaperBean.ItemData item){
        // Passes the item's local path and package type to the chooser; item must not be null.
        WallpaperUtils.chooseWallpaperWithType(fragment, item.localPaperPath, item.package_type);
    }

    @Override
    public void onSetDesktop() {
        // With no pending package, the desktop choice does nothing.
        if(!TextUtils.isEmpty(pendingPackage)){
            // If the lock-screen package equals the pending one, it is cleared to "" so the
            // wallpaper is set for the desktop only.
            if(LiveWallpaperManager.getInstance(context).getCurrentPackage().equals(pendingPackage)){
                LiveWallpaperManager.getInstance(context).setCurrentPackage(context, "");
            }
            postChooseEvent(MyLWPFragment.this, pendingPackage, pendingPath);
        }

    }

    @Override
    public void onSetLocker() {
        // Stores pendingPackage as the lock-screen package without checking it and without opening
        // a chooser.
        LiveWallpaperManager.getInstance(context).setCurrentPackage(context, pendingPackage);
    }

    @Override
    public void onSetDesktopLocker() {
        // The lock-screen package is stored before the empty check, so it is written even when no
        // event is posted.
        LiveWallpaperManager.getInstance(context).setCurrentPackage(context, pendingPackage);
        if(!TextUtils.isEmpty(pendingPackage)){
            postChooseEvent(MyLWPFragment.this, pendingPackage, pendingPath);
        }
    }

    @Override
    public void onItemClick(WallpaperBean.ItemData item) {
        // On "xlive", pConfig is copied from xliveConfig if it is absent, read into
        // AppConfig.paperConfig, then deleted. So every tap copies it again. The path is
        // externalRoot/<app key>/pConfig.
        if(AppConfig.paperType.equals("xlive")) {
            String desPath = AppConfig.externalRoot + File.separator + LwpPrefs.getAppKeyValue(context);
            String pConfigPath = desPath + File.separator + "pConfig";
            String xliveConfigPath = desPath + File.separator + "xliveConfig";
            File pConfig = new File(pConfigPath);
            if(!pConfig.exists()) {
                // xliveConfig is copied to pConfig only when pConfig is missing.
                ConfigCopier.copy(xliveConfigPath, pConfigPath, "xlive5");
            }
            // Checked again because the copy may not have produced the file; paperConfig then keeps
            // its previous value.
            if (new File(pConfigPath).exists()) {
                Log.d("MyLWPFragment", "pConfigPath : " + pConfigPath);
                AppConfig.paperConfig = FileUtils.readFileToString(context, pConfigPath);
                // pConfig is deleted right after it is read into AppConfig.paperConfig.
                pConfig.delete();
            }
        }
        applyWallpaper(MyLWPFragment.this, item);
    }

    /**
     * In the non-apk branch the adapter was built on this same list object, so
     * notifyDataSetChanged makes the appended row appear. Before a load, or when items is null,
     * the call does nothing.
     */
    public void addItem(WallpaperBean.ItemData item){
        if(items != null){
            items.add(item);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
