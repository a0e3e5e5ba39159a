package oracle.olap.awm.calcxml;

import java.util.List;

/*
 * A calc that a template needs created first, named by its calc type, with its expressions.
 */
public class CalcDependent {
    private String name;
    private List<CalcExpression> expressions;

    public CalcDependent(String name, List<CalcExpression> expressions) {
        this.name = name;
        this.expressions = expressions;
    }

    public String getName() {
        return name;
    }

    public List<CalcExpression> getExpressions() {
        return expressions;
    }
}
