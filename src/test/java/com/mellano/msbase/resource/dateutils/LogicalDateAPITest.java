/*
 * Checks that LogicalDateAPI.getHeaderValue gives the service's logical date as the stored text,
 * and null when the service cannot be reached.
 */
package com.mellano.msbase.resource.dateutils;

import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.service;
import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;
import com.mellano.digital.ms.logicaldate.stub.LogicaldateServiceStub;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class LogicalDateAPITest {

  @Test
  void setsAndReadsTheLogicalDateThroughTheClient() throws Exception {
    // Started outside the try so that the finally block stops it even when the service fails to
    // start.
    HttpServer stub = LogicaldateServiceStub.start(0);
    try (ConfigurableApplicationContext context = service(url(stub.getAddress().getPort())).run()) {
      LogicaldateServiceApi client = context.getBean(LogicaldateServiceApi.class);
      LogicalDate given = new LogicalDate();
      given.setValue("2026-12-01 10:00:00");
      assertEquals("2026-12-01 10:00:00", client.putLogicalDate(given).getValue());
      assertEquals("2026-12-01 10:00:00", client.getLogicalDate().getValue());
      assertEquals("2026-12-01 10:00:00", context.getBean(LogicalDateAPI.class).getHeaderValue());
    } finally {
      stub.stop(0);
    }
  }

  @Test
  void givesNullWhenTheServiceCannotBeReached() throws Exception {
    int closedPort;
    // The port is found free and then released, so the service URL points where nothing listens
    // and the connection fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    try (ConfigurableApplicationContext context = service(url(closedPort)).run()) {
      assertNull(context.getBean(LogicalDateAPI.class).getHeaderValue());
    }
  }
}
