// Stand-in for the maker's base library, which can't be had: the framework's mapper of the
// responses of Feign clients; an implementation is also a feign.ResponseMapper.
package com.mellano.msbase.resource.header.interfaces;

public interface IResponseMapper {
}
