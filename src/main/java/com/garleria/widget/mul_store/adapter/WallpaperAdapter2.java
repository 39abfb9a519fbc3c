/*
 * Shows a paged list of wallpapers in a RecyclerView with an optional header view and null entries
 * that act as the loading footer. Binding the footer calls loadMore, which fetches the next page
 * for the category from nextPageId and swaps the trailing null for the new items plus a new null,
 * or sets noMoreData when a page comes back empty. Tapping an "ad" item opens its download page.
 * Tapping any other item either reuses files already on disk or downloads the preview and then the
 * paper file into a per-style directory. The paper is then unzipped where its type needs it and
 * handed to WallpaperUtils to choose the wallpaper. Progress and failures go to an optional
 * DownloadListener.
 */
package com.garleria.widget.mul_store.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.FileUtils;
import com.garleria.dreamutils.LockerPrefs;
import com.garleria.dreamutils.ZipUtils;
import com.garleria.dreamutils.loadview.MKLoader;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.RotatingText;
import com.garleria.widget.mul_store.data.network.WallpaperApiProvider;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions2.RxPermissions;

import config.ConfigCopier;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView适配器（含加载更多和loading进度条）.
 */
public class WallpaperAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Loading更多item类型索引
    private static final int LOADING_MORE_ITEM = 1;
    //列表普通item类型索引
    private static final int NORMAL_ITEM = 0;
    //header索引
    private static final int HEADER_INDEX = 2;

    /**
     * Backing list; null entries show as the loading footer. The list given to the constructor is
     * used by reference, so addItems and loadMore change the caller's list too.
     */
    private ArrayList<WallpaperBean.ItemData> items = new ArrayList<>();
    /**
     * Used for the permission request and as the host for the wallpaper chooser; context is its
     * activity, read once in the constructor, so the fragment must be attached by then.
     */
    private Fragment fragment;
    private Context context;
    //加载更多ViewHolder
    private LoadMoreViewHolder loadMoreHolder;

    //请求的分类
    private String category;
    //下一页ID
    private String nextPageId;
    //是否没有更多数据
    private boolean noMoreData = false;
    //加载失败的时候计算重试次数
    private int retryCount = 0;
    //下一页是否正在请求
    private boolean loadingMore = false;

    /**
     * When non-null, position 0 shows this view and every item position is shifted down by one.
     */
    private View headerView;
    private Handler handler = new Handler();

    /**
     * Prefix of every paper URL, which is built as baseUrl + package_name + "." + package_type.
     */
    private String baseUrl;
    /**
     * Optional; each callback site checks for null first.
     */
    private DownloadListener downloadListener;
    private RecyclerView recyclerView;
    private LockerPrefs prefs;
    /**
     * Names the subfolder of AppConfig.livePaperDir that papers go into; the value "water" also
     * forces every bound item's package_type to "hd".
     */
    private String paperStyle;

    /**
     * A null items argument keeps the empty list. The span lookup is installed only if the
     * RecyclerView already has a GridLayoutManager, so the layout manager must be set before this
     * adapter is built.
     */
    public WallpaperAdapter2(Fragment fragment, ArrayList<WallpaperBean.ItemData> items, int imgWidth,
                             final RecyclerView recyclerView, String category, String baseUrl,
                             String paperStyle) {
        if (null != items) {
            this.items = items;
        }

        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.category = category;
        this.baseUrl = baseUrl;
        this.paperStyle = paperStyle;
        prefs = new LockerPrefs(context);
        this.recyclerView = recyclerView;
        setupSpanLookup(recyclerView);
    }

    /**
     * Appends the items and then one null entry so a footer follows them; a null argument adds
     * nothing, not even the footer.
     */
    public void addItems(List<WallpaperBean.ItemData> newItems) {
        if (null != newItems) {
            items.addAll(newItems);
            items.add(null);
        }
    }

    /**
     * The view type from getItemViewType chooses the layout: item card, loading footer or the
     * shared header view; any other type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;

        switch (viewType) {
            case NORMAL_ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lwp_store, parent, false);
                viewHolder = new ItemViewHolder(itemView);
                break;
            case LOADING_MORE_ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
                // The footer holder is kept, and loadMore updates the one bound last.
                loadMoreHolder = new LoadMoreViewHolder(itemView);
                viewHolder = loadMoreHolder;
                break;
            case HEADER_INDEX:
                // The header holder wraps the one headerView instance rather than inflating a new
                // view.
                viewHolder = new RecyclerView.ViewHolder(headerView) {
                };
                break;

            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * The request is not awaited: the click handler goes on right after this returns, whatever the
     * user answers in the permission dialog.
     */
    private void requestStoragePermissions() {
        RxPermissions rxPermissions = new RxPermissions(fragment.getActivity());
        rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA)
                .subscribe();

        if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
    }

    /**
     * Item cards get their text, preview and click action here; a footer bind starts the next page
     * request.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            final WallpaperBean.ItemData item;
            //如果headerView不为空，则positon-1
            if (null != headerView) {
                // With a header, position 3 reads items[2]; without one it reads items[3].
                item = items.get(position - 1);
            } else {
                item = items.get(position);
            }

            // The generated name is stored on the item, so later binds of the same item keep
            // showing it.
            if (TextUtils.isEmpty(item.author)) {
                item.author = RotatingText.next();
            }

            // This writes to the shared item, so the download paths and extension built below use
            // "hd" as well.
            if ("water".equals(paperStyle)) {
                item.package_type = "hd";
            }

            //1为ad类型，其它为2
            final int paperType = paperTypeOf(item.package_type);

            // An "ad" item shows the icon and the text "Download"; every other item shows its
            // author.
            vh.iconImage.setVisibility(paperType == 1 ? View.VISIBLE : View.GONE);
            vh.descText.setText(paperType == 1 ? "Download" : "Author : " + item.author);

            // For package_name "p" and package_type "xlive" this is baseUrl + "p.xlive", since
            // toExtension returns the type unchanged.
            final String paperUrl = baseUrl + item.package_name + "." + toExtension(item.package_type);
            final String previewImgUrl = WallpaperUtils.buildPreviewName(item, baseUrl);

            Log.e("LwpRecyclerViewAdapter", "paperType : " + paperType + "   previewImgUrl : " + previewImgUrl);

            // Each bind replaces the earlier listener, so a recycled holder acts only on the item
            // it now shows.
            vh.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermissions();

                    if (paperType == 1) {
                        applyWallpaper(item);
                    } else {
                        //下载目录
                        final String downloadDir = AppConfig.livePaperDir + "/" + paperStyle + "/" + item.package_name;
                        //壁纸文件路径
                        final String paperPath = downloadDir + "/" + item.package_name + "." + toExtension(item.package_type);
                        //preview存储路径
                        final String previewImgLocalPath = WallpaperUtils.buildPreviewPath(downloadDir, item);

                        // For style "water" and package "p" of type "hd", files go into
                        // livePaperDir/water/p, and the paper is livePaperDir/water/p/p.hd.
                        final File dir = new File(downloadDir);
                        final File livePaperFile = new File(paperPath);
                        final File previewFile = new File(previewImgLocalPath);

                        //壁纸和preview必须位于当前风格的壁纸目录下
                        final File styleDir = new File(AppConfig.livePaperDir + "/" + paperStyle);
                        // Canonical paths resolve ".." and links, so a package_name such as "../x"
                        // puts the file outside the style folder and the tap ends here with only a
                        // log line.
                        if (!isInsideDir(styleDir, livePaperFile) || !isInsideDir(styleDir, previewFile)) {
                            Log.e("LwpRecyclerViewAdapter", "invalid paper path : " + paperPath);
                            return;
                        }

                        //目录、壁纸和preview都已存在时直接解压并应用，否则重新下载
                        if (dir.exists() && livePaperFile.exists() && previewFile.exists()) {
                            // Files already on disk are reused without any network access; if
                            // unzipPaper returns false, nothing is applied and nothing is
                            // downloaded.
                            try {
                                if (unzipPaper(item, paperPath, livePaperFile)) {
                                    WallpaperUtils.chooseWallpaperWithType(fragment,
                                            WallpaperUtils.toPathString(livePaperFile), item.package_type);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A paper that can't be unzipped is downloaded again.
                                livePaperFile.delete();
                                downloadPreviewAndPaper(previewImgUrl, previewImgLocalPath, paperUrl, paperPath, item);
                            }
                        } else {
                            downloadPreviewAndPaper(previewImgUrl, previewImgLocalPath, paperUrl, paperPath, item);
                        }
                    }
                }
            });
            // Runs on every bind, so a recycled holder loads the preview for its new item.
            loadPreview(vh, previewImgUrl);
        } else if (holder instanceof LoadMoreViewHolder) {
            // Binding the footer starts the next page request, and this happens again each time
            // the footer is rebound, unless that page is still on its way.
            loadMoreHolder = (LoadMoreViewHolder) holder;
            loadMore();
        }
    }

    /**
     * Opens the store download page for an ad item rather than setting a wallpaper, then logs a
     * click event keyed by the package name.
     */
    private void applyWallpaper(final WallpaperBean.ItemData item) {
        DisplayUtils.openDownloadPage(context, item.package_name, item.download_url);

        //上报广告点击行为
        Map<String, String> data = new HashMap<>(3);
        data.put("package_name", item.package_name);
        StatsUtils.logEventWithParams(context, "click_livewallpaper_referrer", data);
    }

    /**
     * Case-insensitive: "AD" and "ad" both give 1, and anything else, null included, gives 2.
     */
    private int paperTypeOf(final String paperType) {
        return "ad".equalsIgnoreCase(paperType) ? 1 : 2;
    }

    /**
     * A separator is appended to the base, so a file under "…/water2" does not count as inside
     * "…/water". The base folder itself also fails the test, and any IOException from resolving
     * paths counts as outside.
     */
    private boolean isInsideDir(final File baseDir, final File file) {
        try {
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The failure drawable is shown while the image loads and when Glide reports an error.
     * Exceptions or an OutOfMemoryError thrown while the request is set up fall back to the same
     * drawable.
     */
    private void loadPreview(final ItemViewHolder vh, final String previewImgUrl) {
        try {
            Glide.with(context)
                    .load(previewImgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.mul_store_load_fail)
                    .error(R.drawable.mul_store_load_fail)
                    .skipMemoryCache(false)
                    .into(vh.widgetImage);
        } catch (Exception e) {
            vh.widgetImage.setImageResource(R.drawable.mul_store_load_fail);
            e.printStackTrace();
        } catch (OutOfMemoryError e1) {
            vh.widgetImage.setImageResource(R.drawable.mul_store_load_fail);
            e1.printStackTrace();
        }
    }

    /**
     * The two downloads run in sequence: the paper download starts only from the preview's
     * completed callback. A preview failure reports onDownloadError and the paper is not fetched.
     */
    private void downloadPreviewAndPaper(final String previewImgUrl,
                                         final String previewImgLocalPath,
                                         final String paperUrl,
                                         final String paperPath,
                                         final WallpaperBean.ItemData item) {

        // The local paths are stored on the item before any download starts, so the item that
        // reaches onPaperReady already carries them.
        item.localPreviewPath = previewImgLocalPath;
        item.localPaperPath = WallpaperUtils.toAbsolutePath(new File(paperPath));

        FileDownloader.getImpl().create(previewImgUrl)
                .setPath(previewImgLocalPath)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        Log.e("LwpRecyclerViewAdapter", "downloadRes started........." + task.getUrl());
                        if (null != downloadListener) {
                            // onDownloadStart is reported only for the preview download, not again
                            // for the paper.
                            downloadListener.onDownloadStart();
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Log.e("LwpRecyclerViewAdapter", "downloadRes completed........." + task.getUrl());

                        // Only a finished preview leads to the paper download.
                        downloadPaper(paperUrl, new File(paperPath), item);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        Log.e("LwpRecyclerViewAdapter", "downloadRes error........." + task.getUrl()
                                + " error info : " + (null == e ? "" : e.getMessage()));

                        if (null != downloadListener) {
                            downloadListener.onDownloadError();
                        }
                    }
                }).start();
    }

    /**
     * Saves the paper to paperFile's absolute path and hands the finished task to unzipAndLaunch;
     * a failure reports onDownloadError.
     */
    private void downloadPaper(final String paperUrl, final File paperFile, final WallpaperBean.ItemData item) {
        FileDownloader.getImpl().create(paperUrl)
                .setPath(paperFile.getAbsolutePath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        Log.e("LwpRecyclerViewAdapter", "downloadPaper started........." + task.getUrl());
                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        super.completed(task);
                        Log.e("LwpRecyclerViewAdapter", "downloadPaper completed........." + task.getUrl());

                        unzipAndLaunch(task, item, paperFile);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        Log.e("LwpRecyclerViewAdapter", "downloadPaper error........." + task.getUrl()
                                + " error info : " + (null == e ? "" : e.getMessage()));

                        if (null != downloadListener) {
                            downloadListener.onDownloadError();
                        }
                    }
                }).start();
    }

    /**
     * task.getPath() is the path given by setPath, paperFile's absolute path, so unzipPaper
     * receives the downloaded file both as zip path and as paper location.
     */
    @SuppressLint("CheckResult")
    private void unzipAndLaunch(final BaseDownloadTask task, final WallpaperBean.ItemData item, final File paperFile) {
        // Unzipping runs off the main thread, while the listener and the wallpaper chooser run on
        // the main thread. If unzipPaper returns false nothing is emitted, so no callback runs and
        // onPaperReady is skipped. Exceptions reach the error consumer, which logs them and tells
        // the listener.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (unzipPaper(item, task.getPath(), paperFile)) {
                    // The emitted string is only a signal that the unzip succeeded; its value is
                    // ignored.
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String o) throws Exception {
                                   if (null != downloadListener) {
                                       downloadListener.onPaperReady(item);
                                   }

                                   // The chooser gets the same paperFile path that the cached-file
                                   // branch in onBindViewHolder uses.
                                   WallpaperUtils.chooseWallpaperWithType(fragment, WallpaperUtils.toPathString(paperFile), item.package_type);
                                   Log.d("LwpRecyclerViewAdapter", "unzipAndLaunchPaperService completed........." + task.getPath());
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("LwpRecyclerViewAdapter", "unzipAndLaunchPaperService error........." + task.getPath());
                                if (null != downloadListener) {
                                    downloadListener.onDownloadError();
                                }
                            }
                        });
    }

    //文件后缀与壁纸类型相同
    private String toExtension(final String paperType) {
        return paperType;
    }

    /**
     * 按壁纸类型解压下载的文件，xlive包中找不到xliveConfig时返回false.
     */
    private boolean unzipPaper(final WallpaperBean.ItemData item, final String zipPath, final File paperDir) throws IOException {
        // For package types other than "parallax" and "xlive", no file is touched and the result
        // is true.
        boolean renameResult;

        //zip 解压缩到zip所在的目录下
        if ("parallax".equals(item.package_type)) {
            //下载得到的源文件
            File originFile = new File(zipPath);
            //标记已解压的文件
            String newVersionFlag = paperDir.getAbsolutePath() + ".flag";
            File flagFile = new File(newVersionFlag);

            // For a download at "…/p/p.parallax" the file is renamed to "…/p/p.parallax.zip" and
            // unzipped into "…/p".
            final File zipFile = new File(zipPath + ".zip");

            // Once the flag exists, later calls never rename or unzip again. The flag below is
            // created only when the renamed zip is there.
            if (!(flagFile.exists()) && originFile.renameTo(zipFile)) {
                //zip文件解压缩到当前目录下
                ZipUtils.unzip(zipFile.getPath(), zipFile.getParent());
            }

            // The flag is written only while the renamed zip exists, so if the rename fails and no
            // earlier zip is there, no flag is set and the next call tries the rename again.
            if (!flagFile.exists() && zipFile.exists()) {
                //标记已解压
                flagFile.createNewFile();
            }

            //仅记录解压出的目录
            final File parent = new File(zipPath).getParentFile();
            // The loop below only logs the unzipped folders whose names contain the parent
            // folder's name; it does not change the result, and parallax always returns true from
            // here.
            final File[] files = parent.listFiles();

            for (File f : files) {
                if (f.isDirectory() && f.getName().contains(parent.getName())) {
                    Log.e("LwpRecyclerViewAdapter", "shouldUnzip.......parallax : " + f.getAbsolutePath());
                }
            }
        }

        if ("xlive".equals(item.package_type)) {
            //下载得到的源文件
            File originFile = new File(zipPath);

            //标记已解压的文件
            String newVersionFlag = paperDir.getAbsolutePath() + ".flag";
            File flagFile = new File(newVersionFlag);

            // With the flag present the zip step is skipped and only the config search below runs.
            if (!flagFile.exists()) {
                //重命名为zip后再解压
                final File zipFile = new File(zipPath + ".zip");

                renameResult = originFile.renameTo(zipFile);
                if (renameResult) {
                    //zip文件解压缩到当前目录下
                    ZipUtils.unzip(zipFile.getPath(), zipFile.getParent());
                }
            }

            //查找解压后的xliveConfig文件
            File[] files = (new File(paperDir.getAbsolutePath())).listFiles();
            // Set to the regular file named exactly "xliveConfig" directly inside paperDir;
            // subfolders are not searched.
            File xliveConfig = null;

            for (File file : files) {
                if (file.isFile() && file.getName().equals("xliveConfig")) {
                    xliveConfig = file;
                }
            }

            if (xliveConfig != null) {
                // pConfig is regenerated from xliveConfig on every call because it is deleted
                // right after being read into AppConfig.paperConfig.
                final String pConfigPath = xliveConfig.getParent() + File.separator + "pConfig";
                final File pconfigFile = new File(pConfigPath);
                // pConfig is made from xliveConfig by ConfigCopier only when it is missing, with
                // "xlive5" passed through as given.
                if (!pconfigFile.exists()) {
                    ConfigCopier.copy(xliveConfig.getAbsolutePath(),
                            xliveConfig.getParent() + File.separator + "pConfig", "xlive5");
                }

                // The flag is written only once the config has been found, so a package without
                // xliveConfig sets no flag and the rename-and-unzip step is tried again on the
                // next call.
                if (!flagFile.exists()) {
                    //标记已解压
                    flagFile.createNewFile();
                }

                //读取pConfig内容后删除该文件
                AppConfig.paperConfig = FileUtils.readFileToString(context, pConfigPath);

                pconfigFile.delete();
            } else {
                // False makes both callers skip the wallpaper chooser; unzipAndLaunch then emits
                // nothing, so the listener hears neither success nor error.
                return false;
            }
        }

        return true;
    }

    /**
     * The loadingMore flag lets only one request run at a time; once noMoreData is set, later
     * calls just show the "no more" state. loadMoreHolder must already be set, which
     * onBindViewHolder does before calling here.
     */
    @SuppressLint("CheckResult")
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        if (!noMoreData) {
            loadingMore = true;
            Log.e("LwpRecyclerViewAdapter", "loadMoreData..... nextPageId : " + nextPageId);

            loadMoreHolder.progressLoader.setVisibility(View.VISIBLE);
            loadMoreHolder.loadingText.setText(context.getResources().getString(R.string.loading));

            WallpaperApiProvider.getWallpaperApi()
                    .getPagedWallpapers(category, nextPageId, HttpHelper.getCommonParams(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WallpaperBean>() {
                        @Override
                        public void accept(WallpaperBean entity) throws Exception {
                            loadingMore = false;
                            // A null or empty page marks the end, and every later footer bind goes
                            // to the else branch below without a network request.
                            if (null == entity.datas || entity.datas.size() == 0) {
                                noMoreData = true;
                                loadMoreHolder.progressLoader.setVisibility(View.GONE);
                                loadMoreHolder.loadingText.setText(context.getResources().getString(R.string.no_more));
                            } else {
                                //更新nextPageId
                                int size = entity.datas.size();
                                // The id of the last item on the page becomes the cursor for the
                                // next request: for a page with ids a, b, c the next request asks
                                // after "c".
                                String lastId = entity.datas.get(size - 1).id;
                                setNextPageId(lastId);
                            }

                            //移除recyclerView中的null数据，设置footer的状态为loading更多
                            items.remove(items.size() - 1);
                            int oldSize = items.size();
                            if (null != entity.datas) {
                                items.addAll(entity.datas);
                            }
                            items.add(null);

                            // Rebinds every row; if the footer is still on screen, its rebind
                            // calls loadMore again, which fetches the following page or shows "no
                            // more".
                            notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Clearing the flag first lets the retry tap below start a new
                            // request.
                            loadingMore = false;
                            loadMoreHolder.loadingLayout.setVisibility(View.GONE);
                            loadMoreHolder.loadingText.setText(context.getResources().getString(R.string.load_error_try_again));

                            // The retry uses the unchanged nextPageId, so the same page is asked
                            // for again.
                            loadMoreHolder.loadingText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap asks for the same page again.
                                    loadMoreHolder.loadingLayout.setVisibility(View.VISIBLE);
                                    loadMore();
                                }
                            });
                        }
                    });
        } else {
            // The end state is shown again each time the footer is rebound.
            loadMoreHolder.progressLoader.setVisibility(View.GONE);
            loadMoreHolder.loadingText.setText(context.getResources().getString(R.string.no_more));
        }
    }


    /**
     * Counts every entry, footer nulls included, plus one when a header is set.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        if (null != items) {
            count = items.size() + ((null == headerView) ? 0 : 1);
        } else {
            count = (null == headerView) ? 0 : 1;
        }

        return count;
    }

    /**
     * On a grid, item cards take one column, and the footer and header fill a whole row: with 3
     * spans, an item gets 1 and the footer or header gets 3. The header falls through to the
     * default, which keeps the full span count.
     */
    private void setupSpanLookup(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            //普通item占一列，footer和header占满一行
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = gridLayoutManager.getSpanCount();
                    int itemViewType = getItemViewType(position);

                    switch (itemViewType) {
                        case NORMAL_ITEM:
                            spanSize = 1;
                            break;

                        case LOADING_MORE_ITEM:
                            spanSize = gridLayoutManager.getSpanCount();;
                            break;

                        default:
                            break;
                    }

                    return spanSize;
                }
            });
        }
    }

    /**
     * With a header, position 0 is the header and position 1 maps to items[0]. A null entry, or
     * any position past the end of the list, is reported as the loading footer.
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        if (null != headerView && position < 1) {
            type = HEADER_INDEX;
        } else {
            int realIndex = null != headerView ? position - 1 : position;
            WallpaperBean.ItemData item = realIndex < items.size() ? items.get(realIndex) : null;
            type = null == item ? LOADING_MORE_ITEM : NORMAL_ITEM;
        }

        return type;
    }

    /**
     * Passing null turns the callbacks off; each call replaces the previous listener.
     */
    public void setDownloadListener(final DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * onDownloadStart fires when the preview starts. onDownloadError can come from either
     * download or a failed unzip. onPaperReady fires only after a successful unzip.
     */
    public interface DownloadListener {
        void onDownloadStart();

        /**
         * The item passed here carries the localPreviewPath and localPaperPath set before its
         * downloads started.
         */
        void onPaperReady(WallpaperBean.ItemData item);

        void onDownloadError();
    }

    /**
     * Looks up the card's views once, when the holder is created, so each bind only updates them.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootLayout;
        private ImageView widgetImage;
        private ImageView iconImage;
        private TextView descText;

        ItemViewHolder(View itemView) {
            super(itemView);

            // The whole card is the tap target set in onBindViewHolder.
            rootLayout = itemView.findViewById(R.id.item_root_layout);
            widgetImage = (ImageView) itemView.findViewById(R.id.img_widget);
            iconImage = (ImageView) itemView.findViewById(R.id.img_icon_gp);
            descText = (TextView) itemView.findViewById(R.id.text_desc);
        }
    }

    /**
     * loadMore switches these views between three states: loading with the spinner, "no more" with
     * the spinner hidden, and an error text that asks for the page again when tapped.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public MKLoader progressLoader;
        TextView loadingText;
        LinearLayout loadingLayout;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressLoader = (MKLoader) itemView.findViewById(R.id.progress_loading);
            loadingText = (TextView) itemView.findViewById(R.id.text_loading);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.lly_loading);
        }
    }

    /**
     * Called by loadMore after each non-empty page; a value set before the first footer bind is
     * the cursor for the first load-more request.
     */
    public void setNextPageId(String nextPageId) {
        this.nextPageId = nextPageId;
    }
}
