/*
 * Checks how property types parse text into values and reject text that does not fit, how dates
 * are formatted and parsed back, and how id types parse keys and map Java classes.
 */
package oracle.pgx.common.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.util.Date;

import oracle.pgx.common.GmParseException;

import org.junit.jupiter.api.Test;

class TypesTest {

  @Test
  void propertyValuesAreParsedOrRejected() throws GmParseException {
    // Surrounding spaces are accepted, and the result is an Integer.
    assertEquals(12, PropertyType.INTEGER.parse(" 12 "));
    assertEquals(12L, PropertyType.LONG.parse("12"));
    // The result is compared as a float: 1.5f.
    assertEquals(1.5f, PropertyType.FLOAT.parse("1.5"));
    // Upper-case "TRUE" is accepted.
    assertEquals(Boolean.TRUE, PropertyType.BOOLEAN.parse("TRUE"));
    // A timestamp is written with a space between its date and time.
    assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5), PropertyType.TIMESTAMP.parse("2020-01-02 03:04:05"));

    assertThrows(GmParseException.class, () -> PropertyType.INTEGER.parse("12.5"));
    // 3000000000 is above the int maximum of 2147483647, so it is rejected rather than wrapped.
    assertThrows(GmParseException.class, () -> PropertyType.INTEGER.parse("3000000000"));
    assertThrows(GmParseException.class, () -> PropertyType.BOOLEAN.parse("yes"));
    // Month 13 does not exist, so the local date is rejected.
    assertThrows(GmParseException.class, () -> PropertyType.LOCAL_DATE.parse("2020-13-01"));
    // VERTEX values cannot be parsed from text.
    assertThrows(GmParseException.class, () -> PropertyType.VERTEX.parse("1"));
  }

  @Test
  void datesFormatAndParseBack() throws GmParseException {
    Date date = new Date(1_577_934_245_123L);
    // The formatted text puts a space between date and time and keeps three digits of
    // milliseconds.
    String text = PropertyType.formatDate(date);
    assertEquals("2020-01-02 03:04:05.123", text);
    // Parsing the text gives back an equal Date, so the milliseconds are not lost.
    assertEquals(date, PropertyType.DATE.parse(text));
    // map keys travel with a 'T' between date and time
    assertEquals(date, PropertyType.DATE.parse(text.replace(" ", "T")));
    // A date without a time part also parses.
    assertEquals(new Date(1_577_923_200_000L), PropertyType.DATE.parse("2020-01-02"));
  }

  @Test
  void idTypesParseKeys() {
    assertEquals(7L, IdType.LONG.parse("7"));
    assertEquals(7, IdType.INTEGER.parse("7"));
    assertEquals("7", IdType.STRING.parse("7"));
    assertEquals(IdType.STRING, IdType.getTypeFor(String.class));
    assertEquals("long", IdType.LONG.toKey());
    // Non-numeric text fails with NumberFormatException, a subclass of IllegalArgumentException.
    assertThrows(NumberFormatException.class, () -> IdType.LONG.parse("x"));
    // Double has no matching id type, so getTypeFor throws.
    assertThrows(IllegalArgumentException.class, () -> IdType.getTypeFor(Double.class));
    assertEquals(ReturnType.VOID, ReturnType.getTypeFor(Void.class));
  }
}
