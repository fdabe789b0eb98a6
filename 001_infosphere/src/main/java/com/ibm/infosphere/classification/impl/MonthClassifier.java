package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.DataClassUtils;
import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.dataclasses.definition.ColumnNameFilter;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches month names in several languages, or integers 1 to 12 when the column metadata marks it
 * as a month column.
 */
public class MonthClassifier implements ValueAndMetaDataBasedClassifier {

	private static final long serialVersionUID = 1L;

	private static final String DATACLASS_ID ="MONTH";
	
	/***
	 * Regex for the full word months.
	 * The regex is grouped for the possible language variants the ordering is:
	 * 0: JANUARY
	 * 1: FEBRUARY
	 * 2: MARCH
	 * 3: APRIL
	 * 4: MAY
	 * 5: JUNE
	 * 6: JULY
	 * 7: AUGUST
	 * 8: SEPTEMBER
	 * 9: OCTOBER
	 * 10: NOVEMBER
	 * 11: DECEMBER
	 * 
	 * JAN
	 * English     JAN [UAR[IY]?]?
	 * Italian     GEN NAIO?
	 * Spanish     EN [ERO]?
	 * Portuguese  JAN [EIRO]?
	 * 
	 * FEB
	 * English     FEB [RUAR[IY]?]?
	 * Portuguese  F\u00c9V EREIRO?
	 */
	
	private static final String JAN_REGEX = "jan((uar[iy]?)|vier|eiro)?|gen(naio)?|en(ero)?";
	private static final String FEB_REGEX = "feb((ruar[iy]?)|braio|rero)?|f[e\u00e9]v(rier|ereiro)?";
	private static final String MAR_REGEX = "m(ar(ch|t?s|[\u00e7z]o)?|aart|[e\u00e4]rz)";
	private static final String APR_REGEX = "a[pvb]r(ile?)?";
	private static final String MAY_REGEX = "m(a([yji]o?|g(gio)?)|ei)";
	private static final String JUN_REGEX = "((ju(n(e|io?|ho)?|in)?)|giugno)";
	private static final String JUL_REGEX = "(j(ul(y|io?|ho)?|uil(let)?)|luglio)";
	private static final String AUG_REGEX = "a(ug(ust(i|us)?)?|o[\u00fbu]t|go(sto)?)";
	private static final String SEP_REGEX = "se(pt(emb(er|re)|iembre)?|t(embro|tembre))";
	private static final String OCT_REGEX = "o(ct(ob(er|re)|ubre)?|kt(ober)?|tt(obre)?|utubro)";
	private static final String NOV_REGEX = "nov(i?emb(er|r[eo]))?";
	private static final String DEC_REGEX = "d[ei][czs](i?emb(er|r[eo]))?";
	private static final String MONTH_REGEX = "mon(th|at)|m\u00e5n[ae]d|maand|kuukausi|mois|meses?|miesi\u0105c|m\u00eas|\u6708";
	/**
	 * Used with matches(), so the whole value must be one month alternative. Short forms such as
	 * "jan" or "sept" are accepted as well as full names.
	 */
	private static final String FULL_WORD_MONTH_REGEX =
			 				 "^("+JAN_REGEX+")|("+FEB_REGEX+")|("+MAR_REGEX+")|("+APR_REGEX+")|("+MAY_REGEX+")|("+JUN_REGEX+")|("+JUL_REGEX+")|("+AUG_REGEX+")|("+SEP_REGEX+")|("+OCT_REGEX+")|("+NOV_REGEX+")|("+DEC_REGEX+")$";
	
	/**
	 * UNICODE_CASE makes case folding apply to accented letters too, such as the e-acute in the
	 * February variants.
	 */
	private static final Pattern valuePattern = Pattern .compile(FULL_WORD_MONTH_REGEX, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		//matches month names, or integers in range 1-12 when the column metadata qualifies as a month column
	@Override
	public boolean matchValue(Object value, ValueProperties valueProperty, ColumnMetaData metaData ) {
		// A name match returns before any metadata is read, so month names match even when
		// metaData is null.
		if (value instanceof String) { 
			String valueString = (String) value;
            Matcher matcher = valuePattern.matcher(valueString);
            if (matcher.matches()) {
                return true;
            }
		}
		// From here on only numeric values can match, and only in a qualifying column. The verdict
		// is cached per column, so later values skip the name filter.
		if (metaData != null) {
			DataClassUtils.validationState metaDataValidationState = DataClassUtils.getMetaDataValidationState(metaData, DATACLASS_ID, this);
			//save time while analysis is ongoing by using cached result 
			switch(metaDataValidationState) {
			case VALIDATED_TRUE:
				//do nothing, use the value to determine result  
				break;
			case VALIDATED_FALSE:
				//no need to carry on - metadata validation already ruled this column out
				return false; 
			default: {
				//progress to metadata testing and cache the result
				boolean isColumnCandidate = false;
				// A column qualifies either through a data class constraint or through its name
				// matching MONTH_REGEX.
				if (DataClassUtils.doesColumnDataClassConstraintMatch(metaData, DATACLASS_ID)) {
					isColumnCandidate = true;
				} else {
					ColumnNameFilter columnNameFilter = new ColumnNameFilter();
					columnNameFilter.setColumnNameRegularExpression(MONTH_REGEX);
					isColumnCandidate = DataClassUtils.applyColumnNameFilter(metaData, columnNameFilter);
				}
				DataClassUtils.setMetaDataValidationState(metaData, DATACLASS_ID, isColumnCandidate, this);
				if (!isColumnCandidate) {
					return false;
				}
				break;
			}
			}
		} else {
			return false;  //no metadata, can't be a candidate data class
		}
		//numeric month values
		if(null != value && valueProperty.getDataType().getDataTypeEnum() == DataType.DataTypeEnum.INT8) {
			// Only INT8-typed values are tested. Strings, BigDecimal and whole-number boxes are
			// converted, and any other type is rejected.
			BigDecimal bval;
			if (value instanceof BigDecimal) {
				bval = (BigDecimal) value;
			} else if (value instanceof String) {
					bval = new BigDecimal(
						(String) value);
			} else if ((value instanceof Integer) || (value instanceof Long)
				|| (value instanceof Short)) {
				bval = new BigDecimal(((Number) value).longValue());
			} else {
				return false;
			}
			// A non-zero scale rejects decimals: "7.0" has scale 1 and is refused, while "7"
			// passes.
			if (bval.scale() != 0)
				return false;
			int val = bval.intValue();
			// The range is inclusive, so 1 and 12 match and 0 and 13 do not.
			if (val >= 1 && val <= 12)
				return true;
		}
		return false;
	}
	
	
		}
