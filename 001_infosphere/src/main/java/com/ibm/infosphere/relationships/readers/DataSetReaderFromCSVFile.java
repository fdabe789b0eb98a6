package com.ibm.infosphere.relationships.readers;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.relationships.DataSetMetaData;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a dataSet from a CSV file.
 * 
 */
public class DataSetReaderFromCSVFile extends DataSetReader implements Serializable {
	public static final Logger LOGGER = LoggerFactory.getLogger(DataSetReaderFromCSVFile.class);
	
	private static final long serialVersionUID = 41918514518319226L;

	private String filePath;
	private char separator;
	private CSVReader csvReader;
	private boolean columnNamesFirst;
	private long nblines;
	
	/**
	 * Constructor
	 * 
	 * @param filename
	 *            the name of the text/csv file
	 * @param separator
	 *            the separator character of the file
	 * @throws IOException 
	 */
	public DataSetReaderFromCSVFile(final String filename, final char separator) throws IOException {
		super();

		filePath = filename;
		this.separator = separator;
		csvReader = generateCSVReader();  // throws IOException
		String[] row;
		try {
			row = csvReader.readNext();  // throws IOException
		} catch (IOException e) {
			try {
				csvReader.close();
			} catch (IOException ce) {
				// just do nothing
			}
			csvReader = null;
			throw e;
		}
		List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
		for (int col = 0; col<((row != null)? row.length : 0); col++) {
			columns.add(new ColumnMetaData(row[col]));
		}
		metadata = new DataSetMetaData(generateDataSetName(), columns);
		aggregationEnabled = false;
		columnNamesFirst = true;
		nblines = -1;
	}

	/**
	 * Constructor for files whose first line already holds data
	 * 
	 * @param filename
	 *            the name of the text/csv file
	 * @param separator
	 *            the separator character of the file
	 * @param columns  the list of columns to create the dataSet
	 * @throws IOException 
	 */
	public DataSetReaderFromCSVFile(final String filename, final char separator, final List<ColumnMetaData> columns) throws IOException {
		super();

		filePath = filename;
		this.separator = separator;
		csvReader = generateCSVReader();  // throws IOException
		metadata = new DataSetMetaData(generateDataSetName(), columns);
		aggregationEnabled = false;
		columnNamesFirst = false;
		nblines = -1;
	}

	/**
	 * @return the number of lines of the file (excl. field titles) 
	 */
	public long countLines() {
		if (nblines < 0) {
			nblines = (columnNamesFirst)? -1 : 0;  // do not count the header line
			try (BufferedReader reader = new BufferedReader((filePath.endsWith(".gz"))? new InputStreamReader(new GZIPInputStream(new FileInputStream(filePath))) : new FileReader(filePath))) {
				while (reader.readLine() != null) {
					nblines++;
				}
				reader.close();
			} catch (IOException e) {
				nblines = Math.max(0, nblines);
			}
		}
		return nblines;
	}
	
	/**
	 * Opens the CSV file
	 * 
	 * @param isAggregated True: aggregation of records with the same values when it is possible (the last column will be the frequency). This option is not allowed in this implementation.
	 * @return the reader has been properly open
	 */
	public boolean open(final boolean isAggregated) {
		assert (!isAggregated);
		
		if (csvReader == null) {
			try {
				csvReader = generateCSVReader();
				if (columnNamesFirst)
					csvReader.readNext();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the filtered Record current row.
	 */
	public Record next() {
		assert (csvReader != null);
		
		String[] row = null;
		try {
			row = csvReader.readNext();
		} catch (IOException e) {
			return null;
		}
		
		return currentRecord.filterColumns(row, 1);		
	}

	/**
	 * Closes the data reader
	 */
	public void close() {
		if (csvReader == null)
			return;
		try {
			csvReader.close();
		} catch (IOException e) {
			// just do nothing
		}
		csvReader = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSetReaderFromCSVFile other = (DataSetReaderFromCSVFile) obj;
		if (filePath != other.filePath)
			return false;
		if (separator != other.separator)
			return false;
		if (metadata != other.metadata)
			return false;
		return true;
	}

	@Override
	public DataSetReader clone() {
		try {
			DataSetReaderFromCSVFile copy = (columnNamesFirst)? new DataSetReaderFromCSVFile(filePath, separator) : new DataSetReaderFromCSVFile(filePath, separator, null);
			copy.metadata = metadata;  // the clone reads the same columns, as the other readers' clones do
			return copy;
		} catch (IOException e) {
			LOGGER.error("{}", e);
			return null;
		}
	}

	private CSVReader generateCSVReader() throws IOException {
		if (filePath.endsWith(".gz"))
			return new CSVReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(filePath))), separator);
		else
			return new CSVReader(new InputStreamReader(new FileInputStream(filePath)), separator);
	}
	
	private String generateDataSetName() {
		String name = filePath;

    	int idx = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\"));
    	if (idx >= 0)
    		name = filePath.substring(idx+1);
    	
    	int dot = name.indexOf(".");
    	if (dot < 0)
    		return name;
    	return name.substring(0, dot); 
	}

}
