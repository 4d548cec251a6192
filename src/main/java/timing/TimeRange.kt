/*
 * Holds a start and an end as mutable longs, both 0 until set.
 */
package timing

class TimeRange {
  @JvmField
  var rangeStart = 0L
  @JvmField
  var rangeEnd = 0L
}
