package com.dravemex.tokenization.networking;

/**
 * Stand-in for the card tokenization SDK's configuration (the SDK's classes are not served): the
 * merchant's public API key. The service's outside base URL is not kept: DravemexClient calls
 * the stand-in behind AppData.host.
 */
public class DravemexConfiguration {

    private final String apiKey;

    public DravemexConfiguration(String baseUrl, String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
