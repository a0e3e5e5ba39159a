/*
 * Stand-in for the calc factory's name-format parse error.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
