package com.ibm.infosphere.classification;

import com.ibm.infosphere.classification.dataclasses.definition.ColumnSimilarityClassifier;
import com.ibm.infosphere.classification.dataclasses.definition.DataClass;
import com.ibm.infosphere.classification.dataclasses.definition.DataClasses;
import com.ibm.infosphere.classification.dataclasses.definition.DataTypeFilter;
import com.ibm.infosphere.classification.dataclasses.definition.JavaClassifier;
import com.ibm.infosphere.classification.dataclasses.definition.LogicalDataType;
import com.ibm.infosphere.classification.dataclasses.definition.ObjectFactory;
import com.ibm.infosphere.classification.dataclasses.definition.RegexClassifier;
import com.ibm.infosphere.classification.dataclasses.definition.ValueListClassifier;
import com.ibm.infosphere.classification.impl.SimilarColumnClassifier;
import com.ibm.infosphere.classification.reference.ClassificationEngineErrorMessage;
import com.ibm.infosphere.classification.reference.DataClassificationEngineConstants;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataClassification;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.DataQualityLibrary;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Classifies values and columns into the data classes defined in the classpath resource
 * DataClasses.xml.
 * </p>
 * Every active data class of the definition, nested ones included, is registered under its id
 * together with one classifier built from its JavaClassifier, RegexClassifier, ValueListClassifier
 * or ColumnSimilarityClassifier element. Value based classifiers (ValueBasedClassifier,
 * ValueAndMetaDataBasedClassifier) classify single values, metadata based classifiers
 * (MetaDataBasedClassifier) classify whole columns. The engine is Serializable so that it can be
 * shipped with a ColumnAnalysisConfiguration to remote executors.
 */
public class DataClassificationEngine implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = LoggerFactory.getLogger(DataClassificationEngine.class);

	/**
	 * The class of the values that match no data class. Its code is refused as id of a data class.
	 */
	public static final com.ibm.infosphere.columnanalysis.DataClass UNKNOWN_DATA_CLASS = new com.ibm.infosphere.columnanalysis.DataClass(
			"UNKNOWN", "Unknown", null);

	/**
	 * Registered data class definitions by id, in the order of the definition file
	 */
	private final Map<String, DataClass> dataClasses = new LinkedHashMap<String, DataClass>();

	/**
	 * Classifier of each registered data class, by data class id. A data class without classifier
	 * element has no entry and never matches.
	 */
	private final Map<String, ColumnClassifier> classifiers = new LinkedHashMap<String, ColumnClassifier>();

	/**
	 * Creates the engine with the data classes of the resource DataClasses.xml. Names and
	 * descriptions written as "%key" are looked up in the optional resource bundle DataClasses.
	 * 
	 * @throws DataClassificationEngineException
	 *             if the definition cannot be read or a data class cannot be registered
	 */
	public DataClassificationEngine() throws DataClassificationEngineException {
		String resourceName = DataClassificationEngineConstants.DATACLASS_DEFAULT_CLASSIFICATION_XML;
		InputStream in = DataClassificationEngine.class.getClassLoader().getResourceAsStream(resourceName);
		if (in == null) {
			throw new DataClassificationEngineException(
					ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_GETTING_RESOURCE.getMessage(null, resourceName));
		}
		ResourceBundle resourceBundle = null;
		try {
			resourceBundle = ResourceBundle.getBundle(DataClassificationEngineConstants.DATACLASS_DEFAULT_CLASSIFICATION_RESOURCE);
		} catch (MissingResourceException e) {
			// the bundle is optional: names and descriptions stay as written
		}
		DataClasses definition;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
			@SuppressWarnings("unchecked")
			JAXBElement<DataClasses> root = (JAXBElement<DataClasses>) unmarshaller.unmarshal(reader);
			definition = root.getValue();
		} catch (Exception e) {
			throw new DataClassificationEngineException(
					ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_GETTING_RESOURCE.getMessage(null, resourceName), e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
		for (DataClass dataClass : definition.getDataClass()) {
			addDataClass(dataClass, resourceBundle);
		}
	}

	/**
	 * Registers the data class, if active, and then its nested data classes.
	 */
	private void addDataClass(DataClass dataClass, ResourceBundle resourceBundle) throws DataClassificationEngineException {
		if (dataClass.isActive()) {
			String id = dataClass.getId();
			if (id == null) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_REQUIRED_ATTRIBUTE_MISSING.getMessage(dataClass.getName(), "id"));
			}
			if (dataClass.getName() == null) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_REQUIRED_ATTRIBUTE_MISSING.getMessage(id, "name"));
			}
			if (dataClasses.containsKey(id) || UNKNOWN_DATA_CLASS.getClassCode().equals(id)) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_CLASS_ID_ALREADY_IN_USE.getMessage(id, dataClass.getName()));
			}
			if (resourceBundle != null) {
				dataClass.setName(DataQualityLibrary.getString(dataClass.getName(), resourceBundle));
				dataClass.setDescription(DataQualityLibrary.getString(dataClass.getDescription(), resourceBundle));
			}
			ColumnClassifier classifier = createClassifier(dataClass);
			dataClasses.put(id, dataClass);
			if (classifier != null) {
				classifiers.put(id, classifier);
			}
		}
		for (DataClass nestedDataClass : dataClass.getDataClass()) {
			addDataClass(nestedDataClass, resourceBundle);
		}
	}

	/**
	 * Builds the classifier that the data class definition names, or returns null when it names
	 * none.
	 */
	private ColumnClassifier createClassifier(DataClass dataClass) throws DataClassificationEngineException {
		String id = dataClass.getId();
		JavaClassifier javaClassifier = dataClass.getJavaClassifier();
		if (javaClassifier != null) {
			String className = javaClassifier.getClassName();
			if (className == null) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_REQUIRED_ATTRIBUTE_MISSING.getMessage(id, "className"));
			}
			Object classifier;
			try {
				classifier = Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				// A classifier of a module that is not on the class path (the pattern classifiers of
				// 004_stan): the data class stays registered without classifier and never matches.
				LOGGER.warn("Classifier " + className + " of data class " + id + " is not on the class path");
				return null;
			} catch (Exception e) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_LOADING_CLASSIFIER.getMessage(id, className), e);
			}
			if (!(classifier instanceof ColumnClassifier)) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_NOT_A_COLUMN_CLASSIFIER.getMessage(id, className));
			}
			if (!(classifier instanceof ValueBasedClassifier) && !(classifier instanceof ValueAndMetaDataBasedClassifier)
					&& !(classifier instanceof MetaDataBasedClassifier)) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_UNSUPPORTED_CLASSIFIER.getMessage(id, className));
			}
			return (ColumnClassifier) classifier;
		}
		RegexClassifier regexClassifier = dataClass.getRegexClassifier();
		if (regexClassifier != null) {
			com.ibm.infosphere.classification.impl.RegexClassifier classifier = new com.ibm.infosphere.classification.impl.RegexClassifier();
			try {
				classifier.initializeRegularExpression(regexClassifier.getRegularExpression());
			} catch (PatternSyntaxException e) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_INVALID_VALUE.getMessage(id, regexClassifier.getRegularExpression()), e);
			}
			return classifier;
		}
		ValueListClassifier valueListClassifier = dataClass.getValueListClassifier();
		if (valueListClassifier != null) {
			List<String> values = new ArrayList<String>(valueListClassifier.getValue());
			if (valueListClassifier.getValueList() != null) {
				DataClassUtils.loadValuesFromFileToList(id, values, valueListClassifier.getValueList());
			}
			com.ibm.infosphere.classification.impl.ValueListClassifier classifier = new com.ibm.infosphere.classification.impl.ValueListClassifier();
			classifier.initializeSetOfValues(values, valueListClassifier.isCaseSensitive(),
					valueListClassifier.isSqueezeConsecutiveWhiteSpaces());
			return classifier;
		}
		ColumnSimilarityClassifier columnSimilarityClassifier = dataClass.getColumnSimilarityClassifier();
		if (columnSimilarityClassifier != null) {
			SimilarColumnClassifier classifier = new SimilarColumnClassifier();
			try {
				classifier.setReferenceColumnsMetaData(createReferenceColumns(columnSimilarityClassifier.getReferenceColumnsMetaData()));
			} catch (Exception e) {
				throw new DataClassificationEngineException(
						ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_INVALID_VALUE.getMessage(id,
								columnSimilarityClassifier.getReferenceColumnsMetaData()), e);
			}
			return classifier;
		}
		return null;
	}

	/**
	 * Builds the reference columns of a ColumnSimilarityClassifier from its description
	 * <code>{metadata:[{column:{name:..., topFrequentValues:{ValFrequency:[{count:..., value:...}]}}}]}</code>:
	 * each column gets the analysis results of its top frequent values.
	 */
	private static List<ColumnMetaData> createReferenceColumns(String referenceColumnsMetaData) throws Exception {
		List<ColumnMetaData> referenceColumns = new ArrayList<ColumnMetaData>();
		JSONArray columns = new JSONObject(referenceColumnsMetaData).getJSONArray("metadata");
		for (int i = 0; i < columns.length(); i++) {
			JSONObject column = columns.getJSONObject(i).getJSONObject("column");
			ColumnMetaData columnMetaData = new ColumnMetaData(column.optString("name", null));
			// Classification stays off: this engine is not ready yet to classify the values
			ColumnAnalysisConfiguration config = new ColumnAnalysisConfiguration(AnalysisMode.IN_MEMORY_MODE, false)
					.enableDomainFingerPrints(-1)
					.enableFormatDistribution(ColumnAnalysisConfiguration.defaultMaxNumberOfFormats,
							ColumnAnalysisConfiguration.defaultMinFrequency);
			ColumnAnalyzer columnAnalyzer = new ColumnAnalyzer(columnMetaData, config);
			JSONObject topFrequentValues = column.optJSONObject("topFrequentValues");
			JSONArray valueFrequencies = (topFrequentValues != null) ? topFrequentValues.optJSONArray("ValFrequency") : null;
			if (valueFrequencies != null) {
				for (int j = 0; j < valueFrequencies.length(); j++) {
					JSONObject valueFrequency = valueFrequencies.getJSONObject(j);
					columnAnalyzer.analyzeValue(valueFrequency.getString("value"), valueFrequency.getLong("count"));
				}
			}
			columnAnalyzer.computeSummary();
			columnMetaData.setColumnAnalysisResults(columnAnalyzer);
			referenceColumns.add(columnMetaData);
		}
		return referenceColumns;
	}

	/**
	 * Returns the ids of the data classes with a value based classifier that the value matches.
	 * 
	 * @param value
	 *            the value to classify
	 * @param valueProperties
	 *            the properties computed for the value by the column analysis
	 * @param columnMetaData
	 *            metadata of the column of the value, might be <code>null</code>
	 * @return the ids of the matched data classes, empty if none matches
	 */
	public Set<String> getClassesMatchedByValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {
		Set<String> matchedClassCodes = new HashSet<String>();
		for (Map.Entry<String, ColumnClassifier> entry : classifiers.entrySet()) {
			ColumnClassifier classifier = entry.getValue();
			if ((classifier instanceof ValueBasedClassifier || classifier instanceof ValueAndMetaDataBasedClassifier)
					&& isValueMatchingClass(value, valueProperties, columnMetaData, dataClasses.get(entry.getKey()))) {
				matchedClassCodes.add(entry.getKey());
			}
		}
		return matchedClassCodes;
	}

	/**
	 * Returns the definition of the registered data class with the given id, or <code>null</code>.
	 */
	public DataClass getDataClass(String id) {
		return dataClasses.get(id);
	}

	/**
	 * Returns the data classes with a metadata based classifier that match the column, each with
	 * the confidence the classifier gives (1 when a data class constraint of the column names the
	 * class).
	 * 
	 * @param columnMetaData
	 *            metadata of the column, with its analysis results
	 * @return the matched data classes, empty if none matches
	 */
	public List<DataClassification> getClassesMatchedByMetadata(ColumnMetaData columnMetaData) {
		List<DataClassification> matchedDataClasses = new ArrayList<DataClassification>();
		for (Map.Entry<String, ColumnClassifier> entry : classifiers.entrySet()) {
			if (!(entry.getValue() instanceof MetaDataBasedClassifier)) {
				continue;
			}
			MetaDataBasedClassifier classifier = (MetaDataBasedClassifier) entry.getValue();
			DataClass dataClass = dataClasses.get(entry.getKey());
			if (!DataClassUtils.applyMetaDataFilters(columnMetaData, dataClass)
					|| !DataClassUtils.applyInferredDataLengthFilter(columnMetaData, dataClass)
					|| !applyInferredDataTypeFilter(columnMetaData, dataClass)) {
				continue;
			}
			double confidence = DataClassUtils.doesColumnDataClassConstraintMatch(columnMetaData, dataClass.getId()) ? 1.0
					: classifier.matchColumn(columnMetaData);
			if (confidence > 0) {
				// The priority of the definition, if it gives one, wins over the priority of the classifier
				int priority = (dataClass.getPriority() != -1) ? dataClass.getPriority() : classifier.getPriority();
				matchedDataClasses.add(new DataClassification(new com.ibm.infosphere.columnanalysis.DataClass(dataClass.getId(),
						dataClass.getName(), dataClass.getConfidenceThreshold(), dataClass.getPriority()), confidence, priority));
			}
		}
		return matchedDataClasses;
	}

	/**
	 * Tells whether the value belongs to the given data class: the metadata, data type and data
	 * length filters of the class must accept it and its value based classifier must match it.
	 * 
	 * @param value
	 *            the value to classify
	 * @param valueProperties
	 *            the properties computed for the value by the column analysis
	 * @param columnMetaData
	 *            metadata of the column of the value, might be <code>null</code>
	 * @param dataClass
	 *            the definition of a registered data class
	 * @return true if the value matches the data class
	 */
	public boolean isValueMatchingClass(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData, DataClass dataClass) {
		ColumnClassifier classifier = classifiers.get(dataClass.getId());
		if (!(classifier instanceof ValueBasedClassifier) && !(classifier instanceof ValueAndMetaDataBasedClassifier)) {
			return false;
		}
		if (!DataClassUtils.applyMetaDataFilters(columnMetaData, dataClass)
				|| !isLogicalTypeAccepted(valueProperties.getDataType(), dataClass)
				|| !DataClassUtils.applyDataLengthFilter(value, dataClass, classifier)) {
			return false;
		}
		if (classifier instanceof ValueBasedClassifier) {
			return ((ValueBasedClassifier) classifier).matchValue(value);
		}
		return ((ValueAndMetaDataBasedClassifier) classifier).matchValue(value, valueProperties, columnMetaData);
	}

	/**
	 * Applies the data type filters of the class to the inferred data type of the column. A column
	 * without inferred data type passes.
	 */
	private static boolean applyInferredDataTypeFilter(ColumnMetaData columnMetaData, DataClass dataClass) {
		if (columnMetaData.getColumnAnalysisResults() == null || columnMetaData.getColumnAnalysisResults().getInferredDataType() == null) {
			return true;
		}
		return isLogicalTypeAccepted(columnMetaData.getColumnAnalysisResults().getInferredDataType(), dataClass);
	}

	/**
	 * A data class without data type filter accepts every type; otherwise one of its filters must
	 * name the logical type of the given data type (UNKNOWN when no data type is known).
	 */
	private static boolean isLogicalTypeAccepted(DataType dataType, DataClass dataClass) {
		if (dataClass.getDataTypeFilter().isEmpty()) {
			return true;
		}
		LogicalDataType logicalType = (dataType != null) ? LogicalDataType.valueOf(dataType.getLogicalType().name())
				: LogicalDataType.UNKNOWN;
		for (DataTypeFilter dataTypeFilter : dataClass.getDataTypeFilter()) {
			if (dataTypeFilter.getLogicalDataType().contains(logicalType)) {
				return true;
			}
		}
		return false;
	}
}
