/*
 * Stand-in for the calc factory's name-format bean: the name, description, long description
 * and short description formats of a calc.
 */
package oracle.olap.app.calcfactory.calclist;

public class CalcNameFormat {
    private String name;
    private String description;
    private String longDescription;
    private String shortDescription;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
