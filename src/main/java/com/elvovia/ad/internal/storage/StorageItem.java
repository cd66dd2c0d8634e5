/*
 * Empty interface; it declares no methods.
 */
package com.elvovia.ad.internal.storage;

public interface StorageItem {
}
