package com.garleria.widget.mul_store.data.remote;

import a.a.l;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface StoreConfigApi {

    @GET("{product}/diversion/{package_name}/header.json")
    l<ConfigResponse> fetchHeader(
            @Path("product") String product,
            @Path("package_name") String packageName,
            @QueryMap Map<String, String> options);

}
