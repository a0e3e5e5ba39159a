/*
 * Resolves the argument by evaluating it in the shell's interpreter after the shell's import
 * statements, so a class name yields that Class and a variable yields the class of its value. It
 * then prints the declaration, the superclass and the interfaces, and lists the matching public
 * methods through signature and simpleName. Each call to fail ends the command with its message.
 */
package oracle.pgx.shell.commands;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:javadoc &lt;class or variable&gt;[#method]</code> prints the API of a class: its
 * declaration and its public methods, or only the overloads of one method. A variable stands for
 * the class of its value. Class names are resolved with the shell's imports.
 */
public class Javadoc extends CommandSupport {

    public Javadoc(Groovysh shell) {
        super(shell, ":javadoc", ":jd");
    }

    @Override
    public Object execute(List<String> args) {
        if (args.size() != 1) {
            fail("usage: " + getName() + " " + getUsage());
        }
        String target = args.get(0);
        String method = null;
        // Splits at the first #, so PgxGraph#getVertex gives target PgxGraph and method getVertex;
        // without a # all methods are listed.
        int hash = target.indexOf('#');
        if (hash >= 0) {
            method = target.substring(hash + 1);
            target = target.substring(0, hash);
        }
        Class<?> type = resolve(target);
        io.out.println(type.toGenericString());
        // A superclass of Object is not printed, nor is one for interfaces, whose generic
        // superclass is null.
        if (type.getGenericSuperclass() != null && type.getSuperclass() != Object.class) {
            io.out.println("  extends " + type.getGenericSuperclass().getTypeName());
        }
        for (Type implemented : type.getGenericInterfaces()) {
            io.out.println("  implements " + implemented.getTypeName());
        }
        // This copy of method is what the stream lambdas capture, since method is reassigned
        // above.
        String only = method;
        // getMethods includes inherited public methods; those of Object and synthetic ones are
        // dropped, and sorting by name and then parameter count keeps overloads together.
        List<Method> methods = Arrays.stream(type.getMethods())
                .filter(m -> m.getDeclaringClass() != Object.class && !m.isSynthetic())
                .filter(m -> only == null || m.getName().equals(only))
                .sorted(Comparator.comparing(Method::getName).thenComparing(m -> m.getParameterCount()))
                .collect(Collectors.toList());
        if (only != null && methods.isEmpty()) {
            fail("no public method " + only + " in " + type.getName());
        }
        for (Method m : methods) {
            io.out.println("  " + signature(m));
        }
        return null;
    }

    private Class<?> resolve(String target) {
        Object value;
        try {
            // The evaluation returns the value of the last statement, which is the target.
            value = shell.getInterp().evaluate(Arrays.asList(shell.getImportStatements(), "true", target));
        } catch (Exception e) {
            fail("unknown class or variable: " + target);
            return null;
        }
        if (value == null) {
            fail(target + " is null");
        }
        return value instanceof Class ? (Class<?>) value : value.getClass();
    }

    private static String signature(Method m) {
        String params = Arrays.stream(m.getGenericParameterTypes())
                .map(Javadoc::simpleName)
                .collect(Collectors.joining(", "));
        // Only static and abstract are kept, so a public instance method shows no modifiers.
        String modifiers = Modifier.toString(m.getModifiers() & (Modifier.STATIC | Modifier.ABSTRACT));
        return (modifiers.isEmpty() ? "" : modifiers + " ") + simpleName(m.getGenericReturnType()) + " "
                + m.getName() + "(" + params + ")";
    }

    private static String simpleName(Type type) {
        // drops the package prefixes, e.g. java.util.List<oracle.pgx.api.PgxVertex> -> List<PgxVertex>
        return type.getTypeName().replaceAll("\\b[a-z][a-z0-9_]*\\.", "");
    }
}
