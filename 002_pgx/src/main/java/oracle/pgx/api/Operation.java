/*
 * Operation is a node in a query plan tree: it reports its operation type, its own and total cost
 * estimates, a cardinality estimate and pattern info, lists its child operations, and can print
 * itself or be compared with another plan; Jackson deserializes it as OperationImpl.
 */
package oracle.pgx.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.PrintStream;
import java.util.List;

import oracle.pgx.api.internal.OperationImpl;
import oracle.pgx.common.types.OperationType;

@JsonDeserialize(as=OperationImpl.class)
public interface Operation {
  void print();

  void print(PrintStream out);

  OperationType getOperationType();

  double getCostEstimate();

  double getTotalCostEstimate();

  double getCardinalityEstimate();

  String getPatternInfo();

  List<Operation> getChildren();

  boolean isSameQueryPlan(Operation otherOperation);
}
