package com.prisaTro;

import com.zenrafen.AppData;
import com.zenrafen.R;

/**
 * The payment gateway's environments. Only "CERT" is used: its key, secret and token are
 * settings (res/values/checkout.xml) and its URL is the gateway's transactions endpoint, reached
 * through the backend's base URL (AppData.host). Any other name has no settings and gives null.
 */
public class EnvData {

    public EnvData() {
    }

    public static EnvProperties getProperties(String env) {
        if (!"CERT".equals(env)) {
            return null;
        }
        final String url = AppData.host + "payeezy/v1/transactions";
        final String apiKey = AppData.context.getString(R.string.payeezy_api_key);
        final String apiSecret = AppData.context.getString(R.string.payeezy_api_secret);
        final String token = AppData.context.getString(R.string.payeezy_token);
        return new EnvProperties() {
            public String getEnvName() {
                return env;
            }

            public String getUrl() {
                return url;
            }

            public String getApiKey() {
                return apiKey;
            }

            public String getApiSecret() {
                return apiSecret;
            }

            public String getToken() {
                return token;
            }
        };
    }
}
