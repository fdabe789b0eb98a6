/*
 * Supplies the default product for ProductFactory, whose directory counts as valid only when it
 * contains pureQuery/pdq.jar as a regular file.
 */
package com.ibm.activationTool.engine.pureQuery;

import com.ibm.activationTool.engine.Product;
import com.ibm.activationTool.engine.ProductFactory;

import java.io.File;

public class PureQueryProductFactory extends ProductFactory{
	public Product createProduct() {
		return new PureQueryProduct();
	}

	
	class PureQueryProduct implements Product{
		/* (non-Javadoc)
		 * @see com.ibm.activationTool.engine.Product#validateDir(java.lang.String)
		 */
		public boolean validateDir(String dir) {
			if(dir==null){
				return false;
			}
			File productDir=new File(dir);
			if(!productDir.exists() && !productDir.isDirectory()){
				return false;
			}
			
			// Resolved under dir, so /opt/p gives /opt/p/pureQuery/pdq.jar; a dir that is itself a
			// file fails here.
			File pdq=new File(productDir,"pureQuery/pdq.jar");
			if(pdq.exists() && pdq.isFile()){
				return true;
			}else
				return false;
		}
	}
}
