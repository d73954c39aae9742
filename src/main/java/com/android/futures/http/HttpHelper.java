/*
 * Declares no members and does nothing.
 */
package com.android.futures.http;

public class HttpHelper {
}
