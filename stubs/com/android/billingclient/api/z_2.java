package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library's product details, under the name its callers use; only
 * an element type of lists that the billing stand-in always hands over empty.
 */
public class z_2 {
}
