// Stand-in for Firebase Dynamic Links' com.google.firebase.dynamiclinks.FirebaseDynamicLinks (outside library; formerly a7.g_2): a pending link is the launch intent's data; short links need the server, so building one fails (on the main looper).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** Null when the intent carries no link. */
    public com.google.android.gms.tasks.Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        com.google.android.gms.tasks.Task<PendingDynamicLinkData> task = new com.google.android.gms.tasks.Task<>();
        task.complete(link == null ? null : new PendingDynamicLinkData(link), null);
        return task;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
