/*
 * Creates the configured product factory lazily by reflection on the class named in factoryClass
 * and caches it; subclasses supply createProduct.
 */
package com.ibm.activationTool.engine;

public abstract class ProductFactory {

	static ProductFactory currentProductFactory = null;
	static String factoryClass = "com.ibm.activationTool.engine.pureQuery.PureQueryProductFactory";

	public static String getFactoryClass() {
		return factoryClass;
	}

	/**
	 * Only matters before the first successful getProductFactory call, since the cached instance
	 * is reused afterwards.
	 */
	public static void setFactoryClass(String factoryClass) {
		ProductFactory.factoryClass = factoryClass;
	}

	public static ProductFactory getProductFactory() {
		if (currentProductFactory == null) {
			try{
				currentProductFactory = (ProductFactory) Class
					.forName(factoryClass).newInstance();
			}catch(Exception e){
				// On any load or instantiation failure null is returned and the cache stays empty,
				// so a later call tries again.
				e.printStackTrace();
				return null;
			}
		}
		return currentProductFactory;
	}

	public abstract Product createProduct();
}
