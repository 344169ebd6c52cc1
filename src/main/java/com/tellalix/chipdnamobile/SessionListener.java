package com.tellalix.chipdnamobile;

/**
 * Told when a device connection has opened (true when it is usable) and when it drops.
 */
interface SessionListener {

    void onOpened(boolean connected);

    void onDisconnected();
}
