package com.tellalix.chipdnamobile;

/**
 * A payment device connection could not be started.
 */
class PaymentDeviceException extends Exception {

    PaymentDeviceException() {
        super();
    }
}
