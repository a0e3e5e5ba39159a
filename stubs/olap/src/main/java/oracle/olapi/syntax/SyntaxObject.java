/*
 * Stand-in for the OLAP metadata library's syntax object: fromSyntax reads expression text into a normal
 * form (case and blanks outside literals, plain quoted names, the owner prefix), so that two
 * texts that say the same thing compare equal. It does not check the names against the metadata.
 */
package oracle.olapi.syntax;

import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public abstract class SyntaxObject {

    /**
     * Reads text as an expression of the given provider's metadata; names prefixed by the owner
     * ("OWNER.CUBE.MEASURE") are the same as unprefixed ones.
     */
    public static SyntaxObject fromSyntax(String text, MdmMetadataProvider provider, String owner) {
        return new Expression(normalize(text == null ? "" : text, owner));
    }

    private static boolean isIdent(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    static String normalize(String text, String owner) {
        StringBuilder out = new StringBuilder();
        boolean pendingBlank = false;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                pendingBlank = true;
                i++;
                continue;
            }
            String piece;
            if (c == '\'' || c == '"') {
                int end = i + 1;
                while (end < text.length()) {
                    if (text.charAt(end) == c) {
                        if (end + 1 < text.length() && text.charAt(end + 1) == c) {
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    end++;
                }
                end = Math.min(end, text.length() - 1);
                piece = text.substring(i, end + 1);
                // A double-quoted name in plain upper case means the same as the bare name.
                if (c == '"' && piece.length() > 2 && piece.substring(1, piece.length() - 1).matches("[A-Z][A-Z0-9_$#]*")) {
                    piece = piece.substring(1, piece.length() - 1);
                }
                i = end + 1;
            } else if (isIdent(c)) {
                int end = i;
                while (end < text.length() && isIdent(text.charAt(end))) {
                    end++;
                }
                piece = text.substring(i, end).toUpperCase();
                i = end;
            } else {
                piece = String.valueOf(c);
                i++;
            }
            if (pendingBlank && out.length() > 0 && isIdent(out.charAt(out.length() - 1)) && isIdent(piece.charAt(0))) {
                out.append(' ');
            }
            pendingBlank = false;
            out.append(piece);
        }
        String result = out.toString();
        if (owner != null && owner.length() > 0) {
            // OWNER.X at the start of a name is the same as X.
            result = result.replaceAll("(?<![A-Za-z0-9_$#.\"'])" + java.util.regex.Pattern.quote(owner.toUpperCase()) + "\\.(?=[A-Za-z\"])", "");
        }
        return result;
    }
}
