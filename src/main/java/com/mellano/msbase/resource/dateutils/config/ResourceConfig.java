/*
 * Declares @Bean methods that construct BusinessDateUtils and LogicalDateAPI with no arguments,
 * leaving their annotated fields for injection.
 */
package com.mellano.msbase.resource.dateutils.config;

import com.mellano.msb.resources.interfaces.dateutils.IBusinessDateUtils;
import com.mellano.msbase.resource.dateutils.BusinessDateUtils;
import com.mellano.msbase.resource.dateutils.LogicalDateAPI;

import org.springframework.context.annotation.Bean;

public class ResourceConfig {

    @Bean
    public IBusinessDateUtils dateUtils() {
        return new BusinessDateUtils();
    }

    @Bean
    public LogicalDateAPI logicalDateAPI() {
        return new LogicalDateAPI();
    }
}
