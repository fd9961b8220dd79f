// Stand-in for the maker's JWT security library, which can't be had: the security context of
// the current request, kept per thread, of which only the forwarded headers are used here.
package com.mellano.msnext.securityjwt;

import java.util.Map;

public final class JwtSecurityContext {

  private static final ThreadLocal<Map<String, String>> FORWARD_HEADERS = new ThreadLocal<>();

  private JwtSecurityContext() {
  }

  /**
   * The mutable map of the headers forwarded with the current request's JWT.
   *
   * @throws IllegalStateException where no security context is set on this thread
   */
  public static Map<String, String> getForwardHeaders() {
    Map<String, String> headers = FORWARD_HEADERS.get();
    if (headers == null) {
      throw new IllegalStateException("No JWT security context is set");
    }
    return headers;
  }

  /**
   * Sets the context of this thread, as a filter does for each request; null clears it.
   */
  public static void setForwardHeaders(Map<String, String> headers) {
    if (headers == null) {
      FORWARD_HEADERS.remove();
    } else {
      FORWARD_HEADERS.set(headers);
    }
  }
}
