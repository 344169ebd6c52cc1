package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * A connection to a payment device as Transport uses it: bytes out, everything received so far in.
 */
abstract class Port {

    abstract boolean isConnected();

    abstract void close();

    abstract ArrayList<Integer> receiveAll() throws PortCommsIOException;

    abstract void sendBytes(byte[] bytes) throws BluetoothIOException;
}
