/*
 * Resolves Windows special-folder paths through the native jniwin32 library. The static
 * initializer loads that library first. It uses the $EXTRACTOR_DIR$ directory when the mapped
 * library file is there, and the library path otherwise. Only after the load does it build the
 * single Shell instance that getInstance returns. Each named getter passes one fixed CSIDL code to
 * the native getPath, and callers can also pass any public CSIDL constant to getPath directly.
 */
package com.ibm.infosphere.install.win32;

import java.io.File;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class Shell {
    // CSIDL codes of the Windows special shell folders

    public final static int CSIDL_DESKTOP                   = 0x0000;   // "Desktop"
    /**
     * Values follow the Windows CSIDL numbering. getPath receives them as plain ints with no range
     * check on the Java side, so changing a number changes which folder is asked for.
     */
    public final static int CSIDL_INTERNET                  = 0x0001;   
    public final static int CSIDL_PROGRAMS                  = 0x0002;   // "Programs Menu"
    public final static int CSIDL_CONTROLS                  = 0x0003;   
    public final static int CSIDL_PRINTERS                  = 0x0004;
    public final static int CSIDL_PERSONAL                  = 0x0005;   // "My Document"
    public final static int CSIDL_FAVORITES                 = 0x0006;
    public final static int CSIDL_STARTUP                   = 0x0007;   // "users start up"
    public final static int CSIDL_RECENT                    = 0x0008;
    public final static int CSIDL_SENDTO                    = 0x0009;   // "SendTo"
    public final static int CSIDL_BITBUCKET                 = 0x000a;
    public final static int CSIDL_STARTMENU                 = 0x000b;   
    public final static int CSIDL_MYDOCUMENTS               = 0x000c;
    public final static int CSIDL_MYMUSIC                   = 0x000d;
    public final static int CSIDL_MYVIDEO                   = 0x000e;
    public final static int CSIDL_DESKTOPDIRECTORY          = 0x0010;   // "Desktop"
    public final static int CSIDL_DRIVES                    = 0x0011;
    public final static int CSIDL_NETWORK                   = 0x0012;   // "My Network Places"
    public final static int CSIDL_NETHOOD                   = 0x0013;
    public final static int CSIDL_FONTS                     = 0x0014;
    public final static int CSIDL_TEMPLATES                 = 0x0015;
    /**
     * The COMMON_ codes ask for the all-users variant of a per-user folder, for example
     * CSIDL_COMMON_STARTMENU against CSIDL_STARTMENU.
     */
    public final static int CSIDL_COMMON_STARTMENU          = 0x0016;   // "All Users:start menu"
    public final static int CSIDL_COMMON_PROGRAMS           = 0x0017;   // "All Users:Programs"
    public final static int CSIDL_COMMON_STARTUP            = 0x0018;
    public final static int CSIDL_COMMON_DESKTOPDIRECTORY	= 0x0019;   // "All Users:Desktop"
    public final static int CSIDL_APPDATA                   = 0x001a;   // "Application Data"
    public final static int CSIDL_PRINTHOOD                 = 0x001b;
    public final static int CSIDL_LOCAL_APPDATA             = 0x001c;
    public final static int CSIDL_ALTSTARTUP                = 0x001d;
    public final static int CSIDL_COMMON_ALTSTARTUP         = 0x001e;
    public final static int CSIDL_COMMON_FAVORITES          = 0x001f;
    public final static int CSIDL_INTERNET_CACHE            = 0x0020;
    public final static int CSIDL_COOKIES                   = 0x0021;
    public final static int CSIDL_HISTORY                   = 0x0022;
    public final static int CSIDL_COMMON_APPDATA            = 0x0023;   // "All Users:Application Data"
    public final static int CSIDL_WINDOWS                   = 0x0024;
    public final static int CSIDL_SYSTEM                    = 0x0025;
    public final static int CSIDL_PROGRAM_FILES             = 0x0026;
    public final static int CSIDL_MYPICTURES                = 0x0027;
    public final static int CSIDL_PROFILE                   = 0x0028;
    public final static int CSIDL_SYSTEMX86                 = 0x0029;
    public final static int CSIDL_PROGRAM_FILESX86          = 0x002a;
    public final static int CSIDL_PROGRAM_FILES_COMMON      = 0x002b;   // "Common Files"
    public final static int CSIDL_PROGRAM_FILES_COMMONX86   = 0x002c;   
    public final static int CSIDL_COMMON_TEMPLATES          = 0x002d;
    public final static int CSIDL_COMMON_DOCUMENTS          = 0x002e;
    public final static int CSIDL_COMMON_ADMINTOOLS         = 0x002f;
    public final static int CSIDL_ADMINTOOLS                = 0x0030;
    public final static int CSIDL_CONNECTIONS               = 0x0031;

    /**
     * Numbering resumes at 0x0035 after CSIDL_CONNECTIONS at 0x0031; no constant here takes 0x0032
     * to 0x0034.
     */
    public final static int CSIDL_COMMON_MUSIC              = 0x0035;
    public final static int CSIDL_COMMON_PICTURES           = 0x0036;
    public final static int CSIDL_COMMON_VIDEO              = 0x0037;
    public final static int CSIDL_RESOURCES                 = 0x0038;
    public final static int CSIDL_RESOURCES_LOCALIZED       = 0x0039;
    public final static int CSIDL_COMMON_OEM_LINKS          = 0x003a;
    public final static int CSIDL_CDBURN_AREA               = 0x003b;

    public static boolean neverCreate = true;
    
    /**
     * Assigned at the very end of the static initializer, so a Shell object exists only once the
     * native library has loaded.
     */
    private final static Shell instance;
    static {
        // The library is loaded from the $EXTRACTOR_DIR$ installer directory when it is there,
        // else from the library path. If the library fails to load, Shell's initialization fails, and
        // every later use of Shell throws NoClassDefFoundError.
        String extractorDir = VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$");
        // Stays null when $EXTRACTOR_DIR$ is not set, which sends loading to System.loadLibrary
        // below.
        File extractedLib = null;
        if (extractorDir != null) {
            System.setProperty("java.library.path", extractorDir);
            // System.mapLibraryName turns "jniwin32" into the platform file name, "jniwin32.dll"
            // on Windows, so the check looks for exactly that file inside the extractor directory.
            extractedLib = new File(extractorDir, System.mapLibraryName("jniwin32"));
        }
        // System.load needs an absolute path to an existing file, so it is used only when that
        // file is really present. A directory that is set but lacks the file still falls back to
        // loadLibrary.
        if (extractedLib != null && extractedLib.isFile()) {
            System.load(extractedLib.getAbsolutePath());
        } else {
            System.loadLibrary("jniwin32");
        }
        instance = new Shell();
    }
    
    /**
     * Returns the one instance built during class initialization; the first call is what triggers
     * the library load.
     */
    public static Shell getInstance() {
        return instance;
    }
    
    /**
     * Private, so getInstance is the only way to obtain a Shell.
     */
    private Shell(){
        //do nothing
    }

    /**
     * Per-user folders. Each getter is a one-line wrapper that hands a fixed code to getPath.
     */
    public String getPrograms() {
        return getPath(Shell.CSIDL_PROGRAMS);
    }
    public String getPersonal() {
        return getPath(Shell.CSIDL_PERSONAL);
    } 
    public String getStartup() {
        return getPath(Shell.CSIDL_STARTUP);
    }    
    public String getStartMenu() {
        return getPath(Shell.CSIDL_STARTMENU);
    } 
   
    /**
     * All-users counterparts of the start menu, programs and startup folders above.
     */
    public String getCommonStartMenu() {
        return getPath(Shell.CSIDL_COMMON_STARTMENU);
    } 
    public String getCommonPrograms() {
        return getPath(Shell.CSIDL_COMMON_PROGRAMS);
    }
    public String getCommonStartup() {
        return getPath(Shell.CSIDL_COMMON_STARTUP);
    }    
      
    public String getAppData() {
        return getPath(Shell.CSIDL_APPDATA);
    }    
    public String getLocalAppData() {
        return getPath(Shell.CSIDL_LOCAL_APPDATA);
    } 
    
    public String getCommonAppData() {
        return getPath(Shell.CSIDL_COMMON_APPDATA);
    }

    /**
     * System locations: the Windows directory, the system directory and Program Files.
     */
    public String getWindowsDir() {
        return getPath(Shell.CSIDL_WINDOWS);
    }    
    public String getSystemDir() {
        return getPath(Shell.CSIDL_SYSTEM);
    }    
    public String getProgramsFiles() {
        return getPath(Shell.CSIDL_PROGRAM_FILES);
    }
    
    public String getUserProfile() {
        return getPath(Shell.CSIDL_PROFILE);
    }

    public String getCommonDocuments() {
        return getPath(Shell.CSIDL_COMMON_DOCUMENTS);
    } 
    /**
     * Implemented in jniwin32, and every getter in this class ends here. The returned string,
     * including whether it can be null, is decided by the native code.
     */
    public native String getPath(int csidl);
}
