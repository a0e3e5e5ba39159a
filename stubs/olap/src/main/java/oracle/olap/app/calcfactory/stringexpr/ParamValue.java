/*
 * Stand-in for the calc factory's name-format value source: gives the value of a token.
 */
package oracle.olap.app.calcfactory.stringexpr;

public interface ParamValue {
    String getValue(String name);
}
