package com.mellano.digital.ms.logicaldate.ck.resources.interfaces;

import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;

import feign.Headers;
import feign.RequestLine;

/**
 * Feign client of the logical date service; paths are relative to the configured base path.
 */
public interface LogicaldateServiceApi {

  @RequestLine("GET /logicalDate")
  @Headers("Accept: application/json")
  LogicalDate getLogicalDate();

  /**
   * The service answers the stored date back.
   */
  @RequestLine("PUT /logicalDate")
  @Headers({"Content-Type: application/json", "Accept: application/json"})
  LogicalDate putLogicalDate(LogicalDate logicalDate);
}
