/*
 * Looks up a user account through native code in the jniwin32 library, which the static block
 * loads before any instance exists. getUser joins an optional domain to the name and hands the
 * result to getUserFor.
 */
package com.ibm.dwe.install.utils;

import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class WindowsUserFactoryImpl extends UserFactory
{
  public static final String libName = "jniwin32";

  static
  {
    try
    {
      System.setProperty("java.library.path",VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$"));
      java.io.File lib = new java.io.File(VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$"),
          System.mapLibraryName(libName));
      // Prefers the copy extracted into $EXTRACTOR_DIR$; otherwise loadLibrary searches the JVM's
      // library path.
      if (lib.isFile())
      {
        System.load(lib.getAbsolutePath());
      }
      else
      {
        System.loadLibrary(libName);
      }
    }
    catch (java.lang.UnsatisfiedLinkError e)
    {
      throw e;
    }
  }

  public User getUser(String userName) throws com.ibm.infosphere.install.util.UserException
  {
    return this.getUser(userName, null);
  }

  public User getUser(String userName, String domain) throws com.ibm.infosphere.install.util.UserException
  {
    // Blank names are rejected before any native code runs. Example: domain CORP and name admin
    // give CORP\admin, and a null domain passes the name alone.
    if (userName == null || userName.trim().length() == 0) throw new IllegalArgumentException();

    String userAccount = domain == null ? userName : domain + "\\" + userName;

    return getUserFor(userAccount);
  }

  private native User getUserFor(String userAccount) throws com.ibm.infosphere.install.util.UserException;
}
