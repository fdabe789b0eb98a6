package com.ibm.infosphere.relationships.readers;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.relationships.DataSetColumn;
import com.ibm.infosphere.relationships.DataSetMetaData;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a dataSet from a JDBC SQL Table.
 * 
 */
public class DataSetReaderFromJDBCTable extends DataSetReader implements Serializable {
	public static final Logger LOGGER = LoggerFactory.getLogger(DataSetReaderFromJDBCTable.class);
	
	private static final long serialVersionUID = 4191851451810423L;

	private Connection connection;
	private String tablename;
	private Statement stmt;
	private ResultSet rs;
	
	/**
	 * Constructor reading the column description of the SQL Table.
	 * 
	 * @param url  the String of values to access the Table.
	 * 				Format of the URL string:
	 * 				"jdbc:<DBM_vendor >://<server_IP >:<port>/<database> \":
	 * 				user=<user>;password=<password>;"
	 * @param tablename  the name of the SQL Table.
	 * @throws SQLException 
	 */
	public DataSetReaderFromJDBCTable(final String url, final String tablename) throws SQLException {
		super();
		
		this.connection = DriverManager.getConnection(url);
		this.tablename = tablename;
		this.stmt = connection.createStatement();
		this.rs = stmt.executeQuery("select * from "+this.tablename);		
		
        ResultSetMetaData md = rs.getMetaData();
        List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
        for (int col = 0; col < md.getColumnCount(); col++) {
        	int colType = md.getColumnType(col+1);
        	switch (colType) {
        	case Types.OTHER:
        	case Types.JAVA_OBJECT:
        	case Types.BLOB:
        	case Types.CLOB:
        	case Types.NCLOB:
        		break;  // skip non supported field types
        	default:
        		columns.add(new ColumnMetaData(md.getColumnName(col+1)));
        	}
        }		
		metadata = new DataSetMetaData(this.tablename, columns);
		aggregationEnabled = true;
        
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
	}

	/**
	 * Constructor used for clone().
	 * 
	 * @param otherReader  reader to be cloned
	 */
	public DataSetReaderFromJDBCTable(final DataSetReaderFromJDBCTable otherReader) {
		super();
		
		connection = otherReader.connection;
		tablename = otherReader.tablename;
		metadata = otherReader.metadata;
		aggregationEnabled = true;
		stmt = null;
		rs = null;
	}
	
	/**
	 * @return the number of rows of the SQL Table.
	 */
	public long countLines() {
		long nbl = 0;
		Statement countstmt = null;
		try {
			countstmt = connection.createStatement();
			ResultSet countrs = countstmt.executeQuery("select count(*) from "+tablename);
			if (countrs.next())
				nbl = countrs.getLong(1);
			countrs.close();
		} catch (SQLException e) {
			LOGGER.error("countLines: {}", e);
		} finally {
			try {
				if (countstmt != null)
					countstmt.close();  // also closes its result set
			} catch (SQLException e) {
				LOGGER.error("countLines: {}", e);
			}
		}
		return nbl;
	}

	/**
	 * Opens a reader of the SQL Table.
	 * 
	 * @param isAggregation True: aggregation of records with the same values (the last column will be the frequency).
	 * @return True if the operation succeeds, otherwise returns False.
	 */
	@Override
	public boolean open(boolean isAggregation) {
		try {
			stmt = connection.createStatement();
			
			String cols = "";
        	for (DataSetColumn col : metadata.getColumns()) {
        		if (columnsToRead == null || columnsToRead.contains(col)) {
        			if (!cols.isEmpty())
        				cols += ",";
        			cols += "\""+col.getColumn().getName().replaceAll("\"", "\"\"")+"\"";
        		}
        	}
			if (cols.length() > 0) {
				if (isAggregation)
					rs = stmt.executeQuery("select "+cols+", count(*) from "+tablename+" group by "+cols);
				else
					rs = stmt.executeQuery("select "+cols+", 1 from "+tablename);
			} else {  // Special case when no columns are needed
				stmt.close();
				stmt = null;
				rs = null;
			}
		} catch (SQLException e) {
        	LOGGER.error("START: {}", e);
        	try {
        		if (stmt != null)
        			stmt.close();
        	} catch (SQLException e2) {
        		LOGGER.error("START: {}", e2);
        	}
        	stmt = null;
        	rs = null;
        	return false;
		}
		return true;
	}

	/**
	 * Returns a table row plus its frequency in the Table.
	 */
	@Override
	public Record next() {
		if (rs != null) {
			try {
				if (rs.next()) {
					Object[] row = new Object[super.getColumnsToRead().size()];  
					for (int col=0; col < row.length; col++) {
						row[col] = rs.getObject(col+1);
					}
					return currentRecord.setValues(row, rs.getLong(1 + row.length));	
				}
				return null;
			} catch (SQLException e) {
				LOGGER.error("NEXT: "+e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Closes the reader
	 */
	public void close() {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
        } catch (SQLException e) {
        	LOGGER.error("STOP: "+e);
        }
        stmt = null;
        rs = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSetReaderFromJDBCTable other = (DataSetReaderFromJDBCTable) obj;
		if (connection != other.connection)
			return false;
		if (tablename != other.tablename)
			return false;
		if (metadata != other.metadata)
			return false;
		return true;
	}

	@Override
	public DataSetReader clone() {
		return new DataSetReaderFromJDBCTable(this);
	}
	
}
