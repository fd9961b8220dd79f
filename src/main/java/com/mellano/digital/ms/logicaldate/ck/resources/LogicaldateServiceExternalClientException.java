/*
 * Runtime exception carrying the outcome of a failed call to the logical-date service: the
 * resolved HttpStatus, the raw response body, and the body parsed as a string-keyed map. The error
 * decoder fills it through one of the constructors or the body setter. Callers read the service's
 * "message" and "code" fields from the map through getExternalMessageText and getErrorCode.
 */
package com.mellano.digital.ms.logicaldate.ck.resources;

import com.mellano.msbase.api.IMellanoExternalClientException;

import java.util.Map;

import org.springframework.http.HttpStatus;

public class LogicaldateServiceExternalClientException
  extends RuntimeException
  implements IMellanoExternalClientException
{
  private static final String EXTERNAL_MESSAGE_KEY = "message";
  private static final String ERROR_CODE_KEY = "code";

  private String responseBody;
  private HttpStatus status;
  private Map<String, Object> errorResponseMap;

  /**
   * Leaves message, status, body and map all null.
   */
  public LogicaldateServiceExternalClientException() {

  }

  public LogicaldateServiceExternalClientException(int statusCode) {
    super("Feign exception");
    this.status = HttpStatus.resolve(statusCode);
  }

  public LogicaldateServiceExternalClientException(int statusCode, String bodyStr, Map<String, Object> errorResponseMap) {
    // A null body gives a message ending in the text null.
    super("Feign Exception: \n" + bodyStr);
    this.responseBody = bodyStr;
    this.status = HttpStatus.resolve(statusCode);
    this.errorResponseMap = errorResponseMap;
  }

  public String getResponseBody() {
    return this.responseBody;
  }

  public void setResponseBody(String responseBody) {
    this.responseBody = responseBody;
  }

  public HttpStatus getStatus() {
    return this.status;
  }

  public void setStatus(HttpStatus status) {
    this.status = status;
  }

  public Map<String, Object> getErrorResponseMap() {
    return this.errorResponseMap;
  }

  public void setErrorResponseMap(Map<String, Object> errorResponseMap) {
    this.errorResponseMap = errorResponseMap;
  }

  /**
   * Requires a non-null status; a code outside HttpStatus leaves it null.
   */
  public int getHttpStatusCode() {
    return this.status.value();
  }

  public String getExternalMessageText() {
    return getResponseMapStringOrNull(EXTERNAL_MESSAGE_KEY);
  }

  public String getErrorCode() {
    return getResponseMapStringOrNull(ERROR_CODE_KEY);
  }

  /**
   * Returns null when the map is null or lacks the key; other values are stringified, so an
   * Integer code of 404 returns "404".
   */
  private String getResponseMapStringOrNull(String key) {
    Object v = (this.errorResponseMap == null) ? null : this.errorResponseMap.get(key);
    return ((v == null) ? null : v.toString());
  }
}
