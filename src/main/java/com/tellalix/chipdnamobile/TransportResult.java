package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * What a sync send gave back: the response bytes (null when the port was closed) and the error
 * code read from them.
 */
class TransportResult {
    final ArrayList<Integer> response;
    final PaymentDeviceErrorCode errorCode;

    TransportResult(ArrayList<Integer> response, PaymentDeviceErrorCode errorCode) {
        this.response = response;
        this.errorCode = errorCode;
    }
}
