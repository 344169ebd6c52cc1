package com.tellalix.chipdnamobile;

import java.io.IOException;

/**
 * The connection to a payment device was lost or could not be used.
 */
class PortCommsIOException extends IOException {

    PortCommsIOException() {
        super();
    }
}
