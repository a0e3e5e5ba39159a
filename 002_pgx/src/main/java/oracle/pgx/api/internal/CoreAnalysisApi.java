/*
 * Declares the asynchronous calls for compiling, listing, describing, running and destroying
 * analyses within a session. Each method takes the session id first and hands its result back
 * inside a PgxFuture, so callers wait on or chain the future instead of getting a value directly.
 */
package oracle.pgx.api.internal;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.pgx.api.GmCompilerOptimization;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicSet;

public interface CoreAnalysisApi {

    /**
     * Only the contract is fixed here; the createNew, debugMode and save flags and the list of
     * enabled optimizations are passed as given to whichever implementation serves the session.
     */
    PgxFuture<CompilationResult> createAnalysis(String sessionId, String analysisType, boolean createNew,
                                                List<GmCompilerOptimization> enabledOptimizations, boolean debugMode,
                                                boolean save);

    PgxFuture<Set<String>> getAvailableAnalysisIds(String sessionId);

    PgxFuture<Collection<CompiledProgramMetaData>> getAvailableAnalyses(String sessionId);

    PgxFuture<CompiledProgramMetaData> getAnalysisMetaData(String sessionId, String analysisName);

    <T> PgxFuture<AnalysisResult<T>> runAnalysis(String sessionId, String analysisName,
                                                       Argument[] arguments, Class<T> resultType,
                                                       WorkloadCharacteristicSet extraWorkloadCharacteristics);

    PgxFuture<Void> destroyAnalysis(String sessionId, String analysisName, boolean force);
}
