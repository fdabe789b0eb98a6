package com.ibm.infosphere.dataquality.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.AggregateSummaryStatistics;
import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * StatsUtils is a class with utility to work with {@link StatisticalSummary} instances
 *
 */
public class StatsUtils implements Serializable{
  /**
   * Default Serialization UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Default private constructor
   */
  private StatsUtils () { };

  /**
   * Aggregate the given list of {@link SummaryStatistics}. See {@link AggregateSummaryStatistics} for the mathematical formulas.
   * First creates a new list with all the non null summary statistics counting strictly more than 0 values. 
   * <p>Then call apache commons {@link AggregateSummaryStatistics#aggregate(Collection)} </p>
   * @param statisticsToAggregate
   * @return
   */
  public static StatisticalSummary aggregate(List<SummaryStatistics> statisticsToAggregate){
    // A null list throws here. Null entries and summaries with no values are dropped, so the list
    // passed on may be empty.
    List<SummaryStatistics> stats = new ArrayList<SummaryStatistics>(statisticsToAggregate.size());
    for(SummaryStatistics stat : statisticsToAggregate){
      if(stat != null && stat.getN() > 0){//Only add non empty non null statistics
        stats.add(stat);
      }
    }
    // The kept summaries hold every counted value, because the dropped ones count zero.
    return AggregateSummaryStatistics.aggregate(stats);
  }
}
