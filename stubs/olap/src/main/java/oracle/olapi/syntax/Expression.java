/*
 * Stand-in for the OLAP metadata library's expression: equal when the normal forms of the texts are equal.
 */
package oracle.olapi.syntax;

public class Expression extends SyntaxObject {
    private final String normalForm;

    Expression(String normalForm) {
        this.normalForm = normalForm;
    }

    public boolean equals(Object other) {
        return other instanceof Expression && ((Expression) other).normalForm.equals(normalForm);
    }

    public int hashCode() {
        return normalForm.hashCode();
    }
}
