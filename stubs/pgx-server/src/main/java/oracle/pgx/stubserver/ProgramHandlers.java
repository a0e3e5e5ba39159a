/*
 * Stand-in for the graph server (stubs/pgx-server): compiled (user) programs. The real server compiles
 * a program's code and runs it on its engine; neither can be had here. The stand-in reads the
 * program's signature from the code, keeps it under its name, and answers a run with an error saying
 * that execution needs the real engine.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.pgx.api.CompileException;
import oracle.pgx.api.internal.CompilationResult;
import oracle.pgx.api.internal.CompiledProgramMetaData;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.pojo.CreateAnalysisRequest;
import oracle.pgx.common.types.ArgumentType;
import oracle.pgx.common.types.ReturnType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * {@code COMPILE_PROGRAM}, {@code ANALYSES_IDS_SELF}, {@code ANALYSES_SELF}, {@code ANALYSIS_SELF} and
 * the run of a compiled program. Programs belong to the session that compiled them.
 */
final class ProgramHandlers implements PgxStubServer.Area {

  /** {@code procedure name(inputs; outputs) : returnType} at the start of a program. */
  private static final Pattern HEADER = Pattern.compile(
      "^\\s*(?:proc|procedure)\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*\\(([^)]*)\\)\\s*(?::\\s*([A-Za-z_][A-Za-z0-9_]*))?\\s*\\{",
      Pattern.DOTALL);

  /** The compiled programs of a session by id, in the order they were compiled. */
  private static Map<String, CompiledProgramMetaData> programs(Session s) {
    return s.area("programs", LinkedHashMap::new);
  }

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.COMPILE_PROGRAM, c -> {
      CreateAnalysisRequest req = c.body(CreateAnalysisRequest.class);
      CompiledProgramMetaData md = new CompiledProgramMetaData();
      try {
        // Only the procedure header is read here; the body is never parsed or type-checked, so
        // code with errors in its body passes as long as its header is well formed, whereas the
        // real graph server compiles the whole program and reports such errors as a failed
        // compilation.
        signature(req.code, md);
      } catch (CompileException e) {
        if (md.getId() == null) {
          throw e;
        }
        // the program has a name: the client reports the failed compilation of that program
        return JsonUtil.toJson(new CompilationResult(false, e.getMessage(), md));
      }
      md.injectLinks(c.baseUri());
      Map<String, CompiledProgramMetaData> programs = programs(c.session());
      synchronized (programs) {
        if (programs.containsKey(md.getId()) && !req.overwrite) {
          throw new CompileException("a program named " + md.getId() + " is compiled already");
        }
        programs.put(md.getId(), md);
      }
      return JsonUtil.toJson(new CompilationResult(true, "signature of " + md.getId()
          + " read by the graph server stand-in; running it needs the real engine", md));
    });
    r.future("GET", LinkTemplate.ANALYSES_IDS_SELF, c -> {
      Map<String, CompiledProgramMetaData> programs = programs(c.session());
      synchronized (programs) {
        return JsonUtil.toJson(new ArrayList<>(programs.keySet()));
      }
    });
    r.future("GET", LinkTemplate.ANALYSES_SELF, c -> {
      Map<String, CompiledProgramMetaData> programs = programs(c.session());
      synchronized (programs) {
        return Json.items(new ArrayList<>(programs.values()));
      }
    });
    r.future("GET", LinkTemplate.ANALYSIS_SELF, c -> JsonUtil.toJson(program(c.session(), c.arg(0))));
    r.future("DELETE", LinkTemplate.ANALYSIS_SELF, c -> {
      Map<String, CompiledProgramMetaData> programs = programs(c.session());
      synchronized (programs) {
        if (programs.remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
          throw new NotFoundException("compiled program " + c.arg(0) + " not found");
        }
      }
      return Json.VOID;
    });
  }

  private static CompiledProgramMetaData program(Session s, String id) {
    Map<String, CompiledProgramMetaData> programs = programs(s);
    synchronized (programs) {
      CompiledProgramMetaData md = programs.get(id);
      if (md == null) {
        throw new NotFoundException("compiled program " + id + " not found");
      }
      return md;
    }
  }

  /** ANALYSIS_RUN of a compiled program: known programs need the real engine. */
  static String run(Call c, String id) {
    program(c.session(), id);
    throw new UnsupportedOperationException("running the compiled program " + id
        + " needs the real graph server engine; the stand-in only reads program signatures");
  }

  /** Reads name, argument types and return type from the program header into md (the name first). */
  static void signature(String code, CompiledProgramMetaData md) throws CompileException {
    if (code == null) {
      throw new CompileException("no program code given");
    }
    String text = code.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
    Matcher m = HEADER.matcher(text);
    if (!m.find()) {
      throw new CompileException("expected 'procedure name(arguments) [: type] {' at the start of the program");
    }
    md.setId(m.group(1));
    List<ArgumentType> types = new ArrayList<>();
    String[] halves = m.group(2).split(";", -1);
    if (halves.length > 2) {
      throw new CompileException("more than one ';' in the argument list of " + m.group(1));
    }
    for (int h = 0; h < halves.length; h++) {
      if (halves[h].trim().isEmpty()) {
        continue;
      }
      // groups "a, b: type" separated by commas; a type may hold commas inside <...>
      for (String group : splitGroups(halves[h])) {
        int colon = group.indexOf(':');
        if (colon < 0) {
          throw new CompileException("argument '" + group.trim() + "' of " + m.group(1) + " has no type");
        }
        ArgumentType t = argumentType(group.substring(colon + 1).trim(), h == 1);
        for (String name : group.substring(0, colon).split(",")) {
          if (!name.trim().matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new CompileException("'" + name.trim() + "' is not an argument name");
          }
          types.add(t);
        }
      }
    }
    md.setReturnType(m.group(3) == null ? ReturnType.VOID : returnType(m.group(3)));
    md.setArgumentTypes(types.toArray(new ArgumentType[0]));
  }

  /** Splits "a, b: int, c: nodeProp<double>" into "a, b: int" and "c: nodeProp<double>". */
  private static List<String> splitGroups(String args) {
    List<String> groups = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    int depth = 0;
    boolean typed = false;
    for (char ch : args.toCharArray()) {
      if (ch == '<') {
        depth++;
      } else if (ch == '>') {
        depth--;
      } else if (ch == ':') {
        typed = true;
      } else if (ch == ',' && depth == 0 && typed) {
        groups.add(cur.toString());
        cur.setLength(0);
        typed = false;
        continue;
      }
      cur.append(ch);
    }
    if (cur.toString().trim().length() > 0) {
      groups.add(cur.toString());
    }
    return groups;
  }

  private static ArgumentType argumentType(String type, boolean output) throws CompileException {
    String t = type.toLowerCase().replaceAll("\\s", "");
    String base = t.contains("<") ? t.substring(0, t.indexOf('<')) : t;
    switch (base) {
      case "graph":
        return ArgumentType.GRAPH;
      case "nodeprop":
      case "vertexprop":
      case "nodeproperty":
      case "vertexproperty":
        return ArgumentType.NODE_PROPERTY;
      case "edgeprop":
      case "edgeproperty":
        return ArgumentType.EDGE_PROPERTY;
      case "nodeset":
      case "nodeseq":
      case "nodeorder":
      case "vertexset":
      case "vertexsequence":
      case "edgeset":
      case "edgeseq":
      case "edgeorder":
      case "collection":
        return ArgumentType.COLLECTION;
      case "map":
        return ArgumentType.MAP;
      case "bool":
      case "boolean":
        return output ? ArgumentType.BOOL_OUT : ArgumentType.BOOL_IN;
      case "int":
        return output ? ArgumentType.INT_OUT : ArgumentType.INT_IN;
      case "long":
        return output ? ArgumentType.LONG_OUT : ArgumentType.LONG_IN;
      case "float":
        return output ? ArgumentType.FLOAT_OUT : ArgumentType.FLOAT_IN;
      case "double":
        return output ? ArgumentType.DOUBLE_OUT : ArgumentType.DOUBLE_IN;
      case "string":
        return output ? ArgumentType.STRING_OUT : ArgumentType.STRING_IN;
      case "date":
        return output ? ArgumentType.DATE_OUT : ArgumentType.DATE_IN;
      case "node":
      case "vertex":
        return output ? ArgumentType.NODE_ID_OUT : ArgumentType.NODE_ID_IN;
      case "edge":
        return output ? ArgumentType.EDGE_ID_OUT : ArgumentType.EDGE_ID_IN;
      default:
        throw new CompileException("unknown argument type '" + type + "'");
    }
  }

  private static ReturnType returnType(String type) throws CompileException {
    switch (type.toLowerCase()) {
      case "bool":
      case "boolean":
        return ReturnType.BOOLEAN;
      case "int":
        return ReturnType.INTEGER;
      case "long":
        return ReturnType.LONG;
      case "float":
        return ReturnType.FLOAT;
      case "double":
        return ReturnType.DOUBLE;
      case "string":
        return ReturnType.STRING;
      case "date":
        return ReturnType.DATE;
      case "node":
      case "vertex":
        return ReturnType.NODE;
      case "edge":
        return ReturnType.EDGE;
      case "void":
        return ReturnType.VOID;
      default:
        throw new CompileException("unknown return type '" + type + "'");
    }
  }
}
