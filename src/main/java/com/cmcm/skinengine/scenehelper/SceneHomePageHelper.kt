/*
 * Keeps the home page skin in a cache file and keeps that file in step with the server. refresh
 * reads the file on a pool thread and passes the result to SkinLoadCallback. When save is set and
 * the read succeeded, that callback stores the entity in the skin cache under "home_page_style"
 * and posts it on the event bus. If the user is logged in, it then sends a skin request. A
 * successful response is parsed, the file is read again into SkinSyncCallback, and that callback
 * either deletes the file or overwrites it with the raw response text.
 */
package com.cmcm.skinengine.scenehelper

import android.content.Context
import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cm.common.run.BackgroundThreadPool
import com.cmcm.BloodEyeApplication
import com.cmcm.skinengine.CallBack
import com.cmcm.skinengine.SkinCache
import com.cmcm.skinengine.SkinManager
import com.cmcm.skinengine.entity.SkinEntity
import com.cmcm.skinengine.entity.SkinRequestMessage
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils
import de.greenrobot.event.EventBus
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class SceneHomePageHelper {

    private var tag = "SceneHomePageHelper"

    // Loads the cached home page skin (applied when save is set), then asks the server for the current one if logged in
    fun refresh(save: Boolean) {
        LogUtils.log()
        loadSkinFromFile(SkinLoadCallback(this, save))
    }

    /**
     * Reads the whole cache file on a BackgroundThreadPool thread and calls cb on that same
     * thread. A missing file, or any exception while reading or parsing, gives (false, null);
     * otherwise the result is (true, parsed entity). Lines are joined with no separator, so line
     * breaks in the stored text are gone before parsing.
     */
    private fun loadSkinFromFile(cb: CallBack<SkinEntity>?) {
        BackgroundThreadPool.post(Runnable {
            LogUtils.log()
            val context: Context = BloodEyeApplication.getInstance()
            val f = File(SkinCache.getSkinDir(context),
                    SkinCache.CURRENT_SKIN_FILE)
            if (!f.exists()) {
                LogUtils.log()
                cb?.onResult(false, null)
                return@Runnable
            }
            try {
                val builder = StringBuilder()
                val reader = BufferedReader(FileReader(f))
                var line = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    line = reader.readLine()
                }
                reader.close()
                val entity = SkinEntity.parse(builder.toString())
                cb?.onResult(true, entity)
                return@Runnable
            } catch (e: IOException) {
                e.printStackTrace()
                StringBuilder("[SkinManager] loadSKinFromFile, exception:").append(e)
                LogUtils.log()
            } catch (e: Exception) {
                e.printStackTrace()
                StringBuilder("[SkinManager] loadSKinFromFile, exception:").append(e)
                LogUtils.log()
            }
            cb?.onResult(false, null)
        })
    }

    /**
     * The constructor argument requestNet is stored as save. It only decides whether the loaded
     * entity is applied; the server request is sent whenever the user is logged in, whatever save
     * is.
     */
    private class SkinLoadCallback internal constructor(helper: SceneHomePageHelper, requestNet: Boolean) : CallBack<SkinEntity> {
        val helper: SceneHomePageHelper = helper
        val save: Boolean = requestNet

        override fun onResult(success: Boolean, any: SkinEntity?) {
            val entity = any as SkinEntity?
            if (save && success && entity != null) {
                LogUtils.log()
                val manager = SkinManager.getInstance()
                val manager2 = SkinManager.getInstance()
                manager.getSkinCache().putEntity("home_page_style", entity)
                EventBus.getDefault().post(entity)
            } else {
                LogUtils.log()
            }
            val manager3 = AccountManager.getInstance();
            if (!manager3.isLoggedIn()) {
                LogUtils.log()
                return
            }
            LogUtils.log()
            val message = SkinRequestMessage("3", SkinRequestCallback())
            HttpManager.getInstance()
            HttpManager.send(message)
        }

        /**
         * Only code 1 counts as success, and its payload is taken as the raw skin text; any other
         * code only leads to a log call.
         */
        inner class SkinRequestCallback() : AsyncActionCallback {

            override fun onResult(code: Int, o: Any?) {
                if (code == 1) {
                    val content = o as String
                    onSkinInfoReceived(helper, content)
                } else {
                    StringBuilder("[SkinManager] faild requestSkinMessage from server, code = ").append(code).append(", msg: ").append(o)
                    LogUtils.log()
                }
            }

        }
    }

    // Compares the skin from the server with the cached one and updates the cache file
    private class SkinSyncCallback internal constructor(helper: SceneHomePageHelper, entity: SkinEntity?, content: String) : CallBack<SkinEntity> {
        val helper: SceneHomePageHelper = helper
        val entity: SkinEntity? = entity
        val content: String = content

        /**
         * The checks run in order: no parsed server entity stops here; status 404 handles deletion
         * and stops; a cache at least as new stops; every other case, including a null cache,
         * writes the server text over the file.
         */
        override fun onResult(success: Boolean, any: SkinEntity?) {
            val cache = any as SkinEntity?
            if (entity == null) {
                LogUtils.log()
                return
            }
            // code 404: remove the cached skin file when logged in
            if (entity.status == 404) {
                LogUtils.log()
                val manager = AccountManager.getInstance()
                if (manager.isLoggedIn()) {
                    LogUtils.log()
                    val context: Context = BloodEyeApplication.getInstance()
                    deleteSkinFile(context)
                }
                return
            }
            // Example: a cached theme A at timestamp 200 against server theme A at 150 keeps the
            // file. Server theme A at 250, or theme B at any timestamp, leads to a rewrite.
            if (cache != null && TextUtils.equals(cache.themeName, entity.themeName) && cache.timestamp >= entity.timestamp) {
                LogUtils.log()
                return
            }
            saveSkinInfoToFile(content)
        }
    }

    companion object {
        @JvmStatic
        fun onSkinInfoReceived(helper: SceneHomePageHelper, content: String) {
            LogUtils.log()
            val entity = SkinEntity.parse(content)
            helper.loadSkinFromFile(SkinSyncCallback(helper, entity, content))
        }

        @JvmStatic
        fun deleteSkinFile(context: Context) {
            val filePath = (SkinCache.getSkinDir(context) + File.separator
                    + SkinCache.CURRENT_SKIN_FILE)
            val f = File(filePath)
            if (f.exists()) {
                f.delete()
                LogUtils.log()
            }
        }

        @JvmStatic
        fun saveSkinInfoToFile(content: String) {
            LogUtils.log()
            val context: Context = BloodEyeApplication.getInstance()
            try {
                File(SkinCache.getSkinDir(context)).mkdirs()
                val filePath = (SkinCache.getSkinDir(context) + File.separator
                        + SkinCache.CURRENT_SKIN_FILE)
                val writer = BufferedWriter(FileWriter(filePath))
                writer.use { it.write(content) }
                LogUtils.log()
            } catch (e: IOException) {
                StringBuilder("[SkinManager] saveSkinInfoToFile, exception:").append(e)
                LogUtils.log()
            }
        }
    }

}
