/*
 * Stand-in for the WAMS ad mediation library's provider handle (see com.wamslib.WAMS).
 */
package com.wamslib.manager;

public class ProviderManager {
}
