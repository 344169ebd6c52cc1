package com.tellalix.chipdnamobile;

/**
 * Outcome of an exchange with a payment device.
 */
enum PaymentDeviceErrorCode {
    None,
    ConnectionFailed
}
