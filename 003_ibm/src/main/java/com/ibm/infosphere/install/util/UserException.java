/*
 * Exception for user-account operations that carries one of the category codes declared below and
 * a separate native error code, both read through getters.
 */
package com.ibm.infosphere.install.util;

public class UserException extends Exception
{
  public static final int ERROR_ACCESS_DENIED = 0;

  public static final int ERROR_PRIVILEGE_NOT_HELD = 1;

  public static final int ERROR_USER_EXISTS = 2;

  public static final int ERROR_NO_SUCH_USER = 3;

  public static final int ERROR_GROUP_EXISTS = 4;

  public static final int ERROR_NO_SUCH_GROUP = 5;

  public static final int ERROR_MEMBER_IN_GROUP = 6;

  public static final int ERROR_MEMBER_NOT_IN_GROUP = 7;

  public static final int ERROR_LOGON_FAILURE = 8;

  public static final int ERROR_UNKNOWN_ERROR = 100;

  private int nativeErrorCode = 0;

  /**
   * Starts as ERROR_UNKNOWN_ERROR (100); the other categories run from 0 to 8.
   */
  private int errorCode = 100;

  public int getErrorCode()
  {
    return this.errorCode;
  }

  public int getNativeErrorCode()
  {
    return this.nativeErrorCode;
  }
}
