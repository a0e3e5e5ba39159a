/*
 * Stand-in for the OLAP metadata library's derived (calculated) measure: a measure defined by an expression.
 */
package oracle.olapi.metadata.mdm;

import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.SyntaxObject;

public class MdmDerivedMeasure extends MdmMeasure {
    private final Expression expression;

    /** The expression text is parsed against the cube's provider and owner. */
    public MdmDerivedMeasure(MdmCube cube, String name, String description, String expression) {
        super(cube, name, description);
        this.expression = (Expression) SyntaxObject.fromSyntax(expression, cube.getMetadataProvider(), cube.getOwnerName());
    }

    public Expression getMeasureExpression() {
        return expression;
    }
}
