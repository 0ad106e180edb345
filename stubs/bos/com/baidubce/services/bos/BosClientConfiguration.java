/* Stand-in for the Android BOS client (not served by any registry here): credentials and endpoint. */
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {

    private DefaultBceCredentials credentials;
    private String endpoint;

    public void setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
