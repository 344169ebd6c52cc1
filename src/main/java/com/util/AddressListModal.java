package com.util;

import java.io.Serializable;

/** One row of the delivery-address list: its description as HTML. */
public class AddressListModal implements Serializable {
    private String description;

    public AddressListModal() {
    }

    public AddressListModal(String description) {
        this.description = description;
    }

    public String getDescription() { return description; }
}
