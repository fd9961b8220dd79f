/*
 * Converts each error response from the Feign client into a thrown
 * LogicaldateServiceExternalClientException rather than a returned one. The body is read in full,
 * parsed as a JSON object into a map, and the status, raw text and map are attached to the
 * exception. If reading or parsing fails, only the status and any text read so far are kept.
 */
package com.mellano.digital.ms.logicaldate.ck.resources;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;

public class LogicaldateServiceClientErrorDecoder implements ErrorDecoder {
  private ObjectMapper objectMapper;

  public LogicaldateServiceClientErrorDecoder(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  public Exception decode(String methodKey, Response response) {
    int status = response.status();
    String bodyStr = null;
    Map<String, Object> errorResponseMap = new HashMap<>();
    try {
      BufferedReader responseBodyReader =
          new BufferedReader(response.body().asReader());
      StringBuilder responseBodySb = new StringBuilder();
      String line;
      // readLine strips line breaks, so lines are joined with no separator; a multi-line JSON body
      // still parses after that.
      while ((line = responseBodyReader.readLine()) != null) {
        responseBodySb.append(line);
      }
      bodyStr = responseBodySb.toString();
      errorResponseMap = objectMapper.readValue(bodyStr, new TypeReference<Map<String, Object>>() {});
    } catch (Exception e) {
      // Any read or parse failure, including a missing body, falls back to an exception with the
      // status and whatever body was read.
      LogicaldateServiceExternalClientException exception = new LogicaldateServiceExternalClientException(status);
      exception.setResponseBody(bodyStr);
      throw exception;
    }

    throw new LogicaldateServiceExternalClientException(status, bodyStr, errorResponseMap);
  }
}
