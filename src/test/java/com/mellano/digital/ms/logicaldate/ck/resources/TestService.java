package com.mellano.digital.ms.logicaldate.ck.resources;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * A service that has the library's jar, started as Spring Boot starts one, and a raw HTTP peer
 * for the answers that the stand-in of the logical date service does not give.
 */
@EnableAutoConfiguration
public class TestService {

  /**
   * Added after the defaults, so a test's property replaces the default of the same key.
   */
  public static SpringApplicationBuilder service(String url, String... properties) {
    return new SpringApplicationBuilder(TestService.class)
        .web(WebApplicationType.NONE)
        .properties("spring.main.banner-mode=off", "services.logicaldate-service.url=" + url)
        .properties(properties);
  }

  /**
   * The base path of the logical date service at the given port of this machine.
   */
  public static String url(int port) {
    return "http://localhost:" + port + "/logicalDateManagement/v1.0";
  }

  /**
   * Counts its connections, keeps the head of the last request, and answers each with the given
   * raw response, or drops the connection where there is none.
   */
  public static class Peer implements AutoCloseable {
    public final AtomicInteger connections = new AtomicInteger();
    public volatile String lastRequest;
    private final ServerSocket socket;

    public Peer(String response) throws IOException {
      // Port 0 lets the system pick a free port, which url() reads back. Only localhost is bound,
      // with a backlog of 50.
      socket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
      Thread thread = new Thread(() -> {
        // close() makes accept throw. The exception is caught below, and this check then ends the
        // loop.
        while (!socket.isClosed()) {
          try (Socket connection = socket.accept()) {
            connections.incrementAndGet();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), UTF_8));
            StringBuilder head = new StringBuilder();
            // Reads up to the blank line that ends the head, and never the body. readLine drops
            // the CRLF, so each line ends with '\n'.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
              head.append(line).append('\n');
            }
            // Set before answering, so a client that got its answer sees this request.
            lastRequest = head.toString();
            // With no response, the connection is closed unanswered, which the client sees as a
            // dropped connection.
            if (response != null) {
              connection.getOutputStream().write(response.getBytes(UTF_8));
            }
          } catch (IOException closed) {
            // the test is over, or the client went away
          }
        }
      });
      // A daemon thread, so one blocked in accept does not keep the JVM alive.
      thread.setDaemon(true);
      thread.start();
    }

    public static String answer(int status, String body) {
      // Content-Length counts UTF-8 bytes: answer(200, "{}") gives 2. Connection: close matches
      // the one answer given per connection.
      return "HTTP/1.1 " + status + " Test\r\nContent-Type: application/json\r\nContent-Length: "
          + body.getBytes(UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }

    public String url() {
      return TestService.url(socket.getLocalPort());
    }

    @Override
    public void close() throws IOException {
      socket.close();
    }
  }
}
