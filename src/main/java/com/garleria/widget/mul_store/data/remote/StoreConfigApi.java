/*
 * Retrofit description of the header config request, with the result returned as an RxJava
 * Observable.
 */
package com.garleria.widget.mul_store.data.remote;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface StoreConfigApi {

    /**
     * Product and package name fill the path, and each map entry becomes one query parameter.
     */
    @GET("{product}/diversion/{package_name}/header.json")
    Observable<ConfigResponse> fetchHeader(
            @Path("product") String product,
            @Path("package_name") String packageName,
            @QueryMap Map<String, String> options);

}
