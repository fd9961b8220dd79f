// Stand-in for the maker's base API library, which can't be had: the type of the exceptions
// that a client of another service throws.
package com.mellano.msbase.api;

public interface IMellanoExternalClientException {
}
