/*
 * Holds the date-utils.logical-date-header-enabled setting, bound by Spring Boot, which
 * BusinessDateUtils reads on each call.
 */
package com.mellano.msbase.resource.dateutils.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "date-utils")
public class BusinessDateConfig {

    /**
     * Defaults to false, so logical dates are ignored unless the property is set.
     */
    private boolean logicalDateHeaderEnabled;

    public boolean getLogicalDateHeaderEnabled() {
        return logicalDateHeaderEnabled;
    }

    public void setLogicalDateHeaderEnabled(boolean logicalDateHeaderEnabled) {
        this.logicalDateHeaderEnabled = logicalDateHeaderEnabled;
    }
}
