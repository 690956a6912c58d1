/*
 * Retrofit interface whose single call fetches a fixed JSON file that describes the latest Android
 * release, wrapped in BaseResponse.
 */
package com.daldalio.cloudschool.teacher.http;

import com.daldalio.cloudschool.teacher.entity.VersionUpdateInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface APIService {

    //app升级
    @GET("https://files.example/uploads/mobile/app/update/json/prod/android.json")
    Observable<BaseResponse<VersionUpdateInfo>> getVersionUpdate();


}
