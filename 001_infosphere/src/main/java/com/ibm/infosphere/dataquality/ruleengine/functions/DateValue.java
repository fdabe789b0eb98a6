/*
 * Parses the first parameter's text into a java.sql.Date. The pattern is either the second
 * parameter, rewritten from percent tokens by convertPXDateFormatToJava, or yyyy-MM-dd by default.
 * Built formatters are cached per pattern for the life of the instance, and the oldest one is
 * dropped once the cache exceeds its limit. A bad pattern or a value that cannot be parsed yields
 * null instead of an exception.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scalar function to convert a String buffer to a date value.
 * 
 */
public class DateValue implements ScalarFunction {
  private static final long serialVersionUID = 1L;
  public static final Logger LOGGER = LoggerFactory.getLogger(DateValue.class);
  /**
   * After a pattern is added, the list may hold one entry over this limit, and the first-inserted
   * pattern is then evicted, so at most this many formatters stay cached.
   */
  private static final int MAX_NB_OF_CACHED_FORMATS = 1000;
  /**
   * Once this many distinct bad patterns are recorded, new ones are neither recorded nor logged.
   */
  private static final int MAX_NB_OF_CACHED_INVALID_FORMATS = 10000;
  private Map <String, SimpleDateFormat> formats = new HashMap <String, SimpleDateFormat>();
  /**
   * Records the insertion order of the keys in formats so the oldest can be evicted; it must be
   * kept in step with formats.
   */
  private List <String> cachedFormats = new ArrayList <String>();
  private Set <String> invalidFormats = new HashSet <String>();
  @Override
  public Object evaluate(Object[] parameters) {
    int nbParams = parameters.length;
    if (nbParams != 1 && nbParams != 2) {
      throw new IllegalArgumentException("Wrong number of parameters" + nbParams + 
          ". The dateValue function expects between 1 and 2 parameters");
    }
    Object value = parameters[0];
    if (value == null) {
      return null;
    }
    String format = null;
    if (nbParams > 1) {
      Object param = parameters[1];
      if (param != null) {
        format = convertPXDateFormatToJava(param.toString());
      }
    }
    if (format == null) {
      format = "yyyy-MM-dd";
    }
    SimpleDateFormat dateFormat = formats.get(format);
    if (dateFormat == null){
      try {
        dateFormat = new SimpleDateFormat(format);
        // Strict parsing rejects out-of-range fields, so "2023-02-30" raises ParseException
        // instead of rolling into March.
        dateFormat.setLenient(false);
        formats.put(format, dateFormat);
        cachedFormats.add(format);
        if (cachedFormats.size() > MAX_NB_OF_CACHED_FORMATS) {
          //remove the oldest format
          String oldestFormat  = cachedFormats.get(0);
          cachedFormats.remove(0);
          formats.remove(oldestFormat);
        }
      } catch(IllegalArgumentException e) {
    	  // add returns false for a pattern already seen, so each bad pattern is logged only the
    	  // first time.
    	  if (invalidFormats.size() < MAX_NB_OF_CACHED_INVALID_FORMATS && invalidFormats.add(format)) {
    		  LOGGER.error("Invalid date format :\"" + format + "\"");
    	  }
        return null;
      }
    }
    try {
      return new java.sql.Date(dateFormat.parse(value.toString()).getTime());
    } catch (ParseException e) {
      LOGGER.error("Cannot parse value " + value + " with format " + format);
    }
    return null;
  }
  
  /**
   * Convert the pxformat to a java format.
   * @param pxDateFormat - date format from Information Server
   * @return date format for java
   */
  static String convertPXDateFormatToJava(String pxDateFormat) {
    String javaFormat = pxDateFormat.replaceAll("%dd", "dd");
    // Runs before the %mm rule so that "%mmm" becomes "MMM" rather than "MM" plus a stray "m";
    // %yyyy precedes %yy for the same reason. For example, "%dd/%mmm/%yyyy" becomes "dd/MMM/yyyy".
    javaFormat = javaFormat.replaceAll("%mmm", "MMM");
    javaFormat = javaFormat.replaceAll("%mm", "MM");
    javaFormat = javaFormat.replaceAll("%yyyy", "yyyy");
    javaFormat = javaFormat.replaceAll("%yy", "yy");
    return javaFormat;
  }
}
