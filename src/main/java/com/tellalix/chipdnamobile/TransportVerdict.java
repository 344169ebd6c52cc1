package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * What verify made of one received message: dropped, the answer to a sync send, or (for any
 * other kept message) passed to onMessage.
 */
abstract class TransportVerdict {

    enum Type {
        Discard,
        Response
    }

    abstract Type getType();

    abstract ArrayList<Integer> getMessage();
}
