/*
 * Turns chat history text, one JSON message per CRLF-separated line, into a list of ChatData whose
 * msgTimestamp is divided by 1000. getPosInArray works on that growing list with an int[3] cursor.
 * It first appends more lines, either from the ChatRecordManager singleton or from a given segment
 * record, and then finds the index range of messages at one timestamp. A parsed result is marked
 * with status 200, which isSuccess checks.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.google.gson.Gson;
import com.torrovex.cmvideo.chat.util.ChatMsgSegmentRecordData;
import com.torrovex.cmvideo.chat.util.ChatRecordManager;
import com.torrovex.db.Keepbase;

import java.util.ArrayList;

public class ChatHistoryListResult implements Keepbase {
    public ArrayList<ChatData> arrayList;
    public int status;
    public ChatHistoryListResult() {
        arrayList = new ArrayList<ChatData>();
    }

    public static ChatHistoryListResult parse(String jsonString) {

        // Lines are split on CRLF only, so a bare LF leaves two records on one line and that line
        // fails to parse.
        String[] datas = jsonString.split("\r\n");
        if (datas == null) {
            return null;
        }

        Gson gson = new Gson();
        ChatHistoryListResult chatHistoryListResult = new ChatHistoryListResult();
        boolean hasErrorData = false;
        for (String singleData: datas) {
            try {
                ChatData chatData = gson.fromJson(singleData, ChatData.class);
                // Integer division drops the remainder, so 1700000000123 becomes 1700000000; every
                // comparison in getPosInArray uses this reduced value.
                chatData.msgTimestamp = chatData.msgTimestamp / 1000;
                chatHistoryListResult.arrayList.add(chatData);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                hasErrorData = true;
            }
        }

        // Null only when at least one line failed and none parsed; empty input with no failing
        // line still returns status 200 with an empty list.
        if (hasErrorData && chatHistoryListResult.arrayList.isEmpty()) {
            return null;
        }
        chatHistoryListResult.status = 200;
        return chatHistoryListResult;
    }

    /**
     * Same rules as parse, but the lines arrive already split, for example from readLines.
     */
    public static ChatHistoryListResult parse2(
            ArrayList<String> arrayString) {
        Gson gson = new Gson();
        ChatHistoryListResult chatHistoryListResult = new ChatHistoryListResult();
        boolean hasErrorData = false;
        for (String singleData: arrayString) {
            try {
                ChatData chatData = gson.fromJson(singleData, ChatData.class);
                chatData.msgTimestamp = chatData.msgTimestamp / 1000;
                chatHistoryListResult.arrayList.add(chatData);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                hasErrorData = true;
            }
        }

        if (hasErrorData && chatHistoryListResult.arrayList.isEmpty()) {
            return null;
        }
        chatHistoryListResult.status = 200;
        return chatHistoryListResult;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    public class Content implements Keepbase {
        public int type;

        public String vid;
        public String uid;
        public String name;
        public int giftcount;   // 礼物数量
        public String fuid;
        public String fname;
        public int count;
        public String message;
        public int bozhume;
        public int color;
        public String content;
        public String animationType;
        public String giftImage;
        public String orderstamp;
        public String mmfile;
        public String logo;
        public String downloaduri;
        public String param2;
        public User user;
        public String param1;
        public String commonData;
        public String extra;
    }

    public class User implements Keepbase {
        public String id;
        public String name;
        public String icon; // 用户头像
    }

    public class ChatData implements Keepbase {
        public String fromUserId;
        public String toUserId;
        public String objectName;
        public long msgTimestamp;   // 消息时间戳
        public String channelType;
        public String timestamp;
        public Content content;
    }

    /**
     * lastPosition[2] is the cursor kept between calls, and [0] and [1] receive the start and end
     * index found. Both are reset to 0 first, so they stay 0 when the guard below skips the work.
     * The walks only find the matching run if chatDatas is ordered by ascending msgTimestamp.
     */
    public static void getPosInArray(int[] lastPosition, ArrayList<ChatData> chatDatas, long timeStampIn, ChatMsgSegmentRecordData csrd) {
        int pos = lastPosition[2];
        lastPosition[0] = 0;
        lastPosition[1] = 0;

        ChatRecordManager chatRecordManager = ChatRecordManager.getInstance();
        // Work goes on only if items exist past the cursor or the record manager reports more
        // lines to read.
        if (chatDatas != null && (chatDatas.size() > pos + 1 || chatRecordManager.hasMore)) {
            if (csrd == null) {
                // Reads more only when fewer than 50 items remain from the cursor. The new items
                // are appended before the search, so they are visible to it.
                if (ChatRecordManager.getInstance().hasMore && chatDatas.size() - pos < 50) {
                    ArrayList<String> listRaw = chatRecordManager.readLines();

                    if (listRaw != null) {
                        ChatHistoryListResult hl = ChatHistoryListResult.parse2(listRaw);


                        if (hl != null && hl.isSuccess()) {
                            chatDatas.addAll(hl.arrayList);
                        }
                    }
                }
            }
            else {
                //多段记录
                if (csrd.hasMore && chatDatas.size() - pos < 50) {
                    ArrayList<String> listRaw = csrd.readLines();

                    if (listRaw != null) {
                        ChatHistoryListResult hl = ChatHistoryListResult.parse2(listRaw);


                        if (hl != null && hl.isSuccess()) {
                            chatDatas.addAll(hl.arrayList);
                        }
                    }
                }
            }


            // When the item at the cursor is later than the target, the cursor steps back only
            // across items exactly equal to timeStampIn. Example: stamps [10,20,20,30], cursor 3
            // and target 20 move pos to 1.
            if (pos < chatDatas.size() && chatDatas.get(pos).msgTimestamp > timeStampIn) {
                while(pos > 0 && chatDatas.get(pos -1).msgTimestamp == timeStampIn) {
                    pos--;
                }
            }
            else if (pos < chatDatas.size() && chatDatas.get(pos).msgTimestamp < timeStampIn) {
                while(pos + 1 < chatDatas.size() && chatDatas.get(pos + 1).msgTimestamp < timeStampIn) {
                    pos++;
                }
            }

            // At the last index the start becomes the previous cursor, not pos, and the forward
            // walk is skipped.
            if (pos == chatDatas.size() - 1) {//最后一条消息
                lastPosition[0] = lastPosition[2];
                lastPosition[1] = pos;
                lastPosition[2] = pos;
                return;
            }

            lastPosition[0] = pos;

            // Extends the end over the following items equal to the target. In the cursor-3
            // example, pos goes from 1 to 2, giving [0]=1, [1]=2 and a new cursor of 2.
            while(pos + 1 < chatDatas.size() && chatDatas.get(pos + 1).msgTimestamp == timeStampIn) {
                pos++;
            }

            lastPosition[1] = pos;
            lastPosition[2] = pos;
        }
    }

}
