package com.cmcm.user.recommend.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.recommend.presenter.BO.ContactBO;
import com.cmcm.user.recommend.presenter.BO.RecContactBO;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton, created through InstanceHolder, that reads the device contacts through
 * the application context.
 */
public class ContactsManager {
    private static final String logTag = ContactsManager.class.getCanonicalName();


    static private PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    private static final String[] projectionWithTimestamp = new String[]{ContactsContract
            .Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts
            .CONTACT_LAST_UPDATED_TIMESTAMP};
    /**
     * Selection argument "1" restricts results to contacts that have a phone number.
     */
    private static final String[] hasPhoneSelectionArgs = new String[]{"1"};
    private static final String[] latestProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP};
    /**
     * Shared mutable array: index 1 is overwritten on every getLatestContacts2 call, so concurrent
     * calls can see each other's timestamp.
     */
    private static final String[] latestSelectionArgs = new String[]{"1", ""};
    private static final String[] idNameProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

    private Context context = null;

    private ContactsManager() {
        context = BloodEyeApplication.getInstance();
    }

    public static ContactsManager getInstance() {
        return InstanceHolder.instance;
    }



    /**
     * Holds the newest update timestamp from the last getLatestContacts2 result, since rows come
     * newest first; unchanged when no rows match.
     */
    public long firstDataTime = 0;

    /*客户端如何获取最近的通讯录*/
    //规则：根据timestamp来获取之后更新且有电话的通讯录
    public final List<ContactBO> getLatestContacts2(long timeStamp) {
        latestSelectionArgs[1] = String.valueOf(timeStamp);
        ContentResolver cr = context.getContentResolver();
        // LIMIT is appended to the sort order because ContentResolver.query has no separate limit
        // parameter.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, latestProjection, "has_phone_number=? and " + ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?", latestSelectionArgs, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC LIMIT 1000");
        List<ContactBO> contacts = new ArrayList<>();
        if (null != cur) {
            try {
                while (cur.moveToNext()) {
                    String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    String id = cur.getString(idIndex);
                    String tmpStr = getContactPhone(id, cr);
                    {
                        // Only the first row is the newest, given the DESC order.
                        if (cur.isFirst()) {
                            firstDataTime = Long.parseLong(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)));
                        }
                    }
                    if (!TextUtils.isEmpty(tmpStr) && !TextUtils.isEmpty(displayName)) {
                        // tmpStr is already in international form, so reparsing yields the country
                        // code and national number separately.
                        Phonenumber.PhoneNumber pnb = ContactsManager.getInstance().parsePhoneNumber(tmpStr);
                        ContactBO bo = new ContactBO();
                        bo.setName(displayName);
                        bo.setCountryCode(pnb.getCountryCode() + "");
                        bo.setPhone(pnb.getNationalNumber() + "");
                        contacts.add(bo);
                    }
                }
            } finally {
                cur.close();
            }
        }
        return contacts;
    }

    /**
     * Pages through contacts 30 at a time ordered by sort_key; offset is the number of rows to
     * skip.
     */
    public final ArrayList<RecContactBO> getRecommendContacts(int offset) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        try {
            cur = cr.query(
                    ContactsContract.Contacts.CONTENT_URI, idNameProjection, "has_phone_number=?",
                    new String[]{"1"}, " sort_key LIMIT 30 OFFSET " + offset);
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationDelegate.reportBug(502, 1, e.getMessage());
        }
        //返回 的list
        ArrayList<RecContactBO> contacts = new ArrayList<>();
        if (null != cur) {
            try {
                while (cur.moveToNext()) {
                    String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    String id = cur.getString(idIndex);
                    String tmpStr = getContactPhone(id, cr);
                    Uri uriAlias = getContactPhotoUri(id, cr);
                    if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(tmpStr)) {
                        RecContactBO bo = new RecContactBO();
                        // The email field carries the display name, reason carries the phone and
                        // alias carries the photo URI or "".
                        bo.email = displayName;
                        bo.reason = tmpStr;
                        bo.alias = uriAlias == null ? "" : uriAlias.toString();
                        contacts.add(bo);
                    }
                }
            } finally {
                cur.close();
            }
        }
        return contacts;
    }

    /**
     * Returns the first number of the contact that parses as a valid mobile, in international
     * format, or "" if none does.
     */
    private String getContactPhone(@NonNull String cid, @Nullable ContentResolver cr) {
        if (TextUtils.isEmpty(cid))
            return "";
        if (cr == null) {
            cr = context.getContentResolver();
        }
        Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + cid, null, null);
        if (null != pCur) {
            try {
                while (pCur.moveToNext()) {
                    int phoneNoIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phone = pCur.getString(phoneNoIndex);
                    Phonenumber.PhoneNumber pn = parsePhoneNumber(phone);

                    if (pn != null && phoneNumberUtil.isValidNumber(pn)) {
                        Phonenumber.PhoneNumber phoneNumber = parsePhoneNumber(phone);
                        boolean bMobile = phoneNumber != null && phoneNumberUtil.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.MOBILE;
                        if (bMobile) {
                            return formatInternational(phone);
                        }
                    }
                }
            } finally {
                pCur.close();
            }
        }
        return "";
    }

    /**
     * Parses against the SIM region so numbers without a leading + are read as local; returns null
     * when parsing fails.
     */
    private static com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsePhoneNumber(String sPhone) {
        try {
            return phoneNumberUtil.parseAndKeepRawInput(sPhone, SimUtils.getRegionCode());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefixes a missing "+" and parses with no default region, so the number must start with a
     * country calling code.
     */
    public static com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parseNumberWithPlus(String number) {
        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        try {
            return phoneNumberUtil.parse(number, "");
        } catch (NumberParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param sPhone
     * @return <p>国际格式化</>
     */
    private static String formatInternational(String sPhone) {
        Phonenumber.PhoneNumber pn = parsePhoneNumber(sPhone);
        if (null == pn) {
            return "";
        }
        return phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * With a country code, "86" and "138..." become "+86138..." before formatting; without one,
     * the SIM region decides.
     */
    public static String formatPhone(String countryCode, String phone) {
        if (!TextUtils.isEmpty(countryCode)) {
            phone = "+" + countryCode + phone;
        }
        return formatInternational(phone);
    }

    /**
     * Returns the contact's URI only when a photo data row exists, otherwise null.
     */
    private Uri getContactPhotoUri(@NonNull String cid, @Nullable ContentResolver cr) {
        if (TextUtils.isEmpty(cid))
            return null;
        if (cr == null) {
            cr = context.getContentResolver();
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=" + cid + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the photo row was found; cid must be numeric or parseLong throws.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(cid));
    }

    static final class InstanceHolder {
        private static final ContactsManager instance = new ContactsManager();
    }


}
