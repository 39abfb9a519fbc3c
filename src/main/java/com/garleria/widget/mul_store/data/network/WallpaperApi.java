/*
 * Declares the Retrofit endpoints for the wallpaper feed: a first page, a page keyed by a weight
 * id, and an exit diversion list. Each one fills the product path segment, adds the caller's query
 * map, and emits a WallpaperBean through an RxJava Observable.
 */
package com.garleria.widget.mul_store.data.network;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface WallpaperApi {

    /**
     * 首页
     */
    @GET("{product}/size/12/waterfall.json")
    Observable<WallpaperBean> getWallpapers(@Path("product") String pkgType, @QueryMap Map<String, String> args);

    /**
     * 分页
     *
     * @param nextId  分页id
     */
    @GET("{product}/size/12/weight/{nextPageId}/waterfall.json")
    Observable<WallpaperBean> getPagedWallpapers(@Path("product") String pkgType, @Path("nextPageId") String nextId, @QueryMap Map<String, String> args);

    @GET("{product}/diversion/exit.json")
    Observable<WallpaperBean> getDiversionExit(@Path("product") String pkgType, @QueryMap Map<String, String> args);

}
