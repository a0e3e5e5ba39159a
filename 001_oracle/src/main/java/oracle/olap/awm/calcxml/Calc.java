package oracle.olap.awm.calcxml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * A calc template: a ui sentence and an expression with {placeholders}, the Params it declares,
 * the calcs it depends on, and the CalcParams rendered for the placeholders of its ui.
 */
public class Calc {
    private String name;
    private String ui;
    private String expression;
    private List params;
    private List calcDependencies;
    private List calcParams = new ArrayList();

    /*
     * @param params declared Params
     * @param calcDependencies CalcDependents
     */
    public Calc(String name, String ui, String expression, List params, List calcDependencies) {
        this.name = name;
        this.ui = ui;
        this.expression = expression;
        this.params = params;
        this.calcDependencies = calcDependencies;
    }

    public String getName() {
        return name;
    }

    public String getUi() {
        return ui;
    }

    public String getExpression() {
        return expression;
    }

    public List getParams() {
        return params;
    }

    public List getCalcDependencies() {
        return calcDependencies;
    }

    public List getCalcParams() {
        return calcParams;
    }

    public void setCalcParams(List calcParams) {
        this.calcParams = calcParams;
    }

    /*
     * Returns the declared Param with this name, ignoring case, or null.
     */
    public Param getParam(String name) {
        for (Iterator it = params.iterator(); it.hasNext();) {
            Param p = (Param)it.next();
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /*
     * Returns a rendered CalcParam by position. With a type, -1 is the first param of that type
     * and a position p >= 0 the one after that many further ones (index p + 1), so {TYPE:n}
     * (position n - 2) is the n-th. Without a type, a position p >= 0 is the p-th param of any
     * type counting from 0, and -1 gives null. Null when there is no such param.
     */
    public CalcParam getParam(CalcParamType type, int pos) {
        if (type == null) {
            return (pos >= 0 && pos < calcParams.size()) ? (CalcParam)calcParams.get(pos) : null;
        }
        int index = pos + 1;
        for (Iterator it = calcParams.iterator(); it.hasNext();) {
            CalcParam p = (CalcParam)it.next();
            if (p.getType() == type && index-- == 0) {
                return p;
            }
        }
        return null;
    }

    /*
     * Returns the rendered CalcParam with this name. A name that matches one only ignoring case
     * (the name formats ask for "time_measure") gives a CalcParam of that name standing for it. A
     * name only declared as a Param gives a CalcParam of that name standing for the first
     * rendered param of the declared type (for example "time_measure_quoted"), or, for a CALC
     * Param, a CALC param of that name (for example "dependent_quoted"). Null when none is found.
     * A param standing for another has its value without the qualification, so names and SQL
     * built from it use the plain measure.
     */
    public CalcParam getCalcParam(String name) {
        for (Iterator it = calcParams.iterator(); it.hasNext();) {
            CalcParam p = (CalcParam)it.next();
            if (p.getName() != null && p.getName().equalsIgnoreCase(name)) {
                return p.getName().equals(name) ? p : p.alias(name);
            }
        }
        Param declared = getParam(name);
        if (declared == null) {
            return null;
        }
        CalcParamType type = CalcParamType.valueOf(declared.getType());
        if (type == CalcParamType.CALC) {
            return new CalcParam(null, this, declared.getName(), type, declared.getName());
        }
        CalcParam target = getParam(type, -1);
        return (target == null) ? null : target.alias(declared.getName());
    }
}
