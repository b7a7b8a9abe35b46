/*
 * Parses a JSON animation config (canvas size, frame rate, frame count, and sprites with per-frame
 * matrices) into public fields and parallel lists. Each sprite's matrices are packed into one
 * native buffer through VVGiftPlayerRuntime. Loading runs from a file or raw resource to bytes,
 * then to a UTF-8 string, a JSONObject, and field checks. Each layer returns 0 or a negative code
 * and shifts failures from the layer below, so the number shows where it failed: a missing "fps"
 * gives -12, then -112 from loadConfigBuffer, then -1112 from loadConfigFile. The lists are only
 * appended to, so loading twice into one instance adds a second set of sprites.
 */
package com.cmcm.vvmedia.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cmcm.vvmedia.runtime.VVGiftPlayerRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VVMatrixConfig {
    /**
     * The three lists line up by index: tag, number of matrix entries, and packed matrix buffer of
     * the same sprite.
     */
    public ArrayList<String> mSpriteTags;
    public ArrayList<Integer> mSpriteFrames;
    public ArrayList<byte[]> mSpriteMatrix;
    public int mFps;
    public int mFrames;
    public int mImageCanvasWidth;
    public int mImageCanvasHeight;

    public VVMatrixConfig() {
        mSpriteTags = new ArrayList<>();
        mSpriteFrames = new ArrayList<>();
        mSpriteMatrix = new ArrayList<>();
    }
    /**
     * True when any scalar is not positive, any list is empty, or the tag and matrix counts
     * differ. The size of mSpriteFrames is not compared.
     */
    public boolean invalid() {
        if (mFps <= 0) return true;
        else if (mFrames <= 0) return true;
        else if (mImageCanvasWidth <= 0) return true;
        else if (mImageCanvasHeight <= 0) return true;
        else if (mSpriteTags.size() <= 0) return true;
        else if (mSpriteFrames.size() <= 0) return true;
        else if (mSpriteMatrix.size() <= 0) return true;
        else if (mSpriteTags.size() != mSpriteMatrix.size()) return true;
        return false;
    }
    // load
    public int loadConfigFile( String configPath ) {
        // Codes -1 to -4 cover path problems found before anything is opened.
        if (TextUtils.isEmpty(configPath))
            return -1;
        
        File configFile = new File(configPath);
        if (!configFile.exists())
            return -2;
        if (!configFile.isFile())
            return -3;
        
        long fileSize = configFile.length();
        if (fileSize <= 0)
            return -4;
        
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(configFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputStream == null)
            return -10;
        
        // The whole file is read with a single read call into a buffer of its reported length.
        byte[] buffer = new byte[(int)fileSize];
        
        int readSize = 0;
        try {
            readSize = inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, whether or not the read threw.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the read threw, readSize stays 0, so that case also gives -20.
        if (fileSize != readSize) {
            return -20;
        }
        
        // Buffer failures are shifted by 1000: invalid JSON gives -11 here, and the caller gets
        // -1011.
        int ret = loadConfigBuffer(buffer);
        if (ret != 0)
            return ret - 1000;
        
        return 0;
    }
    public int loadConfigResourece( Resources resources, int id ) {
        if (null == resources)
            return -1;
        
        InputStream is = resources.openRawResource(id);
        if (null == is)
            return -2;
        
        byte[] buffer = null;
        int sizeRead = 0;
        int sizeTotal = 0;
        try {
            // available() is taken as the total size. If it is 0, the buffer stays null and both
            // sizes stay 0, so the -20 check passes and loadConfigBuffer returns -1, which becomes
            // -1001.
            sizeTotal = is.available();
            if (sizeTotal > 0) {
                buffer = new byte[sizeTotal];
                sizeRead = is.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (sizeTotal != sizeRead)
            return -20;
        
        int ret = loadConfigBuffer(buffer);
        if (ret != 0)
            return ret - 1000;
        
        return 0;
    }
    public int loadConfigBuffer( byte[] buffer ) {
        if (null == buffer || buffer.length <= 0)
            return -1;
        
        String configString = null;
        try {
            configString = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A buffer that decodes to an empty string is rejected before JSON parsing.
        if (null == configString || configString.length() <= 0)
            return -10;
        // json
        JSONObject configObj = null;
        try {
            configObj = new JSONObject(configString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == configObj)
            return -11;
        
        // JSON failures are shifted by 100: no sprites gives -14 here, so this method returns
        // -114.
        int ret = loadConfigJson(configObj);
        if (ret != 0)
            return ret - 100;
        
        return 0;
    }
    public int loadConfigJson( JSONObject object ) {
        if (null == object)
            return -1;
        
        if (object.length() <= 0)
            return -2;
        
        // optInt defaults to 0, so a missing or non-numeric field fails the same way as a
        // non-positive value. The checks run in order and each field is assigned before it is
        // tested, so fields read before the first failure keep their new values.
        mImageCanvasWidth = object.optInt("cwidth", 0);
        if (mImageCanvasWidth <= 0)
            return -10;
        
        mImageCanvasHeight = object.optInt("cheight", 0);
        if (mImageCanvasHeight <= 0)
            return -11;
        
        mFps = object.optInt("fps", 0);
        if (mFps <= 0)
            return -12;
        
        mFrames = object.optInt("frames", 0);
        if (mFrames <= 0)
            return -13;
        
        JSONArray sprites = object.optJSONArray("sprites");
        if (null == sprites || sprites.length() <= 0)
            return -14;
        
        // A bad sprite returns at once, but sprites added before it stay in the lists.
        for (int i = 0; i < sprites.length(); i++) {
            JSONObject sprite = sprites.optJSONObject(i);
            if (null == sprite || sprite.length() <= 0)
                return -20;
            
            String tag = sprite.optString("tag");
            if (TextUtils.isEmpty(tag))
                return -21;
            
            JSONArray matrices = sprite.optJSONArray("matrices");
            if (null == matrices || matrices.length() <= 0)
                return -22;
            
            byte[] matrix = loadSpriteMatrix(tag, matrices);
            if (null == matrix || matrix.length <= 0)
                return -23;
            
            mSpriteTags.add(tag);
            // A sprite's frame count is its number of matrix entries. Nothing compares it with
            // mFrames.
            mSpriteFrames.add(matrices.length());
            mSpriteMatrix.add(matrix);
        }
        
        return 0;
    }
    protected byte[] loadSpriteMatrix( String tag, JSONArray matrices ) {
        if (TextUtils.isEmpty(tag))
            return null;
        
        if (null == matrices || matrices.length() <= 0)
            return null;
        
        // One native buffer holds every frame of the sprite and is filled by frame index.
        byte[] resultBuffer = VVGiftPlayerRuntime.allocMatrixBuffer(matrices.length());
        if (null == resultBuffer)
            return null;
        
        for (int i = 0; i < matrices.length(); i++) {
            JSONObject matrix = matrices.optJSONObject(i);
            if (null == matrix)
                return null;
            
            // an empty entry fills the frame with zeros
            if (matrix.length() <= 0) {
                if (0 != VVGiftPlayerRuntime.fillMatrixData(resultBuffer, i, 0, 0, 0, 0, 0, 0, 0))
                    return null;
                continue;
            }
            
            // An entry must have exactly seven keys. Their names are not checked, and optDouble
            // returns NaN for any key that is absent.
            if (7 != matrix.length())
                return null;
            
            // Any nonzero return from the native fill discards the whole sprite, and
            // loadConfigJson then reports -23.
            if (0 != VVGiftPlayerRuntime.fillMatrixData(resultBuffer, i,
                    (float)matrix.optDouble("ia"),
                    (float)matrix.optDouble("iw"),
                    (float)matrix.optDouble("ih"),
                    (float)matrix.optDouble("a"),
                    (float)matrix.optDouble("d"),
                    (float)matrix.optDouble("tx"),
                    (float)matrix.optDouble("ty")
            ))
                return null;
        }
        
        return resultBuffer;
    }
}
