/*
 * Asks LogicaldateServiceApi for the logical date and returns its value string, turning a null
 * reply or any exception into a null result after logging it.
 */
package com.mellano.msbase.resource.dateutils;

import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;
import com.netflix.hystrix.exception.HystrixRuntimeException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when logicalDate.populate is absent or set to anything other than false.
 */
@ConditionalOnProperty(
    value = "logicalDate.populate",
    matchIfMissing = true)
public class LogicalDateAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogicalDateAPI.class);
    @Inject
    private LogicaldateServiceApi logicaldateServiceApi;

    public String getHeaderValue() {
        LogicalDate logicalDate = null;
        try {
            logicalDate = logicaldateServiceApi.getLogicalDate();
            if (logicalDate == null) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("logicalDate is null");
                }
                return null;
            }
        } catch (HystrixRuntimeException e) {
            LOGGER.error(e.getCause().getMessage());
            return null;
        } catch (Exception e) {
            LOGGER.error("error:", e);
            return null;
        }
        return logicalDate.getValue();
    }
}
