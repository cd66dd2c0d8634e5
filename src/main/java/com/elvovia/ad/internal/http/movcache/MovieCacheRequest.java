package com.elvovia.ad.internal.http.movcache;

// the movie to cache: where it is served, and its key in the cache
public class MovieCacheRequest {
    public final String url;
    public final String key;

    public MovieCacheRequest(String url, String key) {
        this.url = url;
        this.key = key;
    }
}
