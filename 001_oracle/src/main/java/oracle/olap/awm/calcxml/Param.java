package oracle.olap.awm.calcxml;

import java.util.List;

/*
 * A parameter declared by a calc template. The ui or the expression names it in braces; its
 * type is a CalcParamType name. A LIST param offers its items; a conditional HIERARCHY param
 * shows the text of its first item, and only while the dimension has hierarchies.
 */
public class Param {
    private String name;
    private String type;
    private Object condition;
    private List items;

    /*
     * @param condition non-null for a param shown only under a condition
     * @param items the Items of the param (may be empty)
     */
    public Param(String name, String type, Object condition, List items) {
        this.name = name;
        this.type = type;
        this.condition = condition;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getCondition() {
        return condition;
    }

    public List getItems() {
        return items;
    }
}
