/*
 * Drives a paged grid of store items in a RecyclerView, where a null entry in items stands for the
 * loading row and binding that row fetches the next page. Subclasses build and fill item rows
 * through createItemViewHolder and bindItemViewHolder. This class picks the view type for each
 * position, makes loading and footer rows span the whole grid, and runs the network round trip.
 * Each fetched page is parsed and merged through the handler, after which the trailing null is put
 * back at the end, so the next bind of the loading row asks for the page after it.
 */
package com.garleria.widget.mul_store.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.loadview.MKLoader;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.ItemData;
import com.garleria.widget.mul_store.data.ResponseCallback;
import com.garleria.widget.mul_store.data.ThemeListParser;
import com.garleria.widget.mul_store.utils.WallpaperUtils;

import java.util.ArrayList;

public abstract class BaseStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order. The null that marks the loading row has to stay last, because each
     * page load removes the final element before appending.
     */
    protected ArrayList<ItemData> items = new ArrayList<>();
    protected Context context;
    public int categoryId;
    /**
     * When set, this row sits at position 0, and getItemViewType and getItemCount shift every
     * other position by one to make room for it.
     */
    private View footerView;
    /**
     * Set once a page comes back empty. After that, loadNextPage only shows the no-more text and
     * sends no request.
     */
    private boolean noMore = false;
    /**
     * Subclass image listeners set this to true on the first image that finishes loading, and
     * nothing here resets it.
     */
    protected boolean imageLoaded;//icon加载与否
    /**
     * loadNextPage and its callbacks write progress and text into this holder, so a loading row
     * must have been created or bound before a page is loaded.
     */
    private LoadingViewHolder loadingHolder;
    /**
     * The network callbacks post through this Handler, so list and view changes run on the looper
     * of the thread that built the adapter, whatever thread fetchAsync calls back on.
     */
    private Handler handler = new Handler();
    /**
     * Number of the last page asked for. Page 0 is the data given at construction, so the first
     * load asks for offset 20.
     */
    private int page = 0;
    private boolean loading;


    /**
     * A null items keeps the empty list made at the field; otherwise the caller's list is used and
     * changed in place. The RecyclerView's layout manager is read here, so it must be set
     * beforehand.
     */
    public BaseStoreAdapter(Context context, ArrayList<ItemData> items, int categoryId, RecyclerView recyclerView) {
        if (items != null) {
            this.items = items;
        }
        this.context = context;
        this.categoryId = categoryId;
        setupSpanSizeLookup(recyclerView);
    }

    /**
     * 添加主页面条目数据
     * @param otherPageData
     */
    public void addItems(ArrayList<ItemData> otherPageData) {
        // A null argument changes nothing. No notify call is made here.
        if (otherPageData != null) {
            this.items.addAll(otherPageData);
            this.items.add(null); //添加一个null标记footer(loading view)
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewType 可以用于复用View
        switch (viewType) {
            case 0: {
                // 条目
                return createItemViewHolder(parent);
            }
            case 1: {
                View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading_more, parent, false);
                // Kept so loadNextPage can update the progress bar and text. Binding a loading
                // holder makes it the tracked one.
                loadingHolder = new LoadingViewHolder(loadingView);
                return loadingHolder;
            }
            case 2: {
                // Wraps footerView as it is. getItemViewType returns 2 only when footerView is
                // non-null.
                return new RecyclerView.ViewHolder(footerView) {};
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 此处为 加载 item 页面的 数据等操作
        if (holder instanceof PlaceholderViewHolder) {
            // 条目数据加载
            bindItemViewHolder(holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            // 在此加载更多
            loadingHolder = (LoadingViewHolder) holder;
            // Every bind of the loading row triggers a fetch, and the loading flag drops repeats
            // while one is in flight.
            loadNextPage();
        }
    }

    /**
     * 主要是加载下一页的东西
     *
     */
    private void loadNextPage() {
        // A page still on its way is not asked for again.
        if (loading) {
            return;
        }
        page++;
        // Offsets step by 20: the first call gives page 1 and offset 20, and the next gives offset
        // 40.
        int offset = page * 20;
        String url = HttpHelper.buildWaterfallUrl(categoryId, offset, context);
        if (!noMore) {
            loading = true;
            // Shows the spinner and clears any retry listener left by an earlier error.
            loadingHolder.progressBar.setVisibility(View.VISIBLE);
            loadingHolder.loadingText.setText(context.getResources().getString(R.string.loading));
            loadingHolder.loadingText.setOnClickListener(null);

            HttpHelper.fetchAsync(url, new ResponseCallback() {
                @Override
                public void onSuccess(final String json) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before parsing, so a later bind of the loading row can
                            // request again.
                            loading = false;
                            ThemeListParser parser = new ThemeListParser(json,1);
                            ArrayList<ItemData> pageItems = parser.parseThemes(context,0,false);

                            // A null page leaves items and the loading row as they are, with the
                            // spinner still showing.
                            if (pageItems != null) {
                                // An empty page ends paging: the spinner hides and the no-more
                                // text shows. If items holds fewer than 10 entries, counting the
                                // null marker, the text is hidden too.
                                if (pageItems.size() == 0) {
                                    noMore = true;
                                    loadingHolder.progressBar.setVisibility(View.GONE);
                                    loadingHolder.loadingText.setText(context.getResources().getString(R.string.no_more));
                                    if (items.size() < 10) {
                                        loadingHolder.loadingText.setVisibility(View.GONE);
                                    }
                                }
                                // Drops entries whose package is already installed. index steps
                                // back after each removal so that the element which slid into that
                                // slot is checked; with A installed at index 0, B moves to index 0
                                // and is tested next.
                                for (int index = 0; index < pageItems.size(); index++) {
                                    ItemData item = pageItems.get(index);
                                    if(WallpaperUtils.isPackageInstalled(context,item.getRealPackageName())){
                                        pageItems.remove(index);
                                        index--;
                                    }
                                }
                                // The trailing null comes off before the page is appended and is
                                // re-added after it, which keeps the loading row last.
                                items.remove(items.size() - 1);
                                notifyItemRemoved(items.size() - 1);
                                items.addAll(pageItems);
                                items.add(null); //添加一个null标记footer
                                // A full refresh follows, covering both the removal and the
                                // appended rows.
                                notifyDataSetChanged();
                            }
                        }
                    };
                    handler.postDelayed(runnable, 0);
                }

                @Override
                public void onError() {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The spinner hides and the text turns into a retry button. Tapping it
                            // steps page back, so loadNextPage asks for the same offset again.
                            loading = false;
                            loadingHolder.progressBar.setVisibility(View.GONE);
                            loadingHolder.loadingText.setText(context.getResources().getString(R.string.load_error_try_again));
                            loadingHolder.loadingText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    page--;
                                    loadNextPage();
                                }
                            });
                        }
                    };
                    handler.postDelayed(runnable, 0);
                }
            });
        } else {
            // With noMore set, only the end text shows and no request is sent.
            loadingHolder.progressBar.setVisibility(View.GONE);
            loadingHolder.loadingText.setText(context.getResources().getString(R.string.no_more));

        }
    }



    @Override
    public int getItemCount() {
        if (items != null) {
            // The null loading marker counts as a row, plus one for footerView when it is set. For
            // example, 20 items and the null with no footer give 21.
            return items.size() + (footerView != null ? 1 : 0);
        } else {
            return (footerView != null ? 1 : 0);
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    /**
     * RecyclerView居中显示底部加载动画的关键代码
     *
     * @param recyclerView recyclerView
     */
    private void setupSpanSizeLookup(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a lookup. Item rows take one column, while loading and
        // footer rows span every column, which centres the loading view; other layout managers are
        // left unchanged.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == 0) { // 响应为 条目view 占1列
                        return 1;
                    } else { // 响应为 loading view
                        return gridLayoutManager.getSpanCount();
                    }
                }
            });
        }
    }

    /**
     * 根据positon位置返回需要加载的 view type, 返回值跟 onCreateViewHolder(ViewGroup parent, int viewType)
     * 的 viewType 一致.
     *
     * @param position 当前缓存位置
     * @return 0： 类型为 Item
     * 1： 类型为 loading view
     * 2： 类型为 footerView.
     */
    @Override
    public int getItemViewType(int position) {
        // footerView takes position 0 when it is present, and later positions are moved back by
        // one to index items.
        if (footerView != null && position < 1) {
            return 2;
        }
        ItemData item;
        int location = position - (footerView != null ? 1 : 0);
        // Positions past the end of items also count as the loading row.
        item = location < items.size() ? items.get(location) : null;
        if (item == null) { // footer 均为loading view, 需在 item 列表添加 null
            return 1;
        } else { // 其它均为 条目
            return 0;
        }
    }



    /**************************************** viewHolder ****************************************/

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public MKLoader progressBar;
        TextView loadingText;
        LinearLayout loadingRoot;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_loading);
            loadingText = view.findViewById(R.id.text_loading);
            loadingRoot = view.findViewById(R.id.lly_loading);
        }
    }
}
