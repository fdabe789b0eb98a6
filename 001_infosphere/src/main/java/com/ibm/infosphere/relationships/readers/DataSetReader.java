package com.ibm.infosphere.relationships.readers;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.relationships.DataSetColumn;
import com.ibm.infosphere.relationships.DataSetMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class to read any kind of DataSet.
 * 
 */
public abstract class DataSetReader implements Comparable<DataSetReader>,Cloneable,Serializable {
	public static final Logger LOGGER = LoggerFactory.getLogger(DataSetReader.class);

	private static final long serialVersionUID = 41918514518L;
	
	/**
	 * Structure to store a line of data while reading records or writing records
	 * into a DataReader.
	 */
	public class Record implements Serializable {
		private static final long serialVersionUID = 419185145181853L;
		DataSetReader reader;
		Object[] row;
		long frequency;

		public Record(DataSetReader owner) {
			this.reader = owner;
			this.row = null;
			this.frequency = 0;
		}

		/**
		 * Sets the values and frequency of the current line to be read.
		 * 
		 * @param inputRow
		 * @param freq
		 * @return the record or null if inputRow is null
		 */
		public Record setValues(final Object[] inputRow, final long freq) {
			if (inputRow == null)
				return null;
			this.frequency = freq;
			this.row = inputRow;
			return this;
		}
		
		/**
		 * Filters the columns of the inputRows according to the columns to be
		 * read.
		 * 
		 * @param inputRow
		 *            a line of data
		 * @param freq
		 *            the frequency of the current line of data
		 */
		public Record filterColumns(final Object[] inputRow, final long freq) {
			if (inputRow == null)
				return null;

			this.frequency = freq;

			if (reader.columnsToRead != null) {
				if (reader.columnsToRead.isEmpty())
					return null;

				if (row == null || row.length != reader.columnsToRead.size())
					row = new Object[reader.columnsToRead.size()];

				int inidx = 0;
				int outidx = 0;
				for (DataSetColumn col : DataSetReader.this.metadata.getColumns()) {
					if (reader.columnsToRead.contains(col)) {
						if (outidx >= row.length) {
							// Should not occur
							String errorMsg = 
									new StringBuilder("ERROR: more than ").
									append(row.length).
									append(" columns to be written").
									append("\ncolumns: ").
									append(DataSetReader.this.metadata.getColumns()).
									append("\ncolumns to read: ").
									append(reader.columnsToRead).
									append("\ncolumn #").
									append(inidx).
									append(": ").
									append(col).
									toString();
							LOGGER.error(errorMsg);
						}
						row[outidx] = inputRow[inidx];
						outidx++;
					}
					inidx++;
				}
			} else {
				row = inputRow;
			}
			return this;
		}

		/**
		 * @return the values of the columns already filtered
		 */
		public Object[] getValues() {
			return row;
		}

		/**
		 * @return the frequency of the current row
		 */
		public long getFrequency() {
			return this.frequency;
		}

		@Override
		public String toString() {
			if (row == null)
				return null;

			String text = "";
			for (int i = 0; i < row.length; i++) {
				if (text.length() > 0)
					text += ";";
				text += row[i];
			}
			return frequency + "*[" + text + "]";
		}
	}

	// Members

	/**
	 * current metadata description
	 */
	protected DataSetMetaData metadata;
	
	/**
	 * Subset of columns needed during reading. It can be empty to avoid reading
	 * any column.
	 * 
	 * Null means that all the columns must be read.
	 */
	protected List<DataSetColumn> columnsToRead;
	
	/**
	 * Indicates if the records returned are aggregated and with their 
	 * frequency, i.e. implicitly there is a count(*) at the end
	 */
	protected boolean aggregationEnabled;

	/**
	 * Structure to store the current line read
	 */
	protected Record currentRecord; 

	/**
	 * Constructor with only initializations
	 */
	public DataSetReader() {
		super();
		
		metadata = null;
		columnsToRead = null;
		currentRecord = new Record(this);
	}

	/**
	 * Constructor
	 * 
	 * @param dataSet  metadata description
	 */
	public DataSetReader(final DataSetMetaData dataSet) {
		super();

		metadata = dataSet;
		columnsToRead = null;
		currentRecord = new Record(this);
	}

	/**
	 * @return the dataSet description
	 */
	public DataSetMetaData getMetaData() {
		return metadata;
	}
	
	/**
	 * @return the description of the columns to be read
	 */
	public List<DataSetColumn> getColumnsToRead() {
		return columnsToRead != null? columnsToRead : metadata.getColumns();
	}

	/**
	 * @return if aggregation is allowed
	 */
	public boolean allowsAggregation() {
		return aggregationEnabled;
	}

	/**
	 * @return the number of lines. May return 0 if unable to get the size
	 *         (eg remote database).
	 */
	public abstract long countLines();

	/**
	 * Opens the data set for reading data from the beginning.
	 * 
	 * @param isAggregated True: aggregation of records with the same values when it is possible (the last column will be the frequency).
	 * @return True if the operation succeeds, otherwise returns False.
	 */
	public abstract boolean open(boolean isAggregated);
	
	/**
	 * Opens the data set for reading rows with all the columns.
	 * The columns can be aggregated (i.e. a last column has the frequency) by default.
	 * 
	 * @return True if the operation succeeds, otherwise returns False.
	 */
	public boolean start() {
		return start(null, aggregationEnabled);
	}
	
	/**
	 * Opens the data set for reading rows with a subset of columns.
	 * 
	 * @param columnsToRead  subset of columns.
	 * 							If the param is null, all the columns are read.
	 * @param isAggregated True: aggregation of records with the same values when it is possible (the last column will be the frequency).
	 * @return True if the operation succeeds, otherwise returns False.
	 */
	public boolean start(final Set<DataSetColumn> columnsToRead, final boolean isAggregated) {
		assert (!isAggregated || aggregationEnabled);
		
		if (columnsToRead != null) {
			this.columnsToRead = new ArrayList<DataSetColumn>();
			for (DataSetColumn col : metadata.getColumns())
				if (columnsToRead.contains(col))
					this.columnsToRead.add(col);
			if (this.columnsToRead.size() == metadata.getColumns().size())
				this.columnsToRead = null;  // to avoid extra work
		} else {
			this.columnsToRead = null;
		}
		return open(isAggregated);
	}

	/**
	 * Reads the next line.
	 * 
	 * @return Returns the current line that is assigned to the internal -currentRecord- (check DataSetReader) 
	 * 			or null when there are no more lines to read.
	 */
	public abstract Record next();

	/**
	 * Closes the reader.
	 *  Must make null all the objects (e.g. DataStreams) after close. 
	 */
	public abstract void close();

	@Override
	public abstract DataSetReader clone();
	
	@Override
	public int compareTo(DataSetReader otherReader) {
		if (otherReader == null)
			return -1;
		return metadata.compareTo(otherReader.metadata);
	}

	/**
	 * Computes the statistics of the columns
	 * 
	 * @return True if success, False if not.
	 */
	public boolean completeStatistics() {
		Set<DataSetColumn> columnsWithoutStatistics = new HashSet<DataSetColumn>();
		for (DataSetColumn col : metadata.getColumns()) {
			if (col.getColumn().getColumnAnalysisResults() == null) {
				columnsWithoutStatistics.add(col);
			}
		}
		if (columnsWithoutStatistics.isEmpty())
			return true;

		if (!this.start(columnsWithoutStatistics, aggregationEnabled)) {
			return false;
		}

		ColumnAnalysisConfiguration caConfig = 
				new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.IN_MEMORY_MODE)
				.disableAll()
				.enableDataTypeDistribution(null, 0.95)
				.enableMinHashSignature();
		List<ColumnAnalyzer> columnAnalyzers = new ArrayList<ColumnAnalyzer>();
		if (columnsToRead == null) {
			for (DataSetColumn col : metadata.getColumns())
				columnAnalyzers.add(new ColumnAnalyzer(col.getColumn(), caConfig));
		} else {
			for (DataSetColumn col : columnsToRead)
				columnAnalyzers.add(new ColumnAnalyzer(col.getColumn(), caConfig));
		}

		Record row = null;
		while ((row = next()) != null) {
			assert (row.getValues().length == columnAnalyzers.size());
			for (int i=0; i<columnAnalyzers.size(); i++) {				
				columnAnalyzers.get(i).analyzeValue(row.getValues()[i], row.getFrequency());
			}
		}
		
		for (int i=0; i<columnAnalyzers.size(); i++) {
			if (columnsToRead == null) {
				columnAnalyzers.get(i).computeSummary(metadata.getColumns().get(i).getColumn(), caConfig);
				metadata.getColumns().get(i).getColumn().setColumnAnalysisResults(columnAnalyzers.get(i));
			} else {  // change all the objects to avoid copy values to other columns, thus release memory
				columnAnalyzers.get(i).computeSummary(columnsToRead.get(i).getColumn(), caConfig);
				columnAnalyzers.get(i).clearValues();  // the statistics do not need values 
				columnsToRead.get(i).getColumn().setColumnAnalysisResults(columnAnalyzers.get(i));
			}
		}
		this.close();  // only now: a reader may forget its columns to read when closed
		
		return true;
	}
	
	
}
