/*
 * Background task that runs on CmsPullHandlerThread: prepare registers an update receiver once,
 * then loadData reads the cached config file. It hands the file to CmsPullManager only when the
 * file's content hash matches the saved file hash and a server hash is stored. In alarm mode it
 * registers CheckTaskReceiver for the alarm action and schedules the three-hour alarm; otherwise
 * it registers DataChangeReceiver for the data-change broadcast.
 */
package com.cmcm.cms_cloud_config.pull;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.cms_cloud_config.base.BaseRunnable;
import com.cmcm.cms_cloud_config.bean.ResponseInfo;
import com.cmcm.cms_cloud_config.callback.OperateDataResult;
import com.cmcm.cms_cloud_config.receiver.CheckTaskReceiver;
import com.cmcm.cms_cloud_config.receiver.DataChangeReceiver;
import com.cmcm.cms_cloud_config.util.FileUtil;
import com.cmcm.cms_cloud_config.util.LogUtil;
import com.cmcm.cms_cloud_config.util.SpConfig;

public class FileRunnable extends BaseRunnable {
    public FileRunnable(Context context, OperateDataResult callback) {
        super(context, callback);
    }

    @Override
    public final void loadData() {
        ResponseInfo info;
        //获取本地json文件数据
        if (context == null || params == null) {
            // Nothing is delivered when there is no valid cache, so configMap stays empty and
            // getValue returns defaults until a network load succeeds.
            return;
        }
        info = getJsonFromFile(params);
        if (info != null) {
            deliverResult(info);
        }
    }

    @Override
    public final void prepare() {
        CmsPullManager pullManager = CmsPullManager.getInstance();
        if (CmsPullManager.appContext != null) {
            // receiverRegistered is set only after a registration returns, so later runs of this
            // task go straight to loading.
            if(!pullManager.receiverRegistered){
                if (CmsPullManager.alarmMode) {
                    CheckTaskReceiver checkReceiver = new CheckTaskReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("ss_delay_task_action");
                    try {
                        // If registering on the stored context throws, the same receiver is
                        // registered on its application context instead.
                        CmsPullManager.appContext.registerReceiver(checkReceiver, filter);
                    } catch (Exception ignore) {
                        CmsPullManager.appContext.getApplicationContext().registerReceiver(checkReceiver, filter);
                    }
                    CmsPullManager.scheduleAlarm();
                } else {
                    DataChangeReceiver dataReceiver = new DataChangeReceiver();
                    IntentFilter dataFilter = new IntentFilter();
                    dataFilter.addAction("com.cms.loudconfig.DataChangeReceiver.datachange");
                    // Not exported: only the app's own processes send the data-change broadcast.
                    try {
                        // From API 33 the flag form of registerReceiver is available, and it is
                        // used there.
                        if (Build.VERSION.SDK_INT >= 33) {
                            CmsPullManager.appContext.registerReceiver(dataReceiver, dataFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            CmsPullManager.appContext.registerReceiver(dataReceiver, dataFilter);
                        }
                    } catch (Exception ignore) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            CmsPullManager.appContext.getApplicationContext().registerReceiver(dataReceiver, dataFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            CmsPullManager.appContext.getApplicationContext().registerReceiver(dataReceiver, dataFilter);
                        }
                    }
                }
                pullManager.receiverRegistered = true;
            }
        }
    }

    //拿到本地json文件数据
    private ResponseInfo getJsonFromFile(BaseParamsConfig config) {
        // The path is derived from the user id once and kept in config.filePath; a missing file or
        // an empty server hash yields null without changing stored state.
        String strJson;
        //获取本地缓存的json数据
        if (!TextUtils.isEmpty(config.filePath)) {
            strJson = FileUtil.readFileFromPath(config.filePath);
        } else {
            config.filePath = FileUtil.getCmsConfigFilePath(context, config.getUserId());
            strJson = FileUtil.readFileFromPath(config.filePath);
        }
        //获取服务器hash
        String serverHash = config.getServerHash(context);
        ResponseInfo result = null;
        if (!TextUtils.isEmpty(strJson) && !TextUtils.isEmpty(serverHash)) {
            //计算本地文件生成的hashCode
            if (TextUtils.isEmpty(config.fileHash)) {
                // Preferences are read only when the field is empty, so a hash set by
                // saveJson2File in this process is used as is.
                SpConfig spConfig = new SpConfig(context);
                config.fileHash = spConfig.getString(config.getUserId() + "$$json_hash_key_file", "");
            }
            String fileJsonHash = config.fileHash;
            // Example: if the saved JSON hashed to 12345, "12345" was stored; reading the same
            // text gives "12345" and the file is delivered, while changed text that hashes
            // differently is rejected.
            int jsonHashCode = strJson.hashCode();
            String _hashEnd = ("" + jsonHashCode);
            boolean isFileReaded = TextUtils.equals(_hashEnd, fileJsonHash);
            if (isFileReaded) {
                result = new ResponseInfo();
                result.json = strJson;
                result.hash = serverHash;
            } else {
                // Clearing the server hash makes each later file load return null at the check
                // above, until a network response stores a new hash.
                config.setServerHash(context, "");
                LogUtil.log("FileRunnable本地文件有改动: loadData-> jsonHash = " + _hashEnd + ";fileJsonHash =" + fileJsonHash);
                return result;
            }
        }
        return result;
    }
}
