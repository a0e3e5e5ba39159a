package oracle.olap.awm.calcxml;

import java.util.List;

import oracle.olap.awm.dataobject.dialog.olapi.QualifyDimension;

/*
 * The environment of the calc dialogs, supplied by the host: the current cube, metadata look-ups,
 * which param types follow which, and the chooser and qualify dialogs.
 */
public interface CalcManager {

    /* Called whenever a choice in a calc panel changes. */
    void changed();

    /* The cube the calc is made for. */
    Object getCube();

    /* The metadata object with the given ID or shown name, or null when there is none. */
    Object getObject(String idOrName);

    /* Whether params of type to are filled from the object chosen in a param of type from. */
    boolean dependsOn(CalcParamType from, CalcParamType to);

    /* IDs of the objects of the given type that the parent (cube, measure, dimension, hierarchy) offers. */
    List getObjectList(Object parent, CalcParamType type, CalcParam param);

    /*
     * Lets the user choose an object of the given type; context is the cube, or the ID of the
     * hierarchy or dimension for members. Returns the chosen ID, or null when cancelled.
     */
    Object selectObjectDialog(CalcParamType type, Object context, List objects, String current);

    /* The name shown for the object with the given ID. */
    String getObjectName(String id);

    /* The qualification entry for a dimension (an object from getObject) and member. */
    QualifyDimension getQualifyDimension(Object dimension, String member, String description, boolean timeDimension);

    /* The qualification list of a time measure, holding only its non-time dimensions. */
    List getNonTimeDimensionsForMeasure(String measure, List qdrList);

    /*
     * Lets the user fix members of the measure's dimensions, editing qdrList (a list of
     * QualifyDimension, possibly empty) in place. Returns true when something changed.
     */
    boolean qualify(String measure, List qdrList, CalcParamType type);
}
