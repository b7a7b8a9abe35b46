/*
 * Holds the read state of one stored chat segment file. open locates
 * chat_<chatId>_<segmentId>.cmlog in the chatRecord download folder, the same name
 * ChatRecordManager.getRecordFile builds, and readLines returns the file's next lines in batches.
 * The readers are package-visible so ChatMsgSegmentManager.release can close them.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.common.download.DownloadUtil;
import com.torrovex.cmvideo.chat.request.result.ChatHistoryListResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ChatMsgSegmentRecordData {
    long position;
    FileReader fileReader;
    BufferedReader reader;
    public ArrayList<ChatHistoryListResult.ChatData> chats;
    public int[] stats = new int[3];
    public boolean hasMore;
    public int loadedCount;

    private String chatId;
    private long segmentId;
    private boolean opened;

    public final boolean open(String chatId, long segmentId) {
        this.chatId = chatId;
        this.segmentId = segmentId;

        String segmentIdStr = String.valueOf(segmentId);
        File dir = new File(getRecordDir());
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // Returns false without opening anything when the segment file has not been stored.
        File chatFile = new File(getRecordDir(), "chat_" + chatId + "_" + segmentIdStr + ".cmlog");
        if(!chatFile.exists()) {
            return false;
        }
        try {
            fileReader = new FileReader(chatFile);
            reader = new BufferedReader(fileReader);
            position = 0;
            hasMore = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        opened = true;
        return true;
    }

    /**
     * Reads up to 500 lines from where the reader stands; hasMore is true only when a full 500
     * came back, so a 1000-line file yields 500, then 500, then an empty list with hasMore false.
     * Returns null before a successful open or on a read error.
     */
    public final ArrayList<String> readLines() {
        ArrayList<String> lines = new ArrayList<>();

        if (reader == null) {
            return null;
        }
        try {
            String line;
            int count = 0;
            while (count < 500 && (line = reader.readLine()) != null) {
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

    private static String getRecordDir() {
        return DownloadUtil.getInstance().getDownloadDir("chatRecord", true);
    }
}
