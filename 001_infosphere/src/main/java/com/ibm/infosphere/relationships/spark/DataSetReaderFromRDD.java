package com.ibm.infosphere.relationships.spark;

import com.ibm.infosphere.relationships.DataSetColumn;
import com.ibm.infosphere.relationships.DataSetMetaData;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;

import scala.Tuple2;

/**
 * A DataSetReader implementation for Spark RDDs
 * 
 * This implementation keeps an internal Java reference to the Spark RDD.
 */
public class DataSetReaderFromRDD extends DataSetReader implements Serializable {

    private static final long serialVersionUID = 419185145181844L;
    private JavaRDD<Object[]> data;
    private Iterator<Object[]> currentRowIterator;
    private Iterator<Tuple2<Object[], Long>> currentColumnIterator;
    
    public DataSetReaderFromRDD(JavaRDD<Object[]> data, DataSetMetaData dataSet) {
        super(dataSet);
        // Aggregation is off by default. next() picks its iterator from this field, not from the
        // flag passed to open(), so the two must agree or next() returns null.
        super.aggregationEnabled=false;
        this.data=data;
        this.currentRowIterator=null;
        this.currentColumnIterator=null;
    }
    
    /**
     * @return The RDD
     */
    public JavaRDD<Object[]> getRDD() {
    	return data;
    }
    
    /*
     * (non-Javadoc)
     * This method calls the Spark function count() over the RDD
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#countLines()
     */
    @Override
    public long countLines() {
    	return data.count();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#open(boolean)
     */
    @Override
    public boolean open(boolean withAggregation) {
    	// Both iterators are reset so that reopening starts again from the first row, and an
    	// iterator from an earlier open in the other mode is not read.
    	this.currentRowIterator=null;
    	this.currentColumnIterator=null;
        // A reader without an RDD reports failure here instead of throwing, and next() then
        // returns null.
        if (data==null) return false;

        if (withAggregation) this.currentColumnIterator=getColumnsRDDIterator(data,super.getMetaData().getColumns(),super.getColumnsToRead());
        else this.currentRowIterator=data.toLocalIterator();
        return true;
    }
    
    /**
     * Helper method to aggregate columns to read as a single RDD
     * 
     * This method implements map-reduce on the given RDD to aggregate the occurrences of values in the columns requested by the analyzer
     * 
     * @param first
     * @param allColumns
     * @param columnsToRead
     * @return
     */
    private static Iterator<Tuple2<Object[],Long>> getColumnsRDDIterator(JavaRDD<Object[]> first, List<DataSetColumn> allColumns, List<DataSetColumn> columnsToRead) {
        
        // the column indexes to read
        final int colIndices[] = new int[columnsToRead.size()];
        // Every column to read must be in allColumns, because an index of -1 fails the projection
        // below. For example, all columns [a,b,c] and columns to read [c,a] give indices [2,0].
        for (int i=0; i<columnsToRead.size(); i++) colIndices[i]=allColumns.indexOf(columnsToRead.get(i));

        // MAP over the given RDD, projecting on the requested columns 
        JavaPairRDD<List<Object>,Long> colsRDD = first.mapToPair(new PairFunction<Object[], List<Object>, Long>() {
            private static final long serialVersionUID = 184431512681220518L;

            @Override
            public Tuple2<List<Object>, Long> call(Object[] invalues) throws Exception {
                if (invalues == null) return null;
                
                Object[] outvalues = new Object[colIndices.length];
                // With indices [2,0], the row {x,y,z} becomes {z,x}.
                for (int i=0; i<colIndices.length; i++) outvalues[i]=invalues[colIndices[i]];
                
                // Each projected row counts once, and the reduce below sums these ones into the
                // frequency of that value combination.
                return new Tuple2<List<Object>,Long>(Arrays.asList(outvalues),1L);
            }
        });

        // REDUCE over the previous RDD, aggregating by column
        JavaPairRDD<Object[],Long> countsRDD = colsRDD.reduceByKey(new Function2<Long, Long, Long>() {
            private static final long serialVersionUID = 1L;
            @Override
            public Long call(Long a, Long b) { return a + b; }
        }).mapToPair(new PairFunction<Tuple2<List<Object>,Long>, Object[], Long>() {
            private static final long serialVersionUID = 1L;
            @Override
            public Tuple2<Object[], Long> call(Tuple2<List<Object>,Long> t) { return new Tuple2<Object[],Long>(t._1.toArray(), t._2); }
        });
        
        // The map and reduce jobs run only as this iterator is consumed.
        return countsRDD.toLocalIterator();
    }
    
    /*
     * (non-Javadoc)
     * Returns the next aggregated row with its frequency, or the next raw row filtered to the columns to read with frequency 1
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#next()
     */
    @Override
    public Record next() {
        // Aggregated rows carry their summed frequency, and raw rows carry frequency 1, so callers
        // see the same shape in both modes.
        if (this.aggregationEnabled) {
            if (this.currentColumnIterator!=null && this.currentColumnIterator.hasNext()) {
            	Tuple2<Object[],Long> rowWithFreq=this.currentColumnIterator.next();
                return this.currentRecord.setValues(rowWithFreq._1,rowWithFreq._2);
            }
        }
        else if (this.currentRowIterator!=null && this.currentRowIterator.hasNext()) {
        	Object[] row=this.currentRowIterator.next();
            return this.currentRecord.filterColumns(row, 1L); 
        }
        // Null marks the end of the data, and is also returned when the reader was never opened or
        // has no RDD.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * Frees the row iterator and the columns to read
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#close()
     */
    @Override
    public void close() {
        this.currentRowIterator=null;
        this.columnsToRead = null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#clone()
     */
    @Override
    public DataSetReader clone() {
        // The clone shares the RDD and metadata but starts unopened, with aggregation off.
        return new DataSetReaderFromRDD(this.data,this.metadata);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.infosphere.relationships.readers.DataSetReader#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataSetReaderFromRDD other = (DataSetReaderFromRDD) obj;
        // Equality compares the metadata and RDD by reference, so a clone equals its source.
        if (this.metadata != other.metadata) return false;
        if (this.data != other.data) return false;

        return true;
    }
    
}
