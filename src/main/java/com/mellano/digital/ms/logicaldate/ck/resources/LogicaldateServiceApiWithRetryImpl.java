/*
 * Wraps the injected Feign client so that getLogicalDate and putLogicalDate are retried by Spring
 * Retry, with each attempt delegating one call to the client. The attempt count, initial delay,
 * delay cap, multiplier and retry decision are all read through SpEL from the
 * logicaldateServiceConfiguration bean. Each expression looks up its settings by the operation
 * name written in it, so those strings must match keys in that bean's retry map.
 */
package com.mellano.digital.ms.logicaldate.ck.resources;

import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApiWithRetry;
import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;

import javax.inject.Inject;

import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;

public class LogicaldateServiceApiWithRetryImpl implements LogicaldateServiceApiWithRetry {

  /**
   * Set by injection; with the configuration in these files it is the Feign proxy built by
   * beanConfigLogicaldateServiceApi.
   */
  @Inject
  LogicaldateServiceApi client;

  @Override
  @Retryable(maxAttemptsExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('getLogicalDate').getMaxAttempts()}",
      backoff = @Backoff(
          delayExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('getLogicalDate').getBackoff().getInitial()}",
          maxDelayExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('getLogicalDate').getBackoff().getMaxDelay()}",
          multiplierExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('getLogicalDate').getBackoff().getMultiplier()}"),
  exceptionExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('getLogicalDate').shouldRetry(#root)}")
  public LogicalDate getLogicalDate() {
    return client.getLogicalDate();
  }

  /**
   * A retried put sends the same logicalDate object again on each attempt.
   */
  @Override
  @Retryable(maxAttemptsExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('putLogicalDate').getMaxAttempts()}",
      backoff = @Backoff(
          delayExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('putLogicalDate').getBackoff().getInitial()}",
          maxDelayExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('putLogicalDate').getBackoff().getMaxDelay()}",
          multiplierExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('putLogicalDate').getBackoff().getMultiplier()}"),
  exceptionExpression = "#{@logicaldateServiceConfiguration.getRetryConfig('putLogicalDate').shouldRetry(#root)}")
  public LogicalDate putLogicalDate(LogicalDate logicalDate) {
    return client.putLogicalDate(logicalDate);
  }
}
