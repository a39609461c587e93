/*
 * Declares an empty utility class with no fields or methods.
 */
package com.telberex.ishare.util;

public class WXUtil {
}
