/*
 * Loads the device's contact phone numbers once into a process-wide list, and answers name lookups
 * and a short list of recent callers. The first getInstance call runs init, which queries the
 * contacts provider sorted by sort key and normalises each number through adjustNumber. Later
 * getInstance calls return the same object and ignore the context passed in. getName scans that
 * cached list, while getRecommentContacts queries the call log afresh on each call, applies the
 * same normalisation and keeps only numbers starting with 1 and not 400.
 */
package cn.xf125.pyzl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import cn.xf125.pyzl.bo.PhoneBo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.albenia.util.StringUtils;

public class PhoneHelper {

    private List<PhoneBo> phoneList = new ArrayList<PhoneBo>();

    private Context mContext;

    /**
     * Caps the recommendation list: the call-log loop stops once it holds more than 3 * 2 + 1 = 7
     * entries, so at most 8 are returned.
     */
    private final int LATEST_CONTACT_NUM = 3;

    private static PhoneHelper instance = null;

    private PhoneHelper(Context context) {
        this.mContext = context;
        phoneList = init();
    }

    /**
     * The contact list is read only when the instance is created, so contacts changed afterwards
     * are not reflected in getPhoneList or getName.
     */
    public static PhoneHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneHelper(context);
        }
        return instance;
    }

    public List<PhoneBo> getPhoneList() {
        return phoneList;
    }

    /**
     * Returns the name of the first cached contact whose number matches under
     * PhoneNumberUtils.compare, which tolerates formatting differences. When no contact matches,
     * it falls back to the number itself.
     */
    public String getName(String number) {
        String name = number;
        for (int i = 0; i < phoneList.size(); i++) {
            PhoneBo phone = phoneList.get(i);
            boolean equals = PhoneNumberUtils.compare(number, phone.getNumber());
            if (equals) {
                name = phone.getName();
                break;
            }
        }
        return name;
    }

    public List<PhoneBo> getRecommentContacts() {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Limits the query to the 50 newest call-log rows by appending a SQL limit to the sort
            // order.
            cursor = cr.query(Calls.CONTENT_URI, new String[] {
                    Calls.NUMBER,
                    Calls.CACHED_NAME,
                    Calls.TYPE,
                    Calls.DATE,
                    Calls.DURATION
            }, null, null, Calls.DATE + " DESC limit 50");
            HashMap<String, PhoneBo> map = new HashMap<String, PhoneBo>();
            List<PhoneBo> list = new ArrayList<PhoneBo>();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    long time = cursor.getLong(cursor.getColumnIndex(Calls.DATE));

                    number = adjustNumber(number);
                    // Skips numbers that are empty or do not start with 1 after normalisation; for
                    // example "+86 138..." becomes "138..." and is kept, while "010..." is
                    // dropped.
                    if (StringUtils.isEmpty(number) || number.startsWith("400") || !number.startsWith("1")) {
                        continue;
                    }
                    // The map de-duplicates by normalised number, so each caller appears once with
                    // the time of their newest call, because rows arrive newest first.
                    if (!map.containsKey(number)) {
                        PhoneBo phone = new PhoneBo(name, number, "#", time);
                        list.add(phone);
                        map.put(number, phone);
                        if (list.size() > LATEST_CONTACT_NUM * 2 + 1) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Reorders the collected entries by PhoneBo's compareTo.
            Collections.sort(list);
            map.clear();
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every phone row from the contacts provider, ordered by primary sort key. A contact
     * with several numbers yields one PhoneBo per number, each with time 0.
     */
    private List<PhoneBo> init() {
        List<PhoneBo> list = new ArrayList<PhoneBo>();
        // get the repository of Contacts
        ContentResolver resolver = mContext.getContentResolver();

        // query phone number
        final String projection[] = {
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null,
                    null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String sortkey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    number = adjustNumber(number);

                    PhoneBo phone = new PhoneBo(name, number, sortkey, 0L);
                    list.add(phone);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes spaces, then strips at most one leading prefix, checked in this order: 12593, +86,
     * 86. For example, "+86 139 1234 5678" becomes "13912345678". Empty or null input is returned
     * unchanged.
     */
    private static String adjustNumber(String number) {
        if (!StringUtils.isEmpty(number)) {
            number = number.replaceAll(" ", "");
            if (number.startsWith("12593")) {
                number = number.substring(5);
            } else if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("86")) {
                number = number.substring(2);
            }
            return number;
        }
        return number;
    }
}
