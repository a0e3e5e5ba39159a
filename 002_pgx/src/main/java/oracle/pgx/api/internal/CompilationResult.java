package oracle.pgx.api.internal;

/**
 * The outcome of compiling a program on the server: its meta data, or the error message if it failed.
 */
public class CompilationResult {

  private boolean success;
  private String errorMessage;
  private CompiledProgramMetaData metaData;

  public CompilationResult() {
  }

  public CompilationResult(boolean success, String errorMessage, CompiledProgramMetaData metaData) {
    this.success = success;
    this.errorMessage = errorMessage;
    this.metaData = metaData;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public CompiledProgramMetaData getMetaData() {
    return metaData;
  }
}
