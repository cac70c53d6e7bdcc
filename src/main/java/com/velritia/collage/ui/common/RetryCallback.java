/*
 * Two callbacks, onRetry and onCancel, that an implementing caller supplies.
 */
package com.velritia.collage.ui.common;

public interface RetryCallback {
    void onRetry();
    void onCancel();
}
