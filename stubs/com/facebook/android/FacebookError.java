/* Stand-in for the Facebook SDK (com.facebook.android): an error the service reports. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
