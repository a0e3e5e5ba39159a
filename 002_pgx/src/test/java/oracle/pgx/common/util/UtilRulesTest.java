/*
 * Checks three helpers: message templates filled from arguments, version compatibility on major
 * and minor numbers, and conversion of raw millisecond and offset values to Java time values.
 */
package oracle.pgx.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class UtilRulesTest {

  @Test
  void messagesInsertArgumentsAsTheyAre() {
    // 12345 is inserted without grouping separators.
    assertEquals("vertex 12345 has already been added in this change set",
        ErrorMessages.getMessage("CHANGES_VERTEX_HAS_ALREADY_BEEN_ADDED", 12345));
    // throwException builds the exception from the given constructor, using the filled-in message.
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> ErrorMessages.throwException(IllegalStateException::new, "UNKNOWN_FORMAT", "xyz"));
    assertEquals("unknown format xyz", e.getMessage());
  }

  @Test
  void versionsMatchOnMajorAndMinor() {
    // Only major and minor numbers count: the -SNAPSHOT suffix and the patch number .3 are
    // ignored.
    assertTrue(Versions.isCompatible("1.0-SNAPSHOT", "1.0.3"));
    // A null first version counts as compatible.
    assertTrue(Versions.isCompatible(null, "2.1"));
    assertFalse(Versions.isCompatible("1.0", "1.1"));
    // A different major number is incompatible, as is a different minor number (previous line).
    assertFalse(Versions.isCompatible("2.0", "1.0"));
  }

  @Test
  void temporalValuesKeepTheClockReadingAndAddTheOffset() {
    // 10 * 3,600,000 ms is 10 hours, and 7200 s is +2 hours. The result keeps the clock reading of
    // 10:00 and attaches the offset, rather than shifting the time.
    assertEquals(OffsetTime.of(10, 0, 0, 0, ZoneOffset.ofHours(2)),
        TemporalTypeUtils.parseTimeWithTimezone(10 * 3_600_000, 7200));
    // 86,400,005 ms is one day plus 5 ms after the epoch. The 5 ms become 5,000,000 ns.
    assertEquals(LocalDateTime.of(1970, 1, 2, 0, 0, 0, 5_000_000), TemporalTypeUtils.parseTimestamp(86_400_005L));
  }
}
