package com.mellano.digital.ms.logicaldate.ck.resources;

import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mellano.digital.ms.logicaldate.ck.resources.TestService.Peer;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;

import feign.RetryableException;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.context.ConfigurableApplicationContext;

class RetryTest {

  /**
   * Prefix of the per-operation retry properties; the last segment is the client method's name.
   */
  private static final String RETRY = "services.logicaldate-service.retry.getLogicalDate.";

  /**
   * Feign wraps the dropped connection's SocketException, so a retry shows that causes are
   * searched. The JDK's HttpURLConnection sends a GET once more itself when the connection is
   * dropped before any answer, so each attempt makes two connections.
   */
  @ParameterizedTest
  @CsvSource({
      "enabled=true, 3",
      "enabled=false, 1",
      "exclude-exceptions=java.net.SocketException, 1"})
  void aDroppedConnectionIsTriedAsTheOperationSays(String setting, int attempts) throws Exception {
    // A peer with no response drops every connection unanswered. A backoff.initial of 1 keeps the
    // waits between attempts short.
    try (Peer peer = new Peer(null);
        ConfigurableApplicationContext context = service(peer.url(), RETRY + setting,
            RETRY + "max-attempts=3", RETRY + "backoff.initial=1").run()) {
      assertThrows(RetryableException.class,
          () -> context.getBean(LogicaldateServiceApi.class).getLogicalDate());
      // For example, enabled=true with max-attempts=3 gives 3 attempts of 2 connections each, so 6
      // connections.
      assertEquals(2 * attempts, peer.connections.get());
    }
  }
}
