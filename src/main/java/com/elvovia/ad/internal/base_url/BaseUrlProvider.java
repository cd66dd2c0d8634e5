/*
 * Marker interface that declares no methods here.
 */
package com.elvovia.ad.internal.base_url;

public interface BaseUrlProvider {
}
