/*
 * Gathers the full URL of each backend endpoint as a public constant, built by appending a path to
 * AppData.host. The fields are static final, so each URL is computed once, when ApiNames is first
 * used, from whatever AppData.host holds at that moment, and never changes afterwards.
 * AppData.host must therefore be set before any code touches this class.
 */
package com.util;

import com.zenrafen.AppData;

/** The backend's endpoints, each on AppData.host (set from the api_host setting when the app starts). */
public class ApiNames {
    /**
     * Plain concatenation adds no separator, so AppData.host must end with a slash. A host of "h/"
     * gives "h/addaddress", while "h" would give "haddaddress".
     */
    public static final String ADD_ADDRESS_URL = AppData.host + "addaddress";
    public static final String ADD_FACILITY_URL = AppData.host + "addfacility";
    public static final String ADD_REWARD_URL = AppData.host + "addreward";
    public static final String CANCEL_ORDER = AppData.host + "cancelorder";
    public static final String CANCEL_ORDER_OMINI = AppData.host + "cancelorderomini";
    public static final String CHANGE_ADDRESS_URL = AppData.host + "changeaddress";
    public static final String CHECKEMAIL_URL = AppData.host + "checkemail";
    public static final String CHECKFACBOOK_URL = AppData.host + "checkfacbook";
    public static final String COUNTRY_LIST_URL = AppData.host + "countrylist";
    public static final String DEVICE_INFO_URL = AppData.host + "deviceinfo";
    public static final String DRAVEMEX_PAYMENT_URL = AppData.host + "dravemexpayment";
    public static final String EARN_REWARD_COMPLETE_URL = AppData.host + "earnrewardcomplete";
    public static final String EARN_REWARD_OPTIONS_URL = AppData.host + "earnrewardoptions";
    public static final String FACEBOOK_URL = AppData.host + "facebook";
    public static final String FORGOT_URL = AppData.host + "forgot";
    public static final String FREEPIC_LIMIT_URL = AppData.host + "freepiclimit";
    public static final String FREE_ORDER_URL = AppData.host + "freeorder";
    public static final String GET_ADDRESS_URL = AppData.host + "getaddress";
    public static final String GET_RETURN_ADDRESS = AppData.host + "getreturnaddress";
    public static final String GET_TOKEN_URL = AppData.host + "gettoken";
    public static final String HOME_BANNER_URL = AppData.host + "homebanner";
    public static final String IF_SUFF_BAL_URL = AppData.host + "ifsuffbal";
    public static final String LIST_ORDERS_URL = AppData.host + "listorders";
    /**
     * Every path here is lowercase, with no leading slash and no query string.
     */
    public static final String LOGIN_URL = AppData.host + "login";
    public static final String MY_ORDER_HISTORY_URL = AppData.host + "myorderhistory";
    public static final String OTHER_PAY_URL = AppData.host + "otherpay";
    public static final String PASSWORD_URL = AppData.host + "password";
    public static final String PAYMENT_URL = AppData.host + "payment";
    public static final String PAZZ_PAY_URL = AppData.host + "pazzpay";
    public static final String PELI_ORDER_URL = AppData.host + "peliorder";
    public static final String REDEEM_POINT_URL = AppData.host + "redeempoint";
    public static final String REFERRAL_URL = AppData.host + "referral";
    public static final String REGISTER_URL = AppData.host + "register";
    public static final String REMOVE_ADDRESS_URL = AppData.host + "removeaddress";
    public static final String RETURN_ADD_URL = AppData.host + "returnadd";
    public static final String SEARCH_FACILITY_URL = AppData.host + "searchfacility";
    public static final String SELECT_ADD_URL = AppData.host + "selectadd";
    public static final String UPDATE_IMAGE_URL = AppData.host + "updateimage";
    public static final String UPDATE_REFERRAL_URL = AppData.host + "updatereferral";
    /**
     * The forty constants are kept in alphabetical order of their names. A new endpoint is another
     * field of the same form: host plus its path.
     */
    public static final String UPLOAD_IMAGE_URL = AppData.host + "uploadimage";
}
