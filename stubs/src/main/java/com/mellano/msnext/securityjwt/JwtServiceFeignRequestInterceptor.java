// Stand-in for the maker's JWT security library, which can't be had: adds the service's own
// token to each Feign request.
package com.mellano.msnext.securityjwt;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class JwtServiceFeignRequestInterceptor implements RequestInterceptor {

  private final JwtServiceTokenProvider serviceJwtProvider;

  private JwtServiceFeignRequestInterceptor(JwtServiceTokenProvider serviceJwtProvider) {
    this.serviceJwtProvider = serviceJwtProvider;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void apply(RequestTemplate template) {
    template.header("Authorization", "Bearer " + serviceJwtProvider.getServiceJwt());
  }

  public static class Builder {
    private JwtServiceTokenProvider serviceJwtProvider;

    public Builder serviceJwtProvider(JwtServiceTokenProvider serviceJwtProvider) {
      this.serviceJwtProvider = serviceJwtProvider;
      return this;
    }

    public JwtServiceFeignRequestInterceptor build() {
      return new JwtServiceFeignRequestInterceptor(serviceJwtProvider);
    }
  }
}
