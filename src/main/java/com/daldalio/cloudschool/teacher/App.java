/*
 * Application that always forces light mode. It sets up tools at startup only if the
 * protocol-agreement flag is already stored in an ACache under the files directory. initTools
 * prepares screen and storage helpers, configures NetworkKit, starts Baidu statistics, registers
 * with WeChat and turns on FFmpeg debugging. It is public, and while the flag is absent nothing
 * runs it from onCreate.
 */
package com.daldalio.cloudschool.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatDelegate;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.daldalio.cloudschool.teacher.constant.ACacheKey;
import com.daldalio.cloudschool.teacher.constant.Constants;
import com.daldalio.cloudschool.teacher.constant.Err;
import com.daldalio.cloudschool.teacher.http.BaseResponse;
import com.daldalio.cloudschool.teacher.util.FileCacheUtil;
import com.daldalio.common.mvvm.base.BaseApplication;
import com.daldalio.common.network.NetworkKit;
import com.daldalio.common.util.cache.ACache;
import com.daldalio.common.util.storage.StorageUtil;
import com.daldalio.common.util.sys.ScreenUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

/**
 * 应用，初始化工具和网络
 */
public class App extends BaseApplication {
    static{
        // 始终关闭夜间模式，不跟随系统夜间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Stays null until initTools has run registerToWx.
     */
    private IWXAPI iwxapi;


    @Override
    public void onCreate() {

        // The base application is initialized before the agreement check and any tool setup.
        super.onCreate();

        // 用户协议已同意过
        boolean isAgreed = ACache.get(new File(getFilesDir(), "ACache"))
                .getAsBoolean(ACacheKey.CACHE_KEY_PROTOCOL_AGREEMENT);
        if (isAgreed) {
            initTools();
        }
    }

    public void initTools() {

        ScreenUtil.init(this);
        // StorageUtil is rooted at the absolute path of the directory that FileCacheUtil returns.
        StorageUtil.init(this, FileCacheUtil.getCacheFileDir(this).getAbsolutePath());

        initNetworkKit();

        //百度统计初始化
        StatService.setAuthorizedState(this, false);
        StatService.autoTrace(this);


        registerToWx();

        RxFFmpegInvoke.getInstance().setDebug(true);
    }

    /**
     * 注册微信
     */
    private void registerToWx(){
        // After the API object is created, a receiver registers the app id again each time the
        // WeChat refresh broadcast arrives. It is never unregistered, so it lasts as long as the
        // process.
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iwxapi.registerApp(Constants.WECHAT_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Network debug mode follows the build's DEBUG flag. ERR_CODE_LOGOUT (600505) is set as the
     * token error code.
     */
    private static void initNetworkKit() {
        NetworkKit.setDebugMode(BuildConfig.DEBUG);
        // 设置返回格式
        NetworkKit.setBaseResponseClass(BaseResponse.class);
        // 添加 token 错误码
        NetworkKit.setTokenErrorCode(Err.ERR_CODE_LOGOUT);
    }


    /**
     *  获取微信api
     */
    public IWXAPI getIwxapi() {
        // Returns null if initTools has not been called.
        return iwxapi;
    }

}
