/*
 * Carries a PK surprise-reward notice: uid and pkid, plus a nickname, a description and the
 * diamond counts. Its public fields are filled from UTF-8 JSON by the byte[] constructor or from a
 * Parcel, and encode and writeToParcel write them back. JSON leaves missing strings empty and
 * missing ints at 0, and "total" travels under the key "totalDiamonds". getSpannableString turns
 * desc into display text: it colours the nickname and the diamond number, and puts a scaled
 * diamond icon just before the number.
 */
package com.cmcm.game.pkgame.message;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:livepksurprise", flag = 3)
public class PKGameSurpriseContent extends com.calvatra.immsgmodel.BaseContent {

    // filed
    public String uid;
    public String pkid;

    // detail
    public String nickname;
    public String desc;
    /**
     * Must be non-negative for getSpannableString to style the text, since its decimal form is
     * what gets searched for in desc.
     */
    public int diamonds;
    public int total;

    /**
     * A raw Parcelable.Creator whose createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PKGameSurpriseContent> CREATOR = new Parcelable.Creator() {
        public PKGameSurpriseContent createFromParcel(Parcel source) {
            return new PKGameSurpriseContent(source);
        }

        public PKGameSurpriseContent[] newArray(int size) {
            return new PKGameSurpriseContent[size];
        }
    };

    /**
     * For senders, who fill the public fields and then call encode.
     */
    public PKGameSurpriseContent() {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObjectRoot = new JSONObject();

        try {
            // filed
            jsonObjectRoot.put("uid", uid);
            jsonObjectRoot.put("pkid", pkid);

            // detail
            jsonObjectRoot.put("nickname", nickname);
            jsonObjectRoot.put("desc", desc);
            jsonObjectRoot.put("diamonds", diamonds);
            // The JSON key differs from the field name, and the byte[] constructor reads this same
            // key.
            jsonObjectRoot.put("totalDiamonds", total);

            writeCommonDataToJson(jsonObjectRoot);
        } catch (JSONException e) {
            // Swallowed, so a failed put leaves out the later keys and the common data.
            e.getMessage();
        }

        try {
            return jsonObjectRoot.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public PKGameSurpriseContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // filed
            uid = jsonObject.optString("uid");
            pkid = jsonObject.optString("pkid");
            // detail
            nickname = jsonObject.optString("nickname");
            desc = jsonObject.optString("desc");
            diamonds = jsonObject.optInt("diamonds");
            total = jsonObject.optInt("totalDiamonds");

            // Skipped if the JSON fails to parse, because it comes after the field reads inside
            // the same try.
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public double probabilityOfShow(int type) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int type) {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field, and the
        // two ints come last before the common data.
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, pkid);
        // detail
        ParcelUtils.writeToParcel(dest, nickname);
        ParcelUtils.writeToParcel(dest, desc);
        ParcelUtils.writeToParcel(dest, diamonds);
        ParcelUtils.writeToParcel(dest, total);

        writeCommonDataToParcel(dest);
    }

    public PKGameSurpriseContent(Parcel source) {
        uid = ParcelUtils.readFromParcel(source);
        pkid = ParcelUtils.readFromParcel(source);
        // detail
        nickname = ParcelUtils.readFromParcel(source);
        desc = ParcelUtils.readFromParcel(source);
        diamonds = ParcelUtils.readIntFromParcel(source);
        total = ParcelUtils.readIntFromParcel(source);

        readCommonDataFromParcel(source);
    }

    @Override
    public String toString() {
        return "PKGameAcceptContent{" +
                "uid='" + uid + '\'' +
                ", pkid=" + pkid +
                ", diamonds=" + diamonds +
                ", total=" + total +
                '}';
    }

    public SpannableStringBuilder getSpannableString(){
        try {
            // An empty nickname or a negative count skips styling and returns plain desc. Any
            // exception inside, such as a null desc, is caught and leads to the same fallback.
            if (!TextUtils.isEmpty(nickname) && diamonds >= 0){
                String diamondsString = ""+diamonds;
                String show = desc;
                int nickStart = show.indexOf(nickname);
                // Uses the first occurrence of the number's digits, which can fall inside other
                // text such as the nickname if it contains them.
                int firstDiamondEnd = show.indexOf(diamondsString);
                // If either the nickname or the number is not found, the plain fallback is used.
                if (nickStart!=-1 && firstDiamondEnd!=-1){
                    String front = show.substring(0,firstDiamondEnd);
                    String end = show.substring(firstDiamondEnd);
                    show = front + '\u00A0' + end;
                    // The index is searched again because the insertion shifted the number right
                    // by one. The nickname index is shifted as well when the nickname sits after
                    // the insertion point.
                    if (nickStart >= firstDiamondEnd) {
                        nickStart++;
                    }
                    int secondDiamondStart = show.indexOf(diamondsString);
                    SpannableStringBuilder builder = new SpannableStringBuilder(show);
                    ForegroundColorSpan span = new ForegroundColorSpan(ApplicationDelegate.getContext().getResources().getColor(R.color.tab_click));
                    builder.setSpan(span, nickStart, nickStart+nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ApplicationDelegate.getContext().getResources().getColor(R.color.tab_click)),
                            secondDiamondStart, secondDiamondStart+diamondsString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Bitmap bitmap = ((BitmapDrawable) ApplicationDelegate.getContext().getResources().getDrawable(R.drawable.k_diamond)).getBitmap();
                    // The icon bitmap is scaled to a 12sp square so it sits in line with the text.
                    bitmap = Bitmap.createScaledBitmap(bitmap, DimenUtils.spToPx(12f),DimenUtils.spToPx(12f), true);
                    // the diamond icon replaces the non-breaking space inserted before the number
                    builder.setSpan(new ImageSpan(ApplicationDelegate.getContext().getApplicationContext(), bitmap, ImageSpan.ALIGN_BOTTOM), secondDiamondStart-1, secondDiamondStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    return builder;
                }
            }
        }catch (Exception e){}
        // Fallback with no styling.
        return new SpannableStringBuilder(desc);
    }


}
