/*
 * Hands the shell the same fixed prompt text on every call, whatever the shell's state.
 */
package oracle.pgx.shell;

import groovy.lang.Closure;

/**
 * Prompt of the interactive shell.
 */
public class Prompt extends Closure<String> {

    private final String prompt;

    public Prompt(Shell shell, String prompt) {
        super(shell);
        this.prompt = prompt;
    }

    public String doCall() {
        return prompt;
    }
}
