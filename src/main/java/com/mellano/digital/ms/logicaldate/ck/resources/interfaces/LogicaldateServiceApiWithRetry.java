/*
 * Extends the logical date service API without adding any methods of its own.
 */
package com.mellano.digital.ms.logicaldate.ck.resources.interfaces;

public interface LogicaldateServiceApiWithRetry extends LogicaldateServiceApi {

}
