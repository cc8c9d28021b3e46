/*
 * Stand-in for Google Play's in-app billing purchase (see IabHelper): the app only passes it on.
 */
package com.android.vending.billing;

/**
 * Holds nothing, unlike the real class, which carries the order's details.
 */
public class Purchase {
}
