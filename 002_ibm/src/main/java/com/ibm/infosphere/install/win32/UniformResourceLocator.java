/*
 * Describes one Internet Shortcut (.url) file, which native code creates and File.delete removes.
 * The path is either built from a folder and name or set later through setShortcut. The
 * no-argument constructor leaves it null until then.
 */
package com.ibm.infosphere.install.win32;

import java.io.File;

/**
 * Java representation of an Internet Shortcut.
 *
 */
public class UniformResourceLocator {
    static {
        System.loadLibrary("jniwin32");
    }
        
    private String shortcut;
    private String url;
    
    public UniformResourceLocator(int csidl, String name) {
        this(Shell.getInstance().getPath(csidl), name);
    }
    
    public UniformResourceLocator(String location, String name) {
        // There is no null check here. A null location makes File use the name alone, resolved
        // against the working directory, so "Site" becomes "Site.url" there.
        shortcut = new File(location, name + ".url").getAbsolutePath();
    }
    
    public UniformResourceLocator() {}

    // returns true if the shortcut was created
    public boolean create() {
        return create(shortcut);
    }
    /**
     * Delete the Internet Shortcut.
     */
    public boolean delete() {
        // Covers the no-argument constructor case, where no path was ever set.
        if (shortcut != null) {
            return new File(shortcut).delete();
        }
        return false;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }
    
    /**
     * The parameter receives the shortcut file path from create(), not the url field; the url
     * stays on the instance.
     */
    private native boolean create(String url);
  
    public String getUrl() { return url; }
    public void setUrl(String address){ url = address; }    
}
