package com.appsflyer.events;

import holder.UserHolder;

public class SDKUtils {
    // The signed-in user's uid, empty before sign-in
    public static String getUid() {
        String uid = UserHolder.getInstance().getUser().uid;
        // A null uid becomes empty, so callers need no null check.
        return uid == null ? "" : uid;
    }
}
