package oracle.pgx.shell;

import groovy.lang.Closure;

/**
 * Prompt of the interactive shell. While a statement spans several lines, dots replace the
 * prompt text.
 */
public class Prompt extends Closure<String> {

    private final Shell shell;
    private final String prompt;
    private final String continuation;

    public Prompt(Shell shell, String prompt) {
        super(shell);
        this.shell = shell;
        this.prompt = prompt;
        String trimmed = prompt.trim();
        this.continuation = prompt.replace(trimmed, ".".repeat(Math.max(0, trimmed.length() - 1)) + ">");
    }

    public String doCall() {
        return shell.getBuffers().current().isEmpty() ? prompt : continuation;
    }
}
