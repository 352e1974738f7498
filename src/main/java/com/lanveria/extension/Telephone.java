package com.lanveria.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Telephone {

    /** Calls the number straight away through the phone app. */
    public static void dial(Context context, String number) {
        // ACTION_CALL places the call without asking the user, and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Lets a context that is not an activity start the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
