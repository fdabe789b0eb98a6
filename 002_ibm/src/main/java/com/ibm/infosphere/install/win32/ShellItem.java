/*
 * Describes one Windows .lnk shortcut file, which it can create or delete. The constructor fixes
 * the shortcut's absolute file path. The setters record the target path, arguments, description,
 * show command and working directory. create hands the file path to a native instance method,
 * which therefore also has this object and its fields. The class loads jniwin32 itself, while the
 * csidl constructor also goes through Shell and its own load.
 */
package com.ibm.infosphere.install.win32;

import java.io.File;

public class ShellItem {
    static {
        System.loadLibrary("jniwin32");
    }
    
    /**
     * Show-command values for showCmd; setShowCmd accepts any int, not just these three.
     */
    public static final int SW_SHOWNORMAL       = 1;
    public static final int SW_SHOWMINIMIZED    = 2;
    public static final int SW_SHOWMAXIMIZED    = 3;

    private final String shortcut;
    private String arguments;
    private String description;
    private String path;
    /**
     * SW_SHOWNORMAL unless setShowCmd is called; the other properties start as null.
     */
    private int showCmd = SW_SHOWNORMAL;
    private String workingDirectory;
    
    /**
     * Both arguments are required. The name gets ".lnk" appended, so "Tool" in "C:\Apps" yields
     * "C:\Apps\Tool.lnk", and a relative location is resolved against the working directory.
     */
    public ShellItem(String location, String name) {
        if (location == null || name == null) {
            throw new NullPointerException();
        }
        shortcut = new File(location, name + ".lnk").getAbsolutePath();
    }
    
    public ShellItem(int csidl, String name) {
        // Resolves the folder through Shell first; a null path from getPath ends in the
        // NullPointerException above.
        this(Shell.getInstance().getPath(csidl), name);
    }

    // returns true if the shortcut was created
    public boolean create() {
        return create(shortcut);
    }
    
    public boolean delete() {
        File linkFile = new File(shortcut);
        // Only removes the file. Returns false when it does not exist or cannot be deleted.
        return linkFile.delete();
    }
    
    /**
     * Receives the shortcut file path; the other link properties stay in this instance's fields.
     */
    private native boolean create(String lnkFile);

    public String getShortcut() { return shortcut; }    
    public String getArguments() { return arguments; }
    public void setArguments(String args){ arguments = args; }

    public String getDescription() { return description; }
    public void setDescription(String descript){ description = descript; }
    
    public String getPath() { return path; }
    public void setPath(String lnkPath){ path = lnkPath; }
    
    public int getShowCmd() { return showCmd; }
    public void setShowCmd(int cmds){ showCmd = cmds; }

    public String getWorkingDirectory() { return workingDirectory; }
    public void setWorkingDirectory(String workDir){ workingDirectory = workDir; }
}
