package com.ibm.infosphere.dataquality.correlations;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class to handle incrementally updateable correlation matrices.
 */
public class CorrelationMatrix implements Serializable {
	private static final long serialVersionUID = 315181813120L;
	private int numcols;
	private boolean[] columnIsNumeric;
	private BivariateStatistics[] stats;
	
	/**
	 * Create a correlation matrix object.
	 * @param numcols Number of columns you will be giving, with each call to addRow().
	 * @param metadata The metadata of the columns involved; may be null or contain null entries.
	 */
	public CorrelationMatrix(int numcols, ColumnMetaData[] metadata) {
		this.numcols = numcols;
		ColumnAnalysisResults[] colresults = new ColumnAnalysisResults[numcols];
		columnIsNumeric = new boolean[numcols];
		for (int i = 0; i < numcols; i++) {
			// Missing metadata makes the column non-numeric, so it is paired as a string column.
			if (metadata != null && metadata[i] != null)
				colresults[i] = metadata[i].getColumnAnalysisResults();
			else
				colresults[i] = null;
			columnIsNumeric[i] = isNumeric(colresults[i]);
		}
		// One slot per unordered column pair, n(n-1)/2 in all; for 4 columns the last index is
		// getVectorIndex(3,2) = 5, so the array has 6 entries.
		stats = new BivariateStatistics[getVectorIndex(numcols-1, numcols-2)+1];
		for (int x=1; x < numcols && numcols >= 2; x++) {
			for (int y=0; y < x; y++) {
				// A StringNumeric pair is always built with the string column first and the
				// numeric column second. Every caller must swap arguments when the numeric column
				// is x.
				if (columnIsNumeric[x] && columnIsNumeric[y])
					stats[getVectorIndex(x, y)] = new NumericNumericBivariateStatistics(colresults[x], colresults[y]);
				else if (columnIsNumeric[y])
					stats[getVectorIndex(x, y)] = new StringNumericBivariateStatistics(colresults[x], colresults[y]);
				else if (columnIsNumeric[x])
					stats[getVectorIndex(x, y)] = new StringNumericBivariateStatistics(colresults[y], colresults[x]);
				else
					stats[getVectorIndex(x, y)] = new StringStringBivariateStatistics(colresults[x], colresults[y]);
			}
		}
	}
	
	/**
	 * Add one row of data to the correlation matrix.
	 * @param values Values to be added
	 */
	public final void addRow(Object[] values) {
		addRow(values, 1);
	}
	
	/**
	 * Add one row of data to the correlation matrix.
	 * @param values Values to be added
	 * @param count Number of input rows to be added
	 */
	public final void addRow(Object[] values, long count) {
		assert (values.length == numcols);
		Double[] dbl = new Double[numcols];
		String[] txt = new String[numcols];
		for (int y=0; y < values.length; y++) {
			dbl[y] = getValueAsDouble(values[y]);
			txt[y] = getValueAsString(values[y]);
			// Each column pairs only with earlier columns, so every unordered pair is fed once per
			// row, and dbl[x] and txt[x] are already filled.
			for (int x=0; x < y; x++) {
				BivariateStatistics xy = stats[getVectorIndex(y, x)];
				// This needs an exact class match, so a subclass of a statistics type would fall
				// through to the StringString branch.
				if (xy.getClass() == NumericNumericBivariateStatistics.class) {
					// Values that cannot be parsed arrive here as null; the statistics object
					// receives them as they are.
					xy.addValues(dbl[y], dbl[x], count);
				} else if (xy.getClass() == StringNumericBivariateStatistics.class) {
					// y is the higher index here, so the non-numeric y supplies the string and x
					// the number, matching the constructor's order.
					if (columnIsNumeric[x])
						xy.addValues(txt[y], dbl[x], count);
					else {
						assert(columnIsNumeric[y]);
						xy.addValues(txt[x], dbl[y], count);
					}
				} else {
					assert(xy.getClass() == StringStringBivariateStatistics.class);
					xy.addValues(txt[y], txt[x], count);
				}
			}
		}
	}
	
	/**
	 * Merge another correlation matrix into this correlation matrix
	 * @param otherMatrix The other correlation matrix
	 */
	public final void merge(CorrelationMatrix otherMatrix) {
		assert(numcols == otherMatrix.numcols);
		assert(stats.length == otherMatrix.stats.length);
		// Both matrices must have been built with the same column types, since each slot merges
		// with the slot at the same index.
		for (int i=0; i <= getVectorIndex(numcols-1, numcols-2); i++)
			stats[i].merge(otherMatrix.stats[i]);
	}
	
	/**
	 * Compute a summary for the statistics
	 * @param p - correlation threshold
	 */
	public final void computeSummary(double p) {
		for (int x=1; x < numcols && numcols >= 2; x++) {
			for (int y=0; y < x; y++) {
				BivariateStatistics xy = stats[getVectorIndex(x, y)];
				xy.computeSummary(p);
			}
		}
	}
	
	/**
	 * @param x the first column number
	 * @param y the second column number
	 * @return	the correlation coefficient between column x and column y, 1 if x equals y
	 */
	public final double getCorrelation(int x, int y) {
		if (x == y)
			return 1;
		return stats[getVectorIndex(x, y)].getCorrelation();
	}

	/**
	 * @param x the first column number
	 * @param y the second column number
	 * @param valX the value of column X
	 * @param valY the value of column Y
	 * @return	the outlier probability for the pair of values, 1 if x equals y,
	 * 			0 when the values cannot be evaluated.
	 */
	public final double outlierProbability(int x, int y, Object valX, Object valY) {
		if (x == y) {
			return 1.0;
		}
		BivariateStatistics xy = stats[getVectorIndex(x, y)];
		if (xy.getClass() == NumericNumericBivariateStatistics.class) {
			Double dblX = getValueAsDouble(valX);
			Double dblY = getValueAsDouble(valY);
			if (dblX != null && dblY != null) {
				return xy.outlierProbability(dblX, dblY);
			}
		} else if (xy.getClass() == StringNumericBivariateStatistics.class) {
			Double dblX = getValueAsDouble(valX);
			Double dblY = getValueAsDouble(valY);
			String txtX = getValueAsString(valX);
			String txtY = getValueAsString(valY);
			// When y is numeric, valX is the string; otherwise the pair is swapped so the string
			// still comes first.
			if (columnIsNumeric[y] && txtX != null && dblY != null) {
				return xy.outlierProbability(txtX, dblY);
			} else if (columnIsNumeric[x] && dblX != null && txtY != null) {
				return xy.outlierProbability(txtY, dblX);
			}
		} else {
			assert(xy.getClass() == StringStringBivariateStatistics.class);
			String txtX = getValueAsString(valX);
			String txtY = getValueAsString(valY);
			if (txtX != null && txtY != null) {
				return xy.outlierProbability(txtX, txtY);
			}
		}
		// Returned when either value cannot be converted to the type its column needs.
		return 0.0;
	}

	/**
	 * Return an outlier explanation string
	 * @param x column index for ValX
	 * @param y column index for ValY
	 * @param columnNameX column Name for valX
	 * @param columnNameY column Name for valY
	 * @param valX value of x
	 * @param valY value of y
	 * @return The string
	 */
	public final String outlierExplanation(int x, int y, String columnNameX, String columnNameY, Object valX, Object valY) {
		if (x == y) {
			return columnNameX + "=" + columnNameY;
		} else {
			BivariateStatistics xy = stats[getVectorIndex(x, y)];
			if (xy.getClass() == NumericNumericBivariateStatistics.class) {
				Double dblX = getValueAsDouble(valX);
				Double dblY = getValueAsDouble(valY);
				if (dblX != null && dblY != null) {
					return xy.outlierExplanation(columnNameX, columnNameY, dblX, dblY);
				}
			} else if (xy.getClass() == StringNumericBivariateStatistics.class) {
				Double dblX = getValueAsDouble(valX);
				Double dblY = getValueAsDouble(valY);
				String txtX = getValueAsString(valX);
				String txtY = getValueAsString(valY);
				if (columnIsNumeric[y] && txtX != null && dblY != null) {
					// Column names are swapped together with the values so each name stays with
					// its own value.
					return xy.outlierExplanation(columnNameX, columnNameY, txtX, dblY);
				} else if (columnIsNumeric[x] && dblX != null && txtY != null) {
					return xy.outlierExplanation(columnNameY, columnNameX, txtY, dblX);
				}
			} else {
				assert(xy.getClass() == StringStringBivariateStatistics.class);
				String txtX = getValueAsString(valX);
				String txtY = getValueAsString(valY);
				if (txtX != null && txtY != null) {
					return xy.outlierExplanation(columnNameX, columnNameY, txtX, txtY);
				}
			}
			// An empty explanation means the values could not be converted.
			return "";
		}
	}
	
	/**
	 * @param x - the first column number
	 * @param y - the second column number
	 * @param columnNameX column Name for valX
	 * @param columnNameY column Name for valY
	 * @param withDetails flag to indicate whether to include details in the formula
	 * @return	the correlation formula relating column x and column y
	 */
	public String getFormula(int x, int y, String columnNameX, String columnNameY, boolean withDetails) {
		if (x == y) {
			return columnNameX + "=" + columnNameY;
		}
		BivariateStatistics xy = stats[getVectorIndex(x, y)];
		// Names are swapped so the string column's name goes first, matching the argument order
		// the constructor uses.
		if (xy.getClass() == StringNumericBivariateStatistics.class && columnIsNumeric[x])
			return xy.getFormula(columnNameY, columnNameX, withDetails);
		else
			return xy.getFormula(columnNameX, columnNameY, withDetails);
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CorrelationMatrix))
			return false;
		final CorrelationMatrix otherMatrix = (CorrelationMatrix) o;
		if (numcols != otherMatrix.numcols)
			return false;
		// The numcols >= 2 guard keeps getVectorIndex from being called with invalid indices.
		for (int i=0; numcols >= 2 && i <= getVectorIndex(numcols-1, numcols-2); i++) {
			if (!stats[i].equals(otherMatrix.stats[i]))
				return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer txt = new StringBuffer();
		for (int i=0; numcols >= 2 && i <= getVectorIndex(numcols-1, numcols-2); i++) {
			txt.append(stats[i].toString()).append("\n");
		}
		return txt.toString();
	}
	
	/**
	 * Maps the unordered pair (x,y) to [0 .. numcols(numcols-1)/2)
	 * @param x one column number
	 * @param y the other column number
	 * @return the index
	 */
	private final int getVectorIndex(int x, int y) {
		assert(x >= 0 && x < numcols);
		assert(y >= 0 && y < numcols && y != x);
		if (x > y) {
			// Packs the lower triangle row by row: row x starts at x(x-1)/2, so (3,1) gives 3 + 1
			// = 4. The result does not depend on argument order, so (x,y) and (y,x) share one
			// statistics object.
			return x*(x-1)/2 + y;
		} else {
			return y*(y-1)/2 + x;
		}
	}

	/**
	 * @param result Inputs column analysis results, null returns false
	 * @return boolean telling whether the column in question contains number data
	 */
	private final boolean isNumeric(ColumnAnalysisResults result) {
		if (result == null || result.getInferredDataType() == null)
			return false;
		else if (result.getInferredDataType().getLogicalType() == DataType.LogicalTypeEnum.NUMERIC)
			return true;
		else
			return false;
	}

	/**
	 * Converts Number types to doubles.
	 * Strings are converted to BigDecimals and then to doubles.
	 * @param value The Object to be converted
	 * @return value as a double w/ a null for failure
	 */
	private final Double getValueAsDouble(Object value) {
		if (value instanceof Number || value instanceof String) {
			try {
				// Going through BigDecimal rejects "NaN", "Infinity" and strings with surrounding
				// blanks, so those become null. "1e3" parses to 1000.0.
				BigDecimal n = (value instanceof BigDecimal) ? (BigDecimal)value : new BigDecimal(value.toString());
				return n.doubleValue();
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Converts an Object to a string with trailing blanks removed. Null will be returned if the
	 * string is all blank/whitespace/empty/null.
	 * @param value The Object to be converted.
	 * @return value as a String.
	 */
	private final String getValueAsString(Object value) {
		String strval = value != null ? value.toString() : null;
		if (strval != null && strval.trim().length() > 0) {
			int i = strval.length()-1;
			for (; i >= 0; i--) {
				char c = strval.charAt(i);
				// Any character at or below code 32 counts as blank, control characters included,
				// as does any Unicode whitespace.
				if ((int)c > 32 && !Character.isWhitespace(c)) {
					i++;
					break;
				}
			}
			// Returns null when trim() leaves characters that Character.isWhitespace still treats as
			// blank, such as non-ASCII spaces.
			if (i == strval.length())
				return strval;
			else if (i > 0)
				return strval.substring(0, i);
			else
				return null;
		}
		return null;
	}

}
