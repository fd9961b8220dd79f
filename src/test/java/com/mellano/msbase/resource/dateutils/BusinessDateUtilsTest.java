package com.mellano.msbase.resource.dateutils;

import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.service;
import static com.mellano.digital.ms.logicaldate.ck.resources.TestService.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;
import com.mellano.digital.ms.logicaldate.stub.LogicaldateServiceStub;
import com.mellano.msb.resources.interfaces.dateutils.IBusinessDateUtils;
import com.mellano.msnext.securityjwt.JwtSecurityContext;
import com.sun.net.httpserver.HttpServer;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class BusinessDateUtilsTest {

  private static final String HEADER = "X-Mellano-Logical-Date";

  private final HttpServer stub = LogicaldateServiceStub.start(0);

  /**
   * The field initializer throws IOException, which Java allows only when every constructor
   * declares it.
   */
  BusinessDateUtilsTest() throws Exception {
  }

  @AfterEach
  void tearDown() {
    stub.stop(0);
    // Both contexts are thread-local, so leaving them set would leak a header into later tests on
    // this thread.
    JwtSecurityContext.setForwardHeaders(null);
    RequestContextHolder.resetRequestAttributes();
  }

  /**
   * A service on the stand-in whose logical date is 2020-01-02 03:04:05.
   */
  private ConfigurableApplicationContext serviceOnTheStandIn(String... properties) {
    ConfigurableApplicationContext context = service(url(stub.getAddress().getPort()), properties).run();
    LogicalDate logicalDate = new LogicalDate();
    logicalDate.setValue("2020-01-02 03:04:05");
    context.getBean(LogicaldateServiceApi.class).putLogicalDate(logicalDate);
    return context;
  }

  @Test
  void headerLookupOffGivesTheSystemClock() {
    try (ConfigurableApplicationContext context = serviceOnTheStandIn()) {
      Date before = new Date();
      Date businessDate = context.getBean(IBusinessDateUtils.class).getBusinessDateTime();
      assertFalse(businessDate.before(before) || businessDate.after(new Date()));
    }
  }

  @Test
  void headerLookupTakesTheForwardedHeaderThenTheRequestThenTheService() {
    try (ConfigurableApplicationContext context = serviceOnTheStandIn("date-utils.logical-date-header-enabled=true")) {
      IBusinessDateUtils dateUtils = context.getBean(IBusinessDateUtils.class);
      // no security context and no request: the service's value, read in UTC
      assertEquals(Instant.parse("2020-01-02T03:04:05Z"), dateUtils.getBusinessDateTime().toInstant());

      // A mutable map, because the lookup writes into it and the test changes it between calls.
      Map<String, String> forwarded = new HashMap<>(Map.of(HEADER, "2021-05-06 07:08:09"));
      JwtSecurityContext.setForwardHeaders(forwarded);
      assertEquals(Instant.parse("2021-05-06T07:08:09Z"), dateUtils.getBusinessDateTime().toInstant());

      forwarded.remove(HEADER);
      // The map stays non-empty but lacks the header, so the lookup falls through to the request.
      forwarded.put("X-Other", "other");
      MockHttpServletRequest request = new MockHttpServletRequest();
      request.addHeader(HEADER, "2022-03-04 05:06:07");
      RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
      assertEquals(Instant.parse("2022-03-04T05:06:07Z"), dateUtils.getBusinessDateTime().toInstant());
      // The value found on the request is copied into the forwarded headers.
      assertEquals("2022-03-04 05:06:07", forwarded.get(HEADER));

      // an empty forwarded map still falls back to the request's header
      forwarded.clear();
      assertEquals(Instant.parse("2022-03-04T05:06:07Z"), dateUtils.getBusinessDateTime().toInstant());

      forwarded.put(HEADER, "not a date");
      // The request still holds a valid date, so a forwarded value that cannot be read gives null
      // rather than falling through.
      assertNull(dateUtils.getBusinessDateTime());
    }
  }
}
