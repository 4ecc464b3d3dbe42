// Stand-in for the Facebook Audience Network SDK's AdError (no registry serves it).
package com.facebook.ads;

/**
 * Holds no error code or message, unlike the SDK's AdError, which exposes both.
 */
public class AdError {
}
