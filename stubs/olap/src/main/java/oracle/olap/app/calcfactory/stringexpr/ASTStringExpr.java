/*
 * Stand-in for the calc factory's parsed name format: literal text and token references, whose
 * value is worked out from the ParamValue each time getValue is called.
 */
package oracle.olap.app.calcfactory.stringexpr;

import java.util.List;

public class ASTStringExpr {
    /** Even indexes are literal text, odd indexes token names. */
    private final List<String> parts;
    private final ParamValue values;

    ASTStringExpr(List<String> parts, ParamValue values) {
        this.parts = parts;
        this.values = values;
    }

    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            sb.append(i % 2 == 0 ? parts.get(i) : values.getValue(parts.get(i)));
        }
        return sb.toString();
    }
}
