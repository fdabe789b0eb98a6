/*
 * Supplies the product object used to check an installation directory. createProduct returns a new
 * inner instance. Its validateDir accepts a directory only when it holds pureQuery/dspq22.ver and
 * a regular file pureQuery/pdq.jar, and it logs an error when the version file is absent.
 */
package com.ibm.activationTool.engine.pureQuery;

import com.ibm.activationTool.engine.Product;
import com.ibm.activationTool.engine.ProductFactory;
import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;

public class PureQueryProductFactory extends ProductFactory {

    @Override
    public Product createProduct() {
        return new PureQueryProduct();
    }

    class PureQueryProduct implements Product {

        @Override
        public boolean validateDir(String dir) {
            if (dir == null)
                return false;

            File productDir = new File(dir);

            if (!productDir.exists() && !productDir.isDirectory())
                return false;

            File pdq = new File(productDir, "pureQuery/pdq.jar");
            File verFile = new File(productDir, "pureQuery/dspq22.ver");
            // The version file is checked first, so a directory without it is rejected with a
            // logged error even when pdq.jar is present. A missing or non-file pdq.jar fails
            // without logging.
            if (!verFile.exists()) {
                CommonLogger.log(CommonLogger.LogLevel.ERROR, "The "+dir+" installation direcotry specified is not valid. This activation tool only supports installations containing pureQuery v2.2.X components.");
                return false;
            }
            if (pdq.exists() && pdq.isFile()) {
                return true;
            }
            return false;
        }

    }

}
