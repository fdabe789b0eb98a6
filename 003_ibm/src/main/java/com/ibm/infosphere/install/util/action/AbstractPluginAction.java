package com.ibm.infosphere.install.util.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.service.Service;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManager;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An abstract plug-in action implement InstallAnywhere interface. It helps to execute methods
 * annotated with <code>Install</code>or <code>Uninstall</code> using java reflection.
 */
public abstract class AbstractPluginAction extends CustomCodeAction implements CommonLogger.ILogLevel {

  /**
   * A reference to the variable manager.
   */
  private VariableManager vm = null;
  
  /**
   * A reference to the service class.
   */
  private Service service = null;
  
  /**
   * The flag to start debug process.
   */
  private static boolean debugFlag = false;

  public static final int INSTALL_AND_UNINSTALL = 0;
  public static final int INSTALL = 1;

  /**
   * Status values for runtimeStatus. Only INSTALLING and UNINSTALLING route progress to a proxy;
   * INITIAL and REPLACING show nothing.
   */
  public static final int INITIAL = 4;
  public static final int INSTALLING = 5;
  public static final int REPLACING = 6;
  public static final int UNINSTALLING = 7;

  /**
   * Set whether start debug or not.
   * 
   * @param debug boolean
   */
  public static void setDebugFlag(boolean debug) {
    // Static, so it affects every instance. It must be set before construction to skip the proxy
    // lookups in the constructor.
    debugFlag = debug;
  }

  /**
   * Return whether start debug or not.
   * 
   * @return boolean
   */
  public static boolean getDebugFlag() {
    return debugFlag;
  }

  /**
   * Set variable manager object.
   * 
   * @param vm the VariableManager object
   */
  public void setVariableManager(VariableManager vm) {
    this.vm = vm;
  }

  /**
   * Set service object.
   * 
   * @param service the Service object
   */
  public void setService(Service service) {
    this.service = service;
  }

  /**
   * Get variable manager object.
   * 
   * @return VariableManager
   */
  public VariableManager getVariableManager() {
    return vm;
  }

  /**
   * Get service object.
   * 
   * @return Service
   */
  public Service getService() {
    return service;
  }

  /**
   * The constructor of an abstract plugin action.
   */
  public AbstractPluginAction() {
    // In debug mode the variable manager and service are not looked up here.
    if (debugFlag) {
      // In debug mode vm and service stay null until set explicitly or until install or uninstall
      // runs.
      return;
    }
    setVariableManager(VariableManagerProxy.getInstance());
    setService(ServiceProxy.getInstance());
  }

  /**
   * Install method for InstallAnywhere to perform methods that are annotated as
   * <code>Install</code>.
   */
  @Override
  public void install(InstallerProxy ip) throws InstallException {
    setInstallerProxy(ip);
    // Rebinds both helpers to the proxy for this run, replacing whatever the constructor or a
    // setter stored, before any annotated method can use them.
    setVariableManager(VariableManagerProxy.getInstance(ip));
    setService(ServiceProxy.getInstance(ip));

    Class cla = this.getClass();

    // getMethods returns only public methods, inherited ones included, in no fixed order.
    // Non-public annotated methods are never run; several annotated methods run by their @Install
    // value.
    Method[] methods = cla.getMethods();
    Arrays.sort(methods, Comparator.comparingInt(m -> m.getAnnotation(Install.class) == null ? 0 : m.getAnnotation(Install.class).value()));
    for (Method method : methods) {

      if (method.getAnnotation(Install.class) != null) {
        try {
          // Invoked with no arguments, so annotated methods must take no parameters.
          method.invoke(this);
        } catch (Exception e) {
          CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());

          // invoke wraps whatever the method threw, so the cause is the real failure. A
          // FatalInstallException stays fatal and anything else becomes nonfatal. Only the message
          // is kept, and the first failure stops the remaining methods.
          if (e.getCause() instanceof FatalInstallException) {
            throw new FatalInstallException(e.getCause().getMessage());
          }

          throw new NonfatalInstallException(e.getCause().getMessage());
        }
      }

    }
  }

  /**
   * Uninstall method for InstallAnywhere to perform methods that are annotated as
   * <code>Uninstall</code>.
   */
  @Override
  public void uninstall(UninstallerProxy up) throws InstallException {
    // Mirrors install: the proxy and helpers are bound before the annotated methods run.
    setUninstallerProxy(up);
    setVariableManager(VariableManagerProxy.getInstance(up));
    setService(ServiceProxy.getInstance(up));
    Class cla = this.getClass();

    Method[] methods = cla.getMethods();
    for (Method method : methods) {

      if (method.getAnnotation(Uninstall.class) != null) {
        try {
          method.invoke(this);
        } catch (Exception e) {
          CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());

          if (e.getCause() instanceof FatalInstallException) {
            throw new FatalInstallException(e.getCause().getMessage());
          }

          throw new NonfatalInstallException(e.getCause().getMessage());
        }
      }

    }
  }

  // ================================
  // InstallAnywhere sub-classes need to override estimated time routines
  // ===============================

  protected int runtime = 0;
  /**
   * Subclasses switch this to INSTALLING or UNINSTALLING. Until then the progress and title
   * methods do nothing.
   */
  protected int runtimeStatus = INITIAL;

  protected int getEstimatedTimeForAction() {

    // INITIAL and any unknown status fall back to the install estimate.
    switch (runtimeStatus) {

      case INSTALLING:
        return getEstimatedTimeToInstall();
      case REPLACING:
        return getEstimatedTimeToReplace();
      case UNINSTALLING:
        return getEstimatedTimeToUninstall();
      default:
        return getEstimatedTimeToInstall();
    }

  }

  /**
   * returns the estimated time to install. This method will be overridden by sub-classes.
   * 
   * @return int - estimated time to complete the install
   */
  protected int getEstimatedTimeToInstall() {

    // The default of 0 is used unless a subclass overrides it. The monitor scales this value by
    // 100 ms.
    return 0;
  }

  /**
   * returns the estimated time to replace (install new and uninstall old). This method
   * will be overridden by sub-classes.
   * 
   * @return int - estimated time to complete the replace
   */
  protected int getEstimatedTimeToReplace() {

    return 0;
  }

  /**
   * returns the estimated time to uninstall. This method will be overridden by
   * sub-classes.
   * 
   * @return int - estimated time to uninstall
   */
  protected int getEstimatedTimeToUninstall() {

    return 0;
  }

  /**
   * Shows progress percentage and status text during install or uninstall.
   * 
   * @param percentComplete float
   * @param statusText String
   */

  protected void showProgress(float percentComplete, String statusText) {

    switch (runtimeStatus) {
      case INSTALLING:
        // Uses the proxy stored by install(), which must have run before the status is INSTALLING.
        installerProxy.setProgressPercentage(percentComplete);
        installerProxy.setProgressStatusText(statusText);
        break;

      case UNINSTALLING:
        // Uses the proxy stored by uninstall().
        uninstallerProxy.setProgressPercentage(percentComplete);
        uninstallerProxy.setProgressStatusText(statusText);
        break;

    }

  }

  /**
   * Display progress status text during install or uninstall.
   * 
   * @param text String
   */
  protected void showProgressStatus(String text) {

    switch (runtimeStatus) {
      case INSTALLING:
        installerProxy.setProgressStatusText(text);
        break;

      case UNINSTALLING:
        uninstallerProxy.setProgressStatusText(text);
        break;
    }

  }

  /**
   * Display install panel title and description.
   * 
   * @param title String
   * @param description String
   */
  protected void setTitle(String title, String description) {

    switch (runtimeStatus) {
      case INSTALLING:
        installerProxy.setProgressTitle(title);
        installerProxy.setProgressDescription(description);
        break;

      case UNINSTALLING:
        uninstallerProxy.setProgressTitle(title);
        uninstallerProxy.setProgressDescription(description);
        break;
    }

  }

  // ===============================================================
  // InstallAnywhere API methods used to get estimated install or uninstall times
  // ==============================================================

  /**
   * returns the estimated time to install
   * 
   * @param ip InstallerProxy
   * @see InstallerProxy
   * @return long - estimated time to install
   */
  @Override
  public long getEstimatedTimeToInstall(InstallerProxy ip) {

    // The int estimate widens to the long the API expects.
    return getEstimatedTimeToInstall();
  }

  /**
   * Returns the estimated time to uninstall
   * 
   * @param ip UninstallerProxy
   * @see UninstallerProxy
   * @return long - estimated time to uninstall
   */
  @Override
  public long getEstimatedTimeToUninstall(UninstallerProxy ip) {

    return getEstimatedTimeToUninstall();
  }
}
