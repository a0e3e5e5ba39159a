package oracle.olap.awm.calcxml;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import oracle.olap.awm.util.ResourceUtils;

/*
 * One input of a calc: a placeholder of the ui (or a Param of the template) with its choices and
 * its current value.
 *
 * Lists (dimension, hierarchy, level, measure lists, LIST) keep their choices in a combo box
 * model of shown names, each mapped to its key (the object ID, or the expression text of a LIST
 * item). The value of a list is read from the model when asked, so it always is the current
 * choice. Links (measures, members) keep a set value; fields read their component's text.
 */
public class CalcParam {
    private static final Pattern TYPE_REF = Pattern.compile("\\{([A-Z_0-9]+)\\}");

    private CalcManager mgr;
    private Calc calc;
    private String name;
    private CalcParamType type;
    private Object expr;
    /** Set for a param that only stands for another one under another name. */
    private CalcParam target;

    private ComboBoxModel model;
    private Map<String, String> displayToKey = new LinkedHashMap<String, String>();
    private Map<String, String> keyToDisplay = new LinkedHashMap<String, String>();
    private List<String> listDisplays = new ArrayList<String>();

    private String value;
    private String valueContext;
    private Component component;
    private Component component2;
    private boolean visible = true;
    private List dependsOnParamList = new ArrayList();

    private Map<String, String> qdrMember = new LinkedHashMap<String, String>();
    private Map<String, String> qdrDescription = new LinkedHashMap<String, String>();
    private Object qdrContext;

    /*
     * @param type the type of the placeholder; when null, the type of the Param of that name
     * @param ui the placeholder text
     */
    public CalcParam(CalcManager mgr, Calc calc, String name, CalcParamType type, String ui) {
        this.mgr = mgr;
        this.calc = calc;
        this.name = name;
        Param declared = calc.getParam(name);
        if (type == null && declared != null) {
            type = CalcParamType.valueOf(declared.getType());
        }
        this.type = type;
        if (type == CalcParamType.HIERARCHY) {
            Param conditional = (declared != null && declared.getCondition() != null) ? declared : findParam(type, true);
            expr = (conditional == null) ? null : conditional.getCondition();
        } else if (type == CalcParamType.LIST) {
            initList((declared != null && type.toString().equals(declared.getType())) ? declared : findParam(type, false));
        }
    }

    private CalcParam(CalcParam target, String name) {
        this.target = target;
        this.mgr = target.mgr;
        this.calc = target.calc;
        this.type = target.type;
        this.name = name;
    }

    /* A param of this name standing for this one, without its qualification. */
    CalcParam alias(String aliasName) {
        return new CalcParam(this, aliasName);
    }

    private Param findParam(CalcParamType aType, boolean conditional) {
        for (Iterator it = calc.getParams().iterator(); it.hasNext();) {
            Param p = (Param)it.next();
            if (aType.toString().equals(p.getType()) && (!conditional || p.getCondition() != null)) {
                return p;
            }
        }
        return null;
    }

    /* LIST choices are the items of the Param; each {TYPE} in an item value gets a hidden dependent. */
    private void initList(Param declared) {
        if (declared == null) {
            return;
        }
        List<String> types = new ArrayList<String>();
        for (Iterator it = declared.getItems().iterator(); it.hasNext();) {
            Item item = (Item)it.next();
            String display = ResourceUtils.getString(item.getText());
            listDisplays.add(display);
            addLookup(display, item.getValue());
            Matcher m = TYPE_REF.matcher(item.getValue());
            while (m.find()) {
                CalcParamType depType = CalcParamType.valueOf(m.group(1));
                if (depType != null && !types.contains(m.group(1))) {
                    types.add(m.group(1));
                    dependsOnParamList.add(new CalcParam(mgr, calc, m.group(1), depType, m.group(1)));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public CalcParamType getType() {
        return type;
    }

    /* The condition of the conditional Param this param belongs to, or null. */
    public Object getExpr() {
        return expr;
    }

    public void setModel(ComboBoxModel model) {
        this.model = model;
    }

    public ComboBoxModel getComboBoxModel() {
        if (model == null) {
            model = new ChoiceModel();
        }
        return model;
    }

    /* The shown choices: a LIST's item texts, else the current list. */
    public Object[] getValues() {
        if (type == CalcParamType.LIST) {
            return listDisplays.toArray();
        }
        ComboBoxModel m = getComboBoxModel();
        Object[] values = new Object[m.getSize()];
        for (int x = 0; x < values.length; x++) {
            values[x] = m.getElementAt(x);
        }
        return values;
    }

    private boolean isMeasureList() {
        return type == CalcParamType.MEASURE_LIST || type == CalcParamType.TIME_MEASURE_LIST;
    }

    private boolean isMeasure() {
        return isMeasureList() || type == CalcParamType.MEASURE || type == CalcParamType.TIME_MEASURE;
    }

    private boolean isList() {
        return type == CalcParamType.DIMENSION || type == CalcParamType.TIME_DIMENSION
            || type == CalcParamType.HIERARCHY || type == CalcParamType.ATTRIBUTE
            || type == CalcParamType.LEVEL || type == CalcParamType.HIERARCHY_LEVEL
            || type == CalcParamType.HIERARCHY_LEVEL2 || isMeasureList();
    }

    private static String moreLabel() {
        return ResourceUtils.getString("MODELER.DERIVEDMEASURE.MOREMEASURE_LABEL");
    }

    /*
     * Refills the choices from a parent object: a list from mgr.getObjectList (the current choice
     * is kept when it is still offered, else the first is chosen; measure lists end with the
     * "more measures" entry); a VALUE takes the given text. A LIST keeps its fixed items.
     */
    public void populate(Object parent) {
        if (target != null) {
            return;
        }
        if (type == CalcParamType.VALUE) {
            value = (parent == null) ? "" : parent.toString();
            if (component instanceof JLabel) {
                ((JLabel)component).setText(value);
            }
            return;
        }
        if (!isList()) {
            return;
        }
        String keep = (String)getComboBoxModel().getSelectedItem();
        if (keep != null && keep.equals(moreLabel())) {
            keep = value;
        }
        List ids = (parent == null) ? Collections.EMPTY_LIST : mgr.getObjectList(parent, type, this);
        displayToKey.clear();
        keyToDisplay.clear();
        List<String> displays = new ArrayList<String>();
        for (Iterator it = ids.iterator(); it.hasNext();) {
            String id = (String)it.next();
            String display = mgr.getObjectName(id);
            displays.add(display);
            addLookup(display, id);
        }
        if (isMeasureList()) {
            displays.add(moreLabel());
        }
        Object selected = displays.contains(keep) ? keep : (displays.isEmpty() ? null : displays.get(0));
        if (model instanceof ChoiceModel) {
            ((ChoiceModel)model).setChoices(displays, selected);
        }
        if (isMeasureList() && selected != null && !selected.equals(moreLabel())) {
            value = (String)selected;
        }
    }

    private void addLookup(String display, String key) {
        displayToKey.put(display, key);
        keyToDisplay.put(key, display);
    }

    public boolean hasLookup() {
        return !displayToKey.isEmpty();
    }

    /* The key of a shown choice; other text is returned as it is. */
    public String getLookupKey(String display) {
        String key = displayToKey.get(display);
        return (key == null) ? display : key;
    }

    /*
     * The shown text of a key. A key given only up to its first placeholder ("MEMBER ") matches
     * the item key that starts so. Other text is returned as it is.
     */
    public String getLookupValue(String key) {
        if (key == null) {
            return null;
        }
        String display = keyToDisplay.get(key);
        if (display != null) {
            return display;
        }
        for (Map.Entry<String, String> e : keyToDisplay.entrySet()) {
            int brace = e.getKey().indexOf('{');
            if (brace > 0 && e.getKey().substring(0, brace).trim().equals(key.trim())) {
                return e.getValue();
            }
        }
        return key;
    }

    /*
     * The current value: for a list, the key of the chosen entry (for a measure list the shown
     * name, and while the "more measures" entry is chosen, the measure chosen before it); for a
     * field, its text; else the value set.
     */
    public String getValue() {
        if (target != null) {
            return target.getValue();
        }
        if (model != null) {
            Object sel = model.getSelectedItem();
            if (sel == null || sel.equals(moreLabel())) {
                return (value == null) ? "" : value;
            }
            return isMeasureList() ? sel.toString() : getLookupKey(sel.toString());
        }
        if (component instanceof JTextComponent) {
            return ((JTextComponent)component).getText();
        }
        return (value == null) ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /* The value set, without looking at the component; "" when none. */
    public String getValueOnly() {
        return (value == null) ? "" : value;
    }

    /* The key (ID) of the current value. */
    public String getValueContext() {
        if (target != null) {
            return target.getValueContext();
        }
        if (model != null) {
            return getLookupKey(getValue());
        }
        if (component instanceof JTextComponent) {
            return getValue();
        }
        return (valueContext != null) ? valueContext : getValueOnly();
    }

    public String getValueOrContext() {
        return getValueContext();
    }

    /*
     * Makes the object with this ID the value and returns its shown name. A list gets the
     * entry added (before the "more measures" entry) when it lacks it, and chosen.
     */
    public String setContextAndValue(String id) {
        valueContext = id;
        String display = mgr.getObjectName(id);
        if (display == null) {
            display = id;
        }
        value = display;
        if (model instanceof ChoiceModel) {
            addLookup(display, id);
            ((ChoiceModel)model).addChoice(display, isMeasureList() ? moreLabel() : null);
            model.setSelectedItem(display);
        }
        return display;
    }

    /*
     * The text the value stands for in an expression: the key, for a measure followed by its
     * qualification ("CUBE.M[DIM = 'member', ...]"), for a member in quotes. A param standing for
     * another has no qualification of its own, so it gives the plain measure.
     */
    public String getExpressionValue() {
        if (type == CalcParamType.CALC) {
            return "";
        }
        if (type == CalcParamType.DIMENSION_MEMBER) {
            String member = getValue();
            return (member.length() == 0) ? "" : quote(member);
        }
        String key = getValueContext();
        if (isMeasure() && !qdrMember.isEmpty()) {
            StringBuffer sb = new StringBuffer(key).append("[");
            for (Iterator<Map.Entry<String, String>> it = qdrMember.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> e = it.next();
                sb.append(e.getKey()).append(" = ").append(quote(e.getValue()));
                sb.append(it.hasNext() ? ", " : "]");
            }
            key = sb.toString();
        }
        return key;
    }

    /* The expression value, or, when it is empty (a dimension without hierarchies), the dimension's. */
    public String getEvalExpr() {
        if (target != null) {
            return target.getEvalExpr();
        }
        String v = getExpressionValue();
        if (v.length() > 0) {
            return v;
        }
        CalcParam dim = calc.getParam(CalcParamType.DIMENSION, -1);
        if (dim == null) {
            dim = calc.getParam(CalcParamType.TIME_DIMENSION, -1);
        }
        return (dim == null || dim == this) ? "" : dim.getExpressionValue();
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    public void setComponent(Component component) {
        this.component = component;
        component.setVisible(visible);
    }

    public void setComponent2(Component component2) {
        this.component2 = component2;
        component2.setVisible(visible);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (component != null) {
            component.setVisible(visible);
        }
        if (component2 != null) {
            component2.setVisible(visible);
        }
    }

    public boolean getVisible() {
        return visible;
    }

    /* Adds a param that follows this one's value. */
    public void setDependsOnParam(CalcParam dependent) {
        dependsOnParamList.add(dependent);
    }

    public List getDependsOnParamList() {
        return dependsOnParamList;
    }

    /* Qualification: dimension ID to the member the measure is fixed to. */
    public Map getQDRMember() {
        return qdrMember;
    }

    public void setQDR(String dimension, String member, String description) {
        qdrMember.put(dimension, member);
        qdrDescription.put(dimension, (description == null) ? member : description);
    }

    public void clearQDR() {
        qdrMember.clear();
        qdrDescription.clear();
    }

    public void setQDRContext(Object context) {
        qdrContext = context;
    }

    public Object getQDRContext() {
        return qdrContext;
    }

    /* Shows the qualification on the qualify link: "(...)" for none, else "(DIM: member, ...)". */
    public void updateQualifyLabel() {
        if (!(component2 instanceof JLabel)) {
            return;
        }
        StringBuffer sb = new StringBuffer("(");
        for (Iterator<Map.Entry<String, String>> it = qdrDescription.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            sb.append(e.getKey()).append(": ").append(e.getValue()).append(it.hasNext() ? ", " : "");
        }
        ((JLabel)component2).setText(qdrDescription.isEmpty() ? "(...)" : sb.append(")").toString());
    }

    /* A combo model whose choices are replaced in one step, so a refill fires one change. */
    private static class ChoiceModel extends AbstractListModel implements ComboBoxModel {
        private List<String> choices = new ArrayList<String>();
        private Object selected;

        void setChoices(List<String> newChoices, Object newSelected) {
            if (newChoices.equals(choices) && (newSelected == null ? selected == null : newSelected.equals(selected))) {
                return;
            }
            int oldSize = choices.size();
            choices = new ArrayList<String>(newChoices);
            selected = newSelected;
            if (oldSize > 0) {
                fireIntervalRemoved(this, 0, oldSize - 1);
            }
            if (!choices.isEmpty()) {
                fireIntervalAdded(this, 0, choices.size() - 1);
            }
            fireContentsChanged(this, -1, -1);
        }

        void addChoice(String choice, String before) {
            if (choices.contains(choice)) {
                return;
            }
            int at = (before != null && choices.contains(before)) ? choices.indexOf(before) : choices.size();
            choices.add(at, choice);
            fireIntervalAdded(this, at, at);
        }

        public int getSize() {
            return choices.size();
        }

        public Object getElementAt(int index) {
            return choices.get(index);
        }

        public void setSelectedItem(Object item) {
            if (item == null ? selected != null : !item.equals(selected)) {
                selected = item;
                fireContentsChanged(this, -1, -1);
            }
        }

        public Object getSelectedItem() {
            return selected;
        }
    }
}
