/*
 * IM message content carrying a list of task-bonus chest descriptions, built either from a JSON
 * string or from a Parcel. The JSON constructor reads the "measure" array into TaskBonusBean
 * objects and then the common fields the base class handles. The Parcel path writes and reads the
 * list first and the common data second. TaskBonusBean is itself Parcelable so ParcelUtils can
 * write the list.
 */
package com.torrovex.cmvideo.chat.taskbonus;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag(value = "calvatra:studiotreasurebox")
public class TaskBonusMessages extends CMBaseMsgContent {


    /**
     * Null when the JSON constructor fails before assignment, and an empty list when the JSON has
     * no "measure" array.
     */
    private List<TaskBonusBean> messageBean;


    public static class TaskBonusBean implements Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them, not in declaration order;
         * phase comes fourth here although it is declared last.
         */
        protected TaskBonusBean(Parcel in) {
            boxId = in.readString();
            link = in.readString();
            image = in.readString();
            phase = in.readInt();
            taskSchedule = in.readInt();
            phaseText = in.readString();
            current = in.readInt();
            nextStandardCurrent = in.readInt();
            standardMeasure = in.readInt();
            bulletType = in.readInt();
            bulletText = in.readString();
            boxPhase = in.readInt();
        }

        public static final Creator<TaskBonusBean> CREATOR = new Creator<TaskBonusBean>() {
            @Override
            public TaskBonusBean createFromParcel(Parcel in) {
                return new TaskBonusBean(in);
            }

            @Override
            public TaskBonusBean[] newArray(int size) {
                return new TaskBonusBean[size];
            }
        };

        public String boxId;

        public String link;

        public String image;

        public int taskSchedule;

        public String phaseText;

        public int current;

        public int nextStandardCurrent;
        public int standardMeasure;

        public int bulletType;
        public String bulletText;
        public int boxPhase;
        public int phase;

        public TaskBonusBean(){

        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(boxId);
            dest.writeString(link);
            dest.writeString(image);
            dest.writeInt(phase);
            dest.writeInt(taskSchedule);
            dest.writeString(phaseText);
            dest.writeInt(current);
            dest.writeInt(nextStandardCurrent);
            dest.writeInt(standardMeasure);
            dest.writeInt(bulletType);
            dest.writeString(bulletText);
            dest.writeInt(boxPhase);
        }
    }

    /**
     * Any failure, including malformed JSON, is caught and printed; readCommonDataFromJson is then
     * skipped as well, since it runs after parsing.
     */
    public TaskBonusMessages(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONArray measureArray = object.optJSONArray("measure");
            this.messageBean = parseJsonByType(measureArray);
            this.readCommonDataFromJson(object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Missing keys fall back to "" for strings and 0 for ints. An element that is not an object
     * makes optJSONObject return null, so the next optString throws a NullPointerException, which
     * the constructor catches, leaving messageBean null.
     */
    private List<TaskBonusBean> parseJsonByType(JSONArray array) throws JSONException {
        if (array == null) {
            return new ArrayList<>();
        }
        List<TaskBonusBean> taskBonusBeanList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            TaskBonusBean taskBonusBean = new TaskBonusBean();
            JSONObject object = array.optJSONObject(i);
            // JSON keys differ from field names: "img" fills image and snake_case keys fill
            // camelCase fields.
            taskBonusBean.boxId = object.optString("boxid");
            taskBonusBean.link = object.optString("link");
            taskBonusBean.image = object.optString("img");
            taskBonusBean.phase = object.optInt("phase");
            taskBonusBean.taskSchedule = object.optInt("task_schedule");
            taskBonusBean.phaseText = object.optString("phase_text");
            taskBonusBean.current = object.optInt("current");
            taskBonusBean.nextStandardCurrent = object.optInt("next_standard_current");
            taskBonusBean.standardMeasure = object.optInt("standard_measure");
            taskBonusBean.bulletType = object.optInt("bullet_type");
            taskBonusBean.bulletText = object.optString("bullet_text");
            taskBonusBean.boxPhase = object.optInt("box_phase");

            taskBonusBeanList.add(taskBonusBean);
        }
        return taskBonusBeanList;
    }



    /**
     * Returns 0.0 for every index.
     */
    @Override
    public double probabilityOfSend(int i) {
        return 0.0D;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 0.0D;
    }

    public List<TaskBonusBean> getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(List<TaskBonusBean> messageBean) {
        this.messageBean = messageBean;
    }


    public TaskBonusMessages(Parcel in) {
        messageBean = ParcelUtils.readListFromParcel(in, TaskBonusBean.class);
        this.readCommonDataFromParcel(in);
    }

    /**
     * List first, then common data, the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, messageBean);
        this.writeCommonDataToParcel(dest);

    }

    public static final Creator<TaskBonusMessages> CREATOR = new Creator<TaskBonusMessages>() {
        @Override
        public TaskBonusMessages createFromParcel(Parcel in) {
            return new TaskBonusMessages(in);
        }

        @Override
        public TaskBonusMessages[] newArray(int size) {
            return new TaskBonusMessages[size];
        }
    };
}
