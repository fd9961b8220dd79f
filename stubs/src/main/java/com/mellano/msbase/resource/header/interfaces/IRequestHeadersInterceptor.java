// Stand-in for the maker's base library, which can't be had: the framework's interceptor that
// adds the forwarded headers to the requests of Feign clients.
package com.mellano.msbase.resource.header.interfaces;

import feign.RequestInterceptor;

public interface IRequestHeadersInterceptor extends RequestInterceptor {
}
