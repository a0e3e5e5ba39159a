/*
 * Stand-in for the calc factory's name-format parser. A format is text with token references
 * written %token% (letters, digits, '_'); %% is a literal '%'.
 */
package oracle.olap.app.calcfactory.stringexpr;

import java.util.ArrayList;
import java.util.List;

public class StringExprParser {

    /**
     * Parses text into literal parts and token references. A reference that is not closed or not
     * a plain name is added to errors and thrown as a ParseException.
     */
    public static ASTStringExpr getParseTree(String text, ParamValue values, List errors) throws ParseException {
        if (text == null) {
            throw fail("no format text", errors);
        }
        List<String> parts = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c != '%') {
                literal.append(c);
                i++;
                continue;
            }
            int end = text.indexOf('%', i + 1);
            if (end < 0) {
                throw fail("unclosed token at " + i + " in: " + text, errors);
            }
            String name = text.substring(i + 1, end);
            if (name.isEmpty()) {
                literal.append('%');
            } else if (!name.matches("[A-Za-z0-9_]+")) {
                throw fail("bad token name '" + name + "' in: " + text, errors);
            } else {
                parts.add(literal.toString());
                parts.add(name);
                literal.setLength(0);
            }
            i = end + 1;
        }
        parts.add(literal.toString());
        return new ASTStringExpr(parts, values);
    }

    private static ParseException fail(String message, List errors) {
        if (errors != null) {
            errors.add(message);
        }
        return new ParseException(message);
    }
}
