// Stand-in for the remote logical date service, which can't be had: keeps one logical date in
// memory. Run with a port as its argument; tests start it in-process on port 0.
package com.mellano.digital.ms.logicaldate.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

public class LogicaldateServiceStub {

  private static final String PATH = "/logicalDateManagement/v1.0/logicalDate";
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private volatile String value;

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("Logical date service stand-in on http://localhost:"
        + server.getAddress().getPort() + PATH);
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext(PATH, new LogicaldateServiceStub()::handle);
    server.start();
    return server;
  }

  /**
   * A PUT stores the date and answers it back, a GET answers the stored one.
   */
  private void handle(HttpExchange exchange) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
        + " Authorization: " + exchange.getRequestHeaders().getFirst("Authorization"));
    int status = 200;
    Map<String, ?> answer;
    if ("PUT".equals(exchange.getRequestMethod())) {
      Object given = MAPPER.readValue(exchange.getRequestBody(), Map.class).get("value");
      if (given == null || given.toString().isEmpty()) {
        status = 400;
        answer = Map.of("code", "INVALID_LOGICAL_DATE", "message", "The logical date value is required");
      } else {
        value = given.toString();
        answer = Map.of("value", value);
      }
    } else if (value == null) {
      status = 404;
      answer = Map.of("code", "LOGICAL_DATE_NOT_FOUND", "message", "No logical date is set");
    } else {
      answer = Map.of("value", value);
    }
    byte[] body = MAPPER.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
