/*
 * Checks how an error answer from the service becomes LogicaldateServiceExternalClientException:
 * the status and raw body are kept, the code and message come from a JSON object body, the code is
 * null for any other body, and the call is made once.
 */
package com.mellano.digital.ms.logicaldate.ck.resources;

import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mellano.digital.ms.logicaldate.ck.resources.TestService.Peer;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class ErrorAnswerTest {

  private static LogicaldateServiceExternalClientException failure(Peer peer) {
    try (ConfigurableApplicationContext context = service(peer.url()).run()) {
      return assertThrows(LogicaldateServiceExternalClientException.class,
          () -> context.getBean(LogicaldateServiceApi.class).getLogicalDate());
    }
  }

  @Test
  void aJsonErrorGivesItsStatusBodyCodeAndMessageWithNoRetry() throws Exception {
    String body = "{\"code\":\"LOGICAL_DATE_LOCKED\",\"message\":\"The logical date is locked\"}";
    try (Peer peer = new Peer(Peer.answer(409, body))) {
      LogicaldateServiceExternalClientException e = failure(peer);
      assertEquals(409, e.getHttpStatusCode());
      assertEquals(body, e.getResponseBody());
      assertEquals("LOGICAL_DATE_LOCKED", e.getErrorCode());
      assertEquals("The logical date is locked", e.getExternalMessageText());
      // Each answer closes its connection, so the count of accepted connections equals the number
      // of attempts; one means the error was not retried.
      assertEquals(1, peer.connections.get());
    }
  }

  @Test
  void aBodyThatIsNotAJsonObjectGivesTheStatusAndBodyWithNoRetry() throws Exception {
    // A JSON array is valid JSON but has no code field to read.
    try (Peer peer = new Peer(Peer.answer(400, "[\"busy\"]"))) {
      LogicaldateServiceExternalClientException e = failure(peer);
      assertEquals(400, e.getHttpStatusCode());
      assertEquals("[\"busy\"]", e.getResponseBody());
      assertNull(e.getErrorCode());
      assertEquals(1, peer.connections.get());
    }
  }
}
