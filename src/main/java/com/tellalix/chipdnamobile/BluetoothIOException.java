package com.tellalix.chipdnamobile;

/**
 * A send over a Bluetooth connection to a payment device failed.
 */
class BluetoothIOException extends PortCommsIOException {

    BluetoothIOException() {
        super();
    }
}
