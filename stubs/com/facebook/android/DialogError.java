/* Stand-in for the Facebook SDK (com.facebook.android): an error of the login dialog. */
package com.facebook.android;

public class DialogError extends Exception {
}
