/*
 * Carries the inputs for creating an analysis: the source code to compile, the compiler
 * optimizations to switch off, and the parallel, verbose and overwrite flags.
 */
package oracle.pgx.common.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.GmCompilerOptimization;

/**
 * Represents the parameters required for creating an analysis
 */
@XmlRootElement
public class CreateAnalysisRequest extends UnsafeHttpMethodRequest {

    public String code;
    public List<GmCompilerOptimization> disabledOptimizations;
    public boolean parallel;
    public boolean verbose;
    public boolean overwrite;
}
