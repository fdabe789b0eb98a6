/*
 * Sets up an empty set of column analysis results and fills them from JSON. The constructor gives
 * every inherited distribution field a new empty distribution. It leaves each statistics summary,
 * the value properties map and the frequency-sorted values as null. The setters and fromJSON then
 * supply the summaries. fromJSON first lets the superclass read its part, then rebuilds only the
 * summaries whose keys appear in the JSON.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.ColumnCaseEnum;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SimpleColumnAnalysisResults extends AbstractColumnAnalysisResults {
	private static final long serialVersionUID = 1L;

	public SimpleColumnAnalysisResults() {
		this.dataClassesDistribution = new DiscreteDistribution<DataClass>(DataClass.class);
		this.dataClassCandidates = new ArrayList<DataClassification>();
		this.dataTypeDistribution = new DiscreteDistribution<DataType>(DataType.class);
		this.logicalTypesDistribution = new DiscreteDistribution<DataType.LogicalTypeEnum>(DataType.LogicalTypeEnum.class);
		this.lengthDistribution = new DiscreteDistribution<Integer>(Integer.class);
		this.scaleDistribution = new DiscreteDistribution<Integer>(Integer.class);
		this.precisionDistribution = new DiscreteDistribution<Integer>(Integer.class);
		// Format, words and bigrams use the comparable distribution variant keyed by String; the
		// other distributions are plain DiscreteDistribution instances keyed by their class.
		this.formatDistribution = new ComparableDiscreteDistribution<String>(String.class);
		this.wordsDistribution = new ComparableDiscreteDistribution<String>(String.class);
		this.bigramsDistribution = new ComparableDiscreteDistribution<String>(String.class);
		// Summaries start as null rather than empty objects, so readers must check for null until
		// a setter or fromJSON assigns one.
		this.percentOfDigitsStatistics = null;
		this.percentOfAlphasStatistics = null;
		this.percentOfOthersStatistics = null;
		this.valueLengthStatistics = null;
		this.nbOfWordsStatistics = null;
		this.caseDistribution = new DiscreteDistribution<ColumnCaseEnum>(ColumnCaseEnum.class);
		this.numericStatistics = null;
		this.valuesDistribution = new DiscreteDistribution<Object>(Object.class);
		this.valuePropertiesMap = null;
		this.valuesSortedByDescendingFrequency = null;
	}

	/**
	 * Stores the caller's reference, not a copy, so later addValue calls on that distribution show
	 * up in these results.
	 */
	public void setNumericStatistics(NumericDistribution numericStatistics) {
		this.numericStatistics = numericStatistics;
	}

	public void setPercentOfAlphasStatistics(StatisticalSummary percentOfAlphasStatistics) {
		this.percentOfAlphasStatistics = percentOfAlphasStatistics;
	}

	public void setPercentOfDigitsStatistics(StatisticalSummary percentOfDigitsStatistics) {
		this.percentOfDigitsStatistics = percentOfDigitsStatistics;
	}

	public void setPercentOfOthersStatistics(StatisticalSummary percentOfOthersStatistics) {
		this.percentOfOthersStatistics = percentOfOthersStatistics;
	}

	public void setValueLengthStatistics(StatisticalSummary valueLengthStatistics) {
		this.valueLengthStatistics = valueLengthStatistics;
	}

	public void setNumberOfWordsStatistics(StatisticalSummary nbOfWordsStatistics) {
		this.nbOfWordsStatistics = nbOfWordsStatistics;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		super.fromJSON(json);
		// The cast assumes the JSON is an object. A key that is absent leaves the matching field
		// as it was, so a field still null from the constructor stays null.
		JSONObject jsonObject = (JSONObject) json;
		if(jsonObject.has("numericStats")) {
			// NumericDistribution.fromJSON reads only bins and stats, never a bin limit, so the
			// limit is chosen here. It keeps the current distribution's limit if one exists;
			// otherwise it falls back to the configured default, as on a freshly constructed
			// instance. The limit only affects later addValue and merge calls, not how many bins
			// are loaded.
			this.numericStatistics = new NumericDistribution(numericStatistics != null ? numericStatistics.getMaxNumberOfBins() : ColumnAnalysisConfiguration.defaultMaxNumberOfBins);
			this.numericStatistics.fromJSON(jsonObject.getJSONObject("numericStats"));
		}
		if(jsonObject.has("percentOfAlphasStats")) {
			// Each summary is parsed into a fresh object and assigned only after its fromJSON
			// returns. If parsing throws, the previous summary is kept.
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary();
			stats.fromJSON(jsonObject.getJSONObject("percentOfAlphasStats"));
			this.percentOfAlphasStatistics = stats;
		}
		if(jsonObject.has("percentOfDigitsStats")) {
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary();
			stats.fromJSON(jsonObject.getJSONObject("percentOfDigitsStats"));
			this.percentOfDigitsStatistics = stats;
		}
		if(jsonObject.has("percentOfOthersStats")) {
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary();
			stats.fromJSON(jsonObject.getJSONObject("percentOfOthersStats"));
			this.percentOfOthersStatistics = stats;
		}
		if(jsonObject.has("valueLengthStats")) {
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary();
			stats.fromJSON(jsonObject.getJSONObject("valueLengthStats"));
			this.valueLengthStatistics = stats;
		}
		if(jsonObject.has("nbOfWordsStats")) {
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary();
			stats.fromJSON(jsonObject.getJSONObject("nbOfWordsStats"));
			this.nbOfWordsStatistics = stats;
		}
	}

}
