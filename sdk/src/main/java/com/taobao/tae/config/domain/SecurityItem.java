package com.taobao.tae.config.domain;

/**
 * An entry of app.yml's securitys: a URL pattern and the role it requires.
 */
public class SecurityItem {

    private String url;
    private String role;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
