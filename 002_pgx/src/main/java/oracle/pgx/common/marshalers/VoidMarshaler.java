package oracle.pgx.common.marshalers;

/**
 * Marshaler for responses without a value: writes an empty JSON object and ignores what it reads.
 */
public class VoidMarshaler implements Marshaler<Void> {

  @Override
  public String marshal(Void object) {
    return "{}";
  }

  @Override
  public Void unmarshal(String content) {
    return null;
  }
}
