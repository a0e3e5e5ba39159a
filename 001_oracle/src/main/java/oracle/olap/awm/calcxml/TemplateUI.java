/*
 * Builds the Swing controls for calc templates and turns template expressions into final text by
 * filling in the values the user chose. getParamPanel lays out one label and one combo or text
 * field per existing CalcParam in a grid. getHyperPanel splits the calc's UI string at braces into
 * text labels and placeholders, and calls renderParam for each placeholder; renderParam creates
 * the control, appends the new CalcParam to the calc and wires listeners that refill dependent
 * params and call mgr.changed(). The cpanel and qualifyLabels fields are replaced by getHyperPanel
 * and then read by renderParam, the listeners and cleanup. getExpression and the related getters
 * replace each {param} token through getFullExpression and getParamValue, reading name formats
 * from XML resources through ParamValues.
 */
package oracle.olap.awm.calcxml;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dss.datautil.gui.hierLevel.HyperLinkCombo;
import oracle.dss.datautil.gui.hierLevel.HyperLinkField;
import oracle.olap.app.calcfactory.calclist.CalcNameFormat;
import oracle.olap.app.calcfactory.stringexpr.ASTStringExpr;
import oracle.olap.app.calcfactory.stringexpr.ParamValue;
import oracle.olap.app.calcfactory.stringexpr.ParseException;
import oracle.olap.app.calcfactory.stringexpr.StringExprParser;
import oracle.olap.awm.dataobject.dialog.olapi.QualifyDimension;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.SyntaxObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/* 
 * This class renders the ui for calc templates.  It displays the descriptive portion 
 * of the ui element and renders the user input based on the use of parameters, 
 * ie. { time_dimension }, in the description.
 */
public class TemplateUI {
    
    private List unpopCalcParamList = new ArrayList();
    
    private static final int DIMENSION_LIST = 1;
    private static final int BEANS_QUALIFY = 2;
    private static final int QualifyDialogUI= 2;
    /**
     * Classpath XML resources read by getCalcFormatExpression: the first supplies the name and
     * description formats, and the second supplies the name format used after a derived measure
     * with the same name but a different expression is found.
     */
    private final String CALCFORMATXML = "/oracle/olap/app/calcfactory/ui/calcs.xml";
    private final String CALCFORMATXMLNAMES = "/oracle/olap/app/calcfactory/ui/calcnames.xml";
    /**
     * Set by the constructor and nulled by cleanup; nearly every listener and expression method
     * calls it, so cleanup has to be the last call on an instance.
     */
    private CalcManager mgr = null;
    /**
     * Searched by calc name in getDependentExpression to find the expression of the calc that the
     * given calc depends on.
     */
    private List<Calc> calcsList;
    /**
     * Created in the constructor but given its toggle listener only in getQualifyCheckBox.
     */
    private JCheckBox      qualifyCheckBox;
    /**
     * Holds the HyperLabelMenu qualify links that renderParam creates for measure params;
     * getHyperPanel starts a new list, and both the check box listener and cleanup walk it.
     */
    private List qualifyLabels;
    private ActionListener qualifyActionListener;
    /**
     * Flow panel built by getHyperPanel; addHierarchyCombo and renderParam add to it, and the
     * dimension combo listener scans its named components to show or hide hierarchy text.
     */
    private JPanel cpanel;
    /**
     * Holds the label created for the most recent DIMENSION_MEMBER param.
     */
    private HyperLabel dimMemberLabel = null;

    /*
     * Constructor
     * @param aMgr Environment for the various calc dialogs.
     * @param theCalcsList List of Calcs used to look up dependent calc expressions.
     */
    public TemplateUI(CalcManager aMgr, List<Calc> theCalcsList) {
        mgr = aMgr;
        calcsList = theCalcsList;
        // The check box exists from construction so that callers can place it before any panel is
        // built.
        qualifyCheckBox = new JCheckBox();
    }
    
    /*
     * Returns the qualify checkbox that toggles the visibility of the qualify labels.
     */
    public JCheckBox getQualifyCheckBox() {
        // Each call adds one more listener and replaces the stored one; with two listeners
        // attached, one click toggles each label twice and leaves it unchanged, and cleanup
        // detaches only the listener stored last.
        qualifyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // qualifyLabels is null until getHyperPanel runs and again after cleanup, so a click
            // at those times does nothing.
            if (qualifyLabels != null){
                for (Iterator x = qualifyLabels.iterator(); x.hasNext();){
                    HyperLabelMenu menu = (HyperLabelMenu)x.next();
                    // Flips each label instead of reading the check box state, so the labels
                    // follow the box only while they all start in the same visibility.
                    menu.setVisible(!menu.isVisible());
                    }
                }
            }
        };
        qualifyCheckBox.addActionListener(qualifyActionListener);
        return qualifyCheckBox;
    }
    
    /*
     * This will return a panel with a label and an input component for each param of the calc. 
     * @param Calc The Calc described in the gui
     * @return Panel for response display 
     */
    public JPanel getParamPanel(final Calc calc) {
        // Builds a two-column grid from the params already on the calc; unlike getHyperPanel it
        // creates no CalcParams and appends none to the calc.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx= 1.0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        
        // gridy starts at -1 so that the increment at the top of each pass puts the first param on
        // row 0; every param takes one row, with its label in column 0 and its control in column
        // 1.
        gbc.gridy = -1;
        gbc.gridwidth = 1;
        
        // Rows follow the order of the calc's param list.
        List calcParams = calc.getCalcParams();
        for (Iterator it = calcParams.iterator(); it.hasNext();){
            CalcParam param = (CalcParam)it.next();
            
            gbc.gridy ++;
            
            // The label column gets weight 0 and the control column weight 1 (set below), so extra
            // width goes only to the controls.
            gbc.weightx = 0.0;
            gbc.gridx = 0;
            
            panel.add(new JLabel(param.getName()), gbc);
            Component comp = null;
            // All list-like types become combo boxes; the text and numeric types are handled by
            // the two blocks after this one.
            if (param.getType() == CalcParamType.DIMENSION || 
                    param.getType() == CalcParamType.TIME_DIMENSION ||
                    param.getType() == CalcParamType.HIERARCHY ||
                    param.getType() == CalcParamType.ATTRIBUTE ||
                    param.getType() == CalcParamType.LEVEL ||
                    param.getType() == CalcParamType.HIERARCHY_LEVEL || 
                    param.getType() == CalcParamType.HIERARCHY_LEVEL2 || 
                    param.getType() == CalcParamType.MEASURE_LIST || 
                    param.getType() == CalcParamType.TIME_MEASURE_LIST || 
                    param.getType() == CalcParamType.LIST) {
                
                // LIST choices are fixed by the param, and measure and dimension lists come from
                // the cube; measure lists without the "more measures" entry, as the form has no
                // measure chooser. Lists that mgr.dependsOn ties to a dimension are filled from
                // the dimension shown, and again when another dimension is chosen.
                if (param.getType() == CalcParamType.LIST){
                    // A LIST gets a fresh model built from its own values, so it never depends on
                    // the cube.
                    param.setModel(new DefaultComboBoxModel(param.getValues()));
                } else if ((param.getType() == CalcParamType.MEASURE_LIST ||
                            param.getType() == CalcParamType.TIME_MEASURE_LIST || 
                            param.getType() == CalcParamType.DIMENSION || 
                            param.getType() == CalcParamType.TIME_DIMENSION) && mgr != null) {
                    // Only these four types are filled from the cube, and only when mgr is set;
                    // the other list types keep whatever model the param already has until a
                    // dimension fills them.
                    param.populate(mgr.getCube());
                    if (param.getType() == CalcParamType.MEASURE_LIST || param.getType() == CalcParamType.TIME_MEASURE_LIST) {
                        // Keeps values from index 0 to length minus 1; for example, four values
                        // give a three-entry model, the last entry being the one that is dropped.
                        param.setModel(new DefaultComboBoxModel(Arrays.copyOf(param.getValues(), param.getValues().length - 1)));
                    }
                }
                
                // The plain JComboBox is replaced by a DimensionComboBox for dimension types, and
                // the listener tells the two apart with instanceof.
                comp = new JComboBox(param.getComboBoxModel());
                if (param.getType() == CalcParamType.TIME_DIMENSION || param.getType() == CalcParamType.DIMENSION ){
                    comp = new DimensionComboBox(param.getComboBoxModel());
                    // Fills the dependent params once at build time from the dimension currently
                    // chosen, so they are not empty before the user makes a choice.
                    populateDependents(calc, mgr.getObject(param.getValue()));
                }
                ((JComboBox)comp).addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // JComboBox sends both a DESELECTED and a SELECTED event for one change,
                        // so this listener runs twice and mgr.changed() is called twice per
                        // selection.
                        mgr.changed();
                        JComboBox source = (JComboBox)e.getSource();

                        // Only a dimension combo refills its dependents; for other combos the
                        // listener only marks the calc changed.
                        if (source instanceof DimensionComboBox ) {
                            String dimName = (String)source.getSelectedItem();
                            Object object = mgr.getObject(dimName);
                            if (object != null ) {
                                populateDependents(calc, object);
                            }
                        }
                    }
                });
            }
            // The text field is stored on the param so that its value can be read from it later;
            // every edit marks the calc changed.
            if (param.getType() == CalcParamType.TEXT_FIELD) {
                comp = new JTextField(param.getValueOnly());
                param.setComponent(comp);
                ((JTextField)comp).getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    public void removeUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    public void changedUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    
                });
            }
            // In this grid form the numeric types use a plain JTextField, unlike the
            // NumberTextField that renderParam builds.
            if (param.getType() == CalcParamType.NUMERIC_FIELD || param.getType() == CalcParamType.NUMBER || param.getType() == CalcParamType.DECIMAL_NUMBER) {
                comp = new JTextField(param.getValueOnly());
                param.setComponent(comp);
                ((JTextField)comp).getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    public void removeUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    public void changedUpdate(DocumentEvent e) {
                        mgr.changed();
                    }
                    
                });
            }
            
            // Column 1 with weight 1 takes the control chosen above for this param.
            gbc.gridx = 1;
            gbc.weightx = 1;
            panel.add(comp, gbc);
            
        }
        return panel;
    }
    
    /* 
     * Returns the panel used for displaying Hyperlabel Calcs.
     */
    public JPanel getHyperPanel(Calc calc) {
        
        // Every call replaces cpanel and qualifyLabels, so links from an earlier panel are no
        // longer toggled by the check box or cleaned up by cleanup.
        cpanel = new JPanel();
        qualifyLabels = new ArrayList();
        
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        cpanel.setLayout(layout);
        
        // The leading space makes the first token the text before the first brace; without it,
        // "{DIMENSION} x" would give "DIMENSION} x" as the first token and the delete below would
        // cut off the wrong characters.
        StringBuffer buffer = new StringBuffer(" " + calc.getUi());
        // A blank or whitespace-only UI string yields null instead of an empty panel, so callers
        // must check for null.
        if ( (buffer.toString().trim()).length() == 0 ){
            return null;
        }
        
        StringTokenizer tokenizer = new StringTokenizer(buffer.toString(),"{");
        // Starts an empty param list; renderParam appends each param as it is built, so the list
        // follows the order of the placeholders.
        calc.setCalcParams(new ArrayList());
        
        while(tokenizer.hasMoreTokens()){
            // Example: " Lag of {TIME_MEASURE} by {NUMBER}" gives the label " Lag of "; the body
            // TIME_MEASURE is then cut out, leaving " by {NUMBER}", and the tokenizer is rebuilt
            // on that text.
            String text = tokenizer.nextToken();
            
            if (text.trim().length() > 0) {
                JLabel lab = new JLabel(text);
                cpanel.add(lab);
            }
            
            // Removes the text token together with the brace that follows it, so the buffer then
            // starts at the placeholder body.
            buffer.delete(0, text.length() + 1);
            
            // A further token means a placeholder follows; the last text token has none, and the
            // tokenizer is not rebuilt, which ends the loop.
            if (tokenizer.hasMoreTokens()) {
                int pos1 = (new StringTokenizer(buffer.toString(), "}").nextToken()).length();
                
                // GetEndingBraceIndex counts nesting, so a body with inner braces is cut at its
                // own closing brace and not at the first '}' it meets.
                int pos = GetEndingBraceIndex(buffer.toString()) + 1;
                String parms = buffer.substring(0, pos - 1);
                buffer.delete(0, pos);

                // ui keeps the full body, including any ":KEY:POS", for the CalcParam, while parms
                // is cut down to the type name below.
                String ui = parms;
                // A placeholder body is TYPE, TYPE:KEY or TYPE:KEY:POS. KEY, for a VALUE KEY:POS,
                // is passed to renderParam as system_gen.
                StringTokenizer parmsTok = new StringTokenizer(parms, ":");
                String system_gen = "";
                String system_gen_pos = "";
                if (parmsTok.hasMoreTokens()) {
                    parms = parmsTok.nextToken();
                }
                if (parmsTok.hasMoreTokens()) {
                    system_gen = parmsTok.nextToken();
                }
                if (parmsTok.hasMoreTokens()) {
                    system_gen_pos = parmsTok.nextToken();
                }
                CalcParamType cpt = CalcParamType.valueOf(parms);
                
                if (cpt == CalcParamType.VALUE) {
                    // Example: {VALUE:LIST:2} gives system_gen "LIST:2", and {VALUE:LIST} leaves
                    // it "LIST".
                    if (!system_gen_pos.equalsIgnoreCase("")) {
                        system_gen = system_gen.concat(":").concat(system_gen_pos);
                    }
                    // A failure while rendering one placeholder is printed and skipped, so the
                    // rest of the panel is still built.
                    try {
                        renderParam(calc, new CalcParam(mgr, calc, parms, cpt, ui), parms, system_gen);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                } else {                 
                    // A placeholder whose template Param is declared as HIERARCHY is expanded from
                    // that Param's own item text by addHierarchyCombo, instead of being rendered
                    // as a single control.
                    Param param = calc.getParam(parms);
                    if (param != null && CalcParamType.valueOf(param.getType()).equals(CalcParamType.HIERARCHY)) {
                        CalcParam cparam = new CalcParam(mgr, calc, param.getType(), CalcParamType.valueOf(param.getType()), param.getType());
                        CalcParam aCalcParam = GetDimensionCalcParam(calc);
                        // Nothing is added for the hierarchy placeholder when no DIMENSION or
                        // TIME_DIMENSION param is found; otherwise its text is visible only when
                        // the chosen dimension has at least one hierarchy.
                        if (aCalcParam != null) {
                            Object aDim = mgr.getObject(aCalcParam.getValue());
                            List objs = mgr.getObjectList(aDim, CalcParamType.valueOf(param.getType()), cparam);
                            try {
                                // Exceptions from this expansion are discarded without printing,
                                // unlike the other two branches.
                                addHierarchyCombo(calc, parms, (objs.size() > 0) ? true : false);
                            } catch(Exception ex) {
                            }
                        }
                    } else {
                        CalcParam cparam = new CalcParam(mgr, calc, parms, cpt, ui);
                        try {
                            renderParam(calc, cparam, parms , system_gen);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }    
                    }
                    
                }                
            // Rebuilt because the buffer was shortened and the old tokenizer still points into the
            // original text.
            tokenizer = new StringTokenizer(buffer.toString(), "{");
            }
        }
        return cpanel;
    }
    
    /**
     * Expands a hierarchy placeholder: its text comes from the resource named by the first item's
     * text, with the item's UI params substituted, and is split at braces the same way
     * getHyperPanel splits the UI string.
     */
    private void addHierarchyCombo(Calc calc, String parms, boolean isVisible) throws Exception {
        // Only item 0 of the template Param is used; the text is looked up as a resource key.
        String tmp = ResourceUtils.getString(((Item)calc.getParam(parms).getItems().get(0)).getText());
        String extra = ((Item)calc.getParam(parms).getItems().get(0)).getUiParams();
        // Example: text "Use {X}" with extra "X=HIERARCHY" becomes "Use {HIERARCHY}", whose body
        // then names the type to render.
        StringBuffer newUi = new StringBuffer(replaceTokens(tmp, extra));
        StringTokenizer tokenizer = new StringTokenizer(newUi.toString(), "{");
        while(tokenizer.hasMoreTokens()){
            String text = tokenizer.nextToken();
                        
            if (text.trim().length() > 0) {
                JLabel lab = new JLabel(text);
                lab.setVisible(isVisible);
                // Each label is named after its own text, which the dimension combo listener later
                // searches for in the hierarchy Param's text to decide whether to show it.
                lab.setName(text);
                cpanel.add(lab);
            }
            newUi.delete(0, text.length() + 1);
            
            if (tokenizer.hasMoreTokens()) {
                int pos1 = (new StringTokenizer(newUi.toString(), "}").nextToken()).length();
                
                int pos = GetEndingBraceIndex(newUi.toString()) + 1;
                String nameStr = newUi.substring(0, pos - 1);
                newUi.delete(0, pos);
                
                // Bodies here are bare type names; no KEY or POS is read, and system_gen is passed
                // as "".
                CalcParamType cpt = CalcParamType.valueOf(nameStr);
                CalcParam cparam = new CalcParam(mgr, calc, nameStr, cpt, nameStr);
                renderParam(calc, cparam, nameStr ,"");
                tokenizer = new StringTokenizer(newUi.toString(), "{");
                
            }
        }
        
    }
    
    /**
     * extra is a comma list of KEY=VALUE pairs; each pair replaces the first "{KEY}" in tmp with
     * "{VALUE}", and later occurrences of the same key stay as they are.
     */
    private String replaceTokens(String tmp, String extra) {
        StringTokenizer tokenizer = new StringTokenizer(extra, ",");
        
        while(tokenizer.hasMoreTokens()){
            String parms = tokenizer.nextToken();
            StringTokenizer param_tokenizer = new StringTokenizer(parms, "=");
            while(param_tokenizer.hasMoreTokens()){
                String str = param_tokenizer.nextToken();
                // A pair with nothing after the '=' (such as "X=") or with no '=' at all fails
                // this length test and is skipped.
                if (parms.length() > str.length() + 1) {
                    String newVal = parms.substring(str.length() + 1, parms.length());
                    String oldVal = "{" + str + "}";
                    int pos = tmp.indexOf(oldVal);
                    if (pos >= 0) {
                        String pre = tmp.substring(0, pos);
                        String post = tmp.substring(pos + oldVal.length(), tmp.length());
                        tmp = pre + "{" + newVal + "}" + post;
                    }
                    // Consumes the value token so that the inner loop does not read it as another
                    // key.
                    param_tokenizer.nextToken();
                }
            }
        }
        
        return tmp;
    }
    
    /* Fills the params that mgr.dependsOn ties to a dimension from that dimension. */
    private void populateDependents(Calc calc, Object dimension) {
        // Called when a dimension combo is built and when its selection changes, so only params
        // that are already on the calc are refilled.
        for (Iterator x = calc.getCalcParams().iterator(); x.hasNext();){
            CalcParam param = (CalcParam)x.next();
            if (mgr.dependsOn(CalcParamType.DIMENSION, param.getType()) ){
                param.populate(dimension);
            }
        }
    }
    
    /**
     * Drops mgr, cleans up and clears the qualify links, and detaches the stored check box
     * listener; cpanel and the components in it are left as they are.
     */
    public void cleanup(){
        if (mgr != null){
            mgr = null;
        }
        if (qualifyLabels != null){
            for (Object obj: qualifyLabels){
                // Only HyperLabelMenu entries get cleanup(); the list is then cleared and dropped.
                if (obj instanceof HyperLabelMenu){
                    HyperLabelMenu menu = (HyperLabelMenu)obj;
                    menu.cleanup();
                }
            }
            qualifyLabels.clear();
            qualifyLabels = null;
        }
        if (qualifyCheckBox != null){
            // Removes only the listener stored last by getQualifyCheckBox.
            qualifyCheckBox.removeActionListener(qualifyActionListener);
            qualifyCheckBox = null;
        }
    }
    
    /**
     * Builds the control for one param, adds it to cpanel, wires its listener, appends the param
     * to the calc and then renders the params that depend on it, hidden; the param passed in is
     * returned.
     */
    private CalcParam renderParam(final Calc calc, final CalcParam param, String parms, String system_gen) throws Exception {
        
        CalcParamType.valueOf(parms);
        Component comp = null;
        
        if (param.getType() == CalcParamType.DIMENSION || 
            param.getType() == CalcParamType.TIME_DIMENSION ||
            param.getType() == CalcParamType.HIERARCHY || 
            param.getType() == CalcParamType.ATTRIBUTE ||
            param.getType() == CalcParamType.LEVEL ||  
            param.getType() == CalcParamType.HIERARCHY_LEVEL || 
            param.getType() == CalcParamType.HIERARCHY_LEVEL2 || 
            param.getType() == CalcParamType.MEASURE_LIST || 
            param.getType() == CalcParamType.TIME_MEASURE_LIST || 
            param.getType() == CalcParamType.LIST) {
            
            // A LIST starts from its own values but is refilled from the hierarchy of each
            // HIERARCHY param already on the calc, so with a hierarchy present its choices come
            // from that hierarchy.
            if (param.getType() == CalcParamType.LIST) {
                param.setModel(new DefaultComboBoxModel(param.getValues()));
                List calcParams = calc.getCalcParams();
                for (Iterator x = calcParams.iterator(); x.hasNext();) {
                    CalcParam aCalcParam = (CalcParam)x.next();
                    if( aCalcParam.getType() == CalcParamType.HIERARCHY ){
                        param.populate(mgr.getObject(aCalcParam.getValue()));
                    }
                }
                
            } else if ( ( param.getType() == CalcParamType.MEASURE_LIST || 
                          param.getType() == CalcParamType.TIME_MEASURE_LIST || 
                          param.getType() == CalcParamType.HIERARCHY ||
                          param.getType() == CalcParamType.DIMENSION ||
                          param.getType() == CalcParamType.TIME_DIMENSION ) && mgr != null) {
                // HIERARCHY is filled from the cube here and again from the dimension further
                // down, so the dimension's hierarchies are what remain.
                param.populate(mgr.getCube());
            }
            
            // The general HyperLinkCombo is replaced by a more specific subclass for dimension,
            // hierarchy and measure types; the item listener checks the subclass to decide what to
            // refill, and each type matches at most one of these blocks.
            comp = new HyperLinkCombo(param.getComboBoxModel());
            if (param.getType() == CalcParamType.TIME_DIMENSION || param.getType() == CalcParamType.DIMENSION ){
                comp = new HyperLinkDimensionCombo(param.getComboBoxModel());
                List calcParams = calc.getCalcParams();
                for (Iterator x = calcParams.iterator(); x.hasNext();){
                    CalcParam aCalcParam = (CalcParam)x.next();
                    if (aCalcParam.getType() == CalcParamType.LEVEL || 
                        aCalcParam.getType() == CalcParamType.HIERARCHY_LEVEL || 
                        aCalcParam.getType() == CalcParamType.HIERARCHY_LEVEL2 || 
                        aCalcParam.getType() == CalcParamType.HIERARCHY ||
                        aCalcParam.getType() == CalcParamType.ATTRIBUTE ) {
                        
                        // Because the new param is appended to the calc only at the end of this
                        // method, this loop reaches only params rendered before it.
                        aCalcParam.populate(mgr.getObject(param.getValue()));
                    }
                }
            }
            
            if (param.getType() == CalcParamType.HIERARCHY ){
                comp = new HyperLinkHierarchyCombo(param.getComboBoxModel());
                List calcParams = calc.getCalcParams();
                for (Iterator x = calcParams.iterator(); x.hasNext();){
                    CalcParam aCalcParam = (CalcParam)x.next();
                    if( ( aCalcParam.getType() == CalcParamType.HIERARCHY_LEVEL || 
                          aCalcParam.getType() == CalcParamType.HIERARCHY_LEVEL2 ||
                          aCalcParam.getType() == CalcParamType.LIST
                        ) ) {
                        // Hierarchy levels and LIST params already on the calc are filled from the
                        // hierarchy currently chosen.
                        aCalcParam.populate(mgr.getObject(param.getValue()));
                    }
                }
            }
            
            if ( ( param.getType() == CalcParamType.MEASURE_LIST || 
                   param.getType() == CalcParamType.TIME_MEASURE_LIST ) ){

                comp = new HyperLinkMeasureCombo(param.getComboBoxModel());
                List calcParams = calc.getCalcParams();
                for (Iterator x = calcParams.iterator(); x.hasNext();){
                    CalcParam aCalcParam = (CalcParam)x.next();
                    if( ( aCalcParam.getType() == CalcParamType.DIMENSION || 
                          aCalcParam.getType() == CalcParamType.TIME_DIMENSION ) ){
                        // Dimension params already on the calc are refilled from the measure that
                        // is selected at build time.
                        aCalcParam.populate(mgr.getObject(param.getValue()));
                        
                    }
                }
            }
            
            
            // Hierarchy, level and attribute choices come from the calc's dimension param
            // (DIMENSION first, then TIME_DIMENSION); if there is none, the cube or empty model
            // from above stays.
            if (param.getType() == CalcParamType.HIERARCHY ||
                param.getType() == CalcParamType.LEVEL ||
                param.getType() == CalcParamType.ATTRIBUTE ) {
                
                CalcParam aCalcParam = GetDimensionCalcParam(calc);
                if (aCalcParam != null) {
                    param.populate(mgr.getObject(aCalcParam.getValue()));
                }
            }
            
            // Hierarchy levels are filled from the first HIERARCHY param, when there is one.
            if (param.getType() == CalcParamType.HIERARCHY_LEVEL || param.getType() == CalcParamType.HIERARCHY_LEVEL2 ) {
                CalcParam aCalcParam = GetHierarchyCalcParam(calc);
                if (aCalcParam != null) {
                    param.populate(mgr.getObject(aCalcParam.getValue()));
                }
            }
            
            // Stored so that the param can read its selection from the component later.
            param.setComponent(comp);
            
            ((HyperLinkCombo)comp).addItemListener(new ItemListener() {
                
                public void itemStateChanged(ItemEvent e) {
                    // Skipping DESELECTED events means each change is handled once.
                    if (e.getStateChange() != ItemEvent.SELECTED){
                        return;
                    }
                    HyperLinkCombo source = (HyperLinkCombo)e.getSource();
                    String itemStr = (String)source.getSelectedItem();
                    // Dependent params are updated from this param's new value before the
                    // type-specific refreshes below.
                    processDependsParam(param, calc);
                    
                    if (source instanceof HyperLinkMeasureCombo) {
                        String measure_mess = ResourceUtils.getString("MODELER.DERIVEDMEASURE.MOREMEASURE_LABEL");
                        // The "more measures" entry is found by its localised label; the loop
                        // below treats it as the last entry of the model.
                        boolean moreMeasureSelected = e.getItem().toString().equals(measure_mess);
                        if (!moreMeasureSelected) {
                            param.setValue(e.getItem().toString());
                        } else {
                            // setSelectedItem fires this listener again with the restored measure,
                            // and that nested call takes the ordinary branch that sets the value.
                            source.setSelectedItem(param.getValue()); //reset combo to initial value
                            String dialogTitle = ResourceUtils.getString("MEASURE_SELECTION_DIALOG_TITLE");
                            List usedObjects = new ArrayList();
                            ComboBoxModel m = source.getModel();
                            // Every entry except the last one, the "more measures" entry, is
                            // passed to the dialog as the measures already listed.
                            for(int x = 0; x < m.getSize() - 1; x++) {
                                usedObjects.add((String)m.getElementAt(x));                            
                            }
                            String objName = (String)mgr.selectObjectDialog(param.getType(), mgr.getCube(), usedObjects, param.getValue());
                            // A null result leaves the combo and value on the restored measure;
                            // the dependent params are refilled in either case.
                            if (objName != null) {
                                source.setSelectedItem(objName);
                                param.setContextAndValue(objName);
                                mgr.changed();
                            }
                            // Runs on both outcomes, so the dependent params always match the
                            // measure that ends up selected.
                            populateDependParam(param.getValue(), calc, param.getType());
                        }
                    }
                    if (source instanceof HyperLinkDimensionMemberCombo && (source.getSelectedIndex() == source.getModel().getSize() - 1) ) {
                        mgr.selectObjectDialog(param.getType(), null, null, param.getValue());
                    }
                    // When the dimension changes, the hierarchy text added by addHierarchyCombo is
                    // shown only if the calc's dimension has hierarchies; then the params tied to
                    // the dimension are refilled.
                    if (source instanceof HyperLinkDimensionCombo) {
                        // The combo shows display strings, so the lookup key for that string is
                        // what is used to find the dimension object.
                        String val = param.getLookupKey(itemStr);
                        CalcParam aCalcParam = GetDimensionCalcParam(calc);
                        if (aCalcParam != null) {
                            Object aDim = mgr.getObject(aCalcParam.getValue());
                            CalcParam hier = null;
                            for (Iterator x = calc.getCalcParams().iterator(); x.hasNext();) {
                                CalcParam cparam = (CalcParam)x.next();
                                // Of the HIERARCHY params that have an expression, the last one
                                // found in the list decides which hierarchy list is fetched.
                                if (cparam.getType().equals(CalcParamType.HIERARCHY) && cparam.getExpr() != null) {
                                    hier = cparam;
                                }
                            }
                            // Only named components are checked; the labels named in
                            // addHierarchyCombo are the ones this listener shows or hides.
                            Component[] comps = cpanel.getComponents();
                            
                            if (hier != null) {
                                List objs = mgr.getObjectList(aDim, hier.getType(), hier);
                                for (int x = 0; x < comps.length; x++) {
                                    if (comps[x].getName() != null){
                                        Param act = null;
                                        for (Iterator i = calc.getParams().iterator(); i.hasNext();) {
                                            Param test = (Param)i.next();
                                            // The first template Param declared as HIERARCHY that
                                            // has a condition supplies the text against which the
                                            // label names are matched.
                                            if (CalcParamType.valueOf(test.getType()).equals(CalcParamType.HIERARCHY) && test.getCondition() != null) {
                                                act = test;
                                                break;
                                            }
                                        }
                                        if ( act != null) {
                                            String tmp = ResourceUtils.getString(((Item)act.getItems().get(0)).getText());
                                            // Example: a label named " using hierarchy " is
                                            // toggled when that string appears in the Param's
                                            // resource text, and is visible only while the
                                            // hierarchy list is non-empty.
                                            int pos = tmp.indexOf(comps[x].getName());
                                            if (pos >= 0) {
                                                if( objs.size() > 0 ){
                                                  comps[x].setVisible(true);
                                                } else {
                                                    comps[x].setVisible(false);
                                                }
                                            }
                                        }
                                    }
                                }
                                
                            }
                        }
                        
                        // Refilled with the lookup key, not the display text.
                        populateDependParam(val, calc, CalcParamType.DIMENSION);
                    }
                    // A hierarchy change refills its dependents from the displayed string
                    // directly, with no lookup step.
                    if (source instanceof HyperLinkHierarchyCombo) {
                        populateDependParam(itemStr, calc, CalcParamType.HIERARCHY);
                    }
                    // Marks the calc changed once, after all the refreshes.
                    mgr.changed();                    
                } //end of item state changed
            });
        } //end of rendering
        // A single measure is shown as a link label that starts on the first measure mgr lists for
        // the cube; clicking it opens the selection dialog.
        if (param.getType() == CalcParamType.MEASURE || param.getType() == CalcParamType.TIME_MEASURE ) {
            List objectList = mgr.getObjectList(mgr.getCube(), param.getType(), param);
            String value = "";
            // With no measures listed, the label starts with an empty value.
            if (objectList.size() > 0) {
                value = param.setContextAndValue((String)objectList.get(0));
            }
            HyperLabel selectMeasureLabel = new HyperLabel(param, value);
            param.setComponent(selectMeasureLabel);
            comp = selectMeasureLabel;
            selectMeasureLabel.addActionListener(new HyperLabelActionListener() {
                public void actionPerformed(Object obj, String newType) {
                    CalcParam param = (CalcParam)obj;
                    List objectList = mgr.getObjectList(mgr.getCube(), param.getType(), param);
                    Object result = mgr.selectObjectDialog(param.getType(), mgr.getCube(), objectList, param.getValue());
                    if (result != null) {
                        param.setContextAndValue((String)result);
                        // Qualifiers chosen for the previous measure are dropped and the qualify
                        // label is refreshed to match.
                        param.setQDRContext(null);
                        param.clearQDR();
                        param.updateQualifyLabel();
                        param.setValue((String)result);
                        // The label shows the object's name as returned by mgr.getObjectName,
                        // while the param keeps the value returned by the dialog.
                        selectMeasureLabel.setText(mgr.getObjectName((String)result));
                        Object dependObject = mgr.getObject((String)result);
                        List dependParams = calc.getCalcParams();
                        for (Iterator x = dependParams.iterator(); x.hasNext();){
                            CalcParam p = (CalcParam)x.next();
                            if (p.getType() == CalcParamType.DIMENSION || p.getType() == CalcParamType.TIME_DIMENSION){
                                // Each dimension param is refilled from the new measure, and
                                // processDependsParam then carries the change on to its own
                                // dependents.
                                p.populate(dependObject);
                                processDependsParam(p, calc);
                            }
                        }
                        mgr.changed();
                    }
                    
                }    
            }
            );
        }
        
        if (param.getType() == CalcParamType.VALUE) {
            // system_gen is KEY or KEY:POS. POS defaults to 1 and is passed on as POS - 2, as
            // getParamValue does for {TYPE:POS}, so 1 gives -1, the first KEY param. A
            // non-numeric POS throws NumberFormatException.
            StringTokenizer token = new StringTokenizer(system_gen, ":");
            String skey = "";
            Integer pos = 1;
            if (token.hasMoreTokens()) {
                skey = token.nextToken();
            }
            if (token.hasMoreTokens()) {
                pos = new Integer(token.nextToken());
            }
            
            CalcParamType cpt = CalcParamType.valueOf(skey);
            int lpos = pos.intValue() - 2;
            // Looks the key param up by type and position first, and falls back to a lookup by the
            // name KEY.
            CalcParam aCalcParam = calc.getParam(cpt, lpos);
            if ( aCalcParam == null ) {
                aCalcParam = calc.getCalcParam(skey);
            }
            // Registers this VALUE param on the key param, so processDependsParam refills and
            // shows or hides it when the key param changes.
            aCalcParam.setDependsOnParam(param);
            String skey_val = aCalcParam.getValue();
            String display = "";
            // The label text is empty unless the key param has a lookup table for its current
            // value.
            if (aCalcParam.hasLookup()) {
                display = aCalcParam.getLookupValue(skey_val);
            }
            comp = new JLabel(display);
            param.setComponent(comp);
            // Starts with the same visibility as the key param.
            param.setVisible(aCalcParam.getVisible());
        }
        
        // The member link is created only when the calc has a dimension param; otherwise no
        // control is added, but the param is still appended to the calc.
        if (param.getType() == CalcParamType.DIMENSION_MEMBER) {
            CalcParam aCalcParam = GetDimensionCalcParam(calc);
            // Members are chosen from the first hierarchy when one exists, and from the dimension
            // otherwise; the choice is made again on each click, so later changes to the hierarchy
            // are picked up.
            CalcParam hier = calc.getParam(CalcParamType.HIERARCHY, -1) ;
            if (aCalcParam != null) {
                String dohier = (hier == null ) ? aCalcParam.getValue() : hier.getValue();
                dimMemberLabel = new HyperLabel(param, "(...)");
                comp = dimMemberLabel;
                param.setComponent(comp);                
                // A click opens the member dialog, stores the result on the param and marks the
                // calc changed.
                dimMemberLabel.addActionListener(new HyperLabelActionListener() {
                    public void actionPerformed(Object source, String text) {
                        CalcParam calcParam = ((CalcParam)source);
                        CalcParam aCalcParam = GetDimensionCalcParam(calc);
                        CalcParam hier = calc.getParam(CalcParamType.HIERARCHY, -1) ;
                        if (aCalcParam != null) {
                            String dohier = (hier == null ) ? aCalcParam.getValue() : hier.getValue();
                            getMemberInfo(calcParam, dohier);
                            mgr.changed();
                        }
                    }    
                });
            }
        }
        
        // The inner text field is stored as the component so its text can be read, and the
        // hyperlink wrapper is stored as component2.
        if (param.getType() == CalcParamType.TEXT_FIELD) {
            JTextField textField = new JTextField(param.getValueOnly());
            HyperLinkField field = new HyperLinkField(textField);
            comp = field;
            // Every edit of the text marks the calc changed.
            param.setComponent(textField);
            param.setComponent2(field);
            textField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    mgr.changed();
                }
                public void removeUpdate(DocumentEvent e) {
                    mgr.changed();
                }
                public void changedUpdate(DocumentEvent e) {
                    mgr.changed();
                }
                
            });
        }
        
        // The numeric types use a NumberTextField; DECIMAL_NUMBER switches it to decimal input.
        if (param.getType() == CalcParamType.NUMERIC_FIELD || param.getType() == CalcParamType.NUMBER || param.getType() == CalcParamType.DECIMAL_NUMBER ) {
            String value = param.getValueOnly();
            // An empty stored value starts the field at 1.
            if (value == null || value.length() == 0 ){
                value = "1";                
            }
            // The stored value is parsed as an Integer; a value such as "1.5" throws
            // NumberFormatException to the caller, which in getHyperPanel prints it and skips the
            // placeholder.
            Integer val = new Integer(value);
            NumberTextField textField = new NumberTextField(val, 4);
            if (param.getType() == CalcParamType.DECIMAL_NUMBER ){
                textField.setDecimal(true);
            }
            DocumentListener dlistener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // An empty field does not mark the calc changed, so clearing the number before
                    // typing a new one reports a change only once a digit is present.
                    if (!textField.getText().isEmpty()) {
                        mgr.changed();
                    }
                }
                public void removeUpdate(DocumentEvent e) {
                    if (!textField.getText().isEmpty()) {
                        mgr.changed();
                    }
                }
                public void changedUpdate(DocumentEvent e) {
                    if (!textField.getText().isEmpty()) {
                        mgr.changed();
                    }
                }
                
            };
            
            textField.getDocument().addDocumentListener(dlistener);
            HyperLinkField2 field = new HyperLinkField2(textField, dlistener);
            comp = field;
            param.setComponent(textField);
            param.setComponent2(field);
        }
        
        // comp stays null for types that none of the blocks above handle and for a
        // DIMENSION_MEMBER with no dimension param; nothing is added to the panel then.
        if (comp != null){        
            cpanel.add(comp);

            // Measure params get a second "(...)" link, stored as component2, that opens the
            // qualify dialog and that the qualify check box shows or hides.
            if (IsMeasureType(param.getType()) ){
                // Added to qualifyLabels so that the qualify check box shows and hides it; it is
                // also stored as component2 on the param.
                HyperLabelMenu label = new HyperLabelMenu(param, "(...)");
                qualifyLabels.add(label);
                cpanel.add(label);
                param.setComponent2(label);
                
                label.addActionListener(new HyperLabelActionListener() {
                    public void actionPerformed(Object obj, String newType) {
                        CalcParam calcParam = (CalcParam)obj;
                        List qdrList = null;
                        // A List left by an earlier qualify dialog is reused; otherwise the list
                        // is rebuilt from the param's key-to-member map through
                        // mgr.getQualifyDimension and cached with setQDRContext.
                        Object qContext = calcParam.getQDRContext();
                        if (qContext != null && qContext instanceof List){
                            qdrList = (List)qContext;
                        } else {
                            qdrList = new ArrayList();
                            // Each map key is resolved with mgr.getObject and paired with its
                            // member value.
                            Map map = calcParam.getQDRMember();
                            Set keys = map.keySet();
                            for (Iterator x = keys.iterator(); x.hasNext();) {
                                String key = (String)x.next();
                                String oKey = (String)map.get(key);
                                Object olevel = mgr.getObject(key);
                                qdrList.add(mgr.getQualifyDimension(olevel, oKey, null, false));
                            }
                            calcParam.setQDRContext(qdrList);
                        }
                        
                        String context = calcParam.getValueOrContext();
                        
                        // For time measures only the non-time dimensions are offered for
                        // qualifying.
                        if (calcParam.getType() == CalcParamType.TIME_MEASURE || calcParam.getType() == CalcParamType.TIME_MEASURE_LIST) {
                            qdrList = mgr.getNonTimeDimensionsForMeasure(context, qdrList);
                        }
                        
                        // The stored qualifiers change only when the dialog reports a change; they
                        // are then rebuilt from the entries that have a member, so dimensions left
                        // without a member drop out.
                        boolean changed = mgr.qualify(context, qdrList, calcParam.getType());
                        if ( changed ) {
                            calcParam.clearQDR();
                            for (Iterator q = qdrList.iterator(); q.hasNext();) {
                                QualifyDimension dim = (QualifyDimension) q.next();
                                String key = dim.getDimension().getID();
                                if (dim.getDimensionMember() != null) {
                                    calcParam.setQDR(key, dim.getDimensionMember(), dim.getDescription());
                                }
                            }
                            calcParam.updateQualifyLabel();
                            mgr.changed();
                        }
                    }             
                });
            }
        }
        
        // Appended only after its control is built, so lookups made while building it see only
        // earlier params, and the calc's list follows rendering order.
        calc.getCalcParams().add(param);
        
        // Each non-null param in the depends-on list is rendered right after this one with a null
        // system_gen and then hidden, so it also sits in cpanel until processDependsParam shows
        // it.
        List aCalcList = param.getDependsOnParamList();
        for (Iterator l = aCalcList.iterator(); l.hasNext();) {
            CalcParam aCalcParam = (CalcParam)l.next();
            if (aCalcParam != null) {
                renderParam(calc, aCalcParam, aCalcParam.getType().toString(), null);
                aCalcParam.setVisible(false);
            }
        }
        return param;
    }
    
    /**
     * Prefers a DIMENSION param and falls back to TIME_DIMENSION; an index of -1 asks for the
     * first param of that type, as in getParamValue.
     */
    private static CalcParam GetDimensionCalcParam(Calc aCalc) {
        CalcParam aCalcParam = aCalc.getParam(CalcParamType.DIMENSION, -1);        
        if (aCalcParam == null) {
            aCalcParam = aCalc.getParam(CalcParamType.TIME_DIMENSION, -1);
        }
        return aCalcParam;
    } 
    
    /**
     * Returns the first HIERARCHY param, or null when the calc has none.
     */
    private static CalcParam GetHierarchyCalcParam(Calc aCalc) {
        return aCalc.getParam(CalcParamType.HIERARCHY, -1);
    } 
    
    /**
     * Resolves val to an object and refills each param that mgr.dependsOn ties to the given type;
     * under a hierarchy, LIST params are refilled too. An unknown val changes nothing.
     */
    private void populateDependParam(String val, Calc calc, CalcParamType type) {
        Object dependObject = mgr.getObject(val);
        if (dependObject != null) {
            List calcParams = calc.getCalcParams();
            for (Iterator x = calcParams.iterator(); x.hasNext();) {
                CalcParam p = (CalcParam)x.next();
                if (mgr.dependsOn(type, p.getType())) {
                    p.populate(dependObject);
                } else if (type == CalcParamType.HIERARCHY &&  p.getType() == CalcParamType.LIST ) {
                    p.populate(dependObject);
                }
            }
        }
    }
    
    /**
     * Opens the member dialog on the given hierarchy or dimension name, starting from the param's
     * current value.
     */
    private void getMemberInfo(CalcParam calcParam, String aCubeOrHierarchy) {
         
        String value = calcParam.getValue();
        
        Object result = mgr.selectObjectDialog(calcParam.getType(), aCubeOrHierarchy, null, value);
        
        // The dialog result is stored as the qualify context even when it is null, while the value
        // changes only for a non-null result; mgr.changed() runs either way.
        calcParam.setQDRContext(result);
        if (result != null){
            calcParam.setValue(result.toString());
        }
        mgr.changed();
    }
    
    /**
     * Walks the depends-on tree of param, deciding for each dependent, from its type and from
     * param's current value, whether to refill it and whether to show it, then recurses into that
     * dependent.
     */
    private void processDependsParam(final CalcParam param, final Calc calc) {
        
        List dependParams = param.getDependsOnParamList();
        for (Iterator x = dependParams.iterator(); x.hasNext();) {
            CalcParam dependParam = (CalcParam)x.next();
            String exprVal = param.getValue();
            if (dependParam != null) {
                if (dependParam.getType().equals(CalcParamType.VALUE)) {
                    // A visible LEVEL passes its value straight to a VALUE dependent and shows it.
                    if (param.getType().equals(CalcParamType.LEVEL) && param.getVisible()) {
                        dependParam.populate(exprVal);
                        dependParam.setVisible(true);
                    } else if (param.getType().equals(CalcParamType.LIST)) {
                        // Example: a LIST value "PARENT{HIERARCHY_LEVEL}" shows the lookup text
                        // for "PARENT"; a value without a brace refills the dependent but leaves
                        // its visibility as it was.
                        if (exprVal != null && exprVal.indexOf("{") >= 0) {
                            dependParam.populate(param.getLookupValue(exprVal.substring(0, exprVal.indexOf("{"))));
                            dependParam.setVisible(true);
                        } else {
                            dependParam.populate(param.getLookupValue(exprVal));
                        }
                    } else {
                        dependParam.setVisible(false);
                    }
                } else if (dependParam.getType().equals(CalcParamType.HIERARCHY) && param.getType().equals(CalcParamType.DIMENSION) ) {
                    // A HIERARCHY dependent of a DIMENSION is refilled from the object named by
                    // the dimension's value context.
                    dependParam.populate(mgr.getObject(param.getValueContext()));
                } else if (dependParam.getType().equals(CalcParamType.DIMENSION_MEMBER) ) {
                    // A member link is shown only for a value such as "MEMBER{...}", and the
                    // member dialog then opens at once; any other value hides it.
                    if (exprVal != null && exprVal.indexOf("{") >= 0 && exprVal.startsWith("MEMBER")) {
                        dependParam.setVisible(true);
                        CalcParam aCalcParam = GetDimensionCalcParam(calc);
                        CalcParam hier = calc.getParam(CalcParamType.HIERARCHY, -1);
                        
                        if (aCalcParam != null) {
                            String dohier = (hier == null ) ? aCalcParam.getValue() : hier.getValue();
                            getMemberInfo(dependParam, dohier);
                        }
                    } else {
                        dependParam.setVisible(false);
                    }
                } else if (exprVal != null && exprVal.indexOf("{") >= 0 ) {
                    // Takes the type name between the first pair of braces; for example
                    // "PARENT{HIERARCHY_LEVEL}" gives "HIERARCHY_LEVEL". Only a dependent of that
                    // type is filled and shown.
                    int pos1 = exprVal.indexOf("{");
                    String checkTypeStr = "";
                    if (pos1 >= 0) {
                        checkTypeStr = exprVal.substring(  pos1 + 1, exprVal.length());
                    }
                    int pos = checkTypeStr.indexOf("}");
                    if (pos >= 0) {
                        checkTypeStr = checkTypeStr.substring(0, pos);
                    }
                    
                    // When the dependent's type does not match the type named in braces, it is
                    // hidden by the setVisible call below.
                    boolean parmIsDepend = dependParam.getType() == CalcParamType.valueOf(checkTypeStr);
                    if (parmIsDepend) {
                        if ( CalcParamType.HIERARCHY_LEVEL == CalcParamType.valueOf(checkTypeStr) || CalcParamType.HIERARCHY_LEVEL2 == CalcParamType.valueOf(checkTypeStr)) {
                            String hierarchy = calc.getParam(CalcParamType.HIERARCHY, -1).getValue();
                            // Refills only an empty dependent, so a hierarchy level already chosen
                            // is kept; LEVEL and HIERARCHY are handled the same way below.
                            if (dependParam.getValue().length() == 0) {
                                dependParam.populate(mgr.getObject(hierarchy));
                            }
                        }
                        if (CalcParamType.LEVEL == CalcParamType.valueOf(checkTypeStr) || CalcParamType.HIERARCHY == CalcParamType.valueOf(checkTypeStr)) {
                            CalcParam dimension = calc.getParam(CalcParamType.DIMENSION, -1);
                            if (dimension == null) {
                                dimension = calc.getParam(CalcParamType.TIME_DIMENSION, -1);
                            }
                            String aDim = dimension.getValue();
                            if (dependParam.getValue().length() == 0) {
                                dependParam.populate(mgr.getObject(aDim));
                            }
                        }
                    }
                    dependParam.setVisible(parmIsDepend);
                } else {
                    dependParam.setVisible(false);
                }
                // Recurses even into dependents that were just hidden, so their own dependents are
                // re-evaluated as well.
                processDependsParam(dependParam, calc);
            }
        }
    }
    
    /**
     * These four types are the ones that get a qualify link in renderParam.
     */
    private static boolean IsMeasureType(CalcParamType type) {
        if ( type == CalcParamType.MEASURE_LIST ||  
             type == CalcParamType.TIME_MEASURE_LIST ||  
             type == CalcParamType.MEASURE ||  
             type == CalcParamType.TIME_MEASURE) {
            return true;
        }
        return false;
    }
    
    /**
     * Scans from just past an opening brace with depth 1 and returns the index of the brace that
     * closes it; for example "A{B}C}D" gives 5. Unbalanced text returns the length, so callers
     * take the rest of the string as the body.
     */
    private static int GetEndingBraceIndex(String str) {
        int test = 1;
        for (int x = 0; x < str.length(); x++) {
            char ich = str.charAt(x);
            if (ich == '{') {
                test ++;
            }
            if (ich == '}') {
                test --;
            }
            if (test == 0) {
                return x;
            }
        }
        return str.length();
    }
    
    
    /*
     * Gets the expression for a calc including text and outgoing calc references.
     * @param Calc
     * @return String
     */
    public String getExpression(Calc aCalc) {
        // A calc with no expression gives null, not an empty string.
        if (aCalc.getExpression() == null) {
            return null;
        }
        String expression = getFullExpression(aCalc, aCalc.getExpression());
        // A param value can itself contain {tokens}, so a second pass resolves them; tokens that
        // remain after the second pass are not resolved.
        if ( expression.indexOf("{") >= 0 ) {            
            expression = getFullExpression(aCalc, expression);
        }
        return expression;
    }
    
    /**
     * Only the first dependency's expression list is used, and each expression is resolved in two
     * passes and keeps its type; with no dependencies the list is empty.
     */
    public List<CalcExpression> getSQLEnabledExpressions(Calc aCalc){
        List<CalcExpression> resultExpressions = new ArrayList();
        if (!aCalc.getCalcDependencies().isEmpty()) {
            // The CalcExpression list is read from the first dependency, cast to CalcDependent.
            List<CalcExpression> calcExprList = ((CalcDependent)aCalc.getCalcDependencies().get(0)).getExpressions();
            for(CalcExpression calcExpr : calcExprList){
                String expression = getFullExpression(aCalc, calcExpr.getExpression());
                if ( expression.indexOf("{") >= 0 ) {            
                    expression = getFullExpression(aCalc, expression);
                }
                resultExpressions.add(new CalcExpression(calcExpr.getType(), expression));
            }
        }
        return resultExpressions;
    }
    
    /**
     * Returns "" when calcsList is empty or the calc has no dependencies; otherwise it resolves
     * the expression of the first calc in calcsList whose name matches the dependency name,
     * ignoring case.
     */
    public String getDependentExpression(Calc aCalc){
        
        if (calcsList.isEmpty()){
            return "";
        } else if(aCalc.getCalcDependencies().isEmpty()) {
            return "";
        } else {
            // With no matching calc, dependentExpression stays "", and getFullExpression turns
            // that into "".
            String lookingForType = ((CalcDependent)aCalc.getCalcDependencies().get(0)).getName();
            String dependentExpression = "";
            for (Calc c : calcsList){
                if (c.getName().equalsIgnoreCase(lookingForType)){
                    dependentExpression = c.getExpression();
                    break;
                }
            }
            // Resolved with aCalc's params, not with those of the calc whose expression was
            // copied.
            String expression = getFullExpression(aCalc, dependentExpression);
            if ( expression.indexOf("{") >= 0 ) {            
                expression = getFullExpression(aCalc, expression);
            }
            
            return expression;
        }
    }
    /*
    * getDependentMeasureDescriptions
    * this returns the name/description, longdescription and shortdescription
    * for the CalcNameFormat section of the Calc
    */
    public CalcNameFormat getDependentMeasureDescriptions(Calc aCalc) {
        // Returns null under the same two conditions as getDependentExpression; otherwise it fills
        // the name format for the first dependency's type.
        if (calcsList.isEmpty()) {
            return null;
        } else if(aCalc.getCalcDependencies().isEmpty()) {
            return null;
        } else {
            String lookingForType = ((CalcDependent)aCalc.getCalcDependencies().get(0)).getName();
            CalcNameFormat newFormat = null;
            // Read from the first XML resource only, never from the resource used for suffixed
            // names.
            newFormat = getCalcFormatExpression(lookingForType, CALCFORMATXML);
            List errors = new ArrayList();
            ASTStringExpr parseTree = null;
            ParamValues paramValues = new ParamValues(aCalc);
            try {
                parseTree = StringExprParser.getParseTree(newFormat.getDescription(), paramValues, errors);
                // Keeps the text after the first '.'; for example "CUBE.Sales Lag" gives "Sales
                // Lag", and a result with no dot is kept whole. A ParseException leaves the
                // remaining fields unparsed.
                newFormat.setDescription(parseTree.getValue().substring(parseTree.getValue().indexOf(".") + 1));
                parseTree = null;
                parseTree = StringExprParser.getParseTree(newFormat.getLongDescription(), paramValues, errors);
                newFormat.setLongDescription(parseTree.getValue().substring(parseTree.getValue().indexOf(".") + 1));
                parseTree = null;
                parseTree = StringExprParser.getParseTree(newFormat.getShortDescription(), paramValues, errors);
                newFormat.setShortDescription(parseTree.getValue().substring(parseTree.getValue().indexOf(".") + 1));
            } catch (ParseException pe) {
                //do nothing
            }
            // When the description still holds braces, all three fields are passed once through
            // getFullExpression.
            if ( newFormat.getDescription().indexOf("{") >= 0 ) {
                newFormat.setDescription(getFullExpression(aCalc, newFormat.getDescription()));
                newFormat.setLongDescription(getFullExpression(aCalc, newFormat.getLongDescription()));
                newFormat.setShortDescription(getFullExpression(aCalc, newFormat.getShortDescription()));
            }
            return newFormat;
        }
    }
    
    /*
     * Returns the given expression with each {param} replaced by its value.
     * @param Calc
     * @return String
     */
    public String getFullExpression(Calc aCalc, String calcExpression) {
        // Example: "LAG({A}, {B})" splits into "LAG(", ", " and ")"; each piece is copied, then
        // the following braced name is replaced by getParamValue's value, giving "LAG(" + value of
        // A + ", " + value of B + ")".
        StringBuffer newExpression = new StringBuffer(calcExpression);
        String expressionCopy = calcExpression;
        
        // Only braces holding letters, digits, '_', ':' or whitespace are split on.
        String[] parms = expressionCopy.split("\\{[_:A-Za-z0-9\\s]*\\}");
        // An expression that is a single token, such as "{A}", splits into no pieces at all, so
        // one empty piece is supplied to let the loop resolve the token.
        if (parms.length == 0 && expressionCopy.startsWith("{") && expressionCopy.endsWith("}") ) {
            parms = new String[1];
            parms[0] = "";
        }
        int pos = 0;
        StringBuffer expressionBlock = new StringBuffer();
        try {
            // The loop stops once the copy is used up; the last piece, after the final token, is
            // appended without a token following it.
            while(pos < parms.length && newExpression.length() > 0) {
                newExpression.delete(0, parms[pos].length());
                expressionBlock.append(parms[pos]);
                // A piece with nothing after it is the final text, and pos is not advanced, but
                // the emptied copy ends the loop.
                if (newExpression.length() > 0) { //remove the first '{'
                    newExpression.delete(0, 1);
                    StringBuffer string = new StringBuffer("");
                    while (newExpression.length() > 0 && newExpression.charAt(0) != '}') {
                        string.append(newExpression.charAt(0));
                        newExpression.delete(0, 1);
                    }                
                    //removing the ending brace
                    newExpression.delete(0, 1);
                    expressionBlock.append(getParamValue(aCalc, string));
                    pos++;
                }
            }
        } catch(java.lang.NumberFormatException nfe) {
            // An overflowing position such as "{NUMBER:99999999999}" throws from parseInt and
            // turns the whole result into "Invalid Expression".
            expressionBlock = new StringBuffer("Invalid Expression");
        }
        return expressionBlock.toString();
    }
    
    /**
     * A token is NAME or TYPE:POS. For TYPE:POS the index is POS minus 2, so "NUMBER:2" gives 0; a
     * lone all-digit token, when valueOf yields null for it, gives an index of the number minus 1.
     */
    private String getParamValue(Calc aCalc, StringBuffer param) {
        
        String expression = "";
        StringBuffer string = param;
        int tmp_pos = -1;
        StringTokenizer token = new StringTokenizer(string.toString(), ":");
        String value = "";
        CalcParamType cpt;
        if (token.countTokens() == 1) {
            value = token.nextToken();
            cpt = CalcParamType.valueOf(value);
            if (cpt == null) {
                StringBuffer val = new StringBuffer(value);
                if (value.matches("[\\d]+")) {
                    tmp_pos = Integer.parseInt(val.toString()) - 1;
                }
            }
        } else {
            value = token.nextToken();
            cpt = CalcParamType.valueOf(value);
            StringBuffer lstr = new StringBuffer(token.nextToken());
            if (lstr.toString().matches("[\\d]+")) {
                tmp_pos = Integer.parseInt(lstr.toString()) - 2;
            }
        }
        
        // Looks up by type and index first, then by the whole first part as a name; an unresolved
        // token gives "".
        CalcParam aCalcParam = aCalc.getParam(cpt, tmp_pos);
        if (aCalcParam == null) {
            aCalcParam = aCalc.getCalcParam(value);
        }
        if (aCalcParam != null) {
            // A CALC param stands for the dependent calc's measure name, built from the name
            // format and then checked against the cube's derived measures.
            if (aCalcParam.getType().equals(CalcParamType.CALC)) {
                //if reference to another calc should first grab the name:suffix from the calc
                List paramErrorList = new ArrayList();
                ASTStringExpr parseTree = null;
                ParamValues paramValues = new ParamValues(aCalc);
                // The format is chosen by the name of the first dependency, which is where the
                // dependent calc's type is read.
                String lookupNameType = ((CalcDependent)aCalc.getCalcDependencies().get(0)).getName();
                try {  
                    parseTree = StringExprParser.getParseTree( (getCalcFormatExpression(lookupNameType, CALCFORMATXML)).getName(), paramValues, paramErrorList);
                } catch (ParseException pe) {
                    return expression;
                }
                // Example: a format result "CUBE.SALES_LAG" is compared through its part after the
                // dot, "SALES_LAG", with each derived measure's name.
                expression = parseTree.getValue();
                MdmCube cube = (MdmCube)mgr.getCube();
                List measures = cube.getMeasures();
                MdmDerivedMeasure dMeasure = null;
                for (Iterator measiter = measures.iterator(); measiter.hasNext(); ){
                    MdmMeasure measure = (MdmMeasure)measiter.next();
                    if (measure instanceof MdmDerivedMeasure) {
                        MdmDerivedMeasure derivedMeasure = (MdmDerivedMeasure) measure;
                        String nameType = expression.substring(expression.indexOf(".") + 1);
                        Expression testExpression = (Expression)SyntaxObject.fromSyntax(getDependentExpression(aCalc), cube.getMetadataProvider(), cube.getOwnerName());
                        // The same name with a different expression is a clash: the suffix is
                        // raised and the name is rebuilt from the second resource; the same name
                        // with an equal expression keeps the name.
                        if (nameType.equalsIgnoreCase(  (derivedMeasure).getName())) { 
                            if (derivedMeasure.getMeasureExpression().equals(testExpression)) { 
                                //dependent name/expressions are equal 
                                //do nothing
                            } else {
                                if (paramErrorList.isEmpty()) {
                                    paramErrorList.add("unique_suffix");
                                }
                                // Each clash raises the suffix by one, so the following derived
                                // measures are compared against the new name.
                                paramValues.increaseSuffix();
                                try {
                                    parseTree = StringExprParser.getParseTree( (getCalcFormatExpression(lookupNameType, CALCFORMATXMLNAMES)).getName(), paramValues, paramErrorList);
                                }
                                catch (ParseException pe) {
                                    //do nothing
                                }
                                expression = parseTree.getValue();
                            }
                        }
                        else if (derivedMeasure.getMeasureExpression().equals(testExpression) ) {//looking for calcmgr name & description 
                            // A measure with a different name but an equal expression is reused:
                            // its cube-qualified name replaces the built one, and the scan stops.
                            expression = (cube.getName() + "." + derivedMeasure.getName());
                            dMeasure = derivedMeasure;
                            break;
                        }
                    }
                }
                // The param name chooses the output form: dependent_quoted gives "CUBE"."NAME",
                // dependent_quoted_description gives a quoted description, and
                // dependent_column_name gives the view-qualified column name.
                if (aCalcParam.getName().equalsIgnoreCase("dependent_quoted")){ //quotes are needed for sql gen
                    return quoteExpression(expression);
                }
                else if (aCalcParam.getName().equalsIgnoreCase("dependent_quoted_description")){ 
                    // A reused derived measure supplies its own description; otherwise the
                    // description format is parsed.
                    if (dMeasure != null){
                        return quoteDescriptionExpression(dMeasure.getDescription());
                    } else {
                        try {
                            parseTree = StringExprParser.getParseTree( (getCalcFormatExpression(lookupNameType, CALCFORMATXML)).getDescription(), paramValues, paramErrorList);
                        }
                        catch (ParseException pe) {
                            //do nothing
                        }
                        return quoteDescriptionExpression(parseTree.getValue());
                    }

                } else if (aCalcParam.getName().equalsIgnoreCase("dependent_column_name")){
                    // Turned into the cube's ET view name plus the part after the dot.
                    expression = getSQLName(expression);
                }
                return expression;
            } else if (aCalcParam.getName() != null) {
                if (aCalcParam.getName().equalsIgnoreCase("time_measure_quoted") ){ //quotes are needed for sql gen
                    expression = quoteExpression(aCalcParam.getExpressionValue());
                } else if (aCalcParam.getName().equalsIgnoreCase("time_measure_quoted_description") ){
                    expression = quoteMeasureDescription(aCalcParam.getExpressionValue());
                } else if (aCalcParam.getName().equalsIgnoreCase("time_measure_column_name") ) {
                    expression = getSQLName(aCalcParam.getExpressionValue());
                } else if (aCalcParam.getName().equalsIgnoreCase("dimensionExpression") || aCalcParam.getName().equalsIgnoreCase("hierarchyExpression") ) {
                   // dimensionExpression and hierarchyExpression take getEvalExpr instead of the
                   // expression value.
                   expression = aCalcParam.getEvalExpr();
                } else {
                    expression = aCalcParam.getExpressionValue();    
                }
                            
            } else {
                expression = aCalcParam.getExpressionValue();
            }
        }
        return expression;
    }
    
    /**
     * Parses the resource again on every call and reads the first CalcNameFormat under the Calc
     * whose type attribute equals lookupType.
     */
    private CalcNameFormat getCalcFormatExpression(String lookupType, String calcFormatXML){
        CalcNameFormat newFormat = null;   
        Document doc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try{
            newFormat = new CalcNameFormat();
            builder = factory.newDocumentBuilder();
            // Any failure (missing resource, no matching node, fewer than four attributes) is
            // swallowed, and the format keeps only the fields set before it.
            InputStream is = TemplateUI.class.getResourceAsStream(calcFormatXML);
            doc = builder.parse(is);
            XPathFactory xpFactory = XPathFactory.newInstance();
            XPath xpath = xpFactory.newXPath();
            
            // lookupType is placed inside a double-quoted XPath literal.
            Node format = (Node) xpath.compile("//Calc[@type=\"" + lookupType + "\"]" + "/CalcNameFormat").evaluate(doc, XPathConstants.NODE);        
            NamedNodeMap attr = format.getAttributes();
            // Attributes are read by position: 0 name, 1 description, 2 long description, 3 short
            // description.
            newFormat.setName(((Attr)attr.item(0)).getValue());
            newFormat.setDescription(((Attr)attr.item(1)).getValue());
            newFormat.setLongDescription(((Attr)attr.item(2)).getValue());
            newFormat.setShortDescription(((Attr)attr.item(3)).getValue());
        } catch(Exception ce) {
            //do nothing
        } 
        return newFormat;
    }
    /*
     * Returns the measure type of the independent measure.
     */
    public String getDependentMeasureType(Calc aCalc) {
        // Returns "" when the calc has no dependencies, and the first dependency's name otherwise.
        String type = "";
        if (aCalc.getCalcDependencies().isEmpty()) {
            return type;
        } else {
            type = ((CalcDependent)aCalc.getCalcDependencies().get(0)).getName();
        }
        return type;
    }

    /**
     * Example: "SALES_CUBE.SALES_LAG" becomes "SALES_CUBE"."SALES_LAG". The input must contain a
     * dot; without one, substring(0, -1) throws.
     */
    private String quoteExpression(String expression) {
        StringBuffer quotedExpression = new StringBuffer();
        quotedExpression.append("\"" + expression.substring(0, expression.indexOf(".")) + "\".\"" + expression.substring(expression.indexOf(".") + 1) + "\"");
        return quotedExpression.toString();
    }
    
    /**
     * Keeps only the part after the first dot and prefixes it with the cube's ET view name.
     */
    private String getSQLName(String expression) {
        StringBuffer quotedExpression = new StringBuffer();
        MdmCube cube = (MdmCube)mgr.getCube();
        quotedExpression.append(cube.getETViewName() + "." + expression.substring(expression.indexOf(".") + 1));
        return quotedExpression.toString();
    }

    /**
     * Quotes the cube's label and the part of the expression after the first dot.
     */
    private String quoteDescriptionExpression(String expression) {
        StringBuffer quotedExpression = new StringBuffer();
        MdmCube cube = (MdmCube)mgr.getCube();
        // An empty cube description falls back to the cube name.
        String cubeName = (!"".equals(cube.getDescription()))?   cube.getDescription() : cube.getName();
        quotedExpression.append("\"" + cubeName + "\".\"" + expression.substring(expression.indexOf(".") + 1) + "\"");
        return quotedExpression.toString();
    }
    
    /**
     * Builds a quoted pair of cube label and measure label, each taken from the description, or
     * from the name when the description is empty.
     */
    private String quoteMeasureDescription(String expression) {
        StringBuffer quotedExpression = new StringBuffer();
        MdmCube cube = (MdmCube)mgr.getCube();
        // The measure is found on the cube by the part after the first dot.
        MdmMeasure measure = cube.getMeasure(expression.substring(expression.indexOf(".") + 1));
        String cubeName = (!"".equals(cube.getDescription()))?   cube.getDescription() : cube.getName();
        String measureName = (!"".equals(measure.getDescription()))? measure.getDescription() : measure.getName();
        quotedExpression.append("\"" + cubeName + "\".\"" + measureName + "\"");
        return quotedExpression.toString();
    }
    
    /*
     * ParamValue implementation that resolves the tokens of the calc name format 
     * expressions to the values of the calc params.
     */
    class ParamValues implements ParamValue {
        private Calc calc;
        /**
         * Maps each format token name to the param name that getParamValue resolves; for example
         * measure_name resolves through time_measure.
         */
        private HashMap<String, String> tokens;
        /**
         * Starts at 0 and is raised by getParamValue each time a name clash is found.
         */
        private int suffix;
        public ParamValues(Calc calc) {
            this.calc = calc;
            tokens = new HashMap();
            //map the template tokens to the matching param names
            tokens.put("measure_name", "time_measure");
            tokens.put("period", "number");
            tokens.put("unique_suffix", "" + suffix);
            tokens.put("measure_short_description", "time_measure");
            tokens.put("measure_description", "time_measure");
            tokens.put("measure_long_description", "time_measure");
            tokens.put("hierarchy_level", "hierarchy");
            tokens.put("hierarchy_level_name", "hierarchy_level2");
            tokens.put("hierarchy_level_description", "hierarchy_level2");
            tokens.put("within_name", "within");
        }
        
        public void increaseSuffix(){
            suffix = suffix + 1;
        }
        
        /**
         * unique_suffix is answered from the counter; every other name goes through the token map.
         */
        public String getValue(String name) {
            if (name.equalsIgnoreCase("unique_suffix")) {
                 return "" + suffix;           
            }
            // A name missing from the map gives a null lookup here.
            String value = getParamValue(calc, new StringBuffer(tokens.get(name)));
            if (value.indexOf("{") >= 0 ){ // the value refers to another param, so resolve that one
                // Example: a value "x{NAME}y" is replaced by NAME's value after its first dot, so
                // "CUBE.SALES" gives "SALES", and the text around the braces is dropped.
                String fullname = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
                String fullvalue = getParamValue(calc, new StringBuffer(fullname));
                value = fullvalue.substring(fullvalue.indexOf(".") + 1);
            }
            return value;
        }
    }
    
}
