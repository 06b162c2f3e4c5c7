package com.milero.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The config map the platform serves for the app (game URL, ad settings, SDK switches).
 */
public class AppConfigInfo {
    private Map<String, Object> config = new HashMap<>();

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
