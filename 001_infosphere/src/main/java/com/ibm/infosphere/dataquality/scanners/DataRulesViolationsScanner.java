package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.JSONSerializable;
import com.ibm.infosphere.dataquality.QualityScanner;
import com.ibm.infosphere.dataquality.RowQualityResult;
import com.ibm.infosphere.dataquality.RowQualityScanner;
import com.ibm.infosphere.dataquality.correlations.NumericStatistics;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.ruleengine.AbstractFunction;
import com.ibm.infosphere.dataquality.ruleengine.AbstractTest;
import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.functions.Lookup;
import com.ibm.infosphere.dataquality.ruleengine.functions.Standardize;
import com.ibm.infosphere.dataquality.ruleengine.model.Column;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.Function;
import com.ibm.infosphere.dataquality.ruleengine.model.Test;
import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParser;
import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParserException;
import com.ibm.infosphere.dataquality.ruleengine.tests.InReferenceColumnTest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.SerializationUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A scanner that evaluates rows against a set of Data Rules to identify data rules violations as data
 * quality problems.
 */
public class DataRulesViolationsScanner extends RowQualityScanner {
	public static final Logger LOGGER = LoggerFactory.getLogger(DataRulesViolationsScanner.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The prefix used for all data rules violations problem types
	 */
	public static final String PROBLEM_TYPE_PREFIX = "DQRule:";
	
	/**
	 * The maximum number of exceptions for a data rule to encounter when parsing rows before the rule 
	 * is removed and no longer applied
	 */
	private static final int MAXIMUM_ALLOWED_DATARULES_EXCEPTIONS = 50;
	
	/**
	 * The data rules to evaluate
	 */
	private List<DataRuleSpecification> dataRuleSpecifications = new ArrayList<DataRuleSpecification>();
	
	/**
	 * The data rule engine
	 */
	private DataQualityRuleEngine dataRuleEngine;
	
	/**
	 * The variable assignments present in the row currently being analyzed
	 */
	private Map<String, Object> fieldValues = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * The evaluated binding results of the current rule
	 */
	private Map<String, Object> bindingResults = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * Map of the number of exceptions thrown for a data rule while parsing the current set 
	 */
	private Map<DataRuleSpecification, Integer> dataRuleExceptions = new HashMap<DataRuleSpecification, Integer>();
	
	/**
	 * The aggregates of the rules that hold aggregate functions or tests, by rule; null until first
	 * needed and after a rule is added
	 */
	private Map<DataRuleSpecification, List<Aggregate>> ruleAggregates;
	
	
	/**
	 * Get the data rules that are evaluated during the data scan
	 * 
	 * @return the list of data rule specifications evaluated in this violation scan
	 */
	public List<DataRuleSpecification> getDataRules() {
		// This is the live list, so rules removed after repeated failures disappear from it.
		// Adding through it directly skips optimization.
		return dataRuleSpecifications;
	}
	
	/**
	 * Adds a data rule to the scanner
	 * 
	 * @param dataRule the data rule to add
	 */
	public void addDataRule(DataRuleSpecification dataRule) {
		// The expression must already be parsed. It is optimized for the same engine that later
		// evaluates it.
		dataRule.optimizeExpression(getRuleEngine());
		dataRuleSpecifications.add(dataRule);
		ruleAggregates = null;
	}

	/**
	 * A second pass is needed when a rule holds aggregate functions or tests: pass 1 gathers their
	 * aggregates, pass 2 evaluates those rules
	 */
	@Override
	protected int getNumberOfRequiredPasses() {
		return getRuleAggregates().isEmpty() ? 1 : 2;
	}

	/**
	 * Evaluates the data rules on the row and records a data quality problem on each bound column
	 * of every violated rule. A rule with aggregate functions or tests gathers their aggregates in
	 * pass 1 and is evaluated in pass 2; any other rule is evaluated in pass 1.
	 * 
	 * @param values the values of the row
	 * @param previousAggregates the result collected so far for the row, may be null
	 * @param passNumber indicates which scan phase this is
	 * @return the result with the detected problems added, or the given result if nothing was detected
	 */
	@Override
	public RowQualityResult analyzeRow(Object[] values, RowQualityResult previousAggregates, int passNumber) {
		// After the last pass, or with no rules, the given result is returned unchanged, even if null.
		if (passNumber > getNumberOfRequiredPasses() || dataRuleSpecifications.isEmpty()) {
			return previousAggregates;
		}
		
		ColumnMetaData[] columnsMetaData = getColumnsMetaData();
		
		//load current row field values
		for (int i = 0 ; i < values.length ; i++) {
			// The map ignores case and is reused across rows, so each row overwrites the previous
			// values. The row must not have more values than there are column metadata entries.
			fieldValues.put(columnsMetaData[i].getName(), values[i]);
		}
		
		DataQualityRuleEngine ruleEngine = getRuleEngine();
		DataRuleSpecification ruleSpec;
		DataRuleExpression varBinding;
		for (int ruleIndex = 0 ; ruleIndex < dataRuleSpecifications.size() ; ruleIndex++ ) {
			ruleSpec = dataRuleSpecifications.get(ruleIndex);
			List<Aggregate> aggregates = getRuleAggregates().get(ruleSpec);
			if (aggregates == null && passNumber != 1) {
				continue;
			}
			try {
				//evaluate each rule binding
				bindingResults.clear();
				for (Column ruleVariable : ruleSpec.getRuleVariables()) {
					varBinding = ruleSpec.getBinding(ruleVariable.getName());
					if (varBinding == null) {
						// A missing binding fails the whole rule for the row and is counted in the
						// catch below, so a rule that is never bound is removed after 51 rows.
						throw new IllegalArgumentException("The variable '" + ruleVariable.getName() + "' of the rule '" + ruleSpec.getRuleID() + "' (" + ruleSpec.getRuleExpression() + ") has no binding");
					}
					
					bindingResults.put(ruleVariable.getName(), ruleEngine.evaluate(varBinding, fieldValues));
				}
				
				//gather the aggregates in pass 1, put their values beside the bound values in pass 2
				if (aggregates != null) {
					for (Aggregate aggregate : aggregates) {
						Object argumentValue = ruleEngine.evaluate(aggregate.argument, bindingResults);
						if (passNumber == 1) {
							aggregate.add(argumentValue);
						} else {
							bindingResults.put(aggregate.field, aggregate.getValue(argumentValue));
						}
					}
					if (passNumber == 1) {
						continue;
					}
				}
				
				//evaluate rule
				if (Boolean.FALSE.equals(ruleEngine.evaluate(ruleSpec.getRuleExpression(), bindingResults))) {
					//rule is violated

					if (previousAggregates == null) {
						// Only an exact Boolean.FALSE gets here; true, null or non-boolean results
						// count as satisfied. The result is created only on the first violation,
						// so a row with none keeps the value it was given, which may be null.
						previousAggregates = new RowQualityResult();
					}
					
					//add a data quality problem on each bound column
					String problemType = PROBLEM_TYPE_PREFIX + ruleSpec.getRuleID();
					for (int i = 0 ; i < columnsMetaData.length ; i++) {
						ColumnMetaData col = columnsMetaData[i];
						String columnName = col.getName();
						
						// Bound column names are compared without regard to case. The problem is
						// skipped where the analyzer ignores this type for the column.
						if(ruleSpec.isColumnBound(columnName) 
								&& (getDataQualityAnalyzer() == null || !getDataQualityAnalyzer().isQualityProblemTypeIgnoredForColumn(columnName, problemType))) {
							
							// Each column gets its own list holding one occurrence with confidence
							// 1.0.
							List<ValueQualityProblemOccurrence> problems = new ArrayList<ValueQualityProblemOccurrence>();
							problems.add(new ValueQualityProblemOccurrence(
									problemType,
									1.0,
									ruleSpec.getRuleExpression().getDisplayName()));
							previousAggregates.addDetectedProblemsForColumn(columnName, problems);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("Exception while evaluating rule " + ruleSpec.getRuleID() + ": " + e.getMessage(), e);
				//increment data rule exception count
				Integer nbOfExceptions = dataRuleExceptions.get(ruleSpec);
				if (nbOfExceptions == null) {
					nbOfExceptions = 0;
				}
				nbOfExceptions++;
				dataRuleExceptions.put(ruleSpec, nbOfExceptions);
				//remove rule if it has had too many exceptions
				if (nbOfExceptions > MAXIMUM_ALLOWED_DATARULES_EXCEPTIONS) {
					LOGGER.error("Data rule " + ruleSpec.getRuleID() + " will be removed from the analysis because it has failed " + nbOfExceptions + " times");
					// Step back one index so the rule that shifts into this slot is still
					// evaluated for this row.
					dataRuleSpecifications.remove(ruleIndex);
					ruleIndex--;
					// The count is keyed by equals and hashCode, which use the rule ID and
					// bindings but not the expression, so changing the bindings of an added rule
					// separates it from its count.
					dataRuleExceptions.remove(ruleSpec);
				}
			}
		}
		
		return previousAggregates;
	}
	
	/**
	 * Returns a list of the data quality problem types (already prefixed)
	 * that this scanner detects. The filter will be set to allow the list.
	 * 
	 * @return list of problemTypes
	 */
	@Override
	protected Set<String> getSearchedDataQualityProblemTypes() {
		// Built from the current rules, so a rule removed for failures no longer adds its type.
		Set<String> problemTypes = new HashSet<String>(dataRuleSpecifications.size());
		DataRuleSpecification ruleSpec;
		for (int ruleIndex = 0 ; ruleIndex < dataRuleSpecifications.size() ; ruleIndex++ ) {
			ruleSpec = dataRuleSpecifications.get(ruleIndex);
			problemTypes.add(PROBLEM_TYPE_PREFIX + ruleSpec.getRuleID());
		}
		
		return problemTypes;
	}
	
	/**
	 * Adds the aggregates that the other scanner gathered in pass 1 on its part of the data set.
	 */
	@Override
	public void merge(QualityScanner otherQualityScanner, int passNumber) {
		if (passNumber == 1) {
			for (Entry<DataRuleSpecification, List<Aggregate>> other : ((DataRulesViolationsScanner) otherQualityScanner).getRuleAggregates().entrySet()) {
				for (Entry<DataRuleSpecification, List<Aggregate>> own : getRuleAggregates().entrySet()) {
					if (own.getKey().equals(other.getKey())) {
						for (int i = 0 ; i < own.getValue().size() ; i++) {
							own.getValue().get(i).merge(other.getValue().get(i));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get the aggregates of the rules that hold aggregate functions or tests computed over the
	 * scanned data set, built on first use; each is mapped in the rule engine to the field that
	 * holds its value. lookup and in_reference_column need another data set and are left out.
	 */
	private Map<DataRuleSpecification, List<Aggregate>> getRuleAggregates() {
		if (ruleAggregates == null) {
			// By identity: the lookup is made for each rule of each row.
			ruleAggregates = new IdentityHashMap<DataRuleSpecification, List<Aggregate>>();
			DataQualityRuleEngine ruleEngine = getRuleEngine();
			for (DataRuleSpecification ruleSpec : dataRuleSpecifications) {
				List<Aggregate> aggregates = new ArrayList<Aggregate>();
				for (DataRuleExpression exp : ruleSpec.getRuleExpression().searchOperandsOfType(Function.class)) {
					Function function = (Function) exp;
					AbstractFunction implementation = function.getFunctionImplementation(ruleEngine.getFunctionsLibrary());
					if (implementation instanceof Standardize) {
						// standardize reads avg and stddev of its argument
						for (String name : new String[] { "avg", "stddev" }) {
							Function aggregateFunction = (Function) SerializationUtils.clone(function);
							aggregateFunction.setFunctionName(name);
							aggregates.add(new Aggregate(name, aggregateFunction, function.getParameters()[0], ruleEngine));
						}
					} else if (implementation instanceof PrecomputedFunction && !(implementation instanceof Lookup)) {
						aggregates.add(new Aggregate(function.getFunctionName().toLowerCase(Locale.ROOT), function, function.getParameters()[0], ruleEngine));
					}
				}
				for (DataRuleExpression exp : ruleSpec.getRuleExpression().searchOperandsOfType(Test.class)) {
					Test test = (Test) exp;
					AbstractTest implementation = test.getTestImplementation(ruleEngine.getFunctionsLibrary());
					if (implementation instanceof PrecomputedTest && !(implementation instanceof InReferenceColumnTest)) {
						aggregates.add(new Aggregate("occurrences", test, test.getLeftOperand(), ruleEngine));
					}
				}
				if (!aggregates.isEmpty()) {
					ruleAggregates.put(ruleSpec, aggregates);
				}
			}
		}
		return ruleAggregates;
	}
	
	/**
	 * Get the rule engine to use to evaluate rules, lazy-initialized.
	 */
	private DataQualityRuleEngine getRuleEngine() {
		// Created on first use and then shared by addDataRule and analyzeRow.
		if (dataRuleEngine == null) {
			dataRuleEngine = new DataQualityRuleEngine();
		}
		return dataRuleEngine;
	}
	
	
	/**
	 * What an aggregate function or test of a rule needs from the values of its argument over the
	 * data set: gathered in pass 1, merged across partitions, and read in pass 2 from the field to
	 * which the expression is mapped in the rule engine
	 */
	private static class Aggregate implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/** avg, count, countnotnull, sum, min, max, stddev or occurrences (for the occurs tests too) */
		private final String name;
		/** the expression whose values are aggregated */
		private final DataRuleExpression argument;
		/** the field that holds the value of the aggregate expression */
		private final String field;
		private long count, countNotNull;
		/** count, sum and sum of squares of the numbers, for avg, sum and stddev */
		private final NumericStatistics numbers = new NumericStatistics();
		/** the smallest value for min, the largest for max */
		private Object extreme;
		/** the number of rows of each value, for occurrences */
		private Map<Object, Long> frequencies;
		
		private Aggregate(String name, DataRuleExpression expression, DataRuleExpression argument, DataQualityRuleEngine ruleEngine) {
			this.name = name;
			this.argument = argument;
			this.field = "#" + expression;
			ruleEngine.mapPrecomputedExpressionToField(expression, field);
			if (name.equals("occurrences")) {
				frequencies = new HashMap<Object, Long>();
			}
		}
		
		private void add(Object value) {
			count++;
			if (frequencies != null) {
				frequencies.merge(value, 1L, Long::sum);
			}
			if (value != null) {
				countNotNull++;
				if (value instanceof Number) {
					numbers.addValues(((Number) value).doubleValue(), 1);
				}
				addExtreme(value);
			}
		}
		
		@SuppressWarnings("unchecked")
		private void addExtreme(Object value) {
			if (value != null && (name.equals("min") || name.equals("max"))) {
				int order = extreme == null ? 0 : ((Comparable<Object>) value).compareTo(extreme);
				if (extreme == null || (name.equals("min") ? order < 0 : order > 0)) {
					extreme = value;
				}
			}
		}
		
		private void merge(Aggregate other) {
			count += other.count;
			countNotNull += other.countNotNull;
			numbers.merge(other.numbers);
			addExtreme(other.extreme);
			if (frequencies != null) {
				for (Entry<Object, Long> frequency : other.frequencies.entrySet()) {
					frequencies.merge(frequency.getKey(), frequency.getValue(), Long::sum);
				}
			}
		}
		
		/**
		 * The value of the aggregate; for occurrences the number of rows of the given value. avg,
		 * sum and stddev (of the population) read the numbers and are null without any.
		 */
		private Object getValue(Object value) {
			long countNumbers = numbers.getCount();
			double avg = numbers.getSumX() / countNumbers;
			switch (name) {
			case "count": return count;
			case "countnotnull": return countNotNull;
			case "sum": return countNumbers == 0 ? null : numbers.getSumX();
			case "avg": return countNumbers == 0 ? null : avg;
			case "stddev": return countNumbers == 0 ? null : Math.sqrt(Math.max(0, numbers.getSumOfSquareX() / countNumbers - avg * avg));
			case "min": case "max": return extreme;
			default: return frequencies.get(value);
			}
		}
	}
	
	/**
	 * Represents a data rule and its bindings
	 */
	public static class DataRuleSpecification implements JSONSerializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The rule ID 
		 */
		private String ruleID;
		/**
		 * The rule 
		 */
		private DataRuleExpression dataRuleExpression;
		/**
		 * Assignations of table fields to the rule variables
		 */
		private Map<String, DataRuleExpression> ruleBindings = new HashMap<String, DataRuleExpression>();
		/**
		 * The variables in the rule
		 */
		private Set<Column> ruleVariables = new HashSet<Column>();
		/**
		 * The table fields involved in at least one of the bindings
		 */
		private Set<String> boundColumns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		
		
		/** Public constructor for JSON deserialization */
		public DataRuleSpecification() {}
		
		/**
		 * Constructor with a rule ID and a rule expression
		 * 
		 * @param ruleID the rule ID
		 * @param ruleExpression the rule expression
		 * @throws DataRuleParserException when the expression cannot be parsed into a data rule 
		 */
		public DataRuleSpecification(String ruleID, String ruleExpression) throws DataRuleParserException {
			this.ruleID = ruleID;
			setRuleExpression(ruleExpression);
		}

		/**
		 * Set the rule identifier
		 * @param ruleID the rule ID
		 */
		public void setRuleID(String ruleID) {
			this.ruleID = ruleID;
		}
		
		/**
		 * Get the rule identifier
		 */
		public String getRuleID() {
			return ruleID;
		}

		/**
		 * Set expression of the rule to evaluate
		 * @param ruleExpression the rule expression
		 */
		public void setRuleExpression(String ruleExpression) throws DataRuleParserException {
			ruleVariables.clear();
			// Bound columns are reset but bindings are not, so bindings should be set again after
			// the expression changes.
			boundColumns.clear();
			
			DataRuleParser parser = new DataRuleParser();
			dataRuleExpression = parser.parse(ruleExpression);
			//collect the Column operands of the rule expression as rule variables
			@SuppressWarnings("rawtypes")
			List<DataRuleExpression> variables = dataRuleExpression.searchOperandsOfType(Column.class);
			for (DataRuleExpression exp : variables) {
				// Variables come from the parsed expression, before any optimization.
				ruleVariables.add((Column)exp);
			}
		}

		/**
		 * Optimize the rule expression for the given engine
		 * @param ruleEngine the DataRuleEngine to optimize the expression for
		 */
		public void optimizeExpression(DataQualityRuleEngine ruleEngine) {
			this.dataRuleExpression = this.dataRuleExpression.optimize(ruleEngine);
		}

		/**
		 * Get expression of the rule to evaluate
		 */
		public DataRuleExpression getRuleExpression() {
			return dataRuleExpression;
		}
		
		/**
		 * Get the variables in this rule (highlighted in the rule expression)
		 * @return the Column operands representing the variables in the rule expression
		 */
		public Set<Column> getRuleVariables() {
			return ruleVariables;
		}
		
		/**
		 * Set the binding for a rule variable to an expression over the columns of the data set
		 * @param variableName the name of the rule variable to which this binding should be attached 
		 * @param bindingExpression the expression from which the variable should receive its values
		 * @throws DataRuleParserException when the binding expression cannot be parsed
		 */
		public void setBinding(String variableName, String bindingExpression) throws DataRuleParserException {
			//verify the rule variable exists in the data rule
			Column variable = null;
			for (Column v : getRuleVariables()) {
				if (variableName.equalsIgnoreCase(v.getName())) {
					variable = v;
					break;
				}
			}
			if (variable == null) {
				throw new IllegalArgumentException("A variable '" + variableName + "' cannot be found in the rule '" + ruleID + "' with the expression '" + dataRuleExpression + "'");
			}
			
			//parse the expression
			DataRuleParser parser = new DataRuleParser();
			// Bindings may be partial expressions, for example a lone column reference.
			parser.setAllowPartialExpressions(true);
			DataRuleExpression bindingExp = parser.parse(bindingExpression);
			ruleBindings.put(variable.getName(), bindingExp);
			//update list of bound columns
			@SuppressWarnings("rawtypes")
			List<DataRuleExpression> cols = bindingExp.searchOperandsOfType(Column.class);
			for (DataRuleExpression exp : cols) {
				// Stored in a case-insensitive set so that isColumnBound matches row column names
				// regardless of case.
				boundColumns.add(((Column)exp).getName());
			}
		}
		
		/**
		 * Get binding for a rule variable
		 * @param variableName the rule variable name
		 */
		public DataRuleExpression getBinding(String variableName) {
			// Lookup is case-sensitive on the variable's name as the parser gives it; setBinding
			// stores the binding under that name whatever the spelling it was given.
			return ruleBindings.get(variableName);
		}
		
		/**
		 * Whether the specified column is bound in one of the rule bindings
		 * @param columnName the column name
		 * @return true if the column is used in a binding
		 */
		public boolean isColumnBound(String columnName) {
			return boundColumns.contains(columnName);
		}
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object o) {
			if (! (o instanceof DataRuleSpecification)) {
				return false;
			}
			
			//notice that the rule expression is not compared
			DataRuleSpecification otherSpec = (DataRuleSpecification)o;
			// Only the number of variables is compared, not their names.
			if (! ruleID.equals(otherSpec.ruleID) 
					|| (ruleVariables.size() != otherSpec.ruleVariables.size())
					|| (ruleBindings.size() != otherSpec.ruleBindings.size())) {
				return false;
			}
			
			for (Entry<String, DataRuleExpression> binding : ruleBindings.entrySet()) {
				String var = binding.getKey(); 
				DataRuleExpression target = binding.getValue();
				DataRuleExpression otherTarget = otherSpec.getBinding(var);
				
				if (target == null) {
					if (otherTarget != null) {
						return false;
					}
				} else {
					if (! target.equals(otherTarget)) {
						return false;
					}
				}
			}
			
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int hash = ruleID.hashCode();
			for (Entry<String, DataRuleExpression> binding : ruleBindings.entrySet()) {
				DataRuleExpression bindingTarget = binding.getValue();
				if (bindingTarget != null) {
					// XOR makes the hash independent of the HashMap's iteration order.
					hash ^= (binding.getKey() + bindingTarget.toString()).hashCode();
				}
			}
			
			return hash;
		}
		
		/**
		 * Outputs the specification in JSON format
		 */
		@Override
		public JSONArtifact toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("ruleID", getRuleID());
			// After optimizeExpression this writes the optimized form, not the text first parsed.
			json.put("ruleExpression", dataRuleExpression.toString());
			JSONArray bindingsJSON = new JSONArray();
			for (Entry<String, DataRuleExpression> binding : ruleBindings.entrySet()) {
				JSONObject bindingJSON = new JSONObject();
				bindingJSON.put("variable", binding.getKey());
				bindingJSON.put("bindingExpression", binding.getValue().toString());
				bindingsJSON.add(bindingJSON);
			}
			json.put("bindings", bindingsJSON);
			
			return json;
		}
		
		/**
		 * Assigns the values of the specification from JSON 
		 */
		@Override
		public void fromJSON(JSONArtifact json) throws JSONException {
			JSONObject jsonObject = (JSONObject)json;
			setRuleID(jsonObject.getString("ruleID"));
			try {
				// The expression must be set before the bindings, because setBinding rejects names
				// that are not variables of the parsed rule.
				setRuleExpression(jsonObject.getString("ruleExpression"));
				if (jsonObject.has("bindings")) {
					JSONArray bindingsJSON = jsonObject.getJSONArray("bindings");
					JSONObject bindingJSON;
					for (int i = 0 ; i < bindingsJSON.size() ; i++) {
						bindingJSON = bindingsJSON.getJSONObject(i);
						setBinding(bindingJSON.getString("variable"), bindingJSON.getString("bindingExpression"));
					}
				}
			} catch (DataRuleParserException e) {
				// Parse failures are wrapped so that callers see only JSONException.
				throw new JSONException(e); 
			}
		}
	}

}
