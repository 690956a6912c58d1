package com.daldalio.cloudschool.teacher.constant;

/**
 * H5 交互相关常量
 */
public class WebConst {

    /**
     * JS 相关
     */

    /**
     * JS 回调对象路径
     */
    public static final String JAVA_SCRIPT_CALLBACK_OBJECT = "window.__xgj__H5ToNative__callback__.";

    /**
     * 响应 JS 回调的前缀
     */
    public static final String JAVA_SCRIPT_RESPONSE_PREFIX = "javascript:";

    /**
     * H5 本地文件 ID 前缀
     */
    public static final String LOCAL_FILE_ID_PREFIX = "xiaogj:";

    /**
     * 文件对象
     */
    public static final String FILE_INFO_KEY = "file";

    /**
     * 文件 ID
     */
    public static final String LOCAL_ID_KEY = "localId";

    /******************************* 图片 *****************************/

    /**
     * 拍摄、选择的图片的最大压缩宽度（高度会连带改变），Pixel
     */
    public static final int COMPRESS_IMAGE_MAX_WIDTH = 1080;

    /**
     * 图片压缩质量，[0, 100]
     */
    public static final int COMPRESS_IMAGE_QUALITY = 90;

    /**
     * 头像裁剪目标大小（裁剪出来的就是图片的大小），单位：Pixel
     */
    public static final int AVATAR_CROP_SIZE = 200;


    /******************************* 视频 *****************************/

    /**
     * 录制的最大时长上限，单位秒
     */
    public static final long VIDEO_CAPTURE_MAX_DURATION = 5 * 60;

    /**
     * 视频压缩最大的大小阈值，单位 Byte
     */
    public static final long VIDEO_COMPRESS_LIMIT_SIZE = 20_000_000;
    /**
     * 选取视频时提示分包的大小阈值，单位 Byte
     */
    public static final long VIDEO_CHOOSE_MAX_SIZE = 500_000_000;

    /**
     * 视频压缩组
     */
    public static final String WEB_VIDEO_COMPRESS_GROUP_NAME = "WEB_VIDEO_COMPRESS_GROUP";

    /**
     * JS 方法，语音播放结束后回调
     */
    public static final String JS_METHOD_VOICE_PLAY_END = JAVA_SCRIPT_CALLBACK_OBJECT + "voicePlayEnd";

    /**
     * JS 方法，录音结束
     */
    public static final String JS_METHOD_VOICE_RECORD_END = JAVA_SCRIPT_CALLBACK_OBJECT + "voiceRecordEnd";
}
