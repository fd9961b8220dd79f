/*
 * Produces the business date-time. When the logical-date header flag in BusinessDateConfig is on,
 * it finds a logical date string and parses it with the configured pattern and time zone;
 * otherwise it returns the current system time. The string is taken from the JWT forward headers,
 * else from the current servlet request header, else, when populating is allowed, from
 * LogicalDateAPI. A value obtained from the servlet request or from the service is also put into
 * the forward-header map. Lookup and write-back failures are logged and swallowed, and any
 * exception falls back to system time.
 */
package com.mellano.msbase.resource.dateutils;

import com.mellano.msb.resources.interfaces.dateutils.IBusinessDateUtils;
import com.mellano.msbase.resource.dateutils.config.BusinessDateConfig;
import com.mellano.msnext.securityjwt.JwtSecurityContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BusinessDateUtils implements IBusinessDateUtils {

    @Inject private LogicalDateAPI logicalDateAPI;

    private static final Logger   LOGGER                    = LoggerFactory.getLogger(BusinessDateUtils.class);
    @Value("${com.mellano.msnext.securityjwt.headers.forwarding.msnext.logicalDate:X-Mellano-Logical-Date}")
    private String                logicalDateHeaderName;
    /**
     * When false, updateHeaderValue returns null without calling the service.
     */
    @Value("${dateUtils.populate:true}")
    private boolean               populateFromMs;
    /**
     * Selects the pattern with a three-digit millisecond part instead of plain seconds.
     */
    @Value("${dateUtils.useMilliseconds:false}")
    private boolean               useMilliseconds;
    /**
     * Zone ID used to read the header's wall-clock time; TimeZone.getTimeZone maps an unknown ID
     * to GMT.
     */
    @Value("${dateUtils.timeZone:UTC}")
    private String                timeZone;
    @Autowired BusinessDateConfig dateUtilsConfig;

    /**
     * Falls back to system time only when an exception escapes; a missing or unparseable value
     * makes parseLogicalDate return null, and that null is returned as is.
     */
    public Date getBusinessDateTime() {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("useLogicalDateHeader enabled: %s",
                    dateUtilsConfig.getLogicalDateHeaderEnabled()));
            }
            if (dateUtilsConfig.getLogicalDateHeaderEnabled()) {
                return parseLogicalDate(getLogicalDateFromHeader());
            }
        } catch (Exception ex) {
            LOGGER.error("getBusinessDateTime", ex);
            // this is not mandatory so we return system date
        }
        return getSystemDate();
    }

    private Date getSystemDate() {
        return Date.from(Instant.now());
    }

    // Looks in the forwarded JWT headers first, then the servlet request, then the logical date service
    private String getLogicalDateFromHeader() {
        Map<String, String> headers = null;
        try {
            // If this throws, the servlet header and then the service are tried below, and the
            // forward-header map is skipped entirely.
            headers = JwtSecurityContext.getForwardHeaders();
        } catch (Exception ex) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("JwtSecurityContext.getForwardHeaders1:", ex);
            }
            String httpHeaderValue = getFromServletHeader();
            if (!StringUtils.isEmpty(httpHeaderValue)) {
                updateJWT(httpHeaderValue);
                return httpHeaderValue;
            }
            return updateHeaderValue();
        }
        if (headers != null) {
            String headerValue = headers.get(logicalDateHeaderName);
            // Null and empty strings both count as missing.
            if (StringUtils.isEmpty(headerValue)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("header value is missing so updating");
                }
                String httpHeaderValue = getFromServletHeader();
                if (!StringUtils.isEmpty(httpHeaderValue)) {
                    updateJWT(httpHeaderValue);
                    return httpHeaderValue;
                }
                return updateHeaderValue();
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(String.format(
                        "getLogicalDateFromHeader header: %s was found with value: %s",
                        logicalDateHeaderName, headerValue));
                }
                return headerValue;
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.error(String.format(
                    "getLogicalDateFromHeader header key is missing:%s was not found",
                    logicalDateHeaderName));
            }

        }
        // Reached only when the forward-header map is null, and goes straight to the service
        // without checking the servlet request.
        return updateHeaderValue();
    }


    /**
     * Returns null when no request is bound to the current thread, since currentRequestAttributes
     * throws and the catch swallows it, or when the header is absent or empty.
     */
    private String getFromServletHeader() {
        try {
            HttpServletRequest request =
                ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                    .getRequest();
            if (!StringUtils.isEmpty(request.getHeader(logicalDateHeaderName))) {
                return request.getHeader(logicalDateHeaderName);
            }

        } catch (Exception ex) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("getFromServletHeader", ex);
            }
        }
        return null;

    }

    /**
     * Whatever the service returns, null included, is written into the forward headers; any
     * exception here is logged and leaves null as the result.
     */
    private String updateHeaderValue() {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("updateHeaderValue populateFromMs:" + populateFromMs);
        }
        String headerValue = null;
        try {
            if (!populateFromMs)
                return headerValue;
            headerValue = logicalDateAPI.getHeaderValue();
            updateJWT(headerValue);
        } catch (Exception ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("updateHeaderValue:", ex);
            }
        }
        return headerValue;

    }

    /**
     * Puts the value into the forward-header map and then copies that map into a second
     * getForwardHeaders() result; a failure is logged at trace level only, so callers still return
     * the value they found.
     */
    private void updateJWT(String headerValue) {
        try {
            final Map<String, String> headers = JwtSecurityContext.getForwardHeaders();
            headers.put(logicalDateHeaderName, headerValue);
            JwtSecurityContext.getForwardHeaders().putAll(headers);
        } catch (Exception ex) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("JwtSecurityContext.getForwardHeaders2:", ex);
            }
        }

    }

    private Date parseLogicalDate(String logicalDateStr) {
        if (logicalDateStr == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Logical date is null");
            }
            return null;
        }
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        DateFormat df;
        if (useMilliseconds) {
            // A new formatter per call keeps SimpleDateFormat, which holds mutable parse state,
            // from being shared across threads.
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        // With the default UTC, a header time of 10:00:00 becomes 10:00 UTC in the returned Date.
        df.setTimeZone(tz);
        try {
            return df.parse(logicalDateStr);
        } catch (final ParseException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(
                    String.format("Logical date is not in the right format: %s ", logicalDateStr),
                    e);
            }
        }
        return null;
    }
}
