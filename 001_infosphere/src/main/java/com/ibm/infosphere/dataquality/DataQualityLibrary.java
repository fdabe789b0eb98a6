package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityProblemType;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityProblemTypes;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityScanner;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityScanners;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.ObjectFactory;
import com.ibm.infosphere.dataquality.exceptions.CannotLoadDataQualityScannerException;
import com.ibm.infosphere.dataquality.exceptions.CannotParseLibraryException;
import com.ibm.infosphere.dataquality.exceptions.DataQualityLibraryException;
import com.ibm.infosphere.dataquality.exceptions.DataQualityProblemTypeConflictException;
import com.ibm.infosphere.dataquality.exceptions.UnknownProblemTypeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Keeps a catalogue of data quality problem types and scanners in a JAXB-bound definition, and
 * indexes each added item in three maps: problem types by ID, scanners to their loaded classes,
 * and problem codes to the scanners searching for them. Definitions arrive as XML, parsed with DTD
 * and external-entity support switched off, or as an in-memory object. Both paths end in the
 * in-memory load, which feeds each item through the add methods so the definition and the maps
 * stay in step. Callers then look up scanners for chosen problem types, instantiate them, carve
 * out a smaller deep-copied library, or write the definition back to XML.
 */
public class DataQualityLibrary implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource path of the built-in definition, resolved from the class loader's root.
	 */
	public static final String DATAQUALITY_LIBRARY_DEFINITION_FILE = "DataQualityLibrary.xml";
	/**
	 * Base name of the resource bundle that supplies localized names and descriptions.
	 */
	public static final String DATAQUALITY_LIBRARY_RESOURCEBUNDLE = "DataQualityLibrary";

	/**
	 * Holds every added item in the order it was added; toXML marshals this object.
	 */
	private com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary library;
	protected Map<String, DataQualityProblemType> problemTypesMap = new HashMap<String, DataQualityProblemType>();
	/**
	 * Keyed by the scanner definition object itself, so lookups depend on that class's equals and
	 * hashCode.
	 */
	protected Map<DataQualityScanner, Class<? extends QualityScanner>> qualityScannersClassMap = new HashMap<DataQualityScanner, Class<? extends QualityScanner>>();
	/**
	 * A code listed twice by one scanner puts that scanner in the list twice;
	 * getDataQualityScannersForProblemTypes collects into a Set, which collapses such repeats.
	 */
	protected Map<String, List<DataQualityScanner>> problemCodesToScannersMap = new HashMap<String, List<DataQualityScanner>>();

	/**
	 * Empty containers are installed up front because the add methods append to their lists
	 * without null checks.
	 */
	public DataQualityLibrary() {

		library = new com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary();
		library.setDataQualityProblemTypes(new DataQualityProblemTypes());
		library.setDataQualityScanners(new DataQualityScanners());
	}

	/**
	 * Creates the default library, localized for the given locale.
	 * 
	 * @param locale
	 *            the locale of the resource bundle used for the names and descriptions
	 * @return the default library
	 */
	public static DataQualityLibrary createDefaultLibrary(Locale locale) {

		// A missing bundle throws MissingResourceException here, outside the try.
		ResourceBundle resourceBundle = ResourceBundle.getBundle(DATAQUALITY_LIBRARY_RESOURCEBUNDLE, locale);
		DataQualityLibrary lib = new DataQualityLibrary();
		InputStream in = DataQualityLibrary.class.getClassLoader().getResourceAsStream(DATAQUALITY_LIBRARY_DEFINITION_FILE);
		try {
			// Any loading failure becomes an InternalError holding only the message; the stream is
			// closed afterwards and errors from closing are ignored.
			lib.load(in, resourceBundle);
		} catch (Exception e) {
			throw new InternalError(e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return lib;
	}

	/**
	 * Loads an existing library from its XML definition.
	 * 
	 * @param libraryToLoad
	 *            the XML definition of the library
	 * @param resourceBundle
	 *            the resource bundle used to resolve the names and descriptions
	 * @throws DataQualityLibraryException
	 */
	public void load(InputStream libraryToLoad, ResourceBundle resourceBundle) throws DataQualityLibraryException {

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// This method does not close the stream; the caller owns it.
			XMLStreamReader reader = inputFactory.createXMLStreamReader(libraryToLoad);
			// The unmarshaller yields a JAXBElement wrapper whose value is the definition itself.
			load(((JAXBElement<com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary>) unmarshaller.unmarshal(reader)).getValue(),
					resourceBundle);
		} catch (JAXBException e) {
			throw new CannotParseLibraryException("Cannot parse the XML of a data quality library", e);
		} catch (XMLStreamException e) {
			// Stream errors are wrapped in a JAXBException so that both kinds of failure surface
			// as the same exception type.
			throw new CannotParseLibraryException("Cannot parse the XML of a data quality library", new JAXBException(e));
		}
	}

	/**
	 * Loads an existing library from its in-memory definition.
	 * 
	 * @param libraryToLoad
	 *            the definition of the library
	 * @param resourceBundle
	 *            the resource bundle used to resolve the names and descriptions
	 * @throws DataQualityLibraryException
	 */
	public void load(com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary libraryToLoad, ResourceBundle resourceBundle) throws DataQualityLibraryException {

		// Problem types are added before scanners, and a failure partway through leaves the items
		// added so far in this library.
		DataQualityProblemTypes problemTypesToLoad = libraryToLoad.getDataQualityProblemTypes();
		if (problemTypesToLoad != null) {
			for (DataQualityProblemType problemTypeToLoad : problemTypesToLoad.getDataQualityProblemType()) {
				addDataQualityProblemType(problemTypeToLoad, resourceBundle);
			}
		}
		DataQualityScanners scannersToLoad = libraryToLoad.getDataQualityScanners();
		if (scannersToLoad != null) {
			for (DataQualityScanner scannerToLoad : scannersToLoad.getDataQualityScanner()) {
				addDataQualityScanner(scannerToLoad, resourceBundle);
			}
		}
	}

	protected void addDataQualityProblemType(DataQualityProblemType problemType, ResourceBundle resourceBundle) throws DataQualityProblemTypeConflictException {

		// A duplicate ID is rejected before anything is changed.
		if (problemTypesMap.containsKey(problemType.getId())) {
			throw new DataQualityProblemTypeConflictException(problemType.getId(), "The data quality problem type with the ID " + problemType.getId() + " is already loaded.");
		}
		// A name starting with '%' is a bundle key; it is resolved on the given object itself, and
		// left as it is when no bundle is passed.
		if (problemType.getName() != null && problemType.getName().startsWith("%") && resourceBundle != null) {
			problemType.setName(getString(problemType.getName(), resourceBundle));
		}
		if (problemType.getDescription() != null && problemType.getDescription().startsWith("%") && resourceBundle != null) {
			problemType.setDescription(getString(problemType.getDescription(), resourceBundle));
		}
		// The map and the definition list are updated together so that lookups and XML output
		// agree.
		problemTypesMap.put(problemType.getId(), problemType);
		library.getDataQualityProblemTypes().getDataQualityProblemType().add(problemType);
	}

	protected void addDataQualityScanner(DataQualityScanner scanner, ResourceBundle resourceBundle) throws CannotLoadDataQualityScannerException, UnknownProblemTypeException {

		Class<?> scannerClass;
		try {
			// Class.forName also initializes the named class.
			scannerClass = Class.forName(scanner.getClassName());
		} catch (ClassNotFoundException e) {
			throw new CannotLoadDataQualityScannerException(e.getMessage(), scanner.getClassName(), e);
		}
		try {
			// asSubclass throws ClassCastException when the class does not extend the base type
			// for its scope; DATASET scope throws UnsupportedOperationException, which this catch
			// does not handle.
			switch (scanner.getScope()) {
			case COLUMN:
				qualityScannersClassMap.put(scanner, scannerClass.asSubclass(ColumnQualityScanner.class));
				break;
			case ROW:
				qualityScannersClassMap.put(scanner, scannerClass.asSubclass(RowQualityScanner.class));
				break;
			case DATASET:
				throw new UnsupportedOperationException();
			}
		} catch (ClassCastException e) {
			throw new CannotLoadDataQualityScannerException(e.getLocalizedMessage(), scanner.getClassName(), e);
		}
		// The scanner is indexed under every problem code it lists, and each list is created on
		// first use; a code is not checked against the loaded problem types.
		if (scanner.getSearchedProblemTypes() != null) {
			for (String searchedProblemCode : scanner.getSearchedProblemTypes().getProblemTypeID()) {
				List<DataQualityScanner> scannersSearchingThisProblem = problemCodesToScannersMap.get(searchedProblemCode);
				if (scannersSearchingThisProblem == null) {
					scannersSearchingThisProblem = new ArrayList<DataQualityScanner>();
					problemCodesToScannersMap.put(searchedProblemCode, scannersSearchingThisProblem);
				}
				scannersSearchingThisProblem.add(scanner);
			}
		}
		library.getDataQualityScanners().getDataQualityScanner().add(scanner);
	}

	public List<DataQualityProblemType> getDataQualityProblemTypes() {

		DataQualityProblemTypes problemTypes = library.getDataQualityProblemTypes();
		// Returns a fresh list, so callers cannot change the library's membership, but its
		// elements are the live objects.
		return problemTypes != null ? (new ArrayList<DataQualityProblemType>(problemTypes.getDataQualityProblemType())) : new ArrayList<DataQualityProblemType>();
	}

	public DataQualityProblemType getDataQualityProblemType(String id) {

		// Returns null for an unknown ID.
		return problemTypesMap.get(id);
	}

	public List<DataQualityScanner> getDataQualityScanners() {

		DataQualityScanners scanners = library.getDataQualityScanners();
		return scanners != null ? (new ArrayList<DataQualityScanner>(scanners.getDataQualityScanner())) : new ArrayList<DataQualityScanner>();
	}

	public Class<? extends QualityScanner> getDataQualityScannerClass(DataQualityScanner scanner) {

		return qualityScannersClassMap.get(scanner);
	}

	public QualityScanner createDataQualityScanner(DataQualityScanner scanner) throws IllegalAccessException, InstantiationException {

		// The class comes from the index, so the scanner must have been added to this library, and
		// newInstance needs an accessible no-argument constructor.
		Class<? extends QualityScanner> scannerClass = getDataQualityScannerClass(scanner);
		return (QualityScanner) scannerClass.newInstance();
	}

	public Set<DataQualityScanner> getDataQualityScannersForProblemTypes(List<DataQualityProblemType> problemTypesToSearch) {

		Set<DataQualityScanner> requiredScanners = new HashSet<DataQualityScanner>();
		// Takes the union of scanners over all given types; unknown IDs add nothing, and an empty
		// list gives an empty set.
		for (DataQualityProblemType searchedProblemType : problemTypesToSearch) {
			List<DataQualityScanner> scannersForThatType = problemCodesToScannersMap.get(searchedProblemType.getId());
			if (scannersForThatType != null) {
				requiredScanners.addAll(scannersForThatType);
			}
		}
		return requiredScanners;
	}

	/**
	 * Clones go through the add methods, so the returned library's maps index them; a failure
	 * there becomes InternalError. The clones share no objects with this library.
	 */
	public DataQualityLibrary createMinimumLibraryForFindingProblemTypes(List<DataQualityProblemType> problemTypesToSearch) {

		DataQualityLibrary minimumLibrary = new DataQualityLibrary();
		try {
			for (DataQualityProblemType problemType : problemTypesToSearch) {
				// With a null bundle the copies keep their names and descriptions as they are; a
				// type repeated in the list throws a conflict, which becomes an InternalError.
				minimumLibrary.addDataQualityProblemType((DataQualityProblemType) cloneObject(problemType), null);
			}
			// Scanners are chosen from this library's index, so only scanners that search for at
			// least one requested type are copied.
			Set<DataQualityScanner> requiredScanners = getDataQualityScannersForProblemTypes(problemTypesToSearch);
			for (DataQualityScanner scanner : requiredScanners) {
				minimumLibrary.addDataQualityScanner((DataQualityScanner) cloneObject(scanner), null);
			}
		} catch (DataQualityLibraryException e) {
			throw new InternalError(e.getMessage());
		}
		return minimumLibrary;
	}

	/**
	 * Returns the library as an XML document
	 * 
	 * @param format
	 *            whether the XML output is formatted
	 * @return the XML document
	 * @throws JAXBException
	 */
	public String toXML(boolean format) throws JAXBException {

		JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
		Marshaller marshaller = jaxbContext.createMarshaller();
		// JAXB_FORMATTED_OUTPUT adds line breaks and indentation when format is true.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, format);
		StringWriter out = new StringWriter();
		// The definition is wrapped in a JAXBElement carrying a fixed namespace and root name, the
		// same shape that load unwraps.
		marshaller.marshal(new JAXBElement<com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary>(new QName(
				"http://www.ibm.com/infosphere/dataquality/dataqualitylibrary", "DataQualityLibrary"),
				com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityLibrary.class, library), out);
		return out.toString();
	}

	public static String getString(String string, ResourceBundle resourceBundle) {

		if (string == null) {
			return null;
		}
		// Example: '%title' is looked up as key 'title', a missing key returns '%title' unchanged,
		// and text without '%' passes through; the bundle must be non-null whenever the text
		// starts with '%'.
		if (string.startsWith("%")) {
			try {
				return resourceBundle.getString(string.substring(1));
			} catch (MissingResourceException exc) {
				return string;
			}
		} else {
			return string;
		}
	}

	static Object cloneObject(Object objectToClone) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			// Makes a deep copy through a Java serialization round trip, so the whole object graph
			// must be Serializable; any failure becomes an InternalError.
			objOut.writeObject(objectToClone);
			objOut.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			throw new InternalError("Cannot clone object: " + objectToClone + ": " + e.getMessage());
		}
	}
}
