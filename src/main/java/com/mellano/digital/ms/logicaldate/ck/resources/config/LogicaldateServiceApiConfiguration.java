/*
 * Binds the services.logicaldate-service properties: base URL, Feign timeouts and a retry map
 * keyed by operation name. After binding, afterPropertySet gives each public method name of
 * LogicaldateServiceApi a RetryOperation and forces at least one attempt. It also fills an empty
 * include list from four network exception types. The retrying wrapper reads these objects on each
 * call through getRetryConfig, so the settings and their classifier live as long as the bean.
 */
package com.mellano.digital.ms.logicaldate.ck.resources.config;

import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.classify.BinaryExceptionClassifier;

@ConfigurationProperties(prefix = "services.logicaldate-service")
public class LogicaldateServiceApiConfiguration {

    String url = "https://localhost/logicalDateManagement/v1.0";
    int feignConnectTimeOutMillis = 10_000;
    int feignReadTimeoutMillis = 60_000;
    Map<String, RetryOperation> retry = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFeignConnectTimeOutMillis() {
        return feignConnectTimeOutMillis;
    }

    public void setFeignConnectTimeOutMillis(int feignConnectTimeOutMillis) {
        this.feignConnectTimeOutMillis = feignConnectTimeOutMillis;
    }

    public int getFeignReadTimeoutMillis() {
        return feignReadTimeoutMillis;
    }

    public void setFeignReadTimeoutMillis(int feignReadTimeoutMillis) {
        this.feignReadTimeoutMillis = feignReadTimeoutMillis;
    }

    public Map<String, RetryOperation> getRetry() {
        return retry;
    }

    public void setRetry(Map<String, RetryOperation> retry) {
        this.retry = retry;
    }

    /**
     * Returns null for a name with no entry.
     */
    public RetryOperation getRetryConfig(String operation) {
        return retry.get(operation);
    }

    /**
     * Retry settings for one operation; the defaults are enabled, four attempts and the backoff
     * below.
     */
    public static class RetryOperation {
        boolean enabled = true;
        int maxAttempts = 4;
        RetryBackoff backoff = new RetryBackoff();
        List<Class<? extends Exception>> includeExceptions = new ArrayList<>();
        List<Class<? extends Exception>> excludeExceptions = new ArrayList<>();

        /**
         * Types not in the map classify as false, so they are not retried. Causes are traversed,
         * so an exception whose cause is a SocketTimeoutException is judged by that cause.
         */
        BinaryExceptionClassifier exClassifier = new BinaryExceptionClassifier(false);

        public RetryOperation() {
          exClassifier.setTraverseCauses(true);
        }
        
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public RetryBackoff getBackoff() {
            return backoff;
        }

        public void setBackoff(RetryBackoff backoff) {
            this.backoff = backoff;
        }

        public int getMaxAttempts() {
            return maxAttempts;
        }

        public void setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public List<Class<? extends Exception>> getIncludeExceptions() {
            return includeExceptions;
        }

        public void setIncludeExceptions(List<Class<? extends Exception>> incExps) {
            this.includeExceptions = incExps;
        }

        public List<Class<? extends Exception>> getExcludeExceptions() {
            return excludeExceptions;
        }

        public void setExcludeExceptions(List<Class<? extends Exception>> exExps) {
            this.excludeExceptions = exExps;
        }

        /**
         * Rebuilds the type map on each call; a class listed twice in the same list makes toMap
         * throw IllegalStateException. Matching covers subclasses, so with include SocketException
         * and exclude ConnectException, a ConnectException is not retried but a plain
         * SocketException is.
         */
        public boolean shouldRetry(Throwable t) {
            Map<Class<? extends Throwable>,Boolean> exMap = this.includeExceptions.stream()
                . collect(Collectors.toMap(item -> item, value -> true));
            // excluded exceptions override included ones
            exMap.putAll(this.excludeExceptions.stream()
                . collect(Collectors.toMap(item -> item, value -> false)));
            exClassifier.setTypeMap(exMap);
            return exClassifier.classify(t);
        }
    }
    
    /**
     * With the defaults of four attempts, a 100 ms initial delay and a multiplier of 3 capped at
     * 3000 ms, the waits between attempts are 100, 300 and 900 ms.
     */
    public static class RetryBackoff {
        long initial = 100L;

        long maxDelay = 3000L;
        double multiplier = 3d;

        public long getInitial() {
            return initial;
        }

        public void setInitial(long initial) {
            this.initial = initial;
        }

        public long getMaxDelay() {
            return maxDelay;
        }

        public void setMaxDelay(long maxDelay) {
            this.maxDelay = maxDelay;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public void setMultiplier(double multiplier) {
            this.multiplier = multiplier;
        }
    }

    /**
     * Runs once after property binding and changes the bound RetryOperation objects in place.
     */
    @PostConstruct
    private void afterPropertySet() {
        Map<String, RetryOperation> defaultRetries = new HashMap<>();
        Method[] methods = LogicaldateServiceApi.class.getMethods();
        List<Class<? extends Exception>> defaultExceptions = Arrays.asList(
            ConnectException.class,
            SocketException.class,
            TimeoutException.class,
            SocketTimeoutException.class);

        for (Method m: methods) {
            RetryOperation operRetry = retry.get(m.getName());
            if (null == operRetry) {
                operRetry = new RetryOperation();
                // New entries are collected separately and merged after the loop; entries for
                // names that are not interface methods are left as bound.
                defaultRetries.put(m.getName(), operRetry);
            }

            // A disabled operation keeps one attempt, so the call is made once with no retry.
            if (false == operRetry.isEnabled()) {
                operRetry.setMaxAttempts(1);
            }

            // Zero or negative counts are raised to one; for example, maxAttempts set to 0 becomes
            // 1.
            if (1 > operRetry.getMaxAttempts() ) {
                operRetry.setMaxAttempts(1);
            }
            List<Class<? extends Exception>> inExps = operRetry.getIncludeExceptions();
            if (inExps.isEmpty()) {
                // For example, excluding only SocketTimeoutException leaves ConnectException,
                // SocketException and TimeoutException in the include list.
                if (operRetry.getExcludeExceptions().isEmpty() == false) {
                    // default exceptions minus the excluded ones
                    for (Class<? extends Exception> ex: defaultExceptions) {
                        if (false == operRetry.getExcludeExceptions().contains(ex)) {
                            inExps.add(ex);
                        }
                    }
                } else {
                    // With neither list set, all four default types are retried.
                    inExps.addAll(defaultExceptions);
                }
            }
        }

        if (!defaultRetries.isEmpty()) {
            retry.putAll(defaultRetries);
        }
    }
}
