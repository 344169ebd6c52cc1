package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Stand-in for the Zopim chat SDK's ZopimChat: keeps the visitor the next chat window is opened
 * for (the chat service itself is not reachable; ZopimChatActivity shows the visitor).
 */
public class ZopimChat {

    private static VisitorInfo visitorInfo;

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** The visitor last set, or null before any. */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
