/*
 * Files are uploaded to Alibaba OSS through the shared OssManager singleton, which is first
 * configured from temporary STS credentials. Each overload builds an OssOption from the StsInfo
 * and calls init. The option holds the keys, bucket, endpoint, server callback URL and body, and
 * custom callback variables. The upload starts only when init reports success. Otherwise the
 * callback, if present, gets onFailure with a null first argument.
 */
package com.daldalio.cloudschool.teacher.support.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.oss.FileTypeEnum;
import com.alibaba.sdk.oss.OssManager;
import com.alibaba.sdk.oss.OssOption;
import com.alibaba.sdk.oss.callback.OssUploadSimpleCallback;
import com.daldalio.cloudschool.teacher.javascript.entity.StsInfo;
import com.daldalio.common.util.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUploadHelper {


    /**
     * A null stsInfo always fails here, even if OssManager is already initialised, because
     * isSuccessInit stays false.
     */
    public static void uploadFile2Oss(Context context,StsInfo stsInfo, File file , FileTypeEnum fileType, String fileName,Map<String,String> callbackVars, OssUploadSimpleCallback ossUploadSimpleCallback){
        boolean isSuccessInit=false;
        if(stsInfo!=null){
            OssOption ossOption=new OssOption();
            ossOption.setAccessKeyId(stsInfo.getAccessKeyId());
            ossOption.setAccessKeySecret(stsInfo.getAccessKeySecret());
            ossOption.setSecurityToken(stsInfo.getSecurityToken());
            ossOption.setBucketName(stsInfo.getBucketName());
            ossOption.setOssEndPoint(stsInfo.getEndpoint());
            ossOption.setCallbackUrl(stsInfo.getCallbackUrl());
            // This overload sends getWebCallbackBody, while the overload without callbackVars
            // sends getCallbackBody.
            ossOption.setCallbackBody(stsInfo.getWebCallbackBody());
            ossOption.setFileUrl(stsInfo.getFileUrl());
            Map<String,String> map=new HashMap<>();
            if(callbackVars!=null){
                for(Map.Entry<String,String> entry : callbackVars.entrySet()){
                    if(entry!=null){
                        // Each caller key gets the x: prefix that OSS uses for custom callback
                        // variables, so key taskId with value 7 is sent as x:taskId=7.
                        map.put("x:"+entry.getKey(), entry.getValue());
                    }
                }
            }
            Log.d("dev","callbackVarMap = "+ JsonParser.toJson(map));
            ossOption.setCallbackVarMap(map);
            // The boolean result of init alone decides between uploading and reporting failure
            // below.
            isSuccessInit= OssManager.getInstance().init(context, ossOption);
        }
        if(isSuccessInit){
            OssManager.getInstance().uploadFile(file, fileType, fileName, ossUploadSimpleCallback);
        }else{
            if(ossUploadSimpleCallback!=null){
                // The failure is delivered at once on the caller's thread, not from an upload
                // attempt.
                ossUploadSimpleCallback.onFailure(null,new Throwable("Oss初始化失败"));
            }
        }
    }

    /**
     * Re-initialises OssManager from stsInfo whenever one is given, so fresh credentials are used;
     * a null stsInfo succeeds only if an earlier init exists.
     */
    public static void uploadFile2Oss(Context context,StsInfo stsInfo, File file , FileTypeEnum fileType, String fileName, OssUploadSimpleCallback ossUploadSimpleCallback){
        // With a non-null stsInfo this is always false, so the block below always re-initialises.
        boolean isSuccessInit = stsInfo == null && OssManager.getInstance().isInitialized();
        if(!isSuccessInit){
            if(stsInfo!=null){
                OssOption ossOption=new OssOption();
                ossOption.setAccessKeyId(stsInfo.getAccessKeyId());
                ossOption.setAccessKeySecret(stsInfo.getAccessKeySecret());
                ossOption.setSecurityToken(stsInfo.getSecurityToken());
                ossOption.setBucketName(stsInfo.getBucketName());
                ossOption.setOssEndPoint(stsInfo.getEndpoint());
                ossOption.setCallbackUrl(stsInfo.getCallbackUrl());
                ossOption.setCallbackBody(stsInfo.getCallbackBody());
                ossOption.setFileUrl(stsInfo.getFileUrl());
                Map<String,String> map=new HashMap<>();

                // Callback variables are fixed here rather than supplied by the caller. fileUrl
                // and businessName come from stsInfo, and businessType and attach are sent empty.
                map.put("x:fileUrl", stsInfo.getFileUrl());
                map.put("x:businessName", stsInfo.getBusinessName());
                map.put("x:businessType", "");
                map.put("x:attach", "");
                map.put("x:companyId", "00000000-0000-0000-0000-000000000000");
                ossOption.setCallbackVarMap(map);
                isSuccessInit= OssManager.getInstance().init(context, ossOption);
            }
        }
        // This is true either from an earlier init with a null stsInfo, or from a successful fresh
        // init.
        if(isSuccessInit){
            OssManager.getInstance().uploadFile(file, fileType, fileName, ossUploadSimpleCallback);
        }else{
            if(ossUploadSimpleCallback!=null){
                ossUploadSimpleCallback.onFailure(null,new Throwable("Oss初始化失败"));
            }
        }
    }

}
