package com.mellano.digital.ms.logicaldate.ck.resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Feign;

/**
 * Holds the base path, the JSON mapper and the Feign builder from which the service client is
 * built.
 */
public class ApiClient {
  private String basePath;
  /**
   * One mapper per ApiClient, handed out by reference, so changes made through the getter reach
   * every later use.
   */
  private final ObjectMapper objectMapper = new ObjectMapper();
  private Feign.Builder feignBuilder;

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  public ObjectMapper getObjectMapper() {
    return this.objectMapper;
  }

  public void setFeignBuilder(Feign.Builder feignBuilder) {
    this.feignBuilder = feignBuilder;
  }

  /**
   * Targets the client interface at the base path through the Feign builder.
   */
  public <T> T buildClient(Class<T> clientClass) {
    // setFeignBuilder must be called first; with no builder this throws a NullPointerException.
    return this.feignBuilder.target(clientClass, this.basePath);
  }
}
