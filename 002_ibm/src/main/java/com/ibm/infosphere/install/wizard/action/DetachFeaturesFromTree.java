/*
 * Builds the comma-separated list of features to install and stores it in
 * $CHOSEN_INSTALL_FEATURE_LIST$, in the order the default install set lists them. In Swing mode it
 * keeps every feature of that set except those named in $EXCLUDED_FEATURES$. In silent mode it
 * keeps only the features named in $CUSTOM_CHOSEN_INSTALL_FEATURE_LIST$. If no installer is
 * available in silent mode, the custom list is passed through unchanged. Any other UI mode leaves
 * the variable alone, and uninstall does nothing.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.ConsoleBasedAAMgr;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;

import java.util.Vector;

public class DetachFeaturesFromTree extends CustomCodeAction {

    @Override
    public String getInstallStatusMessage() {

        return null;
    }

    @Override
    public String getUninstallStatusMessage() {

        return null;
    }

    @Override
    public void install(InstallerProxy proxy) throws InstallException {
        // The UI mode is compared without regard to case.
        if (proxy.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")) {
            StringBuilder defaultFeatures = new StringBuilder("");
            String excludedFeatures = proxy.substitute("$EXCLUDED_FEATURES$");
            // If no installer is found, the loop is skipped and an empty list is stored in the
            // variable.
            Installer installer = AAMgr.r().getInstaller();
            if (installer != null) {
                InstallSet defaultInstallSet = installer.getDefaultInstallSet();
                Vector<InstallBundle> visibleList = defaultInstallSet.getFeatures();
                InstallBundle[] visibleFeatures = new InstallBundle[visibleList.size()];
                visibleList.toArray(visibleFeatures);
                // flag counts the names appended so far, so a comma goes only between names. With
                // A, B and C and B excluded, the result is A,C.
                int flag = 0;
                for (InstallBundle feature : visibleFeatures) {
                    if (this.isIncludeCurrentFeature(excludedFeatures, feature.getShortName())) {
                        continue;
                    } else {
                        if (flag > 0) {
                            defaultFeatures.append(",");
                        }
                        defaultFeatures.append(feature.getShortName());
                        flag++;
                    }
                }
            }

            // This runs whether or not an installer was found.
            proxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", defaultFeatures.toString());

        } else if (proxy.substitute("$INSTALLER_UI$").equalsIgnoreCase("SILENT")) {

            StringBuilder defaultFeatures = new StringBuilder("");
            // Names in the custom list that are not in the default install set are dropped, and
            // the order follows the set. With custom C,A,X and set A,B,C, the result is A,C.
            String customFeatures = proxy.substitute("$CUSTOM_CHOSEN_INSTALL_FEATURE_LIST$");
            CommonLogger.log(CommonLogger.ILogLevel.INFO, "customFeatures " + customFeatures);
            Installer installer = ConsoleBasedAAMgr.f().getInstaller();
            if (installer != null) {
                InstallSet defaultInstallSet = installer.getDefaultInstallSet();
                Vector<InstallBundle> visibleList = defaultInstallSet.getFeatures();
                InstallBundle[] visibleFeatures = new InstallBundle[visibleList.size()];
                visibleList.toArray(visibleFeatures);
                CommonLogger.log(CommonLogger.ILogLevel.INFO, "visibleFeatures size is "
                        + visibleFeatures.length);
                int flag = 0;
                for (InstallBundle feature : visibleFeatures) {
                    if (!this.isIncludeCurrentFeature(customFeatures, feature.getShortName())) {
                        continue;
                    } else {
                        if (flag > 0) {
                            defaultFeatures.append(",");
                        }
                        defaultFeatures.append(feature.getShortName());
                        flag++;
                    }
                }
                proxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", defaultFeatures.toString());
            } else {
                CommonLogger.log(CommonLogger.ILogLevel.INFO, "installer is null ");
                // With no installer to check against, the custom list is used exactly as given.
                proxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", customFeatures);
            }
        }
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {

    }

    /**
     * Decide whether the feature is included in the comma separated feature string
     *
     * @param featureStr the comma separated feature string
     * @param feature    current feature
     * @return true if include the feature in str
     */
    private boolean isIncludeCurrentFeature(String featureStr, String feature) {
        // A null or empty list matches nothing, so Swing mode then excludes no feature and silent
        // mode chooses none.
        if (featureStr == null || featureStr.length() == 0) {
            return false;
        }
        // Matching is exact and case-sensitive with no trimming, so the entry " B" in "A, B" does
        // not match feature B.
        String[] featuresArry = featureStr.split(",");
        for (String str : featuresArry) {
            if (str.equals(feature)) {
                return true;
            }
        }
        return false;
    }

}
