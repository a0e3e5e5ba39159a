/*
 * Request body for a graph mutation that converts to and from a MutationStrategy.
 * createMutationStrategy feeds the seven mutation fields into a new strategy, and
 * initMutationStrategy copies the same seven back, so a strategy can round-trip through this
 * request.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collection;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.MutationStrategy;

@XmlRootElement
public class MutateGraphRequest extends UnsafeHttpMethodRequest {
  public Collection<String> vertexPropNames;

  public Collection<String> edgePropNames;

  public Map<String, String> edgeLabelMapping;

  public boolean inPlace;

  public String newGraphName;

  public boolean noTrivialVertices;

  /**
   * Reads edgeStrategy through EdgeStrategyDeserializer instead of Jackson's default binding.
   */
  @JsonDeserialize(using = EdgeStrategyDeserializer.class)
  public EdgeStrategy edgeStrategy;

  public MutationStrategy createMutationStrategy() {
    // Arguments follow the MutationStrategy constructor's order, not field order; for example,
    // edgeLabelMapping goes last here.
    return new MutationStrategy(
        vertexPropNames,
        edgePropNames,
        inPlace,
        newGraphName,
        noTrivialVertices,
        edgeStrategy,
        edgeLabelMapping
    );
  }

  /**
   * Overwrites only the seven mutation fields; csrfToken keeps whatever value it had.
   */
  public void initMutationStrategy(MutationStrategy mutationStrategy) {
    this.vertexPropNames = mutationStrategy.getVertexPropNames();
    this.edgePropNames = mutationStrategy.getEdgePropNames();
    this.inPlace = mutationStrategy.isInPlace();
    this.newGraphName = mutationStrategy.getNewGraphName();
    this.noTrivialVertices = mutationStrategy.isNoTrivialVertices();
    this.edgeStrategy = mutationStrategy.getEdgeStrategy();
    this.edgeLabelMapping = mutationStrategy.getEdgeLabelMapping();
  }
}
