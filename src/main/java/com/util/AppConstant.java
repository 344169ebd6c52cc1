package com.util;

/** Values shared between screens for the life of the process. */
public class AppConstant {
    /** The device's address, sent with log-in and orders. */
    public static String ip = "";
    /** The push token, sent with log-in and sign-up. */
    public static String GCMTOKEN = "";
    /** Set when a new PeliPAL contact should open the PeliPALs page on return to the main screen. */
    public static boolean isRedirectPelipal = false;
    /** Set while the review screen's photo list is being changed by the editor or a delete. */
    public static boolean iseditordelete = false;
}
