/*
 * Reads an activity configuration file, a single JSON object, into maps supplied by the caller,
 * sorting each recognised key by kind. parseConfig streams the object key by key: numbers go to
 * intValues, strings to strValues, string or integer lists to arrayValues, and the
 * "activeContents" array to contentGroups keyed by country code. readStringArray, readIntArray and
 * readContentGroups each consume exactly one array from the shared reader, so the reader is left
 * at the next key. Unknown keys are skipped, and the maps are only added to, never cleared.
 */
package com.cmcm.game.leveltemplet.util;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.cmcm.game.leveltemplet.LevelTempletSrcManager.ValuesMap;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class LevelTempletJsonUtils {

    /**
     * The caller owns the four maps and sees entries as soon as they are read; if parsing throws
     * partway, entries already put stay in the maps. Each entry is stored under its JSON key name,
     * e.g. "countDownTime": 30 becomes intValues "countDownTime" → 30.
     */
    public static void parseConfig(String path, ValuesMap<Integer> intValues, 
        ValuesMap<ArrayList> arrayValues, ValuesMap<String> strValues, 
        ValuesMap<ValuesMap<String>> contentGroups) throws IOException{
        
        // The reader, and with it the FileReader, is closed on success and on failure.
        JsonReader reader = new JsonReader(new FileReader(path));
        try {
        reader.beginObject();
        while(reader.hasNext()){
            String name = reader.nextName();
            // Scalar keys are read without a null check, so a JSON null under any of them makes
            // nextString or nextInt throw.
            if(name.equals("activevid")){
                strValues.put("activevid", reader.nextString());
            }
            else if(name.equals("countryCodes") && reader.peek() != JsonToken.NULL){
                ArrayList<String> countryCodes = new ArrayList<>();
                arrayValues.put("countryCodes", countryCodes);
                readStringArray(reader, countryCodes);
            }
            else if(name.equals("activeName")){
                strValues.put("activeName", reader.nextString());
            }
            else if(name.equals("startTime")){
                strValues.put("startTime", reader.nextString());
            }
            else if(name.equals("endTime")){
                strValues.put("endTime", reader.nextString());
            }
            else if(name.equals("activeShowType")){
                intValues.put("activeShowType", reader.nextInt());
            }
            else if(name.equals("activeHostid") && reader.peek() != JsonToken.NULL){
                ArrayList<String> activeHostids = new ArrayList<>();
                arrayValues.put("activeHostid", activeHostids);
                readStringArray(reader, activeHostids);
            }
            else if(name.equals("activeKeyid") && reader.peek() != JsonToken.NULL){
                ArrayList<String> activeKeyids = new ArrayList<>();
                arrayValues.put("activeKeyid", activeKeyids);
                readStringArray(reader, activeKeyids);
            }
            else if(name.equals("countDownTime")){
                intValues.put("countDownTime", reader.nextInt());
            }
            else if(name.equals("interval")){
                intValues.put("interval", reader.nextInt());
            }
            else if(name.equals("showRankAndTopone")){
                intValues.put("showRankAndTopone", reader.nextInt());
            }
            else if(name.equals("rankRefreshTime")){
                intValues.put("rankRefreshTime", reader.nextInt());
            }
            else if(name.equals("showProgress")){
                intValues.put("showProgress", reader.nextInt());
            }
            else if(name.equals("progressDirection")){
                intValues.put("progressDirection", reader.nextInt());
            }
            else if(name.equals("activeGiftType")){
                intValues.put("activeGiftType", reader.nextInt());
            }
            else if(name.equals("allGift")){
                intValues.put("allGift", reader.nextInt());
            }
            else if(name.equals("usefulGifts") && reader.peek() != JsonToken.NULL){
                ArrayList<String> usefulGifts = new ArrayList<>();
                arrayValues.put("usefulGifts", usefulGifts);
                readStringArray(reader, usefulGifts);
            }
            else if(name.equals("levels")){
                intValues.put("levels", reader.nextInt());
            }
            else if(name.equals("levelValues") && reader.peek() != JsonToken.NULL){
                ArrayList<Integer> levels = new ArrayList<>();
                arrayValues.put("levelValues", levels);
                readIntArray(reader, levels);
            }
            else if(name.equals("normalTipDuration")){
                intValues.put("normalTipDuration", reader.nextInt());
            }
            else if(name.equals("showInfoDialog")){
                intValues.put("showInfoDialog", reader.nextInt());
            }
            else if(name.equals("detailH5")){
                strValues.put("detailH5", reader.nextString());
            }
            else if(name.equals("rankH5")){
                strValues.put("rankH5", reader.nextString());
            }
            else if(name.equals("activeContents") && reader.peek() != JsonToken.NULL) {
                readContentGroups(reader, contentGroups);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        } finally {
            reader.close();
        }
    }

    /**
     * Consumes one array of strings and appends them in file order; a null, object or array
     * element makes nextString throw. The parameter serves every string list, not only gifts.
     */
    private static void readStringArray(JsonReader reader, ArrayList<String> usefulGifts) throws IOException {
        reader.beginArray();
        while(reader.hasNext()){
            usefulGifts.add(reader.nextString());
        }
        reader.endArray();
    }
    
    /**
     * Works like readStringArray, except that each element goes through nextInt.
     */
    private static void readIntArray(JsonReader reader, ArrayList<Integer> levels) throws IOException {
        reader.beginArray();
        while(reader.hasNext()){
            levels.add(reader.nextInt());
        }
        reader.endArray();
    }

    /**
     * Expects an array of objects like
     * {"countryCode":"US","list":[{"contentName":"title","contentValue":"Hi"}]}, and that group
     * ends up under "US" holding title → Hi. Within a list, entries with a missing or empty
     * contentName are dropped, while a missing contentValue is stored as null.
     */
    private static void readContentGroups(JsonReader reader, ValuesMap<ValuesMap<String>> contentGroups) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            String countryCode = null;
            ValuesMap<String> contentlist = null;
            while(reader.hasNext()){
                String name = reader.nextName();
                if(name.equals("countryCode")){
                    countryCode = reader.nextString();
                }else if(name.equals("list") && reader.peek() != JsonToken.NULL){
                    contentlist = new ValuesMap<String>();

                    reader.beginArray();
                    while(reader.hasNext()){
                        reader.beginObject();
                        String contentName = null;
                        String contentValue = null;
                        // Keys other than contentName and contentValue are skipped here, so the
                        // reader stays in step.
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (name.equals("contentName")) {
                                contentName = reader.nextString();
                            } else if (name.equals("contentValue")) {
                                contentValue = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        if(!TextUtils.isEmpty(contentName)){
                            contentlist.put(contentName,contentValue);
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }

            // A group is stored only when it has a non-empty countryCode and a non-null "list"; an
            // empty list still counts. The check runs after the whole object is read, so the two
            // keys may come in either order.
            if(!TextUtils.isEmpty(countryCode) && contentlist != null){
                contentGroups.put(countryCode,contentlist);
            }

            reader.endObject();
        }
        reader.endArray();
    }
}
