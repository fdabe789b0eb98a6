/*
 * Drives a command-line install from response files in three steps that share the _rspMap and
 * _performNextStep fields. loadRspFiles gathers files, keyed by product id, from per-product path
 * variables and from the profile, and publishes each file's canonical path. validateInputFiles
 * checks that the DB2 files (ese, qp, rcon) agree on one location and the WAS files (was, abx) on
 * another, and that these match any bundled copy. setInstallVariableFromRspFile then copies file
 * values into installer variables. loadRspFiles must run first, since the other steps do nothing
 * while the flag it sets is false.
 */
package com.ibm.infosphere.install.wizard.action.commandLine;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.Profile;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This action is used to support command line installation.
 */
public class CommandLineAction extends AbstractPluginAction {
    /*
     * variable which holds the validation result
     */
    private static final String RESULT = "$VALIDATE_RESULT$";

    /*
     * The key is product ID, the value is related RspFile implementation,
     * e.g.key="was", value= instance of WasRspFile; key="ese",
     * value=instance of Db2RelatedRspFile.
     */
    private Map<String, RspFile> _rspMap = new HashMap<String, RspFile>();

    /**
     * Set by loadRspFiles when at least one file was loaded, and cleared by a failed check in
     * validateInputFiles. While it is false, validation returns true at once and
     * setInstallVariableFromRspFile does nothing.
     */
    private boolean _performNextStep = false;
    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    
    @Install
    public Map<String, RspFile> loadRspFiles() {
        // Both variables are reset on every run. A message from an earlier validation cannot
        // linger, and the mode list built by setInstallVariableFromRspFile starts from the empty
        // string.
        VariableManagerProxy.getInstance().setVar("$VALIDATION_MESSAGE$", "");
        VariableManagerProxy.getInstance().setVar("$COMMAND_LINE_MODE$", "");
        // Each variable holds a path to one product's response file; null or empty means that
        // product gets no file from a variable. The $rcon$ value is read into ifs and stored under
        // key "rcon".
        String was = VariableManagerProxy.getInstance().getVar("$was$");
        String ese = VariableManagerProxy.getInstance().getVar("$ese$");
        String client = VariableManagerProxy.getInstance().getVar("$client$");
        String qp = VariableManagerProxy.getInstance().getVar("$qp$");
        String ifs = VariableManagerProxy.getInstance().getVar("$rcon$");
        String ds = VariableManagerProxy.getInstance().getVar("$ds$");
        String abx = VariableManagerProxy.getInstance().getVar("$abx$");

        // Any exception, for example from getCanonicalPath, jumps to the catch below. Entries put
        // before it stay in the map and still count toward _performNextStep.
        try {
            if (was != null && !"".equals(was)) {
                _rspMap.put("was", new WasRspFile(getAbsolutePath(was)));
            }
            if (ese != null && !"".equals(ese)) {
                _rspMap.put("ese", new Db2RelatedRspFile(getAbsolutePath(ese)));
            }
            if (client != null && !"".equals(client)) {
                _rspMap.put("client", new Db2RelatedRspFile(
                        getAbsolutePath(client)));
            }
            if (qp != null && !"".equals(qp)) {
                _rspMap.put("qp", new Db2RelatedRspFile(getAbsolutePath(qp)));
            }
            if (ifs != null && !"".equals(ifs)) {
                _rspMap.put("rcon", new Db2RelatedRspFile(getAbsolutePath(ifs)));
            }
            if (abx != null && !"".equals(abx)) {
                _rspMap.put("abx", new AbxRspFile(getAbsolutePath(abx)));
            }
            if(ds!=null&&!"".equals(ds)){
                _rspMap.put("ds",new DSRspFile(getAbsolutePath(ds)));
            }

            /*
             * support to get rsp file from the profile if specified
             */
            File[] files = Profile.getInstance() == null ? new File[] {}
                    : Profile.getInstance().getCommandLineRspFile();
            // Profile files are matched by file name, ignoring case. They are processed after the
            // variables, so a profile file named WAS.rsp replaces the entry a $was$ path created.
            // With no profile instance the loop runs over an empty array.
            for (File f : files) {
                if ("db2ese.rsp".equalsIgnoreCase(f.getName())) {
                    _rspMap.put("ese", new Db2RelatedRspFile(f));
                }
                if ("was.rsp".equalsIgnoreCase(f.getName())) {
                    _rspMap.put("was", new WasRspFile(f));
                }
                if ("db2client.rsp".equalsIgnoreCase(f.getName())) {
                    _rspMap.put("client", new Db2RelatedRspFile(f));
                }
                if ("db2qp.rsp".equalsIgnoreCase(f.getName())) {
                    _rspMap.put("qp", new Db2RelatedRspFile(f));
                }
                if ("rcon.rsp".equalsIgnoreCase(f.getName())) {
                    _rspMap.put("rcon", new Db2RelatedRspFile(f));
                }
                if("abx.rsp".equalsIgnoreCase(f.getName())){
                    _rspMap.put("abx",new AbxRspFile(f));
                }
                if("ds.rsp".equalsIgnoreCase(f.getName())){
                    _rspMap.put("ds",new DSRspFile(f));
                }
            }
            /*
             * record the files to variable
             */
            for (Map.Entry<String, RspFile> entry : _rspMap.entrySet()) {
                // Publishes one variable per loaded product, named from the upper-cased key: key
                // "rcon" gives $RCON_COMMAND_LINE_FILE$, holding that file's canonical path.
                VariableManagerProxy.getInstance()
                        .setVar(
                                "$" + entry.getKey().toUpperCase()
                                        + "_COMMAND_LINE_FILE$",
                                entry.getValue().getRspFile()
                                        .getCanonicalPath());
                CommonLogger.log(
                        INFO,
                        "set command line file:"
                                + entry.getKey()
                                + "="
                                + entry.getValue().getRspFile()
                                        .getCanonicalPath());
            }
        } catch (Exception e) {
            // The failure is only logged; the method still returns the map with whatever was added
            // before it.
            CommonLogger
                    .log(ERR, "Errors found when parse command line rsp file:",
                            e);
        }

        // Set even when the catch above ran, as long as some file was put into the map first.
        if (_rspMap.size() != 0) {
            _performNextStep = true;
        }
        return _rspMap;
    }
   
    /**
     * Checks whether the products have the same location across each rsp
     * file and whether that location matches the bundled one.
     * 
     * Logic tree show below: 
     * <ul>
     *  <li>If DB2 is located differently in several rsp file(s), 
     *      then will return false(means no next), and message will show. 
     *  <li>Else, if bundled product location not same as rsp specified, 
     *      then will return false(means no next), and message will show. 
     *  <li>Else, return true(means next). 
     * </ul>
     *  
     * @return true if the installation may go on
     */
    
    @Install(1)
    public boolean validateInputFiles(){
        // Nothing was loaded, so there is nothing to check and the install may go on.
        if (!_performNextStep) {
            return true;
        }
        
        // The Indited flags record whether each group has any file. A group's reference location
        // is read only when the group is non-empty.
        boolean isDB2RelatedIndited = false;
        boolean isWASRelatedIndited = false;
        String db2RelatedLocation = null;
        String wasRelatedLocation = null;
        
        /*
         * to check the DB2 related response files only
         */
        List<RspFile> db2Rsp = new ArrayList<RspFile>();
        // Only ese, qp and rcon form the DB2 group. A client file is loaded but never compared
        // here.
        if (_rspMap.get("ese") != null){
            db2Rsp.add((Db2RelatedRspFile)_rspMap.get("ese"));
        }
        if (_rspMap.get("qp") != null){
            db2Rsp.add((Db2RelatedRspFile)_rspMap.get("qp"));
        }
        if (_rspMap.get("rcon") != null){
            db2Rsp.add((Db2RelatedRspFile)_rspMap.get("rcon"));
        }
        if(db2Rsp.size() != 0)
            isDB2RelatedIndited = true;
        
        // An empty list passes, so with no DB2 files this check never fails. On a mismatch the
        // flag is cleared, which makes setInstallVariableFromRspFile skip, and a later call of
        // this method returns true at once.
        if (!validateProductLocation(db2Rsp)){
            VariableManagerProxy.getInstance().setVar(RESULT,"DB2 location in each rsp file is different");
            VariableManagerProxy.getInstance().setVar("$VALIDATION_MESSAGE$",Messages.getFormatted("CommandLine.IncorrectDB2Location"));
            _performNextStep = false;
            return false;
        }  
        // The reference DB2 location is the first file's install location, taken in the order ese,
        // qp, rcon. The group check above compared getDb2Location values instead.
        if(isDB2RelatedIndited)
            db2RelatedLocation = db2Rsp.get(0).getInstallLocation();
        /*
         * to check the WAS related response files only
         */
        List<RspFile> wasRsp = new ArrayList<RspFile>();
        if (_rspMap.get("was") != null){
            wasRsp.add((WasRelatedRspFile) _rspMap.get("was"));
        }
        if (_rspMap.get("abx") != null){
            wasRsp.add((WasRelatedRspFile) _rspMap.get("abx"));
        }
        
        if(wasRsp.size() != 0)
            isWASRelatedIndited = true;
        
        // A WAS mismatch only records $VALIDATE_RESULT$ and carries on. wasRelatedLocation then
        // stays null, so the bundled WAS check below fails whenever a bundled WAS location is set.
        if (!validateProductLocation(wasRsp)){
            VariableManagerProxy.getInstance().setVar(RESULT,"WAS location in each rsp file is different");
        }else {
            if(isWASRelatedIndited)
                wasRelatedLocation = ((WasRelatedRspFile) wasRsp.get(0)).getWasLocation();
        }
            /*
             * check DB2 bundled code and its copy name and location
             */

            String copyInfo = VariableManagerProxy.getInstance().getVar(
                    "$BUNDLED_DB2_COPY_LOCATION$");
            // Runs only with a non-empty bundled DB2 location and at least one DB2 file.
            // File.equals compares path names as written, without resolving them, so a relative
            // and an absolute form of the same directory count as different.
            if (copyInfo != null && !"".equals(copyInfo) && isDB2RelatedIndited) {
                String location = copyInfo;
                if (!new File(location).equals(new File(db2RelatedLocation))) {
                    VariableManagerProxy
                            .getInstance()
                            .setVar(
                                    RESULT,
                                    "DB2 location in each rsp file is not complance with bundled one");
                    VariableManagerProxy
                            .getInstance()
                            .setVar(
                                    "$VALIDATION_MESSAGE$",
                                    Messages.getFormatted("CommandLine.IncorrectBundledDB2"));
                    _performNextStep = false;
                    return false;
                }
            }

            /*
             * check WAS bundled code and its copy name and location
             */
            String wasLocation = VariableManagerProxy.getInstance().getVar(
                    "$BUNDLED_WAS_COPY_LOCATION$");
            if (wasLocation != null && !"".equals(wasLocation)) {
                if(isWASRelatedIndited){
                    // A null WAS location, whether from disagreeing files or from the first file
                    // itself, fails just like a different path. Without WAS files the bundled
                    // location is never checked.
                    if(wasRelatedLocation == null || !(new File(wasLocation).equals(new File(wasRelatedLocation)))){
                        VariableManagerProxy.getInstance().
                        setVar(RESULT,"WAS location in each rsp file is not complance with bundled one");
                        VariableManagerProxy.getInstance().setVar("$VALIDATION_MESSAGE$",Messages.getFormatted("CommandLine.IncorrectBundledWAS"));
                        _performNextStep = false;
                        return false;
                    }
                }


            }
            // Reached when every check that applied has passed; _performNextStep stays true.
            return true;
    }

    /**
     * Sets the install variables from the loaded rsp files.
     */
    @Install(2)
    public void setInstallVariableFromRspFile() {
        if (!_performNextStep) {
            return;
        }

        // Blocks run in the order ese, qp, rcon, client, was, ds, and later blocks overwrite
        // shared variables. With both ese and qp present, DB2_COPY_NAME and DB2_COPY_LOCATION end
        // up from the qp file. A client file then replaces DB2_COPY_LOCATION and the instance
        // settings.
        if (_rspMap.get("ese") != null) {
            // ESE assigns the mode outright, while every other block appends with a leading comma.
            // For example, ese with qp and was gives "ESE,QP,WAS", and qp alone gives ",QP"
            // because loadRspFiles reset the variable to "".
            VariableManagerProxy.getInstance().setVar("$COMMAND_LINE_MODE$",
                    "ESE");
            // DATABASE_NAME keeps any existing value when the file gives an empty name.
            if(!"".equals(((Db2RelatedRspFile) _rspMap.get("ese")).getDataBaseName())){
                VariableManagerProxy.getInstance().setVar("DATABASE_NAME",
                ((Db2RelatedRspFile) _rspMap.get("ese")).getDataBaseName());
            }

            VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION",
                    ((Db2RelatedRspFile)_rspMap.get("ese")).getInstallLocation());

            VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
            "9.7.0.0");

            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2_COPY_NAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getCopyName());
            VariableManagerProxy
                    .getInstance()
                    .setVar("ISW_COPYNAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getCopyName());
            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2SERVICE_NAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getServiceName());

            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2SERVICE_USERNAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getServiceUserName());
            
            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2SERVICE_DOMAIN",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getServiceDomain());
            
            VariableManagerProxy
            .getInstance()
            .setVar("DB2SERVICE_PASSWORD","MOCKMOCKMOCK");

            VariableManagerProxy
            .getInstance()
            .setVar("DB2SERVICE_CONFPASSWORD","MOCKMOCKMOCK");

            /*
             * when the rsp file specified the new user password, we will set user mode to true
             */
            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_NEWUSER$",
                            "" + (((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getDasPassword().length() != 0));
            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_NAME$",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getDasUserName());

            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_GROUPNAME$",
                            ((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getDasGroup());

            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_PASSWORD$","M0CKM0CK");

            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_CONPASSWORD$","M0CKM0CK");

            VariableManagerProxy
                    .getInstance()
                    .setVar("$DB2DAS_HOMEDIR$",
                            ((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getDasHomeDir());

            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2INSTANCE_NAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getInstanceName());
            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2INSTANCE_GROUPNAME",
                            ((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getInstanceGroup());
            VariableManagerProxy
                    .getInstance()
                    .setVar("DB2INSTANCE_HOMEDIR",
                            ((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getInstanceHomeDir());

            VariableManagerProxy.getInstance().
            setVar("DB2INSTANCE_PASSWORD","M0CKM0CK");

            VariableManagerProxy.getInstance().
            setVar("$DB2INSTANCE_CONPASSWORD$","M0CKM0CK");

            // Each NEWUSER flag becomes the text "true" when the file gives a non-empty password
            // for that user and "false" otherwise, following the same rule as $DB2DAS_NEWUSER$
            // above.
            VariableManagerProxy.getInstance().
                    setVar("$DB2INSTANCE_NEWUSER$",
                            String.valueOf(((Db2RelatedRspFile) _rspMap.get("ese"))
                                    .getInstancePassword().length() != 0));
            VariableManagerProxy.getInstance().
            setVar("$DB2FENCE_NEWUSER$",String.valueOf(((Db2RelatedRspFile) _rspMap.get("ese"))
                            .getFencedUserPassword().length() != 0));

            VariableManagerProxy.getInstance().
                            setVar("$DB2FENCE_NAME$",
                                    ((Db2RelatedRspFile) _rspMap.get("ese")).getFencedUserName());
            VariableManagerProxy.getInstance()
                        .setVar("$DB2FENCE_GROUPNAME$",
                                ((Db2RelatedRspFile) _rspMap.get("ese")).getFencedGroup());
            VariableManagerProxy.getInstance()
                            .setVar("$DB2FENCE_PASSWORD$",
                                   "M0CKM0CK");

            VariableManagerProxy.getInstance()
                    .setVar("$DB2FENCE_CONPASSWORD$",
                            "M0CKM0CK");

            VariableManagerProxy.getInstance()
                    .setVar("$DB2FENCE_HOMEDIR$",
                            ((Db2RelatedRspFile) _rspMap.get("ese")).getFencedHomeDir());
        }
        // Sets the copy name, location and version from the qp file, overwriting any values the
        // ese block wrote.
        if (_rspMap.get("qp") != null) {
            VariableManagerProxy.getInstance().
                setVar("$COMMAND_LINE_MODE$",VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$") + ",QP");
            VariableManagerProxy.getInstance().
                            setVar("DB2_COPY_NAME",((Db2RelatedRspFile) _rspMap.get("qp")).getCopyName());
            VariableManagerProxy.getInstance().
                            setVar("ISW_COPYNAME",((Db2RelatedRspFile) _rspMap.get("qp")).getCopyName());

            VariableManagerProxy.getInstance().
                            setVar("DB2_COPY_LOCATION",((Db2RelatedRspFile) _rspMap.get("qp")).getInstallLocation());

            VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
            "9.7.0.0");
        }
        // Runs after qp, so with both present the rcon copy name and location win.
        if (_rspMap.get("rcon") != null) {
            VariableManagerProxy.getInstance().
                setVar("$COMMAND_LINE_MODE$",VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$") + ",RCON");
            VariableManagerProxy.getInstance().
                    setVar("DB2_COPY_NAME",((Db2RelatedRspFile) _rspMap.get("rcon")).getCopyName());
            VariableManagerProxy.getInstance().
                    setVar("ISW_COPYNAME",((Db2RelatedRspFile) _rspMap.get("rcon")).getCopyName());

            VariableManagerProxy.getInstance().
                    setVar("DB2_COPY_LOCATION",((Db2RelatedRspFile) _rspMap.get("rcon")).getInstallLocation());

            VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
            "9.7.0.0");
        }
        // Sets DB2_COPY_LOCATION and the instance values but not the copy name, so DB2_COPY_NAME
        // keeps whatever an earlier block set.
        if (_rspMap.get("client") != null) {
            VariableManagerProxy.getInstance().
            setVar("$COMMAND_LINE_MODE$",VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$") + ",CLIENT");

            VariableManagerProxy.getInstance().
                    setVar("DB2_COPY_LOCATION",
                            ((Db2RelatedRspFile) _rspMap.get("client"))
                                    .getInstallLocation());

            VariableManagerProxy.getInstance().
            setVar("DB2INSTANCE_NAME",((Db2RelatedRspFile) _rspMap.get("client")).getInstanceName());
            VariableManagerProxy.getInstance().
            setVar("DB2INSTANCE_GROUPNAME",
                    ((Db2RelatedRspFile) _rspMap.get("client")).getInstanceGroup());
            VariableManagerProxy.getInstance().
            setVar("DB2INSTANCE_HOMEDIR",
                            ((Db2RelatedRspFile) _rspMap.get("client")).getInstanceHomeDir());

            VariableManagerProxy.getInstance().
            setVar("DB2INSTANCE_PASSWORD","M0CKM0CK");

            VariableManagerProxy.getInstance().
            setVar("$DB2INSTANCE_CONPASSWORD$","M0CKM0CK");

            VariableManagerProxy.getInstance().
            setVar("$DB2INSTANCE_NEWUSER$",String.valueOf(((Db2RelatedRspFile) _rspMap.get("client"))
                    .getInstancePassword().length() != 0));

        }

        if(_rspMap.get("was") != null){
            VariableManagerProxy.getInstance().
            setVar("$COMMAND_LINE_MODE$",VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$") + ",WAS");

            // Uses the was file's generic getInstallLocation, not the getWasLocation value
            // compared during validation.
            VariableManagerProxy.getInstance().setVar("$was.installLocation$",_rspMap.get("was").getInstallLocation());

        }
        if(_rspMap.get("ds")!=null){
            VariableManagerProxy.getInstance().
            setVar("$COMMAND_LINE_MODE$",VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$") + ",DS");
                // Values come from the map built when the XML was parsed. A key that was not found
                // yields null from get, and that null is stored in the variable. The single
                // installLocation value feeds both $SS_INSTALL_LOC$ and $DSTDIO_INSTALL_LOC$.
                Map<String,String>dsInfo = ((DSRspFile)_rspMap.get("ds")).getRspInfo();
                VariableManagerProxy.getInstance().setVar("$EXTEND_ECLIPSE_LOCATION$",dsInfo.get("eclipseLocation"));
                VariableManagerProxy.getInstance().setVar("$ECLIPSE_SHARED_DIR$",dsInfo.get("sharedLocation"));
                VariableManagerProxy.getInstance().setVar("$SS_INSTALL_LOC$", dsInfo.get("installLocation"));
                VariableManagerProxy.getInstance().setVar("$DSTDIO_INSTALL_LOC$", dsInfo.get("installLocation"));
                VariableManagerProxy.getInstance().setVar("$PROFILE_ID$", dsInfo.get("profileID"));
        }
    }

    /*
     * get products from each response file, 
     * then check the products 
     * have same location across each other or not, 
     * if any one of the products locate differently, return false
     */
    private boolean validateProductLocation(List<RspFile> productRsp){
        // Takes the DB2 location from Db2RelatedRspFile entries and the WAS location from all
        // others, which the cast requires to be WasRelatedRspFile.
        boolean result = true;
        String productLocation = null;
        String tmpProductLocation = null;
        
        for(RspFile rsp:productRsp){
            tmpProductLocation = rsp instanceof Db2RelatedRspFile ? 
                    ((Db2RelatedRspFile) rsp).getDb2Location():
                    ((WasRelatedRspFile) rsp).getWasLocation();
            
            // The first non-null location becomes the reference, so a leading null is replaced by
            // the next value rather than compared. For locations [A, A, B], the comparison on B
            // fails and the loop stops. A null after the reference also fails, and an empty or
            // single-entry list returns true.
            if(productLocation == null){
                productLocation = tmpProductLocation;
            }else{
                result = productLocation.equals(tmpProductLocation);
                if(result == false) break;
            }   
        }
        
        return result;
    }
    /**
     * For relative path,we use the installer launch dir as home dir
     * @param path
     * @return
     */
    private File getAbsolutePath(String path){
        // A path that exists as given, either absolute or relative to the working directory, is
        // kept. Otherwise it is resolved under $INSTALLER_LAUNCH_DIR$, so "rsp/was.rsp" becomes
        // the launch dir followed by rsp/was.rsp, even if that file does not exist either.
        if (new File(path).exists()){
            return new File(path);
        }else{
            return new File(VariableManagerProxy.getInstance().getVar("$INSTALLER_LAUNCH_DIR$"),path);
        }
    }
}
