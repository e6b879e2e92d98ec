package com.appnext.core;

/**
 * Stand-in for the Appnext SDK's Configuration: ad settings, here only the categories of ads to
 * show. This stand-in keeps them and does not use them.
 */
public class Configuration {
    private String categories;

    public void setCategories(String categories) {
        this.categories = categories;
    }
}
