/*
 * Starts a Spring Boot application without a web server, runs once as a CommandLineRunner, and
 * then returns. Given an argument, it first PUTs args[0], unchanged, as the logical date through
 * the Feign client. It then prints the logical date that LogicalDateAPI reports and the business
 * date from IBusinessDateUtils, so both reads show the effect of the PUT. A rejection from the
 * service is printed as its status, code and message.
 */
package com.mellano.example;

import com.mellano.digital.ms.logicaldate.ck.resources.LogicaldateServiceExternalClientException;
import com.mellano.digital.ms.logicaldate.ck.resources.interfaces.LogicaldateServiceApi;
import com.mellano.digital.ms.logicaldate.ck.resources.models.LogicalDate;
import com.mellano.msb.resources.interfaces.dateutils.IBusinessDateUtils;
import com.mellano.msbase.resource.dateutils.LogicalDateAPI;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * A service that has the library's jar: given a date argument it sets the logical date, then it
 * prints the logical date and the business date. The service is the stand-in of stubs/ on port
 * 8089 unless --services.logicaldate-service.url says otherwise.
 */
@SpringBootApplication
public class LogicalDateExample implements CommandLineRunner {

  @Inject
  LogicaldateServiceApi client;

  @Inject
  LogicalDateAPI logicalDateAPI;

  @Inject
  IBusinessDateUtils businessDateUtils;

  public static void main(String[] args) {
    // These are default properties, so a matching --name=value argument on the command line takes
    // precedence over each of them.
    new SpringApplicationBuilder(LogicalDateExample.class)
        .web(WebApplicationType.NONE)
        .properties(
            "services.logicaldate-service.url=http://localhost:8089/logicalDateManagement/v1.0",
            "date-utils.logical-date-header-enabled=true",
            "com.mellano.msnext.securityjwt.jwt.validation.type=FAKE")
        .run(args);
  }

  @Override
  public void run(String... args) {
    try {
      if (args.length > 0) {
        LogicalDate logicalDate = new LogicalDate();
        logicalDate.setValue(args[0]);
        client.putLogicalDate(logicalDate);
      }
      System.out.println("Logical date: " + logicalDateAPI.getHeaderValue());
      Date businessDate = businessDateUtils.getBusinessDateTime();
      // The business date can be null, for instance when the logical date header holds text that
      // is not a date; toInstant prints it in UTC, as 2020-01-02T03:04:05Z.
      System.out.println("Business date: " + (businessDate == null ? null : businessDate.toInstant()));
    } catch (LogicaldateServiceExternalClientException e) {
      System.out.println("Error " + e.getHttpStatusCode() + ": " + e.getErrorCode() + ": "
          + e.getExternalMessageText());
    }
  }
}
