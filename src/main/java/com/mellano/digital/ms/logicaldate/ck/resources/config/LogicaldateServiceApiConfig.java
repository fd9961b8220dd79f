/*
 * Spring configuration that assembles the Feign client for the logical-date service and publishes
 * it together with the properties bean and the retrying wrapper. beanConfigLogicaldateServiceApi
 * sets encoding, decoding, error handling, ETag and header interceptors, timeouts and a
 * bearer-token interceptor on the injected Feign.Builder, then hands the builder to ApiClient to
 * build the client. @EnableRetry lets the @Retryable methods of the wrapper take effect when they
 * are called through the bean.
 */
package com.mellano.digital.ms.logicaldate.ck.resources.config;

import com.mellano.digital.ms.logicaldate.ck.resources.ApiClient;
import com.mellano.digital.ms.logicaldate.ck.resources.LogicaldateServiceApiWithRetryImpl;
import com.mellano.digital.ms.logicaldate.ck.resources.LogicaldateServiceClientErrorDecoder;
import com.mellano.digital.ms.logicaldate.ck.resources.LogicaldateServiceFakeJwtAuthorization;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApiWithRetry;
import com.mellano.msbase.resource.header.interfaces.IRequestHeadersInterceptor;
import com.mellano.msbase.resource.header.interfaces.IResponseMapper;
import com.mellano.msbase.resource.lock.interfaces.IEtagRequestMapper;
import com.mellano.msnext.securityjwt.JwtServiceFeignRequestInterceptor;
import com.mellano.msnext.securityjwt.JwtServiceTokenProvider;

import feign.Feign;
import feign.Request;
import feign.ResponseMapper;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.retry.annotation.EnableRetry;

/**
 * This class generates a connector bean with the right configuration to connect
 * to the service
 */
@EnableRetry
@Configuration
@EnableConfigurationProperties
public class LogicaldateServiceApiConfig {

	private static final Logger logger = LoggerFactory.getLogger(LogicaldateServiceApiConfig.class);

	/**
	 * Defaults to REAL when the property is absent, which rules out the fake-token branch.
	 */
	@Value("${com.mellano.msnext.securityjwt.jwt.validation.type:REAL}")
	private String validationType;

	/**
	 * This builder is changed in place by beanConfigLogicaldateServiceApi.
	 */
	@Inject
	Feign.Builder fb;

	@Inject
	IResponseMapper responseMapper;

	@Inject
	IEtagRequestMapper etagRequestInterceptor;

	@Inject
	IRequestHeadersInterceptor requestHeadersInterceptor;

	/**
	 * Empty when no provider bean exists, which leads to the warning branch unless fake validation
	 * applies.
	 */
	@Inject
	private Optional<JwtServiceTokenProvider> jwtServiceTokenProvider;

	@Bean
	public LogicaldateServiceApi beanConfigLogicaldateServiceApi() {
		ApiClient apiCli = new ApiClient();
		apiCli.setBasePath(logicaldateServiceConfiguration().getUrl());
		// The encoder gets its own copy of the mapper, while the decoder and the error decoder
		// share the ApiClient's instance.
		this.fb.encoder(new JacksonEncoder(apiCli.getObjectMapper().copy()));
		// Each response first goes through the injected mapper, which must also be a
		// feign.ResponseMapper or this cast throws ClassCastException.
		this.fb.mapAndDecode(((ResponseMapper) this.responseMapper)::map, new JacksonDecoder(apiCli.getObjectMapper()));
		this.fb.errorDecoder(new LogicaldateServiceClientErrorDecoder(apiCli.getObjectMapper()));
		this.fb.requestInterceptor(this.etagRequestInterceptor);
		this.fb.requestInterceptor(this.requestHeadersInterceptor);
		// Sets the connect timeout and then the read timeout, in milliseconds; these are 10000 and
		// 60000 unless properties override them.
		this.fb.options(new Request.Options(logicaldateServiceConfiguration().getFeignConnectTimeOutMillis(),
				logicaldateServiceConfiguration().getFeignReadTimeoutMillis()));


		// The fake token is used only when the validation type is exactly FAKE and no test service
		// JWT is set; with a test JWT set, the provider branch is tried instead.
		if (FAKE_CONSTANT.equals(this.validationType) && testJwt.isEmpty()) {
			this.fb.requestInterceptor(new LogicaldateServiceFakeJwtAuthorization());
		} else if (jwtServiceTokenProvider.isPresent()) {
			this.fb.requestInterceptor(JwtServiceFeignRequestInterceptor
					.builder()
					.serviceJwtProvider(jwtServiceTokenProvider.get())
					.build());
		} else {
			logger.warn("No bearer token is being added to the feign request, this might be due to not setting " +
					"the 'com.mellano.msnext.securityjwt.jwt.validation.type' to 'FAKE' " +
					"or no bean of type com.mellano.msnext.securityjwt.JwtServiceTokenProvider was found");
		}

		logger.debug("Feign.Builder instance is of {}", this.fb.getClass().getCanonicalName());
		apiCli.setFeignBuilder(this.fb);
		return apiCli.buildClient(LogicaldateServiceApi.class);
	}

	@Bean
	public LogicaldateServiceApiConfiguration logicaldateServiceConfiguration(){
	    return new LogicaldateServiceApiConfiguration();
	}

	
	private final String FAKE_CONSTANT = "FAKE";

	/**
	 * Empty by default, so isEmpty holds when the property is unset.
	 */
	@Value("${com.mellano.msnext.securityjwt.testing.test-service-jwt:}")
	private String testJwt;

	@Bean
	@Primary
	public LogicaldateServiceApiWithRetry logicaldateServiceWithRetry() {
		return new LogicaldateServiceApiWithRetryImpl();
	}
}
