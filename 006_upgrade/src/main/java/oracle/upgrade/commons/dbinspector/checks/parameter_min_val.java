/*
 * Flags memory-sizing parameters and processes whose in-memory value and during-upgrade PFile
 * value are both below their minimum, and raises them in the PFile as a fixup. getMemParams
 * supplies the fixed list of nine parameters from the engine, and memParamValue reads the PFile
 * copy in bytes. checkCode reports the offending ones as a '#'-separated table. fixUpCode walks
 * the same list and writes minimum values into both the during-upgrade and after-upgrade PFile
 * scopes. Parameters still at their default are skipped by both methods, except processes.
 */
package oracle.upgrade.commons.dbinspector.checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.Check;
import oracle.upgrade.commons.dbinspector.ChecksEngine;
import oracle.upgrade.commons.io.PFileOperation;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.Parameter;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "checkdev1", fixable = true, lastModified = "01/11/19")
public class parameter_min_val extends Check {

    /**
     * Sets up a fixable PRECHECKS warning with a serial fixup, PDBCompatible false and both
     * version limits set to NONE.
     */
    public parameter_min_val(ChecksEngine engine) {
        super(engine);
        this.PDBCompatible = false;
        this.fixable = true;
        this.minIncVersion = "NONE";
        this.maxExcVersion = "NONE";
        this.introducedInRelease = "18";
        this.stage = Stage.PRECHECKS;
        this.severity = Severity.WARNING;
        this.serialFixUp = true;



    }

    @Override
    public Action checkCode(String oh, String conName) throws Exception {

        List<String> minValueParams = new ArrayList<String>();

        // The order of getMemParams fixes the row order of the report.
        for (Parameter cParam : getMemParams(conName)) {

            StringBuilder buffer = new StringBuilder();

            // processes is examined even when it is at its default.
            if (engine.parameterIsDefault(cParam.getName()) && !cParam.getName().equalsIgnoreCase("processes")) {
                continue; // default values are skipped, except for processes
            }

            String paramValueStr = cParam.getValue();

            // A null value counts as 0, so it is below any positive minimum and the outcome rests
            // on the PFile value alone.
            long pValue = 0;
            if (paramValueStr != null) {
                // The value must be a plain decimal integer, or Long.parseLong throws
                // NumberFormatException out of checkCode.
                pValue = Long.parseLong(cParam.getValue());
            }

            long paramValueInPFile = memParamValue(cParam.getName(), PFileScope.DURING_UPGRADE);

            // Both values must be below the minimum, so a PFile already raised by the fixup clears
            // the warning. For example, with minimum 100, memory value 50 and PFile value 200, the
            // parameter is not reported.
            if (pValue < cParam.getMinValue() && paramValueInPFile < cParam.getMinValue()) {
                // The '*' marker goes only on parameters other than processes, in a non-CDB or in
                // CDB$ROOT. A row reads marker#name#current#minimum, e.g.
                // "*#sga_target#1000#2000".
                if ((engine.getUpgradeConfig().isCdb() && !conName.equals("CDB$ROOT"))
                        && !cParam.getName().equalsIgnoreCase("processes")) {
                    // Non-root container of a CDB: no '*' marker
                    buffer.append(" #");
                } else if (cParam.getName().equalsIgnoreCase("processes")) {
                    // processes never gets the '*' marker
                    buffer.append(" #");
                } else {
                    buffer.append("*#");
                }
                buffer.append(cParam.getName()).append("#");
                buffer.append(cParam.getValue()).append("#");
                buffer.append(cParam.getMinValue());
                minValueParams.add(buffer.toString());
            }

        }

        // An empty list means every parameter met its minimum.
        if (minValueParams.size() == 0) {
            return Action.newJavaResult("SUCCESS");
        }

        // The header starts with '#', leaving an empty heading over the marker column.
        String result = engine.val("C_ORACLE_VERSION_REPORT") + "#"
                + engine.serializeTable(minValueParams, "#", "#Parameter#Currently#"+ "minimum");



        return Action.newJavaResult(result);

    }

    /**
     * Memory-related parameters and processes checked against their minimum values.
     * @param conName 
     * @return Parameter's list
     */
    private List<Parameter> getMemParams(String conName) {
        // Each name is looked up separately in engine.getAllParameters(), and the list keeps this
        // fixed order.
        Parameter db_cache_size = this.engine.getAllParameters().get("db_cache_size");
        Parameter java_pool_size = this.engine.getAllParameters().get("java_pool_size");
        Parameter shared_pool_size = this.engine.getAllParameters().get("shared_pool_size");
        Parameter large_pool_size = this.engine.getAllParameters().get("large_pool_size");
        Parameter streams_pool_size = this.engine.getAllParameters().get("streams_pool_size");
        Parameter pga_aggregate_target = this.engine.getAllParameters().get("pga_aggregate_target");
        Parameter sga_target = this.engine.getAllParameters().get("sga_target");
        Parameter memory_target = this.engine.getAllParameters().get("memory_target");
        Parameter processes = this.engine.getAllParameters().get("processes");

        return Arrays.asList(db_cache_size, java_pool_size, shared_pool_size, large_pool_size,
                streams_pool_size, pga_aggregate_target, sga_target, memory_target, processes);
    }

    private long memParamValue(String paramName, PFileScope scope) throws Exception {


        // The raw PFile text is trimmed so the anchored quote pattern below can match.
        String pfileValue = this.engine.getParamFromPFile(paramName, scope).trim();

        // Strip surrounding single quotes from the PFile value
        Pattern numbers = Pattern.compile("^'(.+)'$");
        Matcher matcher = numbers.matcher(pfileValue);

        // One pair of surrounding single quotes is removed, e.g. "'512M'" becomes "512M" before
        // convertToBytes.
        if (matcher.find()) {
            pfileValue = matcher.group(1);
        }

        return engine.convertToBytes(pfileValue);

    }


    @Override
    public Action fixUpCode(String oh, String conName, boolean run) throws Exception {
        String parameter = null;
        String value = null;

        // When run is false nothing is written, and an empty Java fix is still returned.
        if (run) {
            for (Parameter cParam : getMemParams(conName)) {
                if (engine.parameterIsDefault(cParam.getName()) && !cParam.getName().equalsIgnoreCase("processes")) {
                    continue; // default values are skipped, except for processes
                }

                String paramValueStr = cParam.getValue();

                long pValue = 0;
                if (paramValueStr != null) {
                    pValue = Long.parseLong(cParam.getValue());
                }



                // Only the in-memory value is compared here, not the PFile value.
                if (pValue < cParam.getMinValue()) {
                    parameter = cParam.getName();
                    if (cParam.getName().equalsIgnoreCase("processes")) {
                        // processes gets 10% headroom rounded up, e.g. minimum 155 gives
                        // ceil(170.5) = 171. Other parameters get exactly their minimum.
                        value = String.valueOf((int) Math.ceil(cParam.getMinValue() * 1.1));
                    } else {
                        value = String.valueOf(cParam.getMinValue());
                    }
                    // The same value is written to both scopes with UPDATE_IF_GREATER.
                    this.engine.fixUpPfile(parameter, value, PFileOperation.UPDATE_IF_GREATER, PFileScope.DURING_UPGRADE);
                    this.engine.fixUpPfile(parameter, value, PFileOperation.UPDATE_IF_GREATER, PFileScope.AFTER_UPGRADE);
                }
            }
        }

        return Action.newJavaFix();
    }

}
