package com.ibm.infosphere.dataquality.spark.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.dataquality.DataQualityAnalyzer;

import org.apache.spark.serializer.KryoRegistrator;

/**
 * KryoRegistrator class for Data Quality 
 * <p>
 * Register the user defined class if needed.
 * </p>
 **/
public class SparkKryoRegistrator implements KryoRegistrator{
  /**
   * Register Data quality class
   * @param kryo
   */
  @Override
  public void registerClasses(Kryo kryo) {
    // serialize these classes with the standard Java serialization
    kryo.register(DataClassificationEngine.class, new JavaSerializer());
    // Kryo numbers registered classes in call order, so this order must stay the same on every JVM
    // that exchanges serialized data.
    kryo.register(ColumnAnalyzer.class, new JavaSerializer());
    kryo.register(DataQualityAnalyzer.class, new JavaSerializer());
  }

}
