/*
 * Names four OAuth flow kinds as lowercase enum constants.
 */
package com.mellano.digital.ms.logicaldate.ck.resources.auth;

public enum OAuthFlow {
  accessCode, implicit, password, application
}
