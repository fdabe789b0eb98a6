package com.ibm.infosphere.dataquality.ruleengine.functionslibrary;

import com.ibm.infosphere.dataquality.exceptions.FunctionLibraryConflictException;
import com.ibm.infosphere.dataquality.ruleengine.AbstractFunction;
import com.ibm.infosphere.dataquality.ruleengine.AbstractTest;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Categories;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Category;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleFunction;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleFunctions;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleFunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleTest;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleTests;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.ObjectFactory;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Parameter;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.TestOperand;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.TestOperandConstraint;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An 'in-memory' library of DataRule functions and tests.
 */
public class FunctionsLibrary implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Built lazily by getDefault on first use, then kept for the life of the class.
	 */
	private static FunctionsLibrary defaultInstance;// the default library
	public static final String FUNCTIONS_DEFINITION_FILE = "DataRuleFunctionsLibrary.xml";			
	public static final String FUNCTIONS_DEFINITION_RESOURCEBUNDLE = "FunctionsDefinition";

	/**
	 * This class used to hold the constraint on the left and right
	 * operands of a test. It is built upon PO methods but simplify the access to
	 * these constraints
	 *
	 */
	public static class TestOperandConstraints{
		public Datatype dataType;
		public boolean isOptional= false;
		public boolean mustBeEmpty = false;
		public boolean mustBeColumn = false;
		public boolean isReferenceColumn = false;
		public String mustMatchRegex = null;
		public Double minValue = null;
		public boolean mustHaveSameDataTypeAsOtherOperand = false;
	}
	/**
	 * Returns the default functions library.
	 * @return the default functions library
	 */
	public static synchronized FunctionsLibrary getDefault()
	{
		// Only the first successful call parses the bundled definition file; later calls return
		// the same instance.
		if(defaultInstance == null)
		{
			InputStream in = null;
			try {
				// Building the default functions library using the xml definition file
				FunctionsLibrary instance = new FunctionsLibrary();
				// The definition file is looked up at the classpath root through this class's own
				// loader.
				in = FunctionsLibrary.class.getClassLoader().getResourceAsStream(FUNCTIONS_DEFINITION_FILE);
				ResourceBundle resourceBundle = ResourceBundle.getBundle(FUNCTIONS_DEFINITION_RESOURCEBUNDLE, Locale.getDefault());
				
				try {
					// The library is still empty here, so a conflict can only come from a function
					// or test name repeated inside the definition file itself.
					instance.load(in, resourceBundle);
				} catch (FunctionLibraryConflictException e) {
					// should not come here because we are loading a fresh instance of functions library
					throw new InternalError(e.getMessage());
				}
				defaultInstance = instance;
			} catch (JAXBException e) {
				// Parse failures surface as InternalError, so callers of getDefault handle no
				// checked exception.
				e.printStackTrace();
				throw new InternalError(e.getLocalizedMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// nothing more can be done here
					}
				}
			}
		}
		return defaultInstance;
		
	}
	/**
	 * The functions library
	 */
    private DataRuleFunctionsLibrary library;

    /**
     * The map of categories keyed by their identifiers
     */
    protected Map<String, Category> categoriesMap = new HashMap<String, Category>();
    /**
     * The map of functions keyed by their names
     */
    protected Map<String, DataRuleFunction> functionsMap = new TreeMap<String, DataRuleFunction>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The map of tests keyed by their names
     */
    protected Map<String, DataRuleTest> testsMap = new TreeMap<String, DataRuleTest>(String.CASE_INSENSITIVE_ORDER);

    
    /**
     * The cache of function implementations keyed by function names
     */
    private Map<String, AbstractFunction> functionsCache = new TreeMap<String, AbstractFunction>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The cache of test implementations keyed by test names
     */
    private Map<String, AbstractTest> testsCache = new TreeMap<String, AbstractTest>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Default constructor.
     */
    public FunctionsLibrary() {
    	// Empty containers are created up front so load can append to them without null checks.
    	library = new DataRuleFunctionsLibrary();
    	library.setCategories(new Categories());
		library.setDataRuleFunctions(new DataRuleFunctions());
		library.setDataRuleTests(new DataRuleTests());
    }

    /**
     * Loads functions and tests from a library of DataRule Functions and Tests.
     * Reads the xml file from an inputstream and returns a DataRuleFunctionsLibrary object
     * that will be appended to the current library
     * @param libraryToLoad the library to load
     * @throws JAXBException 
     * @throws FunctionLibraryConflictException 
     */
    public void load(InputStream libraryToLoad, ResourceBundle resourceBundle) throws JAXBException, FunctionLibraryConflictException {
        JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        // DTDs and external entities are not processed
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader xmlStreamReader;
        try {
            // The stream goes through this reader rather than straight to the unmarshaller, so the
            // DTD and entity settings above apply to it.
            xmlStreamReader = xmlInputFactory.createXMLStreamReader(libraryToLoad);
        } catch (XMLStreamException e) {
            // Reader creation errors are rethrown as JAXBException, the only parse error this
            // method declares.
            throw new JAXBException(e);
        }
        // The unmarshaller returns a JAXBElement wrapper whose value is the library root.
        try {
            load((DataRuleFunctionsLibrary) ((JAXBElement)unmarshaller.unmarshal(xmlStreamReader)).getValue(),resourceBundle);
        } finally {
            try {
                xmlStreamReader.close();
            } catch (XMLStreamException e) {
                // nothing more can be done here
            }
        }
    }
    
    /**
     * Loads functions and tests from a library of DataRule Functions and Tests.
     * @param libraryToLoad the library to load
     * @throws FunctionLibraryConflictException 
     */
    public void load(DataRuleFunctionsLibrary libraryToLoad, ResourceBundle resourceBundle) throws FunctionLibraryConflictException {
    	// Objects from libraryToLoad are localized in place and then shared by reference with this
    	// library. A category whose id is already present is skipped, so the first one wins, while
    	// a repeated function or test name throws. Entries handled before a conflict stay loaded.
    	Categories categoriesToLoad = libraryToLoad.getCategories();
    	if(categoriesToLoad != null)
    	{
    		for(Category categoryToLoad : categoriesToLoad.getCategory()) {   
    			Category category = categoriesMap.get(categoryToLoad.getId());
    			if(category== null)
    			{
    				category = categoryToLoad;
    				// A value starting with % is a bundle key; without a bundle the raw key is
    				// kept as the name.
    				if(category.getName() != null && category.getName().startsWith("%") && resourceBundle!=null)
    				{
    					category.setName(FunctionsLibrary.getString(category.getName(), resourceBundle));
    				}
    				if(category.getDescription() != null && category.getDescription().startsWith("%") && resourceBundle!=null)
    				{
    					category.setDescription(FunctionsLibrary.getString(category.getDescription(), resourceBundle));
    				}
	  	            categoriesMap.put(category.getId(), category);
	  	            library.getCategories().getCategory().add(category);
    			}
            }
    	}
    	DataRuleFunctions functionsToLoad = libraryToLoad.getDataRuleFunctions();
    	if(functionsToLoad != null)
    	{
    		for(DataRuleFunction functionToLoad : functionsToLoad.getDataRuleFunction()) {   
            	if(functionToLoad.getName() != null && functionToLoad.getName().startsWith("%") && resourceBundle!=null)
				{
            		functionToLoad.setName(FunctionsLibrary.getString(functionToLoad.getName(), resourceBundle));
				}
            	// The check uses the resolved name, under which the map entry is stored, and ignores
            	// case.
            	if(functionsMap.containsKey(functionToLoad.getName())) {
            		throw new FunctionLibraryConflictException(functionToLoad.getName(),
            				"The function "+ functionToLoad.getName() + " is already loaded.");
            	}
            	if(functionToLoad.getDescription() != null && functionToLoad.getDescription().startsWith("%") && resourceBundle!=null)
				{
            		functionToLoad.setDescription(FunctionsLibrary.getString(functionToLoad.getDescription(), resourceBundle));
				}
            	functionsMap.put(functionToLoad.getName(), functionToLoad);
            	// Parameters are localized after the function is registered; they are never looked
            	// up by name here.
            	for(Parameter parameter : functionToLoad.getParameter())
            	{
	            	if(parameter.getName() != null && parameter.getName().startsWith("%") && resourceBundle!=null)
					{
						parameter.setName(FunctionsLibrary.getString(parameter.getName(), resourceBundle));
					}
					if(parameter.getDescription() != null && parameter.getDescription().startsWith("%") && resourceBundle!=null)
					{
						parameter.setDescription(FunctionsLibrary.getString(parameter.getDescription(), resourceBundle));
					} 
            	}
    			library.getDataRuleFunctions().getDataRuleFunction().add(functionToLoad);
            }
    	}
    	DataRuleTests testsToLoad = libraryToLoad.getDataRuleTests();
    	if(testsToLoad != null)
    	{
    		for(DataRuleTest testToLoad : testsToLoad.getDataRuleTest()) {   
            	if(testToLoad.getName() != null && testToLoad.getName().startsWith("%") && resourceBundle!=null)
				{
					testToLoad.setName(FunctionsLibrary.getString(testToLoad.getName(), resourceBundle));
				}
            	// Same rule as for functions: case is ignored and the name is checked after its %
            	// key is resolved.
            	if(testsMap.containsKey(testToLoad.getName())) {
            		throw new FunctionLibraryConflictException(testToLoad.getName(),
            				"The test "+ testToLoad.getName() + " is already loaded.");
            	}
            	if(testToLoad.getDescription() != null && testToLoad.getDescription().startsWith("%") && resourceBundle!=null)
				{
					testToLoad.setDescription(FunctionsLibrary.getString(testToLoad.getDescription(), resourceBundle));
				} 
            	testsMap.put(testToLoad.getName(), testToLoad);
    			library.getDataRuleTests().getDataRuleTest().add(testToLoad);
            }
    	}
    }
    
    /**
     * Returns the list of categories.
     * @return the list of categories
     */
    public List<Category> getCategories() {
    	Categories categories = library.getCategories();
    	// A copy of the list is returned, so adding or removing through it leaves the library
    	// unchanged; the Category objects themselves are shared.
    	return (categories != null ? new ArrayList<Category>(categories.getCategory()) : new ArrayList<Category>());
    }

    /**
     * Returns a category specification.
     * @param categoryId the category identifier
     * @return a category specification
     */
    public Category getCategory(String categoryId) {
        return categoriesMap.get(categoryId);
    }

    /**
     * Returns the list of all functions.
     * @return the list of all functions.
     */
    public List<DataRuleFunction> getFunctions() {
    	DataRuleFunctions functions = library.getDataRuleFunctions();
    	return (functions != null ? new ArrayList<DataRuleFunction>(functions.getDataRuleFunction()) : new ArrayList<DataRuleFunction>());
    }

    /**
     * Returns a function specification.
     * @param functionName the function name
     * @return a function specification
     */
    public DataRuleFunction getFunction(String functionName) {
        // Lookup ignores case because functionsMap is ordered by CASE_INSENSITIVE_ORDER.
        return functionsMap.get(functionName);
    }

    /**
     * Returns the list of all tests.
     * @return the list of all tests.
     */
    public List<DataRuleTest> getTests() {
    	DataRuleTests tests = library.getDataRuleTests();
    	return (tests != null ? new ArrayList<DataRuleTest>(tests.getDataRuleTest()) : new ArrayList<DataRuleTest>());
    }

    /**
     * Returns a test specification.
     * @param testName the test name
     * @return a test specification
     */
    public DataRuleTest getTest(String testName) {
        return testsMap.get(testName);
    }

    
    /**
     * Returns the function implementation.
     * @param functionName the name of the function.
     * @return the function implementation.
     */
    public AbstractFunction getFunctionImplementation(String functionName) {
        // Each implementation is created once per name and then reused, so every caller gets the
        // same instance; the cache also ignores case, so "abs" and "ABS" share one entry.
        AbstractFunction functionImplementation = functionsCache.get(functionName);
        if (functionImplementation == null) {
        	DataRuleFunction functionMetaData = getFunction(functionName);
            if (functionMetaData == null) {
                throw new IllegalArgumentException("Unknown function name: " + functionName);
            }
            try {
                // The class named in the specification must be on the classpath, be an
                // AbstractFunction and have a public no-argument constructor; any failure,
                // including a wrong cast, is rethrown as RuntimeException.
                Class<?> functionClass = Class.forName(functionMetaData.getClassName());
                functionImplementation = (AbstractFunction) functionClass.newInstance();
                functionsCache.put(functionName, functionImplementation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return functionImplementation;
    }

    
    /**
     * Returns the test implementation.
     * @param testName the name of the test.
     * @return the test implementation.
     */
    public AbstractTest getTestImplementation(String testName) {
        // Same caching rule as for functions: one shared instance per test name, case ignored.
        AbstractTest testImplementation = testsCache.get(testName);
        if (testImplementation == null) {
        	DataRuleTest testMetaData = getTest(testName);
            if (testMetaData == null) {
                throw new IllegalArgumentException("Unknown test: " + testName);
            }
            try {
                Class<?> testClass = Class.forName(testMetaData.getClassName());
                testImplementation = (AbstractTest) testClass.newInstance();
                testsCache.put(testName, testImplementation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return testImplementation;
    }

	/**
	 * Gets a string from the specified resource bundle. Potentially returns the
	 * default value. This is a utility function. The goal of this class is to
	 * avoid try-catch blocks when accessing a resource bundle.
	 * 
	 * @param string
	 *            a key for looking up a string in the bundle if it starts
	 *            with %, otherwise a string returned as is
	 * @param resourceBundle
	 *            a resource bundle
	 * @return a string (translated or not to be translated)
	 */
	public static String getString(String string, ResourceBundle resourceBundle) {
		// Only a leading % marks a key: "%fn.abs" looks up "fn.abs". A missing key returns the
		// input unchanged, % included. A null bundle works only for strings without the prefix.
		if(string == null) return null;
		if (string.startsWith("%")) {
			try {
				return resourceBundle.getString(string.substring(1));
			} catch (MissingResourceException exc) {
				return string;
			}
		}
		return string;
	}
	
	/**
	 * Create a TestOperandConstraints from the constraints of the left operand of the testSpecification
	 * @param testSpecification the test specification from the library 
	 * @return the {@link TestOperandConstraints} of the test left operand.
	 */
	public static TestOperandConstraints getLeftOperandConstraints(DataRuleTest testSpecification)
	{
		// Operand 0 is the left operand; a test with no operands gives null.
		if(testSpecification.getTestOperand().size() >0)
		{
			return getConstraints(testSpecification.getTestOperand().get(0));
		}
		else
		{
			return null;
		}
	}
	/**
	 * Create a TestOperandConstraints from the constraints of the right operand of the testSpecification
	 * @param testSpecification the test specification from the library 
	 * @return the {@link TestOperandConstraints} of the test right operand, or null if the test 
	 * does not have a right operand.
	 */
	public static TestOperandConstraints getRightOperandConstraints(DataRuleTest testSpecification)
	{
		// Operand 1 is the right operand; a single-operand test gives null.
		if(testSpecification.getTestOperand().size() >1)
		{
			return getConstraints(testSpecification.getTestOperand().get(1));
		}
		else
		{
			return null;
		}
	}
	/**
	 * Create a TestOperandConstraints from the constraints of the testSpecification operand
	 * @param testOperand the test operand from the test specification 
	 * @return the {@link TestOperandConstraints}.
	 */
	public static TestOperandConstraints getConstraints(TestOperand testOperand)
	{
		// Fields left unset keep false or null, meaning that constraint does not apply.
		TestOperandConstraints testOperandConstraints = new TestOperandConstraints();
		
		testOperandConstraints.dataType = testOperand.getType();

		// Flags are only ever set, never cleared; when a regex or minimum value is listed twice,
		// the last one wins.
		for (TestOperandConstraint constraint : testOperand.getTestOperandConstraint()) {
			switch(constraint.getType())
			{
				case IS_OPTIONAL:
					testOperandConstraints.isOptional=true;
				break;
				case MUST_BE_EMPTY:
					testOperandConstraints.mustBeEmpty=true;
				break;
				case MUST_BE_COLUMN:
					testOperandConstraints.mustBeColumn =true;
				break;
				case IS_REFERENCE_COLUMN:
					testOperandConstraints.isReferenceColumn=true;
				break;
				case MUST_MATCH_REGEX:
					testOperandConstraints.mustMatchRegex=constraint.getStringValue();
				break;
				case MIN_VALUE:
					testOperandConstraints.minValue=constraint.getNumericValue();
				break;
				case SAME_DATA_TYPE_AS_OTHER_OPERAND:
					testOperandConstraints.mustHaveSameDataTypeAsOtherOperand=true;
				break;
				// Constraint types not handled above are ignored.
				default:
			}
		}
		return testOperandConstraints;
	}


  }
