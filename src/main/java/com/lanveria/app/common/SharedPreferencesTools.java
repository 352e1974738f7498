/*
 * Keeps a list of saved image file names in a private preferences file and deletes those files on
 * request. Each save stores a name under an indexed key and raises a stored count. The private
 * reader walks indexes from 0 up to that count. deleteLastestImageNames deletes each listed file
 * through SDTools and then wipes the preferences.
 */
package com.lanveria.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesTools {
    /**
     * Serves both as the preferences file name and as the prefix of each indexed name key.
     */
    private static final String SP_LASTEST_IMAGE = "lastest_image";
    private static final String SP_NUM = "images_count";

    public static void saveLastestImageName2Local(Activity context, String lastestImageName) {
        final SharedPreferences sp = context.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sp.edit();
        int images_count = sp.getInt(SP_NUM, 0);
        // With two names already saved, the count is 2, so the new name goes under
        // "lastest_image2" and the count becomes 3.
        ed.putString(SP_LASTEST_IMAGE + images_count, lastestImageName);
        ed.putInt(SP_NUM, ++images_count);
        ed.commit();
    }
    
    private static List<String> getLastestImageNames(Activity context) {
        List<String> lastest_images = null;
        final SharedPreferences sp = context.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
        int images_count = sp.getInt(SP_NUM, 0);
        // Returns null rather than an empty list when the count is 0. Empty or missing entries are
        // skipped, so the list can be shorter than the count.
        if (images_count != 0) {
            lastest_images = new ArrayList<String>();
            for (int i = 0; i < images_count; ++i) {
                String lastestImageName = sp.getString(SP_LASTEST_IMAGE + i, null);
                if (!TextUtils.isEmpty(lastestImageName)) {
                    lastest_images.add(lastestImageName);
                }
            }
        }
        return lastest_images;
    }
    
    private static void removeFromSP(Activity context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sp.edit();
        // The editor applies clear first at commit whatever the call order, so all name keys are
        // removed and the count is stored as 0.
        ed.putInt(SP_NUM, 0);
        ed.clear();
        ed.commit();
    }
    
    public static void deleteLastestImageNames(Activity context) {
        List<String> lastest_images = getLastestImageNames(context);
        // The preferences are wiped only when at least one non-empty name was found; otherwise the
        // stored count stays as it was.
        if (lastest_images != null && lastest_images.size() > 0) {
            for (String imageName : lastest_images) {
                SDTools.deleteFile(imageName);
            }
            removeFromSP(context);
        }
    }
}
