/*
 * Registers a Spring component that imports the logical date service API configuration and enables
 * configuration-properties binding.
 */
package com.mellano.msbase.resource.dateutils.config;

import com.mellano.digital.ms.logicaldate.ck.resources.config.LogicaldateServiceApiConfig;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties
@Import({LogicaldateServiceApiConfig.class})
public class ApplicationConfig {

}
