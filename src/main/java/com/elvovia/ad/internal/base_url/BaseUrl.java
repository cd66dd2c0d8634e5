package com.elvovia.ad.internal.base_url;

/**
 * ベースURLを表します。
 */
public class BaseUrl implements BaseUrlProvider {
}
