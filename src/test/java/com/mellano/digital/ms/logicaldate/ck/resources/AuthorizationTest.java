/*
 * Checks the Authorization header the client sends on a GET. Under FAKE validation it must equal
 * the header that LogicaldateServiceFakeJwtAuthorization applies to an empty template. With a
 * JwtServiceTokenProvider bean registered, it must be Bearer plus that provider's token.
 */
package com.mellano.digital.ms.logicaldate.ck.resources;

import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.service;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.digital.ms.logicaldate.ck.resources.TestService.Peer;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.msnext.securityjwt.JwtServiceTokenProvider;

import feign.RequestTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

class AuthorizationTest {

  /**
   * Peer sets lastRequest before it writes the answer, and the GET waits for that answer, so the
   * head is recorded by the time the context closes.
   */
  private static String authorizationSent(SpringApplicationBuilder service, Peer peer) {
    try (ConfigurableApplicationContext context = service.run()) {
      context.getBean(LogicaldateServiceApi.class).getLogicalDate();
    }
    return peer.lastRequest;
  }

  @Test
  void fakeValidationSendsTheFixedToken() throws Exception {
    RequestTemplate fixed = new RequestTemplate();
    new LogicaldateServiceFakeJwtAuthorization().apply(fixed);
    try (Peer peer = new Peer(Peer.answer(200, "{}"))) {
      String sent = authorizationSent(
          service(peer.url(), "com.mellano.msnext.securityjwt.jwt.validation.type=FAKE"), peer);
      // The newlines around the line make a partial header value fail the match; the request line
      // always comes first, so every header line has a newline before it.
      assertTrue(sent.contains("\nAuthorization: " + fixed.headers().get("Authorization").iterator().next() + "\n"));
    }
  }

  @Test
  void aServiceTokenProviderGivesItsToken() throws Exception {
    JwtServiceTokenProvider provider = () -> "service-token";
    try (Peer peer = new Peer(Peer.answer(200, "{}"))) {
      String sent = authorizationSent(service(peer.url()).initializers(
          context -> context.getBeanFactory().registerSingleton("serviceJwtProvider", provider)), peer);
      assertTrue(sent.contains("\nAuthorization: Bearer service-token\n"));
    }
  }
}
