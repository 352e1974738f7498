package com.lanveria.extension;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the phone's address book in the background and answers Lua, under the event name it is
 * given, with [{"name":...,"phone":...},...]; a failure when the book cannot be read.
 */
public class Contacts extends AsyncTask<String, Void, String> {
    private String event;

    @Override
    protected String doInBackground(String... params) {
        // Kept in a field so onPostExecute, which only receives the result, answers under the same
        // event name.
        event = params[0];
        Cursor cursor = null;
        try {
            // The projection's order sets the indexes read below: 0 is the name, 1 the number.
            cursor = AppActivity.mActivity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null);
            // A null cursor is treated as a failure. An empty address book gives "[]".
            if (cursor == null) {
                return null;
            }
            JSONArray list = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("phone", cursor.getString(1));
                list.put(contact);
            }
            return list.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, the early returns included, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                // A null result reaches Lua as the failure.
                HandlerManager.getHandlerManager().luaCallEvent(event, result);
            }
        });
    }
}
