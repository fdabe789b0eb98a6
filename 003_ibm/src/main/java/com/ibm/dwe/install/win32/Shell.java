/*
 * Resolves Windows special-folder paths through a native getPath that takes a CSIDL folder
 * identifier. The static block loads the jniwin32 library, and only after that is the single
 * shared instance created. Callers reach it through getInstance and then either pass a constant to
 * getPath or use one of the named getters, each of which is a fixed call to getPath.
 */
package com.ibm.dwe.install.win32;

import java.io.File;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class Shell
{
  /**
   * Values follow the Windows shell CSIDL numbering and reach the native code unchanged, so they
   * must not be renumbered.
   */
  public static final int CSIDL_DESKTOP = 0x00;

  public static final int CSIDL_INTERNET = 0x01;

  public static final int CSIDL_PROGRAMS = 0x02;

  public static final int CSIDL_CONTROLS = 0x03;

  public static final int CSIDL_PRINTERS = 0x04;

  public static final int CSIDL_PERSONAL = 0x05;

  public static final int CSIDL_FAVORITES = 0x06;

  public static final int CSIDL_STARTUP = 0x07;

  public static final int CSIDL_RECENT = 0x08;

  public static final int CSIDL_SENDTO = 0x09;

  public static final int CSIDL_BITBUCKET = 0x0A;

  public static final int CSIDL_STARTMENU = 0x0B;

  public static final int CSIDL_MYDOCUMENTS = 0x0C;

  public static final int CSIDL_MYMUSIC = 0x0D;

  public static final int CSIDL_MYVIDEO = 0x0E;

  public static final int CSIDL_DESKTOPDIRECTORY = 0x10;

  public static final int CSIDL_DRIVES = 0x11;

  public static final int CSIDL_NETWORK = 0x12;

  public static final int CSIDL_NETHOOD = 0x13;

  public static final int CSIDL_FONTS = 0x14;

  public static final int CSIDL_TEMPLATES = 0x15;

  /**
   * The COMMON_ constants name the folders shared by all users, as opposed to the per-user folder
   * of the same name.
   */
  public static final int CSIDL_COMMON_STARTMENU = 0x16;

  public static final int CSIDL_COMMON_PROGRAMS = 0X17;

  public static final int CSIDL_COMMON_STARTUP = 0x18;

  public static final int CSIDL_COMMON_DESKTOPDIRECTORY = 0x19;

  public static final int CSIDL_APPDATA = 0x1A;

  public static final int CSIDL_PRINTHOOD = 0x1B;

  public static final int CSIDL_LOCAL_APPDATA = 0x1C;

  public static final int CSIDL_ALTSTARTUP = 0x1D;

  public static final int CSIDL_COMMON_ALTSTARTUP = 0x1E;

  public static final int CSIDL_COMMON_FAVORITES = 0x1F;

  public static final int CSIDL_INTERNET_CACHE = 0x20;

  public static final int CSIDL_COOKIES = 0x21;

  public static final int CSIDL_HISTORY = 0x22;

  public static final int CSIDL_COMMON_APPDATA = 0x23;

  public static final int CSIDL_WINDOWS = 0x24;

  public static final int CSIDL_SYSTEM = 0x25;

  public static final int CSIDL_PROGRAM_FILES = 0x26;

  public static final int CSIDL_MYPICTURES = 0x27;

  public static final int CSIDL_PROFILE = 0x28;

  public static final int CSIDL_SYSTEMX86 = 0x29;

  public static final int CSIDL_PROGRAM_FILESX86 = 0x2A;

  public static final int CSIDL_PROGRAM_FILES_COMMON = 0x2B;

  public static final int CSIDL_PROGRAM_FILES_COMMONX86 = 0x2C;

  public static final int CSIDL_COMMON_TEMPLATES = 0x2D;

  public static final int CSIDL_COMMON_DOCUMENTS = 0x2E;

  public static final int CSIDL_COMMON_ADMINTOOLS = 0x2F;

  public static final int CSIDL_ADMINTOOLS = 0x30;

  public static final int CSIDL_CONNECTIONS = 0x31;

  public static final int CSIDL_COMMON_MUSIC = 0x35;

  public static final int CSIDL_COMMON_PICTURES = 0x36;

  public static final int CSIDL_COMMON_VIDEO = 0x37;

  public static final int CSIDL_RESOURCES = 0x38;

  public static final int CSIDL_RESOURCES_LOCALIZED = 0x39;

  public static final int CSIDL_COMMON_OEM_LINKS = 0x3A;

  public static final int CSIDL_CDBURN_AREA = 0x3B;

  public static boolean neverCreate = true;

  static
  {
    try
    {
      System.setProperty("java.library.path",VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$"));
      // This is the same library WindowsUserFactoryImpl loads; within one class loader a repeated
      // load of it is ignored.
      File lib = new File(VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$"), System.mapLibraryName("jniwin32"));
      // Loads the extracted copy by absolute path when it is present; otherwise loadLibrary
      // searches the JVM's library path.
      if (lib.isFile())
      {
        System.load(lib.getAbsolutePath());
      }
      else
      {
        System.loadLibrary("jniwin32");
      }
    }
    catch (UnsatisfiedLinkError error)
    {
      // An Error thrown by a static initializer propagates unchanged, so Shell fails to initialize
      // and any later use of the class raises NoClassDefFoundError.
      throw error;
    }
  }

  /**
   * This is declared after the static block, and static initializers run in source order, so the
   * library is loaded before this instance exists.
   */
  private static final Shell instance = new Shell();

  public static Shell getInstance()
  {
    return instance;
  }

  /**
   * Private so that getInstance is the only way to obtain a Shell.
   */
  private Shell()
  {
  }

  /**
   * Per-user Programs folder of the Start menu; getCommonPrograms gives the all-users one.
   */
  public String getPrograms()
  {
    return this.getPath(Shell.CSIDL_PROGRAMS);
  }

  public String getPersonal()
  {
    return this.getPath(Shell.CSIDL_PERSONAL);
  }

  public String getStartup()
  {
    return this.getPath(Shell.CSIDL_STARTUP);
  }

  public String getStartMenu()
  {
    return this.getPath(Shell.CSIDL_STARTMENU);
  }

  public String getCommonStartMenu()
  {
    return this.getPath(Shell.CSIDL_COMMON_STARTMENU);
  }

  public String getCommonPrograms()
  {
    return this.getPath(Shell.CSIDL_COMMON_PROGRAMS);
  }

  public String getCommonStartup()
  {
    return this.getPath(Shell.CSIDL_COMMON_STARTUP);
  }

  /**
   * Roaming per-user application data, unlike getLocalAppData and the all-users getCommonAppData.
   */
  public String getAppData()
  {
    return this.getPath(Shell.CSIDL_APPDATA);
  }

  public String getLocalAppData()
  {
    return this.getPath(Shell.CSIDL_LOCAL_APPDATA);
  }

  public String getCommonAppData()
  {
    return this.getPath(Shell.CSIDL_COMMON_APPDATA);
  }

  public String getWindowsDir()
  {
    return this.getPath(Shell.CSIDL_WINDOWS);
  }

  public String getSystemDir()
  {
    return this.getPath(Shell.CSIDL_SYSTEM);
  }

  /**
   * Uses CSIDL_PROGRAM_FILES; CSIDL_PROGRAM_FILESX86 has no getter and must go through getPath
   * directly.
   */
  public String getProgramsFiles()
  {
    return this.getPath(Shell.CSIDL_PROGRAM_FILES);
  }

  /**
   * Home folder of the current user's profile.
   */
  public String getUserProfile()
  {
    return this.getPath(Shell.CSIDL_PROFILE);
  }

  public String getCommonDocuments()
  {
    return this.getPath(Shell.CSIDL_COMMON_DOCUMENTS);
  }

  /**
   * Returns the folder path for csidl as computed by the native library. The Java side does not
   * check the identifier, so any int is passed through.
   */
  public native String getPath(int csidl);
}
