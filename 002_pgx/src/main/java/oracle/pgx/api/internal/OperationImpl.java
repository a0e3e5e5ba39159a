/*
 * Forms a query plan tree: each node holds an operation type, optional pattern info, total cost
 * and cardinality estimates, and its child operations in order. toString walks the tree
 * depth-first into one shared StringBuilder. Each node gets a line of tree-drawing prefixes, then
 * its pattern info, type and a JSON-like object of estimates written with metric suffixes. A
 * node's own cost is its accumulated cost minus the accumulated costs of its direct children.
 * isSameQueryPlan compares type, pattern info and child order recursively while ignoring every
 * estimate.
 */
package oracle.pgx.api.internal;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.pgx.api.Operation;
import oracle.pgx.common.types.OperationType;

public class OperationImpl implements Operation {

  private static final String EXPONENT_SYMBOL = "E";
  /**
   * Matches the exponent part of a formatted number, e.g. "E3" in "1E3"; a negative exponent such
   * as "E-3" does not match.
   */
  private static final String EXPONENT_MATCH = EXPONENT_SYMBOL + "[0-9]+";

  // Format for decimals:
  // #: only non zero decimals are displayed
  // 0: also zero decimals are displayed
  // ##0: the integral part displays at least one (non-decimal) digit.
  // followed by decimal exponent symbol where at least one non-decimal digit is displayed.
  private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("##0E0");
  /**
   * Entry i stands for exponent 3*i: "" for 0, "k" for 3, "M" for 6, up to "Y" for 24.
   */
  private static final String[] DECIMAL_SUFFIX = new String[] {"", "k", "M", "G", "T", "P", "E", "Z", "Y"};

  /**
   * Written once per ancestor level: a bar continues a branch whose ancestor still has later
   * siblings, and blanks are used when that ancestor was the last child.
   */
  private static final String ANCESTOR_PREFFIX = "|    ";
  private static final String ANCESTOR_IS_LAST_PREFFIX = "     ";

  private static final String ELEM_PREFIX = "+--- ";
  private static final String ELEM_IS_LAST_PREFFIX = "\\--- ";

  private OperationType operationType;

  private String patternInfo;
  private double totalCostEstimate;
  private double cardinalityEstimate;

  /**
   * Mutable and returned as is by getChildren, so callers that change it also change the cost of
   * this node.
   */
  private List<Operation> children;

  /**
   * Type and pattern info stay null and both estimates stay 0.0.
   */
  public OperationImpl() {
    children = new ArrayList<>();
  }

  public OperationImpl(OperationType operationType, String operationVarInfo, double totalCost, double cardinality) {
    this.operationType = operationType;
    this.patternInfo = operationVarInfo;
    this.totalCostEstimate = totalCost;
    this.cardinalityEstimate = cardinality;
    children = new ArrayList<>();
  }

  public OperationImpl(OperationType operationType, String operationVarInfo) {
    this.operationType = operationType;
    this.patternInfo = operationVarInfo;
    children = new ArrayList<>();
  }

  @Override
  public void print() {
    print(System.out);
  }

  @Override
  public void print(PrintStream printStream) {
    printStream.print(toString());
  }

  /**
   * ancestorPostionsAreLast holds one flag per level above op, saying whether that ancestor was
   * the last child; it decides which prefix each level draws.
   */
  private String toString(StringBuilder sb, boolean positionIsLast, List<Boolean> ancestorPostionsAreLast, Operation op) {
    for (boolean ancestorPostionIsLast : ancestorPostionsAreLast) {
      if (ancestorPostionIsLast) {
        sb.append(ANCESTOR_IS_LAST_PREFFIX);
      } else {
        sb.append(ANCESTOR_PREFFIX);
      }
    }
    if (positionIsLast) {
      sb.append(ELEM_IS_LAST_PREFFIX);
    } else {
      sb.append(ELEM_PREFIX);
    }
    toString(op, sb);
    // Copied before extending, because adding to the shared list would leak this node's flag into
    // its siblings' prefixes.
    List<Boolean> newAncestorPostionsAreLast = new ArrayList<>(ancestorPostionsAreLast);
    newAncestorPostionsAreLast.add(positionIsLast);

    List<Operation> children = op.getChildren();

    // A newline is written only if some line follows: a leaf whose own and all ancestor flags are
    // true is the final line, so the output has no trailing newline.
    if (!children.isEmpty() || newAncestorPostionsAreLast.contains(false)) {
      sb.append(System.lineSeparator());
    }

    // Every child but the last is drawn with "+--- "; the last is drawn with "\--- " and makes its
    // descendants use blank ancestor prefixes.
    for (int i = 0; i < children.size() - 1; i++) {
      toString(sb, false, newAncestorPostionsAreLast, children.get(i));
    }

    if (!children.isEmpty()) {
      toString(sb, true, newAncestorPostionsAreLast, children.get(children.size() - 1));
    }

    // Every call shares one builder, so only the top-level return value matters; it holds the
    // whole tree.
    return sb.toString();
  }

  private void toString(Operation op, StringBuilder sb) {
    if (op.getPatternInfo() != null) {
      sb.append(op.getPatternInfo() + " ");
    }
    sb.append(op.getOperationType());
    sb.append(" " + getEstimatesAsJson(op));
  }

  @Override
  public String getPatternInfo() {
    return patternInfo;
  }

  @Override
  public String toString() {
    // The root is drawn as a last child with no ancestors, so its line starts with "\--- ".
    return toString(new StringBuilder(), true, Collections.emptyList(), this);
  }

  private static String prettyFormat(double number) {
    String r = DECIMAL_FORMATTER.format(number);
    // take the exponent that follows the exponent symbol
    String exponent = r.substring(r.indexOf(EXPONENT_SYMBOL) + 1, r.length());
    // With "##0E0" the exponent is a multiple of three; "1E3" for 1000 gives 3/3 = 1, so the
    // result is "1k", and 0 gives "0E0", index 0, result "0".
    int decimalSuffixIdx = Integer.parseInt(exponent) / 3;
    // Negative indexes (values below 1) and indexes of 9 or more keep the E notation unchanged.
    if (decimalSuffixIdx >= 0 && decimalSuffixIdx < DECIMAL_SUFFIX.length) {
      // replace exponent with corresponding suffix
      return r.replaceAll(EXPONENT_MATCH, DECIMAL_SUFFIX[decimalSuffixIdx]);
    }
    return r;
  }

  @Override
  public OperationType getOperationType() {
    return operationType;
  }

  @Override
  public double getCostEstimate() {
    // E.g. a total of 10 with children totals 3 and 4 gives an own cost of 3.
    double sumOfTotalCostChildren = children.stream().mapToDouble(Operation::getTotalCostEstimate).sum();
    return totalCostEstimate - sumOfTotalCostChildren;
  }

  @Override
  public double getTotalCostEstimate() {
    return totalCostEstimate;
  }

  @Override
  public double getCardinalityEstimate() {
    return cardinalityEstimate;
  }

  @Override
  public List<Operation> getChildren() {
    return children;
  }

  @Override
  public boolean isSameQueryPlan(Operation other) {
    // Estimates are not compared, so plans that differ only in cost or cardinality still match.
    if (getOperationType() != other.getOperationType()) {
      return false;
    }

    if (!Objects.equals(getPatternInfo(), other.getPatternInfo())) {
      return false;
    }

    // Children are paired by position, so the same children in a different order do not match.
    if (children.size() != other.getChildren().size()) {
      return false;
    }

    for (int i = 0; i < children.size(); i++) {
      if (!children.get(i).isSameQueryPlan(other.getChildren().get(i))) {
        return false;
      }
    }

    return true;
  }

  public void addChild(Operation op) {
    children.add(op);
  }

  private String getEstimatesAsJson(Operation op) {
    // Values are quoted formatted strings, e.g. {"cardinality":"1k", ...}; cost uses
    // getCostEstimate, so it excludes the children's accumulated cost.
    return "{" +
        getFieldAsJson("cardinality", op.getCardinalityEstimate()) + ", " +
        getFieldAsJson("cost", op.getCostEstimate()) + ", " +
        getFieldAsJson("accumulatedCost", op.getTotalCostEstimate()) +
        "}";
  }

  private String getFieldAsJson(String key, double value) {
    return "\"" + key + "\":\"" + prettyFormat(value) + "\"";
  }

}
