package com.mellano.digital.ms.logicaldate.ck.resources.models;

/**
 * The logical date as the service sends and takes it: {"value": "yyyy-MM-dd HH:mm:ss"}.
 */
public class LogicalDate {
  /**
   * Kept as plain text; nothing here checks its form.
   */
  private String value;

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
