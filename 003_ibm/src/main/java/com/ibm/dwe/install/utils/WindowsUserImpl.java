/*
 * User record whose primary group, password check and error text come from native methods. This
 * class only reads the domain field.
 */
package com.ibm.dwe.install.utils;

import com.ibm.infosphere.install.util.AbstractUser;
import com.ibm.infosphere.install.util.ISystem;
import com.ibm.infosphere.install.util.User;

public class WindowsUserImpl extends AbstractUser implements User, ISystem
{
  protected String domain = null;

  public String getDomain()
  {
    return this.domain;
  }

  public String toString()
  {
    // Gives the name with a domain prefix, e.g. CORP\admin; a null or empty domain yields just the
    // name.
    return (this.domain != null && this.domain.length() > 0) ? this.domain + "\\" + this.name : this.name;
  }

  public native String getPrimaryGroup();

  public native boolean hasPassword(String password) throws com.ibm.infosphere.install.util.UserException;

  public String getFormattedMessage(long errorCode)
  {
    return getFormattedMessage(errorCode, null);
  }

  public native String getFormattedMessage(long errorCode, String[] messageArgs);

  public native long getLastError();
}
