/*
 * Converts chat messages between the io.rong message model and CMIMMsg records, rewriting the JSON
 * payload that MessageContent.encode() produces so it fits each direction. toCMIMMessage maps the
 * conversation type, resolves a type tag, encodes the content and then patches image, voice or
 * video JSON. The reverse path, toRCMessage, rebuilds content by reflection through a byte[]
 * constructor looked up in a static, lock-guarded registry, which registerMessageType must fill
 * first. Voice messages need their audio on local disk before they can be converted back: either
 * raw AMR bytes are written into a voice cache directory, or the payload's audio URL is downloaded
 * with retries and the result is reported through RCMsgBridgerRepairListener. Most helpers return
 * null, false or a negative code instead of throwing.
 */
package com.calvatra.imutil;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMMsg;
import com.calvatra.immsgmodel.VideoMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class RCMsgBridger {
    /**
     * Registry from type tag string to the MsgInfo holding the content class and its CRC-derived
     * id. Every read and write happens inside sRegisteredRongyunMsgLock, and toRCMessage can only
     * rebuild types that have been added here.
     */
    private static HashMap<String, MsgInfo> sRegisteredRongyunMsgs = new HashMap<>();
    private static final Object sRegisteredRongyunMsgLock = new Object();
    /**
     * Memoized voice cache directory, assigned by getVoiceCachePath only after the directory is
     * confirmed or created. It stays empty until then, so each call keeps probing storage until
     * one call succeeds.
     */
    private static String mVoiceCachePath;

    /**
     * Returns null for null, empty or malformed input rather than throwing, which lets the rebuild
     * helpers chain null checks instead of nesting try blocks.
     */
    public static JSONObject stringToJsonObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;

        }
        return jsonobj;
    }

    /**
     * Decodes the bytes as UTF-8 and parses the result. A null or zero-length array, or text that
     * decodes to empty, yields null before any parse is attempted.
     */
    public static JSONObject bytesToJsonObject(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        String jStr = null;
        try {
            jStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jStr = null;
        } catch (Exception e) {
            e.printStackTrace();
            jStr  = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            jStr = null;
        }
        if (TextUtils.isEmpty(jStr)) {
            return null;
        }
        return stringToJsonObject(jStr);
    }

    /**
     * Chooses a base directory in this order: the external cache dir, then the internal cache dir,
     * then a fixed folder under /sdcard that is created on demand. It then appends cmimvoice and
     * creates that folder if needed. Returns null when there is no application context or when a
     * required mkdirs fails.
     */
    public static String getVoiceCachePath() {
        Application context = ApplicationDelegate.getApplication();
        if (context == null) {
            return null;
        }
        // This check comes after the context test, so a missing application still yields null even
        // when a path was cached earlier.
        if (!TextUtils.isEmpty(mVoiceCachePath)) {
            return mVoiceCachePath;
        }
        String path = null;
        // The external cache is tried when storage is reported mounted, or when primary external
        // storage is built in even if it is not reported mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
            !Environment.isExternalStorageRemovable()) { // use external cache dir
            // getExternalCacheDir() can return null, in which case the internal cache dir is
            // tried next.
            path = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : null;
            // A directory the system reports but that is absent on disk is discarded, so the next
            // fallback gets tried.
            if (path != null) {
                File f = new File(path);
                if (!f.exists()) {
                    path = null;
                }
            }
        }
        if (path == null || path.isEmpty()) { // use internal cache dir
            path = context.getCacheDir().getPath();
            if (path != null) {
                File f = new File(path);
                if (!f.exists()) {
                    path = null;
                }
            }
        }
        // Last resort. Unlike the two earlier choices, this folder is created with mkdirs, and if
        // that fails the method ends with null.
        if (path == null || path.isEmpty()) { // use ext ex sdcard
            path = "/sdcard/cmim";
            File f = new File(path);
            if (!f.exists()) {
                if(!f.mkdirs()) {
                    return null;
                }
            }
        }
        String voicePath = path + "/cmimvoice";
        File f = new File(voicePath);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return null;
            }
        }
        // Cached only at this point, after the voice folder exists, so later calls skip all
        // storage probing.
        mVoiceCachePath = voicePath;
        return mVoiceCachePath;
    }

    /**
     * Writes AMR audio to <voice cache>/<members>_<oppside>_<timestamp>.amr and returns that full
     * path, or null on any failure. For example, members u1, oppside g9 and timestamp 1234 give
     * .../cmimvoice/u1_g9_1234.amr. A timestamp of 0 or less is replaced by the current time in
     * milliseconds.
     */
    public static String saveAmrDataToFile(String members/*group or tochat*/, String oppside, long timestamp, byte[] amrData) {
        String touchHome = null;
        if (amrData == null || amrData.length <= 0) {
            return null;
        }
        touchHome = getVoiceCachePath();
        if (TextUtils.isEmpty(touchHome)) {
            return null;
        }
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        String fileFullPath = touchHome + "/" + members + "_" + oppside + "_" + timestamp + ".amr";
        File file = new File(fileFullPath);
        // Rejects names whose parts resolve outside the voice folder, such as an id containing
        // ../. Canonical paths are compared before anything is created on disk.
        if (!isInsideFolder(touchHome, file)) {
            return null;
        }
        // A directory at the target name is removed first. File.delete only succeeds on an empty
        // directory; if the directory remains, opening the output stream below fails and null is
        // returned.
        if (file.isDirectory()) {
            file.delete();
        }
        if (!file.exists()) {
            boolean filestate = false;
            try {
                filestate = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }
            if (!filestate) {
                return null;
            }
        }

        // Opened with append false, so a file left by an earlier save under the same name is
        // truncated and overwritten.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
            fos = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            fos = null;
        }
        if (fos == null) {
            return null;
        }
        boolean writeResult = true;
        try {
            fos.write(amrData);
        } catch (IOException e) {
            e.printStackTrace();
            writeResult = false;
        } catch (Exception e) {
            e.printStackTrace();
            writeResult = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            writeResult = false;
        }
        // The stream is closed whether or not the write succeeded. Close errors are only logged;
        // the result depends on the write alone.
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (!writeResult) {
            return null;
        }
        return fileFullPath;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. Appending the separator keeps a
     * sibling such as /cache/cmimvoice2 from matching the base /cache/cmimvoice. Any IOException
     * while resolving counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] loadAmrDataFromFile(String fileuri) { // local url file: path
        if (fileuri == null || fileuri.length() <= 0) {
            return null;
        }
        URI uri = null;
        try {
            uri = new URI(fileuri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            uri = null;
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            uri = null;
        }
        if (uri == null) {
            return null;
        }
        File file = new File(uri.getPath());
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        long filelen = file.length();
        if (filelen <= 0){
            return null;
        }
        // 1024 * 1024 = 1,048,576 bytes. The cap also keeps the int casts below exact, because
        // filelen then always fits in an int.
        final int MAX_VOICE_MSG_SIZE = 1024 * 1024;
        if (filelen > MAX_VOICE_MSG_SIZE) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
        long totalreadsize = 0;
        byte[] buffer = new byte[(int)filelen];
        // A single read may return fewer bytes than requested, so the loop advances the offset; a
        // 6000-byte file might be filled by reads of 4096 and then 1904. A result of -1, from end
        // of stream or a caught error, stops the loop early.
        do{
            int remainningsize = (int)filelen - (int)totalreadsize;
            int readedsize = -1;
            try {
                readedsize = fis.read(buffer, (int)totalreadsize, remainningsize); // NOTE: ONLY FOR MAX_VOICE_MSG_SIZE
            } catch (IOException e) {
                e.printStackTrace();
                readedsize = -1;
            } catch (Exception e ) {
                e.printStackTrace();
                readedsize = -1;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                readedsize = -1;
            }
            if (readedsize < 0) {
                break;
            }
            totalreadsize += readedsize;
        }while(totalreadsize < filelen);

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // A read that stopped early fails the whole load instead of returning a partly filled
        // buffer.
        if (totalreadsize < filelen) {
            return null;
        }
        return buffer;
    }

    // CLASS:ImageMessage
    private static final String ImageMsg_JSONKEY = "extra";
    /**
     * The image payload is nested: the root's extra value is JSON text whose extra1 value is
     * itself JSON text, so each level is parsed separately and written back as a string.
     */
    private static final String ImageMsg_JSONKEY1 = "extra1";
    private static final String ImageMsg_JSONKEY_EXPIRED = "urlExpired";
    /**
     * Returns the path part of an ImageMessage's local URI. It returns null for null content, for
     * a missing local URI, or when the content's runtime class is neither ImageMessage nor a
     * supertype of it; because isAssignableFrom is called on the content's class, an instance of
     * an ImageMessage subclass is refused.
     */
    public static String getLocalFilePathFromImageMessage(MessageContent content) {
        if (content == null) {
            return null;
        }
        Class<? extends MessageContent> contentclass = content.getClass();
        if (!contentclass.isAssignableFrom(ImageMessage.class)) {
            return null;
        }
        Uri locuri = ((ImageMessage)content).getLocalUri();
        if (locuri == null) {
            return null;
        }
        String imageLocalPath = locuri.getPath();
        return imageLocalPath;
    }

    /**
     * Rewrites the encoded image payload in cmimmsg.contentBytes. It drops RemoteUri from the
     * innermost extra1 object, adds urlExpired when expired_time is non-empty, stores
     * imageLocalPath under the root imageUri key, then re-serializes extra1 and extra back into
     * strings. Returns false when any level is missing or unparseable.
     */
    private static boolean rebuildImageMessage(CMIMMsg cmimmsg, String imageLocalPath, String expired_time, String thumData) {
        if (cmimmsg == null) {
            return false;
        }
        byte[] messageDataBuffer = cmimmsg.contentBytes;
        // Both the payload and the local path are required; an empty path makes toCMIMMessage drop
        // the whole message.
        if (messageDataBuffer == null || messageDataBuffer.length <= 0 || imageLocalPath == null || imageLocalPath.isEmpty()) { // default content message
            return false;
        }
        JSONObject rootJObj = bytesToJsonObject(messageDataBuffer);
        if (rootJObj == null) {
            return false;
        }
        boolean operateOK = true;
        String extraJStrValue = rootJObj.optString(ImageMsg_JSONKEY);
        if (extraJStrValue == null || extraJStrValue.isEmpty()) {
            return false;
        }
        JSONObject extraJObj = null;
        try {
            extraJObj = new JSONObject(extraJStrValue);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            extraJObj  = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            extraJObj = null;
        }
        if (extraJObj == null) {
            return false;
        }
        String imageJStrValue = extraJObj.optString(ImageMsg_JSONKEY1);
        JSONObject imageJObj = stringToJsonObject(imageJStrValue);
        if (imageJObj == null) {
            return false;
        }
        try {
            imageJObj.remove("RemoteUri");

            if (expired_time != null && expired_time.length() > 0) {
            imageJObj.put( ImageMsg_JSONKEY_EXPIRED, expired_time);
            }
            // Order matters here. The innermost object is serialized into extra1 before extra1's
            // parent is serialized into extra; otherwise the outer string would still hold the old
            // inner text.
            extraJObj.put(ImageMsg_JSONKEY1, imageJObj.toString());
            rootJObj.put("imageUri", imageLocalPath);
            rootJObj.put(ImageMsg_JSONKEY, extraJObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        String output = rootJObj.toString();
        if (output == null || output.length() <= 0) {
            return false;
        }
        operateOK = true;
        try {
            // Assigned only after every JSON edit has succeeded, so any earlier failure leaves the
            // original bytes in place.
            cmimmsg.contentBytes = output.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        return true;
    }

    // CLASS:VideoMessage
    private static final String VideoMsg_JSONKEY = "extra1";
    /**
     * Keys that rebuildVideoMessage removes from the extra1 object of the video payload.
     */
    private static final String VideoMsg_JSONKEY_PATH_LOCAL = "vid_loc_path";
    private static final String VideoMsg_JSONKEY_COVER_LOCAL = "cover_loc_path";
    /**
     * Parses contentBytes, which toCMIMMessage has already replaced with the wrapped message's
     * encoding. It removes vid_loc_path and cover_loc_path from the JSON text under extra1 and
     * writes that text back as a string. Removing an absent key does nothing, so payloads without
     * those keys simply come back re-serialized.
     */
    private static boolean rebuildVideoMessage(CMIMMsg cmimmsg) {
        if (cmimmsg == null || cmimmsg.contentBytes == null) {
            return false;
        }
        JSONObject rootJObj = bytesToJsonObject(cmimmsg.contentBytes);
        if (rootJObj == null) {
            return false;
        }
        JSONObject extraJObj = stringToJsonObject(rootJObj.optString(VideoMsg_JSONKEY));
        if (extraJObj == null) {
            return false;
        }
        boolean operateOK = true;
        extraJObj.remove(VideoMsg_JSONKEY_PATH_LOCAL);
        extraJObj.remove(VideoMsg_JSONKEY_COVER_LOCAL);
        try {
            rootJObj.put(VideoMsg_JSONKEY, extraJObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        String output = rootJObj.toString();
        if (output == null || output.isEmpty()) {
            return false;
        }
        operateOK = true;
        try {
            cmimmsg.contentBytes = output.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        return true;
    }

    // CLASS:VoiceMessage
    private static final String VoiceMsg_JSONKEY = "extra"; // JSON DATA
    /**
     * Voice payload nesting: the root's extra holds JSON text whose extra1 holds the audio object,
     * which carries the keys audioUrl, path and urlExpired.
     */
    private static final String VoiceMsg_JSONKEY1 = "extra1";
    private static final String VoiceMsg_JSONKEY_URL = "audioUrl";
    private static final String VoiceMsg_JSONKEY_LOCPATH = "path";
    private static final String VoiceMsg_JSONKEY_EXPIRED = "urlExpired";


    /**
     * Same lookup as for images, but using VoiceMessage.getUri(). It returns the URI path or null,
     * with the same exact-class-or-supertype test.
     */
    public static String getLocalFilePathFromVoiceMessage(MessageContent content) {
        if (content == null) {
            return null;
        }
        Class<? extends MessageContent> contentclass = content.getClass();
        if (!contentclass.isAssignableFrom(VoiceMessage.class)) {
            return null;
        }
        Uri locuri = ((VoiceMessage)content).getUri();
        if (locuri == null) {
            return null;
        }
        String imageLocalPath = locuri.getPath();
        return imageLocalPath;
    }

    /**
     * Removes the local path key from the audio object and, when audioUrl is given, stores it
     * along with an optional urlExpired. Without an audioUrl the audio has to travel in dataBytes,
     * so the file named by the removed path value is loaded; an empty or unreadable file makes the
     * method return false.
     */
    private static boolean rebuildVoiceMessage(CMIMMsg cmimmsg, String audioUrl, String expiredTime) {
        if (cmimmsg == null) {
            return false;
        }
        byte[] messageDataBuffer = cmimmsg.contentBytes;
        if (messageDataBuffer == null || messageDataBuffer.length <= 0) { // default content message
            return false;
        }
        JSONObject rootJObj = bytesToJsonObject(messageDataBuffer);
        if (rootJObj == null) {
            return false;
        }
        JSONObject extraJObj = stringToJsonObject(rootJObj.optString(VoiceMsg_JSONKEY));
        if (extraJObj == null) {
            return false;
        }
        JSONObject audioObj = stringToJsonObject(extraJObj.optString(VoiceMsg_JSONKEY1));
        if (audioObj == null) {
            return false;
        }

        String path = null;
        try {
            // Read before the key is removed, because the value is needed later to load the AMR
            // data when no URL is supplied.
            path = audioObj.optString(VoiceMsg_JSONKEY_LOCPATH);
            audioObj.remove(VoiceMsg_JSONKEY_LOCPATH);
            if (audioUrl != null && !audioUrl.isEmpty()) {
                audioObj.put(VoiceMsg_JSONKEY_URL, String.valueOf(audioUrl));
                if (expiredTime != null && expiredTime.length() > 0) {
                    audioObj.put(VoiceMsg_JSONKEY_EXPIRED, expiredTime);
                }
            }
            extraJObj.put(VoiceMsg_JSONKEY1, audioObj.toString());
            // Here extra is stored as a nested object, not a string. optString on it returns its
            // JSON text, so readers that call optString on extra and parse the result still work.
            rootJObj.put(VoiceMsg_JSONKEY, extraJObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }

        String output = rootJObj.toString();
        if (output == null || output.length() <= 0) {
            return false;
        }
        boolean operateOK = true;
        try {
            cmimmsg.contentBytes = output.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        // This runs after contentBytes has been rewritten; a false result here still makes
        // toCMIMMessage discard the whole message.
        if (audioUrl == null || audioUrl.isEmpty()) { // NOTE: MUST PICKUP 'AMR' DATA FROM EXTERNAL PATH
            cmimmsg.dataBytes = loadAmrDataFromFile(path);
            if (cmimmsg.dataBytes == null || cmimmsg.dataBytes.length <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns audioUrl from root extra, then extra1, for subtype-two messages only. A parsed
     * payload without that key gives an empty string rather than null, because optString defaults
     * to empty.
     */
    private static String getVoiceDownloadUrl(CMIMMsg cmimmsg) {
        if (cmimmsg == null) {
            return null;
        }
        boolean isvoice2 = cmimmsg.isSubTypeTwo();
        if (!isvoice2) {
            return null;
        }

        JSONObject rootJSONObj = bytesToJsonObject(cmimmsg.contentBytes);
        if (rootJSONObj == null) {
            return null;
        }
        String extraJStrValue = rootJSONObj.optString(VoiceMsg_JSONKEY);
        if (TextUtils.isEmpty(extraJStrValue)) {
            return null;
        }
        JSONObject extraJSONObj = stringToJsonObject(extraJStrValue);
        if (extraJSONObj == null) {
            return null;
        }
        JSONObject AudioMsgJSONObj = stringToJsonObject(extraJSONObj.optString(VoiceMsg_JSONKEY1));
        if (AudioMsgJSONObj == null) {
            return null;
        }
        String url = null;
        try {
            url = AudioMsgJSONObj.optString(VoiceMsg_JSONKEY_URL);
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Sets cmimmsg.localPath either from the downloaded file or, when none is given, by saving
     * dataBytes through saveAmrDataToFile. It then writes that local path into the payload's
     * audioUrl key. After success the payload no longer holds the remote URL, and extra1 and extra
     * are stored as nested objects.
     */
    private static boolean repeatVoiceMessage(CMIMMsg cmimmsg, String downloadedFile/*local url file: path*/) {
        if (cmimmsg == null) {
            return false;
        }
        boolean isvoice2 = cmimmsg.isSubTypeTwo();
        if (!isvoice2) {
            return false;
        }

        if (downloadedFile != null && !downloadedFile.isEmpty()) {
            cmimmsg.localPath = downloadedFile;
        } else {
            if (cmimmsg.dataBytes == null || cmimmsg.dataBytes.length <= 0) {
                return false;
            }
            // fromId and sender become the file-name parts, so a given id pair and timestamp
            // always map to the same file, and an existing file with that name is overwritten.
            cmimmsg.localPath = saveAmrDataToFile(cmimmsg.fromId, cmimmsg.sender, cmimmsg.timestamp, cmimmsg.dataBytes);
        }
        if (TextUtils.isEmpty(cmimmsg.localPath)) {
            return false;
        }
        JSONObject rootJSONObj = bytesToJsonObject(cmimmsg.contentBytes);
        if (rootJSONObj == null) {
            return false;
        }
        String extraJStrValue = rootJSONObj.optString(VoiceMsg_JSONKEY);
        if (TextUtils.isEmpty(extraJStrValue)) {
            return false;
        }

        JSONObject extraJSONObj = stringToJsonObject(extraJStrValue);
        if (extraJSONObj == null) {
            return false;
        }

        JSONObject audioJsonObj = stringToJsonObject(extraJSONObj.optString(VoiceMsg_JSONKEY1));
        if (audioJsonObj == null) {
            return false;
        }
        try {
            audioJsonObj.put(VoiceMsg_JSONKEY_URL, cmimmsg.localPath);
            extraJSONObj.put(VoiceMsg_JSONKEY1, audioJsonObj);
            rootJSONObj.put(VoiceMsg_JSONKEY, extraJSONObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        String saveRootStr = rootJSONObj.toString();
        if (TextUtils.isEmpty(saveRootStr)) {
            return false;
        }
        boolean operateOK = true;
        try {
            cmimmsg.contentBytes = saveRootStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Exception e) {
            e.printStackTrace();
            operateOK = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            operateOK = false;
        }
        if (!operateOK) {
            return false;
        }
        return true;
    }

    /**
     * Maps null content and an unknown tag to the empty string, never to null.
     */
    public static String getRongyunMessageTypeId(MessageContent content) {
        String msgTypeId = null;
        if (content != null) {
            msgTypeId = getRongyunMessageTypeId(content.getClass());
        }
        if (TextUtils.isEmpty(msgTypeId)) {
            return "";
        }
        return msgTypeId;
    }

    /**
     * The tag from IMCommon.getMessageTypeTag is both the registry key and the object name that
     * toRCMessage sets on rebuilt messages.
     */
    private static String getRongyunMessageTypeId(Class<? extends MessageContent> content) {
        String msgTypeId = IMCommon.getMessageTypeTag(content);
        if (TextUtils.isEmpty(msgTypeId)) {
            return "";
        } else {
            return msgTypeId;
        }
    }

    /**
     * Builds a CMIMMsg from an io.rong message: the type comes from the conversation (any type
     * other than private, group or chatroom returns null), fromId from the sender user id, sender
     * from the target id, plus the type tag and the encoded content. Image, voice and video
     * content then have their payload rewritten and get subType 1, 2 or 3; other content keeps its
     * encoded bytes. extra_amrurl serves as the audio URL for voice and as the local image path
     * for images.
     */
    public static CMIMMsg toCMIMMessage(Message rongyunmessage, String extra_amrurl, String extra_amrurlexpired_time, String extra_imgthumdata) {
        if (rongyunmessage == null) {
            return null;
        }
        MessageContent ycmsgContect = rongyunmessage.getContent();
        if (ycmsgContect == null) {
            return null;
        }

        CMIMMsg cmimmsg = new CMIMMsg();
        boolean translateresult = true;
        io.rong.imlib.model.Conversation.ConversationType rcCoverType = rongyunmessage.getConversationType();
        switch (rcCoverType) {
            case PRIVATE: {
                cmimmsg.type = 10; // private chat
            }
            break;
            case GROUP: {
                cmimmsg.type = 11; // group chat
            }
            break;
            case CHATROOM: {
                cmimmsg.type = 20; // chatroom
            }
            break;
            default: {
                translateresult = false;
            }
            break;
        }
        if (!translateresult) {
            return null;
        }
        // Both ids are required; an empty value ends the conversion with null.
        cmimmsg.fromId = rongyunmessage.getSenderUserId();
        if (cmimmsg.fromId == null || cmimmsg.fromId.isEmpty()) {
            return null;
        }
        cmimmsg.sender = rongyunmessage.getTargetId();
        if (cmimmsg.sender == null || cmimmsg.sender.isEmpty()) {
            return null;
        }
        MessageContent csageContebt = ycmsgContect;
        // A VideoMessage wraps another message, and its type tag is taken from the wrapped
        // message. toRCMessage therefore looks up and constructs the wrapped type from the wrapped
        // message's bytes.
        if (csageContebt != null && csageContebt.getClass().isAssignableFrom(VideoMessage.class)) {
            csageContebt = ((VideoMessage)csageContebt).getMsg();
        }
        String ycmsgTypeId = getRongyunMessageTypeId(csageContebt);
        cmimmsg.setMessageType(ycmsgTypeId);
        if (cmimmsg.getMessageType() == null || cmimmsg.getMessageType().isEmpty()) {
            return null;
        }
        // Reset to the outer content, so for video the first encoding is of the wrapper. It is
        // replaced further down by the wrapped message's own encoding.
        csageContebt = ycmsgContect;
        cmimmsg.contentBytes = csageContebt.encode();
        if (cmimmsg.contentBytes == null || cmimmsg.contentBytes.length <= 0) {
            return null;
        }
        ycmsgTypeId = cmimmsg.getMessageType();
        if (ycmsgTypeId == null || ycmsgTypeId.isEmpty()) {
            return null;
        }

        // This branch tests the outer content class, whereas the type tag above was taken from the
        // wrapped message for video.
        Class<? extends MessageContent> clsmctype = rongyunmessage.getContent().getClass();
        if (clsmctype.isAssignableFrom(VoiceMessage.class)) {
            boolean buildvr2 = rebuildVoiceMessage(cmimmsg, extra_amrurl, extra_amrurlexpired_time);
            if (!buildvr2) {
                return null;
            }
            cmimmsg.subType = 2; // voice
        } else if (clsmctype.isAssignableFrom(ImageMessage.class)) {
            boolean buildir1 = rebuildImageMessage(cmimmsg, extra_amrurl, extra_amrurlexpired_time, extra_imgthumdata);
            if (!buildir1) {
                return null;
            }
            cmimmsg.subType = 1; // image
        } else if (clsmctype.isAssignableFrom(VideoMessage.class)) {
            cmimmsg.subType = 3; // video
            VideoMessage bakmc = (VideoMessage)rongyunmessage.getContent();
            if (bakmc != null) {
                VideoMessage vbhsg = bakmc;
                // The payload becomes the wrapped message's encoding before the local-path keys
                // are stripped from it.
                cmimmsg.contentBytes = vbhsg.getMsg().encode();
                boolean buildvr2 = rebuildVideoMessage(cmimmsg);
                if (!buildvr2) {
                    return null;
                }
            }
        }
        if (cmimmsg.contentBytes == null) {
            return null;
        }
        return cmimmsg;
    }

    /**
     * Rebuilds io.rong content through the public byte[] constructor of the class registered for
     * the message's type tag. An unregistered tag, a missing constructor or a throwing constructor
     * gives null. isType20, 10, 11 and 40 map to CHATROOM, PRIVATE, GROUP and SYSTEM; any other
     * type gives null. cmimmsg must be non-null, which the public overload checks.
     */
    private static Message toRCMessage(CMIMMsg cmimmsg) {
        byte[] msgData = cmimmsg.contentBytes;
        if (msgData == null || msgData.length <= 0) {
            return null;
        }
        String ycmsgTypeId = cmimmsg.getMessageType();
        Class<? extends MessageContent> ycmltProgram = getRongyunMessageContentClass(ycmsgTypeId);
        MessageContent YCmessage = null;
        if (ycmltProgram != null) {
            try {
                Constructor<? extends MessageContent> constructor = ycmltProgram.getConstructor(byte[].class);
                if (constructor != null) {
                    YCmessage = constructor.newInstance(new Object[]{msgData});
                }
            } catch (Exception e) {
                e.printStackTrace();
                YCmessage = null;
            }
        }
        if (YCmessage == null) {
            return null;
        }

        Message rcmessage = null;
        if (cmimmsg.isType20()) {
            rcmessage = Message.obtain(cmimmsg.sender, Conversation.ConversationType.CHATROOM, YCmessage);
        } else if (cmimmsg.isType10()) {
            rcmessage = Message.obtain(cmimmsg.sender, Conversation.ConversationType.PRIVATE, YCmessage);
            // Private and group voice messages get their local file as the playable URI. A
            // failure, such as a null localPath, is only logged and the message is still returned.
            boolean isvoicemsg = YCmessage.getClass().isAssignableFrom(VoiceMessage.class);
            if (isvoicemsg) {
                boolean finded = true;
                try {
                    ((VoiceMessage)YCmessage).setUri(Uri.fromFile(new File(cmimmsg.localPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                    finded = false;
                }
                if (!finded) {
                    CMIMCore.writeLogContent(true, "CMIM_PRIVATE_VOICE_MESSAGE(" + cmimmsg.type + "," + cmimmsg.subType + ":" + ycmsgTypeId + ") SET_LOCAL_PATH FAILED " + cmimmsg.localPath);
                }
            }
        } else if (cmimmsg.isType11()) {
            rcmessage = Message.obtain(cmimmsg.sender, Conversation.ConversationType.GROUP, YCmessage);
            boolean isvoicemsg = YCmessage.getClass().isAssignableFrom(VoiceMessage.class);
            if (isvoicemsg) {
                boolean finded = true;
                try {
                    ((VoiceMessage)YCmessage).setUri(Uri.fromFile(new File(cmimmsg.localPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                    finded = false;
                }
                if (!finded) {
                    CMIMCore.writeLogContent(true, "CMIM_GROUP_VOICE_MESSAGE(" + cmimmsg.type + "," + cmimmsg.subType + ":" + ycmsgTypeId + ") SET_LOCAL_PATH FAILED " + cmimmsg.localPath);
                }
            }
        } else if(cmimmsg.isType40()) {
            rcmessage = Message.obtain(cmimmsg.sender, Conversation.ConversationType.SYSTEM, YCmessage);
        } else {
            rcmessage = null;
        }
        if (rcmessage == null) {
            return null;
        }

        //IMPORTANT
        rcmessage.setObjectName(ycmsgTypeId);
        // The sender is set from fromId, while sender was passed to Message.obtain as the target
        // id. This mirrors toCMIMMessage, which filled those fields from the sender user id and
        // the target id.
        rcmessage.setSenderUserId(cmimmsg.fromId);

        rcmessage.setCMIMServerMsgID(cmimmsg.smsgId);
        rcmessage.setCMIMServerSequence(cmimmsg.sid);
        // A single clock read serves both times, so when sendTime is 0 or less the sent and
        // received times are equal.
        long localtime = System.currentTimeMillis();
        if (cmimmsg.sendTime > 0) {
            rcmessage.setSentTime(cmimmsg.sendTime);
        } else {
            rcmessage.setSentTime(localtime);
        }
        rcmessage.setReceivedTime(localtime);
        rcmessage.setMessageDirection(Message.MessageDirection.RECEIVE);
        return rcmessage;
    }

    /**
     * Returns -1 for a null or invalid message and -2 without a callback. Non-voice messages
     * convert synchronously, calling back with 0 and the message, or return -20. A return of 0
     * means the callback has already run or a download is still pending; negative returns come
     * without a callback from this call.
     */
    public static int toRCMessage(final CMIMMsg cmimmsg, final int retrycount, final RCMsgBridgerRepairListener callback) {
        if (cmimmsg == null || cmimmsg.isInvalid()) {
            return -1;
        }
        if (callback == null) {
            return -2;
        }
        boolean isvoice2 = cmimmsg.isSubTypeTwo();
        if (!isvoice2) {
            Message rcmsg2 = toRCMessage(cmimmsg);
            if (rcmsg2 == null) {
                return -20;
            }
            callback.onRCMsgBridgerReapirCallback(0, rcmsg2);
            return 0;
        }
        // No inline audio, so the audio is fetched from the URL stored in the payload. Returns -11
        // when there is no URL, -12 when there is no cache file name, and -13 when the download
        // could not start.
        if (cmimmsg.dataBytes == null || cmimmsg.dataBytes.length <= 0) { // REPEAT
            final String downloadurl = getVoiceDownloadUrl(cmimmsg);
            if (downloadurl == null || downloadurl.isEmpty()) {
                return -11;
            }
            boolean isvoice3 = cmimmsg.isType10();
            String cacheddir = null;
            if (isvoice3) {
                cacheddir = CMIMCalvatraClient.sharedInstance().getCacheMediaFileName(true, 2, cmimmsg.fromId, cmimmsg.sender, "amr");
            } else {
                cacheddir = CMIMCalvatraClient.sharedInstance().getCacheMediaFileName(true, 5, cmimmsg.fromId, cmimmsg.sender, "amr");
            }
            if (cacheddir == null || cacheddir.isEmpty()) {
                return -12;
            }
            boolean httpresult = CMHttpHelper.downloadToFile(downloadurl, cacheddir, new CMHttpClient.CMHttpEventListener() {
                @Override
                public final void onCMHttpEventFailed(CMHttpRequest request, CMHttpResponse httpresponse) {
                    // A retry calls this method again with one fewer retry, so retrycount 2 allows
                    // up to three download attempts. The failure code is reported here when
                    // retries run out, or when the retry itself returns a negative code
                    // immediately.
                    if (retrycount <= 0) {
                        callback.onRCMsgBridgerReapirCallback(-1000, null);
                    } else {
                        if (toRCMessage(cmimmsg, (retrycount - 1), callback) < 0) {
                            callback.onRCMsgBridgerReapirCallback(-1000, null);
                        }
                    }
                }

                @Override
                public final void onCMHttpEventSuccessed(CMHttpRequest request, CMHttpResponse httpresponse) {
                    // A completed request still counts as failed without status 200 or a saved
                    // file. It retries the same way but reports -1001.
                    if (httpresponse == null || 200 != httpresponse.responseCode || httpresponse.filePath == null) {
                        if (retrycount <= 0) {
                            callback.onRCMsgBridgerReapirCallback(-1001, null);
                        } else {
                            if (toRCMessage(cmimmsg, (retrycount - 1), callback) < 0) {
                                callback.onRCMsgBridgerReapirCallback(-1001, null);
                            }
                        }
                    } else {
                        // After a good download the saved file becomes localPath and the payload's
                        // audioUrl, then the message is rebuilt. Reports -1001 if the payload
                        // rewrite fails and -1000 if rebuilding fails.
                        boolean repeatresult2 = repeatVoiceMessage(cmimmsg, httpresponse.filePath);
                        if (!repeatresult2) {
                            callback.onRCMsgBridgerReapirCallback(-1001, null);
                        } else {
                            Message rcmsg2 = toRCMessage(cmimmsg);
                            if (rcmsg2 == null) {
                                callback.onRCMsgBridgerReapirCallback(-1000, null);
                            } else {
                                callback.onRCMsgBridgerReapirCallback(0, rcmsg2);
                            }
                        }
                    }
                }
            });
            if (!httpresult) {
                return -13;
            }
            return 0;
        }
        // Inline audio is written to the voice cache and referenced from the payload before
        // conversion; a failure returns -10.
        boolean repeatresult = repeatVoiceMessage(cmimmsg, null);
        if (!repeatresult) {
            return -10;
        }
        Message rcmsg = toRCMessage(cmimmsg);
        if (rcmsg == null) {
            return -20;
        }
        callback.onRCMsgBridgerReapirCallback(0, rcmsg);
        return 0;
    }

    /**
     * Receives the result code and, only when that code is 0, a non-null message; the failure
     * codes -1000 and -1001 come with null.
     */
    public interface RCMsgBridgerRepairListener {
        void onRCMsgBridgerReapirCallback(int result, Message rcmsg);
    }

    /**
     * Returns the CRC32 of the name's UTF-8 bytes cast to int, or 0 for a null or empty name.
     * getValue gives 0..4294967295 in a long, and the cast keeps the low 32 bits, so values of
     * 2^31 and above come out negative; for example, 4294967295 becomes -1.
     */
    public static int getMessageNameHashCode(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        byte[] bytesname = null;
        try {
            bytesname = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytesname = null;
        }
        if (bytesname == null || bytesname.length <= 0) {
            return 0;
        }
        CRC32 crcvalue = new CRC32();
        crcvalue.update(bytesname);
        return (int)crcvalue.getValue();
    }

    /**
     * Adds or replaces the registry entry for the class's type tag, storing the class and its name
     * hash; classes with no tag are ignored. A later registration with the same tag overwrites the
     * earlier class.
     */
    public static void registerMessageType(Class<? extends MessageContent> clsmessagetype) {
        if (clsmessagetype == null) {
            return ;
        }
        String messagetype = getRongyunMessageTypeId(clsmessagetype);
        if (TextUtils.isEmpty(messagetype)) {
            return;
        }
        int clstype = getMessageNameHashCode(messagetype);

        synchronized(sRegisteredRongyunMsgLock){
            sRegisteredRongyunMsgs.put(messagetype,  MsgInfo.create(clsmessagetype, clstype));
        }
    }

    /**
     * Returns the stored hash id for a registered tag, or -1 for an empty or unknown tag.
     */
    public static int getRongyunMessageContentClassId(String messagetype) {
        boolean isempty = TextUtils.isEmpty(messagetype);
        if (isempty) {
            return -1;
        }

        MsgInfo typeAndCls = null;
        int typeid = -1;
        synchronized(sRegisteredRongyunMsgLock){
            typeAndCls = sRegisteredRongyunMsgs.get(messagetype);
            if (typeAndCls != null) {
                typeid = typeAndCls.getClsId();
            }
        }
        return typeid;
    }

    /**
     * Used by toRCMessage, where null means the message cannot be rebuilt.
     */
    private static Class<? extends MessageContent> getRongyunMessageContentClass(String messagetype) {
        boolean isempty = TextUtils.isEmpty(messagetype);
        if (isempty) {
            return null;
        }
        MsgInfo typeAndCls = null;
        Class<? extends MessageContent> cls = null;
        synchronized(sRegisteredRongyunMsgLock){
            typeAndCls = sRegisteredRongyunMsgs.get(messagetype);
            if (typeAndCls != null) {
                cls = typeAndCls.getCls();
            }
        }
        return cls;
    }

    /**
     * Pairs a content class with its tag hash. The fields are assigned only in create, and the
     * private constructor leaves create as the only way to build one.
     */
    static class MsgInfo {
        private Class<? extends MessageContent> mCls;
        private int mClsId;

        private MsgInfo() {
        }

        public static MsgInfo create(Class<? extends MessageContent> mCls, int mClsId) {
            MsgInfo typeAndCls = new MsgInfo();
            typeAndCls.mCls = mCls;
            typeAndCls.mClsId = mClsId;
            return typeAndCls;
        }

        public Class<? extends MessageContent> getCls() {
            return mCls;
        }

        public int getClsId() {
            return mClsId;
        }
    }
}
