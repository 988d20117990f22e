/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.alrerex.pfsingleportrait.interfaces;

public interface ObserverListener {
    void ObserverFinisher();
}
