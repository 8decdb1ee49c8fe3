// Stand-in for Batch's Config: the Batch API key.
package com.batch.android;

public class Config {

    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
