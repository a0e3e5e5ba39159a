package oracle.olap.awm.calcxml;

/*
 * One item of a declared Param. The text is a resource key of the shown text, which may hold
 * {key} placeholders; uiParams ("key=TYPE,...") renames them to param types. The value is the
 * expression text a LIST choice stands for; it may hold {TYPE} placeholders of further inputs.
 */
public class Item {
    private String text;
    private String value;
    private String uiParams;

    public Item(String text, String value, String uiParams) {
        this.text = text;
        this.value = value;
        this.uiParams = uiParams;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getUiParams() {
        return uiParams;
    }
}
