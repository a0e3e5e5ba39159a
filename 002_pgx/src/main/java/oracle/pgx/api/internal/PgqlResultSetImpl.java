/*
 * Wraps a server-side PGQL result set, described by a proxy, and offers three ways to read it. One
 * way is iterators over all rows. Another is a JDBC-like cursor that loads one row at a time with
 * proxy.getResultRow and serves typed getters with 1-based columns or variable names. The third
 * prints an ASCII table. The cursor state (cursor, row) and the closed flag are shared by all of
 * these. After close() the iterators' hasNext and every cursor operation throw.
 */
package oracle.pgx.api.internal;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.PrintStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.PgqlResult;
import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxEdge;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxResult;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.api.ResultImpl;
import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.internal.PgxFrameImpl;
import oracle.pgx.common.util.ErrorMessages;

public class PgqlResultSetImpl extends ApiObject implements PgqlResultSet {
    /**
     * Text printed and measured in place of a null cell value, so column widths and the printed
     * text agree.
     */
    private static final String NULL_STRING = "<null>";
    /**
     * Row limit used by the no-argument print(), which is also the only caller that enables the
     * truncation footer.
     */
    private static final long DEFAULT_PRINT_LIMIT = 1000;

    private final Core core;
    private final PgxSession session;
    private final PgxGraph graph;
    private final PgqlResultSetProxy proxy;
    /**
     * Maps each result element's variable name to its 0-based column position. If two elements
     * share a name, the later position overwrites the earlier one.
     */
    private final Object2IntMap<String> resultElementsMap;

    /**
     * Set by close(). It is checked by the iterators' hasNext and by every cursor navigation and
     * getter.
     */
    private boolean closed;

    /**
     * Cursor position with JDBC-style meaning: 0 is before the first row, 1..getNumResults() are
     * rows, and getNumResults()+1 is after the last row.
     */
    private long cursor = 0;
    /**
     * Row loaded for the current cursor position, or null when the cursor is before the first or
     * after the last row; validityCheck rejects getters while this is null.
     */
    private ResultImpl row = null;

    public PgqlResultSetImpl(Core core, PgxGraph graph, PgqlResultSetProxy proxy) {
        this(core, graph.getSession(), graph, proxy);
    }

    public PgqlResultSetImpl(Core core, PgxSession session, PgxGraph graph, PgqlResultSetProxy proxy) {
        this.core = core;
        this.session = session;
        this.graph = graph;
        this.proxy = proxy;

        this.resultElementsMap = new Object2IntOpenHashMap<>();
        List<? extends PgqlResultElement> resultElements = proxy.getResultElements();
        // Fills the name-to-position map once at construction, so name lookups in the getters need
        // no scan of the element list.
        for (int i = 0; i < proxy.getResultElements().size(); i++) {
            resultElementsMap.put(resultElements.get(i).getVarName(), i);
        }
    }

    @Override
    public String getId() {
        return proxy.getId();
    }

    @Override
    public PgxGraph getGraph() {
        return graph;
    }

    @Override
    @Deprecated
    public Iterable<PgqlResult> getResults() {
        // Adapts the proxy's raw List<Object> rows into PgqlResult objects. Each call starts a
        // fresh pass over the proxy's rows, independent of the cursor.
        return new PgqlResultIterable(proxy.getResults());
    }

    @Override
    public List<? extends PgqlResultElement> getPgqlResultElements() {
        return proxy.getResultElements();
    }

    @Override
    public long getNumResults() {
        return proxy.getNumResults();
    }

    /**
     * Exposes the shared map itself rather than a copy, so changes made through it affect name
     * lookups in this result set.
     */
    public Object2IntMap<String> getPgqlResultElementsMap() {
        return this.resultElementsMap;
    }

    @Override
    public String toString() {
        return toString(
                entry("graph", getGraphName()),
                entry("numResults", getNumResults())
        );
    }

    private String getGraphName() {
        return (graph == null ? NULL_STRING : graph.getName());
    }

    @Override
    public PgqlResultSet print(PrintStream printStream, long numResults, int from) {
        print(printStream, numResults, from, false);
        return this;
    }

    @Override
    public PgqlResultSet print() {
        print(System.out, DEFAULT_PRINT_LIMIT, 0, true);
        return this;
    }

    /**
     * Makes two passes over the same rows. The first pass widens each column to its longest cell
     * or header. The second pass prints the cells padded to those widths. Rows start at the
     * 0-based offset from, and at most numResults rows are printed.
     */
    private void print(PrintStream printStream, long numResults, int from, boolean truncate) {
        final int numElements = getPgqlResultElements().size();

        // Each column starts at the length of its variable name, so the header always fits even
        // when there are no rows.
        int[] columnWidth = new int[numElements];
        for (int i = 0; i < numElements; i++) {
            int length = getPgqlResultElements().get(i).getVarName().length();
            if (length > columnWidth[i]) {
                columnWidth[i] = length;
            }
        }

        // determine column widths
        Iterator<PgqlResult> results = getResults().iterator();
        // Advances both passes past the first from rows, so the widths are computed over exactly
        // the rows that are printed later.
        for (int i=0; i<from; i++) {
            results.next();
        }
        for (int i = 0; results.hasNext() && i < numResults; i++) {
            PgqlResult result = results.next();
            for (int j = 0; j < numElements; j++) {
                Object elem = result.get(j);
                int length = getLengthOfElem(elem);
                if (length > columnWidth[j]) {
                    columnWidth[j] = length;
                }
            }
        }

        // Each column adds its width plus 3 (a leading space and a trailing " |"), and the -1
        // drops one character so the table spans the width between the outer "+" marks. For
        // example, widths 4 and 5 give -1+7+8 = 14 dashes, and a data line is "|" + 7 + 8 = 16
        // characters, the same as "+"+14+"+".
        int totalWidth = -1;
        for (int i = 0; i < numElements; i++) {
            totalWidth += columnWidth[i] + 3;
        }

        String truncationMessage = "";
        // Truncation applies only when the caller asked for it and there are more rows than the
        // limit. The rows skipped by from do not affect this test.
        if (truncate && getNumResults() > numResults) {
            // The reported count is the total minus DEFAULT_PRINT_LIMIT. This matches numResults
            // only because print() is the sole caller with truncate set.
            truncationMessage = "... truncated " + (getNumResults() - DEFAULT_PRINT_LIMIT) + " rows ...";

            int columnNum = 0;
            // Widens the columns one character at a time, round-robin, until the table is as wide
            // as the message. For example, a width of 14 and a 26-character message add 6 to each
            // of two columns. With no columns, only totalWidth grows.
            while (totalWidth < truncationMessage.length()) {
                if (columnWidth.length > 0) {
                    columnWidth[columnNum]++;
                    columnNum = (columnNum + 1) % columnWidth.length;
                }
                totalWidth ++;
            }
        }

        printHorizontalLine(printStream, totalWidth);
        printStream.print("|");

        // With no columns, totalWidth is -1 unless the truncation message widened it. The header
        // then prints "||", which lines up with the "++" border.
        if (numElements == 0) {
            for (int i=0; i<totalWidth; ++i) {
                printStream.print(" ");
            }
            printStream.print("|");
        } else {
            for (int i = 0; i < numElements; i++) {
                printElem(printStream, getPgqlResultElements().get(i).getVarName(), columnWidth[i]);
            }
        }
        printStream.println();
        printHorizontalLine(printStream, totalWidth);

        // Takes a fresh iterator for the second pass, because the first pass has already used up
        // the earlier one.
        results = getResults().iterator();
        for (int i = 0; i<from; i++) {
            results.next();
        }
        for (int i = 0; results.hasNext() && i < numResults; i++) {
            printStream.print("|");
            PgqlResult result = results.next();
            if (numElements == 0) {
                for (int j = 0; j<totalWidth; ++j) {
                    printStream.print(" ");
                }
                printStream.print("|");
            } else {
                for (int j = 0; j < numElements; j++) {
                    Object elem = result.get(j);
                    printElem(printStream, elem, columnWidth[j]);
                }
            }
            printStream.println();
        }

        // In the truncated case, the dotted message line takes the place of the closing border.
        if (truncate && getNumResults() > numResults) {
            printTruncationMessage(printStream, totalWidth, truncationMessage);
        } else {
            printHorizontalLine(printStream, totalWidth);
        }
    }

    /**
     * Centres the message in a line of tableWidth characters between "+" marks and fills both
     * sides with dots. Any odd leftover dot goes after the message. For example, width 30 and a
     * 26-character message give 2 dots before and 2 after.
     */
    private void printTruncationMessage(PrintStream printStream, int tableWidth, String truncationMessage) {
        String before = "";
        // The integer division happens before Math.floor, so floor has no further effect. A
        // message wider than the table gives a non-positive bound and no dots.
        for (int j = 0; j< Math.floor((tableWidth-truncationMessage.length())/2); j++) {
            before += ".";
        }
        String after = "";
        for (int j = 0; j< tableWidth-before.length()-truncationMessage.length(); j++) {
            after += ".";
        }
        printStream.print("+" + before + truncationMessage + after + "+");
        printStream.println();
    }


    @Override
    public PgxFuture<PgxFrame> toFrameAsync() {
        // Asks the server to build a frame from this result set, identified by session and
        // result-set id, and wraps the returned metadata asynchronously. The current cursor
        // position plays no part.
        return core.createFrameFromPgqlResult(session.getId(), proxy.getId())
                .thenApply(frameMetaData -> new PgxFrameImpl(session, core, frameMetaData));
    }

    @Override
    public void close() {
        // The flag is set before the server call, so this object refuses further cursor and
        // iteration use even if destruction fails.
        closed = true;
        // Blocks until the server has destroyed the result set.
        core.destroyPgqlResultSet(session.getId(), proxy.getId()).join();
    }

    @Override
    public void destroy() throws InterruptedException, ExecutionException {
        close();
    }

    /**
     * Measures a cell by its printed text, using the null placeholder for null, so widths match
     * what printElem writes.
     */
    private int getLengthOfElem(Object elem) {
        if (elem == null) {
            return NULL_STRING.length();
        }
        return elem.toString().length();
    }

    private void printElem(PrintStream printStream, Object elem, int columnWidth) {
        int length = getLengthOfElem(elem);

        printStream.print(" ");
        if (elem == null) {
            printStream.print(NULL_STRING);
        } else {
            printStream.print(elem.toString());
        }
        // Pads the cell with spaces up to the column width. Cells are never longer than the width,
        // because the widths were computed from the same rows.
        for (int i=length; i< columnWidth; i++) {
            printStream.print(" ");
        }
        printStream.print(" |");
    }

    private void printHorizontalLine(PrintStream printStream, int length) {
        printStream.print("+");
        for (int i=0; i < length; i++) {
            printStream.print("-");
        }
        printStream.println("+");
    }

    /**
     * Iterable view used by getResults(). Each iterator() call asks the proxy iterable for a new
     * underlying iterator.
     */
    private class PgqlResultIterable implements Iterable<PgqlResult> {
        private final Iterable<List<Object>> proxyIterable;

        public PgqlResultIterable(Iterable<List<Object>> proxyIterable) {
            this.proxyIterable = proxyIterable;
        }

        @Override
        public Iterator<PgqlResult> iterator() {
            return new PgqlResultIterator(this.proxyIterable.iterator());
        }
    }

    /**
     * Adapts raw rows to PgqlResult. Only hasNext checks the closed flag, so callers are expected
     * to call hasNext before next.
     */
    private class PgqlResultIterator implements Iterator<PgqlResult> {
        private final Iterator<List<Object>> proxyIterator;

        public PgqlResultIterator(Iterator<List<Object>> proxyIterator) {
            this.proxyIterator = proxyIterator;
        }

        @Override
        public boolean hasNext() {
            checkNotClosed();
            return this.proxyIterator.hasNext();
        }

        @Override
        public PgqlResult next() {
            List<Object> rawResult = this.proxyIterator.next();
            return new PgqlResult(PgqlResultSetImpl.this, rawResult);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Same adapter as PgqlResultIterator, but it produces ResultImpl objects for the PgxResult
     * iteration used by iterator().
     */
    private class PgxResultIterator implements Iterator<PgxResult> {
        private final Iterator<List<Object>> proxyIterator;

        public PgxResultIterator(Iterator<List<Object>> proxyIterator) {
            this.proxyIterator = proxyIterator;
        }

        @Override
        public boolean hasNext() {
            checkNotClosed();
            return this.proxyIterator.hasNext();
        }

        @Override
        public PgxResult next() {
            List<Object> rawResult = this.proxyIterator.next();
            return new ResultImpl(PgqlResultSetImpl.this, rawResult);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException(ErrorMessages.getMessage("PGQL_RESULTSET_CLOSED"));
        }
    }

    /**
     * Same check as checkNotClosed, but it throws the checked PgqlException used by the cursor API
     * instead of IllegalStateException.
     */
    private void checkNotClosedPgqlException() throws PgqlException {
        if (closed) {
            throw new PgqlException(ErrorMessages.getMessage("PGQL_RESULTSET_CLOSED"));
        }
    }

    /**
     * Run before every typed getter. It requires an open result set, a current row and a 1-based
     * column between 1 and the element count. For example, with 3 columns, 0 and 4 are rejected.
     */
    private void validityCheck(int columnNumber) throws PgqlException {
        checkNotClosedPgqlException();
        if (row == null) {
            throw new PgqlException(ErrorMessages.getMessage("INVALID_ROW"));
        }
        if (columnNumber < 1 || columnNumber > getPgqlResultElements().size()) {
            throw new PgqlException(ErrorMessages.getMessage("INVALID_COLUMN", columnNumber, getPgqlResultElements().size()));
        }
    }

    /**
     * Turns a variable name into the 1-based column number the index getters expect, by adding 1
     * to the stored 0-based position.
     */
    private int getColumnNumber(String elementName) throws PgqlException {
        try {
            return resultElementsMap.get(elementName) + 1;
        } catch (Exception e) {
            throw new PgqlException(ErrorMessages.getMessage("COLUMN_NAME_DOES_NOT_EXIST", elementName), e);
        }
    }

    /**
     * Central cursor move. Targets below 1 snap to position 0 and targets above getNumResults()
     * snap to getNumResults()+1; both clear the row and return false. Only targets inside the
     * range fetch a row from the server. For example, with 3 rows, target 7 leaves the cursor at
     * 4.
     */
    private boolean updateCursor(long cursor) throws PgqlException {
        checkNotClosedPgqlException();
        if (cursor < 1) {
            this.cursor = 0;
            this.row = null;
            return false;
        }
        if (cursor > getNumResults()) {
            this.cursor = getNumResults() + 1;
            this.row = null;
            return false;
        }
        this.cursor = cursor;
        // Fetches only the requested row, so cursor navigation does not load the other rows.
        List<Object> rawResults = proxy.getResultRow(cursor);
        this.row = new ResultImpl(this, rawResults);
        return true;
    }

    public void beforeFirst() throws PgqlException {
        updateCursor(0);
    }

    public void afterLast() throws PgqlException {
        updateCursor(getNumResults() + 1);
    }

    public boolean first() throws PgqlException {
        return updateCursor(1);
    }

    public boolean last() throws PgqlException {
        return updateCursor(getNumResults());
    }

    /**
     * Negative rows count from the end. For example, with 5 rows, -1 maps to 5+1-1 = 5 (the last
     * row), and -6 maps to 0 (before the first row, returns false). A row of 0 also goes before
     * the first row.
     */
    public boolean absolute(long row) throws PgqlException {
        if (row < 0) {
            return updateCursor(getNumResults() + 1 + row);
        } else {
            return updateCursor(row);
        }
    }

    /**
     * Moves from the current, possibly clamped, position. For example, from after-last (N+1),
     * relative(-1) lands on row N.
     */
    public boolean relative(long rows) throws PgqlException {
        return updateCursor(cursor + rows);
    }

    /**
     * Starting from the initial position 0, the first call lands on row 1 and returns true; once
     * the end is reached, it returns false and the cursor stays at N+1.
     */
    public boolean next() throws PgqlException {
        return updateCursor(cursor + 1);
    }

    public boolean previous() throws PgqlException {
        return updateCursor(cursor - 1);
    }

    /**
     * Iteration reads all rows through the proxy, independent of the cursor. It fails in hasNext
     * once the result set is closed.
     */
    @Override
    public Iterator<PgxResult> iterator() {
        return new PgxResultIterator(proxy.getResults().iterator());
    }

    /**
     * Index getters validate the 1-based column and current row, then pass the same 1-based index
     * to the loaded row's typed accessor. Conversion is done entirely by that accessor.
     */
    public Object getObject(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getObject(elementIdx);
    }

    /**
     * Name getters first resolve the name to a 1-based column number and then use the index form,
     * so they get the same validation.
     */
    public Object getObject(String elementName) throws PgqlException {
        return getObject(getColumnNumber(elementName));
    }

    public String getString(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getString(elementIdx);
    }

    public String getString(String elementName) throws PgqlException {
        return getString(getColumnNumber(elementName));
    }

    public Integer getInteger(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getInteger(elementIdx);
    }

    public Integer getInteger(String elementName) throws PgqlException {
        return getInteger(getColumnNumber(elementName));
    }

    public Long getLong(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getLong(elementIdx);
    }

    public Long getLong(String elementName) throws PgqlException {
        return getLong(getColumnNumber(elementName));
    }

    public Float getFloat(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getFloat(elementIdx);
    }

    public Float getFloat(String elementName) throws PgqlException {
        return getFloat(getColumnNumber(elementName));
    }

    public Double getDouble(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getDouble(elementIdx);
    }

    public Double getDouble(String elementName) throws PgqlException {
        return getDouble(getColumnNumber(elementName));
    }

    public Boolean getBoolean(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getBoolean(elementIdx);
    }

    public Boolean getBoolean(String elementName) throws PgqlException {
        return getBoolean(getColumnNumber(elementName));
    }

    public Set<String> getVertexLabels(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getVertexLabels(elementIdx);
    }

    public Set<String> getVertexLabels(String elementName) throws PgqlException {
        return getVertexLabels(getColumnNumber(elementName));
    }

    public LocalDate getDate(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getDate(elementIdx);
    }

    public LocalDate getDate(String elementName) throws PgqlException {
        return getDate(getColumnNumber(elementName));
    }

    public LocalTime getTime(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getTime(elementIdx);
    }

    public LocalTime getTime(String elementName) throws PgqlException {
        return getTime(getColumnNumber(elementName));
    }

    public LocalDateTime getTimestamp(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getTimestamp(elementIdx);
    }

    public LocalDateTime getTimestamp(String elementName) throws PgqlException {
        return getTimestamp(getColumnNumber(elementName));
    }

    public OffsetTime getTimeWithTimezone(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getTimeWithTimezone(elementIdx);
    }

    public OffsetTime getTimeWithTimezone(String elementName) throws PgqlException {
        return getTimeWithTimezone(getColumnNumber(elementName));
    }

    public OffsetDateTime getTimestampWithTimezone(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getTimestampWithTimezone(elementIdx);
    }

    public OffsetDateTime getTimestampWithTimezone(String elementName) throws PgqlException {
        return getTimestampWithTimezone(getColumnNumber(elementName));
    }

    public Date getLegacyDate(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getLegacyDate(elementIdx);
    }

    public Date getLegacyDate(String elementName) throws PgqlException {
        return getLegacyDate(getColumnNumber(elementName));
    }

    public <T> List<T> getList(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getList(elementIdx);
    }

    public <T> List<T> getList(String elementName) throws PgqlException {
        return getList(getColumnNumber(elementName));
    }

    public Point2D getPoint2D(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getPoint2D(elementIdx);
    }

    public Point2D getPoint2D(String elementName) throws PgqlException {
        return getPoint2D(getColumnNumber(elementName));
    }

    @Override
    public PgxEdge getEdge(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getEdge(elementIdx);
    }

    @Override
    public PgxEdge getEdge(String elementName) throws PgqlException {
        return getEdge(getColumnNumber(elementName));
    }

    @Override
    public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(int elementIdx) throws PgqlException {
        validityCheck(elementIdx);
        return row.getVertex(elementIdx);
    }

    @Override
    public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(String elementName) throws PgqlException {
        return getVertex(getColumnNumber(elementName));
    }
}
