/*
 * Runs a product's own setup program as a child process and reports progress from a time estimate
 * while it runs. Subclasses supply the command, the response file and hook steps. performInstall
 * and performUninstall call them in a fixed order: resolve properties, build the command, run the
 * before-hook, run and monitor the process, run the after-hook, then verify the exit value. After
 * each install attempt that reaches the process launch, passwords in the response file are masked.
 */
package com.ibm.infosphere.install.util.action;

import com.ibm.infosphere.install.util.AsynchronousLineReader;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DefaultStreamHandler;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PasswordMasker;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.File;
import java.io.IOException;

/**
 * Abstract class to install or uninstall a product with Install
 * Anywhere Custom Action.
 * 
 */
public abstract class AbstractProductInstallAction extends AbstractPluginAction {
  /**
   * Static and written only by performInstall, so it holds the exit value of the latest install
   * run for every instance; performUninstall uses its own local variable and leaves this
   * unchanged.
   */
  protected static int exitValue = 0;

  /**
   * Set by resolveProperties4Uninstall when the product must stay installed; performUninstall then
   * returns without running anything.
   */
  protected boolean skipUninstallation = false;

  /**
   * Runs the product's install command and masks passwords in the response file afterwards.
   * 
   * @throws InstallException thrown by the Installer when installation action failed.
   * @see InstallException
   */
  @Install
  public void performInstall() throws InstallException {
	resolveProperties();
    String[] cmdarray = getCommandForInstall();

    // Makes getEstimatedTimeForAction use the install estimate and makes showProgress write to the
    // installer proxy; while the status is INITIAL, showProgress updates nothing.
    runtimeStatus = INSTALLING;

    File setupCmd = new File(cmdarray[0]);

    // This check is outside the try block, so a missing setup file fails before any hook runs and
    // before the response file is masked.
    if (!setupCmd.isFile()) {
      throw new FatalInstallException(Messages.getFormatted(
       		"CommonSetup.noSetupFile",
       				new String[]{resolveProductName(), resolveProductVersion() ,setupCmd.getAbsolutePath()}));
    }
    Runtime runtime = Runtime.getRuntime();
    // Stays true unless verifyInstallation returns normally; the finally block reads it to decide
    // whether a masking error is thrown.
    boolean installFailed = true;

    try {
      performActionBeforeActualInstall();
      CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted(
       		"CommonSetup.ProcessUtil.executing",
       		new String[] { this.getDisplayCommand(cmdarray) }));
      Process setupProcess = runtime.exec(cmdarray, null, setupCmd.getParentFile());
      // Each output stream is read on its own thread so the child does not stall on a full pipe
      // while monitor polls it.
      Thread errHandler = new Thread(new DefaultStreamHandler(setupProcess.getErrorStream()));
      Thread outHandler = new Thread(new DefaultStreamHandler(setupProcess.getInputStream()));
      errHandler.start();
      outHandler.start();

      exitValue = monitor(setupProcess);

      CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted(
       		"CommonSetup.ProcessUtil.returned",
       		new String[] { String.valueOf(
       			exitValue) }));

      // Joined after the process has exited, so all of its output is consumed before the
      // after-install hook runs.
      errHandler.join();
      outHandler.join();

      performActionAfterActualInstall();

      verifyInstallation(exitValue);
      installFailed = false;
      
    } catch (Exception e) {
      CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
      // Any exception here, including an InstallException from a hook or from verifyInstallation,
      // is rethrown as fatal with only its message kept.
      throw new FatalInstallException(e.getMessage());
    } finally {
      // Masking runs whether the install succeeded or failed. A masking failure is thrown only
      // when the install itself succeeded.
      CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted(
      		"CommonSetup.maskPasswords",
      		new String[] { this.resolveResponseFile() }));
      try {
		PasswordMasker.maskPasswords(new File(resolveResponseFile()));
      } catch (IOException e) {
   	      CommonLogger.log(CommonLogger.LogLevel.ERROR, e.toString());
   	      // After a failed install the masking error is only logged, so the FatalInstallException
   	      // from the catch block is not replaced.
   	      if (!installFailed) {
   	        throw new NonfatalInstallException(e.getMessage());
   	      }
      }
    }
  }

  /**
   * Runs the product's uninstall command; does nothing if the command file is missing.
   * 
   * @throws InstallException thrown by the Installer when uninstallation action failed.
   * @see InstallException
   */
  @Uninstall
  public void performUninstall() throws InstallException {
	// May set skipUninstallation, which is checked before the uninstall command is built.
	resolveProperties4Uninstall();
    if (skipUninstallation) {
      return;
    }
    String[] cmdarray = getCommandForUninstall();
    runtimeStatus = UNINSTALLING;

    File setupCmd = new File(cmdarray[0]);

    // Unlike install, a missing uninstall command is not an error: the method returns without
    // running any hook.
    if (!setupCmd.isFile()) {
      return;
    }

    Runtime runtime = Runtime.getRuntime();

    try {
      performActionBeforeActualUninstall();
      CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted(
       		"CommonSetup.ProcessUtil.executing",
       		new String[] { this.getDisplayCommand(cmdarray) }));
      Process setupProcess = runtime.exec(cmdarray, null, setupCmd.getParentFile());
      Thread errHandler = new Thread(new AsynchronousLineReader(setupProcess.getErrorStream()));
      Thread outHandler = new Thread(new AsynchronousLineReader(setupProcess.getInputStream()));
      errHandler.start();
      outHandler.start();

      int exitValue = monitor(setupProcess);

      CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted(
       		"CommonSetup.ProcessUtil.returned",
       		new String[] { String.valueOf(
       				exitValue) }));

      errHandler.join();
      outHandler.join();

      performActionAfterActualUninstall();
      verifyUninstallation(exitValue);
      return;
    } catch (Exception e) {
      CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
      throw new FatalInstallException(e.getMessage());
    }
  }

  /**
   * Monitor the progress of the installation process.
   * 
   * @param p Process
   * @return int
   */
  protected int monitor(Process p) {
    int eValue = -1;

    long startTime, lastTime, now;
    long estimatedEndTime;

    startTime = System.currentTimeMillis();

    long expectedTime = getEstimatedTimeForAction();

    // The estimate is multiplied by 100 to get milliseconds; for example, an estimate of 600 puts
    // the expected end 60,000 ms after the start.
    estimatedEndTime = startTime + (expectedTime * 100);
    lastTime = startTime;

    float percentComplete = 0F;

    while (true) {
      try {
        boolean doUpdate = false;
        now = System.currentTimeMillis();

        // Updates at least every 30 s. An earlier update needs now past lastTime plus one eleventh
        // of the time left to the expected end, and more than 5 s since the last update. With
        // start and lastTime at 0 and the end at 60,000, the threshold is about 5,454 ms, so a
        // poll at 6,000 ms updates.
        if (now > lastTime + 30000) {
          doUpdate = true;

        } else if (now > (estimatedEndTime + (10 * lastTime)) / 11) {

          if (now - lastTime > 5000) {
            doUpdate = true;
          }
        }

        if (doUpdate) {

          // Long division truncates: 6,000 ms elapsed of a 60,000 ms span gives 10. Polls past the
          // estimate give more than 100, which the next line caps.
          percentComplete = (100L * (now - startTime)) / (estimatedEndTime - startTime);

          if (percentComplete >= 100) {
            percentComplete = 100;
          }
          showProgress(percentComplete, //
           			Messages.getFormatted(
           		"CommonSetup.showProgressMessage",
           		new String[] {this.resolveProductName()}) + " " +
              (int) percentComplete + "%"); //$NON-NLS-1$

          lastTime = System.currentTimeMillis();
        }

        // exitValue() throws IllegalThreadStateException while the process is still running
        eValue = p.exitValue();

        // Reached only once exitValue succeeds, so the progress bar always ends at 100% whatever
        // the estimate was.
        percentComplete = 100F;

        showProgress(percentComplete, //
           			Messages.getFormatted(
           		"CommonSetup.showProgressMessage",
           		new String[] {this.resolveProductName()}) + " " +
            (int) percentComplete + "%"); //$NON-NLS-1$

        break;

      } catch (IllegalThreadStateException e) {
        try {
          // Polls once per second; an interrupt only prints its stack trace, and polling goes on.
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
      }
    }
    return eValue;
  }

  /**
   * Get display command.
   * 
   * @param cmdarray String[]
   * @return String
   */
  private String getDisplayCommand(String[] cmdarray) {
    // Each element is followed by a space, so ["setup", "-s"] becomes "setup -s " with a trailing
    // space.
    StringBuffer displayCommand = new StringBuffer(64);
    for (int i = 0; i < cmdarray.length; i++) {
      displayCommand.append(cmdarray[i]);
      displayCommand.append(' ');
    }

    return displayCommand.toString();
  }

  protected abstract String resolveProductVersion();

  protected abstract String resolveProductName();

  protected abstract String resolveResponseFile();

  protected abstract void resolveProperties();

  protected abstract void resolveProperties4Uninstall();

  /**
   * Element 0 must name an existing file, whose parent directory becomes the child's working
   * directory.
   */
  protected abstract String[] getCommandForInstall();

  protected abstract String[] getCommandForUninstall();

  protected abstract void performActionBeforeActualInstall() throws InstallException;

  protected abstract void performActionAfterActualInstall() throws InstallException;

  /**
   * Receives the child's exit value; throwing here marks the install as failed.
   */
  protected abstract void verifyInstallation(int eValue) throws InstallException;

  protected abstract void performActionBeforeActualUninstall() throws InstallException;

  protected abstract void performActionAfterActualUninstall() throws InstallException;

  protected abstract void verifyUninstallation(int eValue) throws InstallException;
  
  /**
   * Returns the static value, so any instance reports the latest install run in this JVM, or 0 if
   * none has run.
   */
  public int getExitValue(){
    return exitValue;
  }
}
