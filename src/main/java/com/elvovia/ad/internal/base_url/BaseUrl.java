/*
 * Holds a single base URL string in a public final field.
 */
package com.elvovia.ad.internal.base_url;

/**
 * ベースURLを表します。
 */
public class BaseUrl implements BaseUrlProvider {
    public final String url;

    public BaseUrl(String url) {
        this.url = url;
    }
}
