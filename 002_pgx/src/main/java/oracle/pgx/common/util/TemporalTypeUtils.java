package oracle.pgx.common.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;

/**
 * Converts the numbers temporal query results travel as into java.time values. Times are milliseconds of the day,
 * timestamps milliseconds since the epoch, both as the local clock reading; offsets are seconds east of UTC.
 */
public final class TemporalTypeUtils {

  private TemporalTypeUtils() {
  }

  public static LocalTime parseTimeFromMillis(int millisOfDay) {
    return LocalTime.ofNanoOfDay(millisOfDay * 1_000_000L);
  }

  public static LocalDateTime parseTimestamp(long epochMillis) {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC);
  }

  public static OffsetTime parseTimeWithTimezone(int millisOfDay, int offsetSeconds) {
    return OffsetTime.of(parseTimeFromMillis(millisOfDay), ZoneOffset.ofTotalSeconds(offsetSeconds));
  }

  public static OffsetDateTime parseTimestampWithTimezone(long epochMillis, int offsetSeconds) {
    return OffsetDateTime.of(parseTimestamp(epochMillis), ZoneOffset.ofTotalSeconds(offsetSeconds));
  }
}
