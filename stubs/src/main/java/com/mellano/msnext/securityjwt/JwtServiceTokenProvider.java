// Stand-in for the maker's JWT security library, which can't be had: gives the service's own
// token; a service hands in a bean of it when it has one.
package com.mellano.msnext.securityjwt;

public interface JwtServiceTokenProvider {

  String getServiceJwt();
}
