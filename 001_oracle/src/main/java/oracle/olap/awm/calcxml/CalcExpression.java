package oracle.olap.awm.calcxml;

/*
 * An expression of a dependent calc in a given language (for example "SQL").
 */
public class CalcExpression {
    private String type;
    private String expression;

    public CalcExpression(String type, String expression) {
        this.type = type;
        this.expression = expression;
    }

    public String getType() {
        return type;
    }

    public String getExpression() {
        return expression;
    }
}
