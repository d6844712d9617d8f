/*
 * Feature names used as keys for the flags held by AppFeature.
 */
package com.gardelor.model.data;

public enum AppFeatureName {
    AppFeatureSEPA;
}
