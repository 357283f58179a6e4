/*
 * Stand-in type for the licensing library's PreferenceObfuscator: Settings only declares a field
 * of it and calls nothing.
 */
package com.android.vending.licensing;

/**
 * Has no members here, unlike the licensing library's class.
 */
public class PreferenceObfuscator {
}
