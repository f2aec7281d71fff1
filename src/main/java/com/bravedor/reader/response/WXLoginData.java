package com.bravedor.reader.response;

/**
 * Payload of WXLoginResponse. No caller reads a field of it yet.
 */
public class WXLoginData {
}
