/*
 * Checks the server for a newer app version over HTTP and reports the result to an observer.
 * checkVersion builds a command packet from the shared header data, stores it, and starts a POST
 * through HttpClientUtil. The anonymous HttpInterface then hands that packet out once and parses
 * the reply. The reply handler calls onCheckVersion on the chosen observer and puts the state back
 * to idle, so that a new check can start. mUpdateState is the gate shared by checkVersion,
 * cancelCheckVersion and the reply handler.
 */
package com.ixtano.gbz.service.autoUpdate;

import android.content.Context;

import com.ixtano.gbz.bean.CommonHeaderProtocol;
import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bson.BsonBuff;
import com.ixtano.gbz.bson.BsonIterator;
import com.ixtano.gbz.data.CommonProtocolUtil;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.http.HttpClientUtil;
import com.ixtano.gbz.http.HttpInterface;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.PublicConstant;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 检查更新的业务逻辑实现类
 */
public class AutoUpdateServiceImpl implements IAutoUpdateService {
    private static AutoUpdateServiceImpl mInstance = null;

    private Context mContext = null;

    private IAutoUpdateObserver mAutoUpdateObserver = null;
    /**
     * Fallback observer taken from the first getInstance call, used when checkVersion is given
     * null.
     */
    private IAutoUpdateObserver mServerAutoUpdateObserver = null;

    private HttpClientUtil mUpdateClientUtil = null;

    /**
     * Encoded request packet; checkVersion sets it, and it is released after getRequestData has
     * handed it out once.
     */
    private byte[] mDataArray = null;

    /**
     * False until getRequestData has returned the packet; each new check resets it to false.
     */
    private Boolean mIsUpload = false;

    /**
     * Idle state E_OK lets checkVersion start; E_CHECKING makes later calls return at once until
     * the reply or a cancel resets it.
     */
    private UpdateState mUpdateState = UpdateState.E_OK;

    private AutoUpdateServiceImpl(Context context, IAutoUpdateObserver observer) {
        mContext = context;
        mServerAutoUpdateObserver = observer;
    }

    /**
     * The context and observer from the first call build the only instance; those passed to later
     * calls are ignored.
     */
    public static synchronized AutoUpdateServiceImpl getInstance(Context context,
                                                                 IAutoUpdateObserver observer) {
        if (mInstance == null) {
            mInstance = new AutoUpdateServiceImpl(context, observer);
        }

        return mInstance;
    }

    @Override
    public void cancelCheckVersion() {
        // When no request was ever started, the state is left as it is; otherwise it is reset to
        // idle even if the request had already finished, so a new check may start.
        if (mUpdateClientUtil != null) {
            if (mUpdateClientUtil.isRunning()) {
                mUpdateClientUtil.cancel();
            }

            mUpdateState = UpdateState.E_OK;
        }
    }

    @Override
    public synchronized void checkVersion(GlobalData gd, IAutoUpdateObserver observer) {
        // Ignores the call while a check is running, and the caller gets no callback in this case.
        if (mUpdateState != UpdateState.E_OK) {
            return;
        }

        // With neither Wi-Fi nor mobile data connected, returns without a callback and leaves the
        // state idle.
        if (!DeviceManagement.getWifiState(mContext)
                && !DeviceManagement.getDataConnState(mContext)) {
            return;
        }

        mUpdateClientUtil = null;

        // The per-call observer replaces the previous one for this reply and later ones; null
        // falls back to the observer from getInstance.
        if (observer != null) {
            mAutoUpdateObserver = observer;
        } else {
            mAutoUpdateObserver = mServerAutoUpdateObserver;
        }

        // 请求包
        BsonBuff bb = new BsonBuff();
        CommonHeaderProtocol chp = new CommonHeaderProtocol();
        // The body holds the common header fields from gd; it is wrapped with the version-check
        // command into the packet that getRequestData will send.
        CommonProtocolUtil.createCommonHeader(bb, gd);
        byte[] buff = bb.GetArray();
        bb.Destroy();
        mDataArray = CommonProtocolUtil.createByte(chp, PublicConstant.SERVER_CHECK_VSERSION_CMD, buff);

        mUpdateClientUtil = new HttpClientUtil(mUpdateInterface);
        mUpdateClientUtil.setMethod(HttpClientUtil.Method.POST);
        mUpdateClientUtil.setUrl("http://server.example:8080");
        mUpdateClientUtil.setTimeout(10000);
        if (CommonMethod.isCmwap(mContext)) {
            mUpdateClientUtil.setProxy("10.0.0.172",
                    PublicConstant.PROXY_PORT);
        }

        // State and upload flag are set before request(), so getRequestData treats the new packet
        // as unsent.
        mUpdateState = UpdateState.E_CHECKING;
        mIsUpload = false;

        mUpdateClientUtil.request();
    }

    @Override
    public void install() {

    }

    @Override
    public void update() {

    }

    private HttpInterface mUpdateInterface = new HttpInterface() {

        @Override
        public byte[] getRequestData() {
            byte[] sendBuff;

            // The first call returns the packet and marks it sent; any later call returns null and
            // drops the stored packet.
            if (!mIsUpload) {
                sendBuff = mDataArray;
                mIsUpload = true;
            } else {
                sendBuff = null;
                mDataArray = null;
            }

            return sendBuff;
        }

        @Override
        public void httpResponse(int iResponseCode,
                                 HttpURLConnection httpConnection, byte[] response, int buffLength,
                                 boolean isFinish, boolean isSuccess) {
            // Any non-OK code, failed transfer, empty body or reply shorter than the 17-byte
            // header goes to the else branch and reports -1.
            if (iResponseCode == HttpURLConnection.HTTP_OK && isSuccess
                    && response != null && response.length > 0 && buffLength >= 17) {
                CommonHeaderProtocol chp = CommonHeaderProtocol
                        .parse(response);
                // A well-formed reply for another command is ignored: no callback is made, but the
                // state is still reset below.
                if (chp.getCmd() == PublicConstant.SERVER_CHECK_VSERSION_CMD) {

                    // 跳过 17 字节的协议头
                    byte[] priDataBuff = new byte[buffLength - 17];

                    System.arraycopy(response, 17, priDataBuff, 0,
                            buffLength - 17);

                    float version = 0f;
                    int status = -1;
                    String url = null;
                    ArrayList<String> desc = null;

                    BsonIterator bi = new BsonIterator(priDataBuff);
                    // Fields are read in the order they arrive. A non-zero res stops the loop, so
                    // ver and feature values read before it are still reported with status -1, and
                    // fields after it are not read.
                    while (bi.next() != 0) {
                        if (!bi.key().equals("res")) {
                            if (bi.key().equals("ver")) {
                                String temp = bi.getString();
                                // The value holds two parts split by ';', each written as
                                // name=value, and only the text after '=' is kept; for example
                                // a=2.1;b=path gives version 2.1 and url path. Any other number of
                                // parts leaves version 0 and url null.
                                String[] v = temp.split(";");
                                if (v.length == 2) {
                                    String versionStr = v[0];
                                    String urlPart = v[1];

                                    v = versionStr.split("=");
                                    version = Float.valueOf(v[1]);

                                    v = urlPart.split("=");
                                    url = v[1];
                                }

                            } else if (bi
                                    .key()
                                    .equals("feature")) {
                                String temp = bi.getString();

                                // Items are separated by '$', so A$B$C gives the list [A, B, C];
                                // an empty string still yields one empty item, because
                                // String.split returns one element then.
                                String[] features = temp.split("\\$");

                                if (features.length > 0) {
                                    desc = new ArrayList<>();
                                    for (String feature : features) {
                                        desc.add(feature);
                                    }
                                }
                            }
                        } else {
                            String res = bi.getString();
                            if (res.equals("0")) {
                                status = 0;
                            } else {
                                // status stays -1; the observer hears it once, after the loop
                                break;
                            }
                        }
                    }

                    bi.destroy();

                    // status is 0 only when a res field equal to "0" was read; with no res field
                    // it stays -1.
                    if (mAutoUpdateObserver != null) {
                        mAutoUpdateObserver.onCheckVersion(status, version, url, desc);
                    }

                }
            } else {
                mAutoUpdateObserver.onCheckVersion(-1, 0f, null, null);
            }

            // Runs after every reply, whether it succeeded or not, so a new check may start.
            mUpdateState = UpdateState.E_OK;
            mUpdateClientUtil = null;
        }
    };

    private enum UpdateState {
        // 空闲
        E_OK,
        // 检查更新中
        E_CHECKING,
        // 下载更新中
        E_DOWNLOAD;
    }
}
