// Stand-in for the maker's base library, which can't be had: the framework's interceptor that
// maps ETags onto the requests of Feign clients.
package com.mellano.msbase.resource.lock.interfaces;

import feign.RequestInterceptor;

public interface IEtagRequestMapper extends RequestInterceptor {
}
