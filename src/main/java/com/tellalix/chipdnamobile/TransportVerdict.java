package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * What verify made of one received message: dropped, the answer to a sync send, or (for any
 * other kept message) passed to onMessage.
 */
class TransportVerdict {

    enum Type {
        Discard,
        Response
    }

    private final Type type;
    private final ArrayList<Integer> message;

    TransportVerdict(Type type, ArrayList<Integer> message) {
        this.type = type;
        this.message = message;
    }

    Type getType() {
        return type;
    }

    ArrayList<Integer> getMessage() {
        return message;
    }
}
