/*
 * Java side of a native client SDK. A static initializer loads two native libraries, and constants
 * name client types, push and callback message codes, languages, error codes, alarm filters and
 * JSON encodings. Native methods cover login, GPS and alarm subscription, alarm queries and
 * handling, the device tree, balance, the last GPS position and logout. CommandCallback hands each
 * command code and byte buffer to the registered IRegisterIOTCListener instances. The listener
 * list is the shared state, and every shown access to it is inside a block synchronized on this
 * instance.
 */
package com.welvorix.apis;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class WelvorixAPIs {

    static {
        // Runs once when the class is initialised, before any native method can be bound; if
        // either library cannot be found, an UnsatisfiedLinkError is thrown and the class cannot
        // be used.
        System.loadLibrary("SVRSDK");
        System.loadLibrary("CEIBAAPIs");
    }

    private static final String TAG = WelvorixAPIs.class.getSimpleName();

    // 客户端类型
    @SuppressWarnings("unused")
    public static final int CLIENT_TYPE_WINDOWS = 0; // 0:Windows
    public static final int CLIENT_TYPE_MAC = 1; // 1:Mac
    public static final int CLIENT_TYPE_IPHONE = 6; // 6:iPhone
    public static final int CLIENT_TYPE_IPAD = 7; // 7:iPad
    public static final int CLIENT_TYPE_ANDROID_PHONE = 8; // 8:Android phone
    public static final int CLIENT_TYPE_ANDROID_PAD = 9; // 9:Android pad

    /* 推送消息ID */
    public static final int
            MGSP_MSG_TRANS_DATA =                     0x1200,                   //透传数据消息，如定位数据，报警数据
    MVSP_MSG_DEV_OL_STATUS =					0x1007,				        //实时在离线状态推送数;
    MVSP_MSG_GPS_MSG =						    0x1008,					    //实时GPS数据推送
    MVSP_MSG_GPS_ALARM =                     0x1009;                  //报警推送

    /* 代理 */
    public static final int
            CLTDA_MSG_CONN_OFFLINE =				0x01,					//连接断开
    CLTDA_MSG_CONN_ONLINE =					0x02,					//连接上
    CLTDA_MSG_LOGIN_FAILED =					0x03,					//登录失败
    CLTDA_MSG_LOGIN_OK =					    0x04,				    //登录成功
    CLTDA_MSG_ALM_MSG =						    0x05,					//报警回调
    CLTDA_MSG_ALMDEAL_MSG =					0x06,					//报警处理回调
    CLTDA_MSG_GPS_MSG =						    0x07,					//GPS回调
    CLTDA_MSG_OPERATION_RET =				    0x0A,					//操作返回
    CLTDA_MSG_DEV_OL_STATUS =				    0x0B;					//实时在离线状态推送回调

    public static final int
            LANG_zh_CN =							0x00,					//简体中文
    LANG_EN =									0x01;					//英文


//返回错误码
    public static final int
        ERR_CLTDA_SUCCESS =						0x00,					//操作成功
    ERR_CLTDA_MEMNOTENOUGH =				    0x01,					//开辟空间不足
    ERR_CLTDA_PARAMETER =				        0x1A,					//参数不对
    ERR_CLTDA_PASSWORDERR =					    0x02,					//密码错误
    ERR_CLTDA_FAILED =						    0x03,					//操作失败
    ERR_CLTDA_PROCESS =						    0xC8,					//消息处理不规则
    ERR_CLTDA_BUFFNOTENOUGH =				    0xCA,					//buffer空间不足
    ERR_CLTDA_INVALIDHANDLE =				    0xC9,					//无效登录句柄
    ERR_CLTDA_NOTINIT =						    0xCB,					//未初始化
    ERR_CLTDA_NOCONNECT =					    0xCC,					//未连接
    ERR_CLTDA_CONNING =					        0xCD,					//正在连接
    ERR_CLTDA_TIMEOUT =						    0xCE,					//无回应超时
    ERR_CLTDA_PARSEJSON =					    0xCF,					//解析json串错误
    ERR_CLTDA_WEBREQFAILED =					0xD0,					//调用web服务请求失败
    ERR_CLTDA_WEBERRRESULT =					0xD1;					//服务健返回执行错误

    /* 报警等级 */
    public static final int
        GRADE_ALARM_ALL =                            0,                      //所有报警等级
    GARDE_ALARM_HIGHEST =                         1,                      //一级报警
    DEALTYPE_ALL =                                0,                      //历史报警：全部
    DEALTYPE_NOTDEAL =                            1,                      //历史报警：未处理
    DEALTYPE_DEAL =                               2;                      //处理

    /* 报警分类 */
    public static final int
        ALARMTYPE_ALL                                       = 0;                        //所有报警类型

    // JsonCoding
    public static final int JSON_CODING_GB2312 = 0; // GBK编码
    public static final int JSON_CODING_UTF8 = 1; // UTF8编码

    /**
     * ArrayList is not thread-safe, so registration, removal and dispatch all lock on this
     * instance; the contains check in registerIOListener keeps each listener in the list at most
     * once.
     */
    private List<IRegisterIOTCListener> mIOListener = new ArrayList<>();

    /**
     * Array arguments such as retInfo are passed by reference, so whatever native code stores in
     * their elements is visible to the caller after return.
     */
    public native int LoginServer(String strAddr, int dwPort, int dwType,
                                  String strName, String strPassword, int bGBKEncode, String[] retInfo);

    public native String MVSPGetVideoipAndPort(int handleid, String sDeviceID);

    // 连接和断开服务器
    public native int MVSPLoginServer(String strAddr, int dwPort, int dwType,
                                      String strName, String strPassword, int bGBKEncode, String strPushID,
                                      String[] retInfo, int sessionType);

    // GPS 订阅 请调用 DynamicGpsSub
    public native int DynamicGpsSub(int userID, Object[] vecDeviceId);

    public native int MVSPDynamicGpsSub(int userID, Object[] vecDeviceId);

    public native int StartRecvAlarm(int userID, int nGradeType,
                                     int nAlarmType);

    public native int StopRecvAlarm(int userID, int nGradeType);


    // 获得推送报警, 请调用 StartPushAlarm
    public native int StartPushAlarm(int userID, int nSubSetType, String strDeviceID, String strurl, int nAlarmTypes);

    // 停止报警推送, 请调用 StopPushAlarm
    public native int StopPushAlarm(int userID, int nSubSetType, String strDeviceID, String strurl);

    //获取设备组织,code
    public native int GetDevSiteTree(int userID);
    //获取余额信息
    public native int GetBalanceInfo(int userID);

    /**
     * 查询最新告警 vecAlarm
     */

    public native int QueryRecentAlarm(int userID, int nGradeType, Object[] vecAlarm, int nAlarmType, int imei, int Page, int nPageNum, int timeout);

    /**
     * 查询历史告警
     *
     * @param vecAlarmRetOHter JSON数据
     * @param nGradeType    报警等级:0 全部, 1 一级报警及紧急报警
     * @param nSurplus     报警处理（0全部 1未处理 2 已处理）
     * @param Page        分页:第几页
     * @param nPageNum    分页:每页条数
     */
    public native int QueryAlarm(int userID, String strdivceID, String arrAlarmId, String[] vecAlarmRetOHter, int nGradeType, int nAlarmType, int nSurplus, int Page, int nPageNum);


    // 获取在离线状态, 请调用 StartRecvDevOnline
    public native int StartRecvDevOnline(int userID);

    /**
     * Takes the same userID as StartRecvDevOnline.
     */
    public native int StopRecvDevOnline(int userID);


    // 处理告警
    public native int DealAlarm(int userID, String strID, Object[] vecAlarm,
                                int nGradeType, int[] nAlarmType, Object[] vecAlarmRetOHter);

    public native int GetLastGPS(int userID, Object[] vecGPSInfo);

    public native int LogoutServer(int userID);

    public native int MVSPLogoutServer(int userID);

    /**
     * Forwards dwCmd, the buffer and nBufferLen unchanged to each registered listener in
     * registration order, and returns 0 whatever the listeners do; nBufferLen is passed through as
     * given, not derived from pBuffer.length.
     */
    public int CommandCallback(int dwCmd, byte[] pBuffer, int nBufferLen) {
        // The lock is held while listeners run, so a register or unregister call from another
        // thread waits until dispatch ends. A listener that registers or unregisters from inside
        // receviceSessionInfo takes the lock re-entrantly but changes the list mid-iteration,
        // which throws ConcurrentModificationException.
        synchronized (this) {
            for (IRegisterIOTCListener listener : mIOListener) {
                // registerIOListener does not reject null, so one null entry can be stored; it is
                // skipped here.
                if (listener != null) {
                    listener.receviceSessionInfo(dwCmd, pBuffer, nBufferLen);
                }
            }
        }
        return 0;
    }

    public void registerIOListener(IRegisterIOTCListener listener) {
        synchronized (this) {
            // contains compares with equals, so a second registration of an equal listener is
            // ignored and that listener still gets each callback once.
            if (!mIOListener.contains(listener)) {
                mIOListener.add(listener);
            }
        }
    }

    public void unregisterIOListener(IRegisterIOTCListener listener) {
        synchronized (this) {
            // Because registration prevents duplicates, at most one equal entry exists, and remove
            // takes it out.
            if (mIOListener.contains(listener)) {
                mIOListener.remove(listener);
            }
        }
    }
}
