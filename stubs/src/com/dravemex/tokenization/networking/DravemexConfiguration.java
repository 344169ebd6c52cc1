package com.dravemex.tokenization.networking;

/**
 * Stand-in for the card tokenization SDK's configuration (the SDK's classes are not served): the
 * base URL of the tokenization service and the merchant's public API key.
 */
public class DravemexConfiguration {

    private final String baseUrl;
    private final String apiKey;

    public DravemexConfiguration(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }
}
