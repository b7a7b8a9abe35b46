/*
 * Singleton that reads a chat's stored record file and owns the download observer tied to it.
 * Static helpers map a chat id and segment id to chat_<chatId>_<segmentId>.cmlog in the chatRecord
 * download folder, and hasRecord only checks that this file exists. open reads chat_<chatId>.cmlog
 * for the current chatId, and readLines returns it in batches of up to 500 lines. close cancels
 * reading, detaches the observer for downloadUrl, closes the readers and also releases
 * ChatMsgSegmentManager.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.common.download.DownloadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ChatRecordManager {
    private static ChatRecordManager instance;
    public String downloadUrl;
    public String chatId;
    /**
     * Volatile so that close on another thread stops a running readLines loop between lines.
     */
    public volatile boolean cancelled = false;
    public boolean hasMore;

    private FileReader fileReader;
    private BufferedReader reader;
    private long position;

    private boolean opened;

    private ChatRecordManager() {
    }

    public static ChatRecordManager getInstance() {
        if (instance == null) {
            instance = new ChatRecordManager();
        }
        return instance;
    }

    public static boolean hasRecord(String chatId, String segmentId) {
        File chatFile = getRecordFile(chatId, segmentId);
        return chatFile.exists();
    }

    /**
     * Creates the record folder as a side effect, so even hasRecord may create it.
     */
    public static File getRecordFile(String chatId, String segmentId) {
        File dir = new File(getRecordDir());
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return new File(getRecordDir(), "chat_" + chatId + "_" + segmentId + ".cmlog");
    }

    /**
     * chatId must be set first; open also clears cancelled so that reading works again after an
     * earlier close.
     */
    public final boolean open() {
        File file = getChatFile();
        if(!file.exists()) {
            return false;
        }
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            position = 0;
            hasMore = true;
            cancelled = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        opened = true;
        return true;
    }

    public final ArrayList<String> readLines() {
        if (!opened) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<>();

        if (reader == null) {
            return null;
        }
        try {
            String line;
            int count = 0;
            // A cancel from another thread ends the batch early, and hasMore is then false unless
            // 500 lines were already read.
            while (!cancelled && count < 500 && (line = reader.readLine()) != null) {
                lines.add(line);
                count++;
            }
            hasMore = (count >= 500);
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * opened stays true after close, so a later readLines returns null through the reader check
     * rather than the opened check.
     */
    public final void close() {
        cancelled = true;

        DownloadUtil.getInstance().detachObserver(downloadUrl);
        downloadUrl = null;

        position = 0;

        if(fileReader != null) {
            try {
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fileReader = null;
            }
        }
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                reader = null;
            }
        }
        // Closing the chat record also tears down all segment state and the segment worker thread.
        ChatMsgSegmentManager.getInstance().release();
    }

    public final File getChatFile() {
        File dir = new File(getRecordDir());
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return new File(getRecordDir(), "chat_" + chatId + ".cmlog");
    }

    public static String getRecordDir() {
        return DownloadUtil.getInstance().getDownloadDir("chatRecord", true);
    }
}
