// Stand-in for the auto-configuration of the maker's framework, which can't be had: the beans
// that the framework gives a service and that the Feign client configuration injects.
package com.mellano.msbase.stub;

import com.mellano.msbase.resource.header.interfaces.IRequestHeadersInterceptor;
import com.mellano.msbase.resource.header.interfaces.IResponseMapper;
import com.mellano.msbase.resource.lock.interfaces.IEtagRequestMapper;
import com.mellano.msnext.securityjwt.JwtSecurityContext;

import feign.Feign;
import feign.ResponseMapper;
import feign.Retryer;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FrameworkStubAutoConfiguration {

  /**
   * Feign's own retryer is off, so that the attempts are the ones configured per operation.
   */
  @Bean
  public Feign.Builder feignBuilder() {
    return Feign.builder().retryer(Retryer.NEVER_RETRY);
  }

  /**
   * Passes the response on unchanged.
   */
  @Bean
  public IResponseMapper responseMapper() {
    return (IResponseMapper & ResponseMapper) (response, type) -> response;
  }

  /**
   * Copies the forwarded headers of the current JWT security context, where one is set.
   */
  @Bean
  public IRequestHeadersInterceptor requestHeadersInterceptor() {
    return template -> {
      Map<String, String> headers;
      try {
        headers = JwtSecurityContext.getForwardHeaders();
      } catch (IllegalStateException noContext) {
        return;
      }
      headers.forEach((name, value) -> {
        if (value != null) {
          template.header(name, value);
        }
      });
    };
  }

  @Bean
  public IEtagRequestMapper etagRequestMapper() {
    return template -> { };
  }
}
