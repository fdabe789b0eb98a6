package com.ibm.infosphere.columnanalysis.spark

/** A getter to retrieve a specific member of a Row assuming the row is actually an Array[Object].
  * Returns null when the column index is past the end of the row.
  */
@SerialVersionUID(1L)
class ColumnGetterFromObjectArray(var columnIndex:Int) extends ( (Array[AnyRef]) => AnyRef ) with Serializable {
      /**
       * A negative columnIndex still throws ArrayIndexOutOfBoundsException, and a null row throws
       * NullPointerException.
       */
      def apply (row : Array[AnyRef]) : AnyRef = if (columnIndex < row.length) row(columnIndex) else null
}
