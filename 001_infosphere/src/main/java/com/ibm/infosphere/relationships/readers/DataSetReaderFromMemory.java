package com.ibm.infosphere.relationships.readers;

import com.ibm.infosphere.relationships.DataSetMetaData;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a dataSet from computer's memory.
 * 
 */
public class DataSetReaderFromMemory extends DataSetReader implements Serializable {
	private static final long serialVersionUID = 4191851451813513L;

	private List<Object[]> data;
	private Iterator<Object[]> currentRowIterator;

	
	/**
	 * Constructor
	 * 
	 * @param data  the lines contained in memory (e.g. loaded from a file, database, materialized from a another data set, etc.)
	 * 				The data is passed as reference, thus if the data is modified, the next reading will get the modified data.
	 * @param dataSet  the description of the data
	 */
	public DataSetReaderFromMemory(final List<Object[]> data, final DataSetMetaData dataSet) {
		super(dataSet);
		
		aggregationEnabled = false;  // records carry no frequency column
		this.data = data;
		currentRowIterator = null;
	}

	/**
	 * @return the number of lines of the List that contains the data 
	 */
	public long countLines() {
		return data.size();
	}
	
	/**
	 * Opens the in-memory data
	 * 
	 * @param isAggregated True: grouping records by values and adding the number of row occurrences at the end (as a last column). This option is not allowed in this implementation.
	 * @return Returns always True.
	 */
	public boolean open(final boolean isAggregated) {
		assert (!isAggregated);
		
		currentRowIterator = (data != null)? data.iterator() : null;
		return true;
	}
	
	/**
	 * Returns the current row.
	 */
	public Record next() {
		Object[] row = (currentRowIterator != null && currentRowIterator.hasNext())? 
				currentRowIterator.next() : null;

		return currentRecord.filterColumns(row, 1);		
	}

	/**
	 * Closes the data reader
	 */
	public void close() {
		// concerning the iterator, nothing is needed
		currentRowIterator = null;
		columnsToRead = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSetReaderFromMemory other = (DataSetReaderFromMemory) obj;
		if (metadata != other.metadata)
			return false;
		if (data != other.data)
			return false;
		return true;
	}

	@Override
	public DataSetReader clone() {
		return new DataSetReaderFromMemory(data, metadata);
	}
	
}
