/*
 * Wraps an abx response file as a WAS-related file; addressTag ignores every tag.
 */
package com.ibm.infosphere.install.wizard.action.commandLine;

import java.io.File;

public class AbxRspFile extends WasRelatedRspFile {

    public AbxRspFile(File rspFile) {
         setRspFile(rspFile);
    }


    @Override
    protected void addressTag(String name, String value) {
    }


}
