/*
 * Getters describing one environment's name, endpoint URL and credentials.
 */
package com.prisaTro;

public interface EnvProperties {
    public String getEnvName();
    public String getUrl();
    public String getApiKey();
    public String getApiSecret();
    public String getToken();
}
