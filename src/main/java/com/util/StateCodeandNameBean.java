package com.util;

import java.io.Serializable;

/**
 * One US state for the billing-address picker: its postal code ("NY") and its name.
 */
public class StateCodeandNameBean implements Serializable {

    private String stateCode;
    private String stateName;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
