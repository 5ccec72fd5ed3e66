package com.quaredex.screenshotService.entities;

/**
 * A page element to capture: addresses matching the url pattern are sent with the dom selector.
 */
public class DOM {

    private String url;
    private String dom;

    /**
     * Neither value is checked; nulls are stored as given.
     */
    public DOM(String url, String dom) {
        this.url = url;
        this.dom = dom;
    }

    public String getUrl() {
        return url;
    }

    public String getDom() {
        return dom;
    }
}
