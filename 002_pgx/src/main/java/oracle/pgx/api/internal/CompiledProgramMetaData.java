/*
 * Holds a compiled program's metadata (id, argument types and return type) and attaches a self
 * link and a run link, both built from a base URI and the id. The no-argument constructor attaches
 * no links, so callers must set the id and then call injectLinks themselves.
 */
package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.ArgumentType;
import oracle.pgx.common.types.ReturnType;
import oracle.pgx.config.LinkTemplate;

public class CompiledProgramMetaData extends Self {

  private String id;
  private ArgumentType[] argumentTypes;
  private ReturnType returnType;

  public CompiledProgramMetaData() {
  }

  public CompiledProgramMetaData(String id, URI baseUri) {
    // The id must be assigned before injectLinks, because both links are generated from this.id.
    this.id = id;
    injectLinks(baseUri);
  }

  @Override
  public String getId() {
    return id;
  }

  /**
   * Changing the id here does not rebuild links that were already injected.
   */
  @Override
  public void setId(String id) {
    this.id = id;
  }

  public ArgumentType[] getArgumentTypes() {
    return argumentTypes;
  }

  public void setArgumentTypes(ArgumentType[] argumentTypes) {
    this.argumentTypes = argumentTypes;
  }

  public ReturnType getReturnType() {
    return returnType;
  }

  public void setReturnType(ReturnType returnType) {
    this.returnType = returnType;
  }

  /**
   * Links use the id as it is at call time.
   */
  public void injectLinks(URI baseUri) {
    Link selfLink = new Link(LinkRel.SELF, LinkTemplate.ANALYSIS_SELF.generateLink(baseUri, this.id));
    Link runLink = new Link(LinkRel.RELATED, LinkTemplate.ANALYSIS_RUN.generateLink(baseUri, this.id));
    this.addLinks(selfLink, runLink);
  }

}
