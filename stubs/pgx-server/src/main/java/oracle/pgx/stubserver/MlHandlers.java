/*
 * Stand-in for the graph server (stubs/pgx-server): the ML models (DeepWalk and Pg2vec): create, fit,
 * trained vectors, similars, graphlet inference, store, load and destroy.
 */
package oracle.pgx.stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.pojo.ComputeMlModelRequest;
import oracle.pgx.common.pojo.ComputeSimilarsBatchedMlModelRequest;
import oracle.pgx.common.pojo.ComputeSimilarsMlModelRequest;
import oracle.pgx.common.pojo.CreateDeepWalkModelRequest;
import oracle.pgx.common.pojo.CreatePg2vecModelRequest;
import oracle.pgx.common.pojo.LoadMlModelRequest;
import oracle.pgx.common.pojo.StoreMlModelRequest;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * Models of a session, by name. Fitting walks the stored graph at random (walks per vertex, walk length;
 * edges are followed both ways), writes the walks to the walk property and trains vectors with
 * {@link SkipGram}: DeepWalk one vector per vertex from the vertices around it on the walks (window);
 * Pg2vec one vector per graphlet (the vertices sharing a graphlet id) from the words on its walks, a word
 * being a vertex's values of the model's vertex properties (or its degree when it names none), plus the
 * graphlet's size when the model uses it. The answer of a fit is the loss on the held-out walks
 * (validation fraction), or on the last epoch when none are held out.
 */
final class MlHandlers implements PgxStubServer.Area {
  private static final long SEED = 20240601L;
  private static final String DEEPWALK = "deepwalk";
  private static final String PG2VEC = "pg2vec";

  /** A model and what fitting it learnt. */
  static final class Model {
    final String kind;
    final DeepWalkModelMetadata deepWalk;
    final Pg2vecModelMetadata pg2vec;
    /** vertex keys (DeepWalk) or graphlet ids (Pg2vec) with a vector, in order; null before fitting */
    List<Object> keys;
    PropertyType keyType;
    List<double[]> vectors;
    /** Pg2vec: the words, their counts and output vectors (for inference) */
    List<String> words;
    long[] wordCounts;
    double[][] wordOut;

    Model(DeepWalkModelMetadata deepWalk, Pg2vecModelMetadata pg2vec) {
      this.kind = deepWalk != null ? DEEPWALK : PG2VEC;
      this.deepWalk = deepWalk;
      this.pg2vec = pg2vec;
    }

    String name() {
      return deepWalk != null ? deepWalk.getModelName() : pg2vec.getModelName();
    }

    Object metadata() {
      return deepWalk != null ? deepWalk : pg2vec;
    }
  }

  /** The training settings both model kinds share. */
  private static final class Settings {
    int layerSize;
    int walkLength;
    int walksPerVertex;
    int window;
    int epochs;
    int negatives;
    int minWordFrequency;
    double learningRate;
    double minLearningRate;
    double validationFraction;
  }

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.DEEPWALK_MODELS, c -> {
      DeepWalkModelMetadata md = c.body(CreateDeepWalkModelRequest.class).modelMetadata;
      return create(c, new Model(new DeepWalkModelMetadata(c.state().newName("DeepWalkModel"),
          md == null ? new DeepWalkModelMetadata() : md), null));
    });
    r.future("POST", LinkTemplate.PG2VEC_MODELS, c -> {
      Pg2vecModelMetadata md = c.body(CreatePg2vecModelRequest.class).modelMetadata;
      return create(c, new Model(null, new Pg2vecModelMetadata(c.state().newName("Pg2vecModel"),
          md == null ? new Pg2vecModelMetadata() : md)));
    });
    r.future("POST", LinkTemplate.FIT_DEEPWALK_MODEL, c -> Json.entity(fitDeepWalk(c, model(c, DEEPWALK))));
    r.future("POST", LinkTemplate.FIT_PG2VEC_MODEL, c -> Json.entity(fitPg2vec(c, model(c, PG2VEC))));
    r.future("GET", LinkTemplate.GET_MODEL_DATA_DEEPWALK_MODEL, c -> vectorsFrame(c, model(c, DEEPWALK)));
    r.future("GET", LinkTemplate.GET_MODEL_DATA_PG2VEC_MODEL, c -> vectorsFrame(c, model(c, PG2VEC)));
    r.future("POST", LinkTemplate.COMPUTE_SIMILARS_DEEPWALK_MODEL, c -> {
      ComputeSimilarsMlModelRequest req = c.body(ComputeSimilarsMlModelRequest.class);
      return similars(c, model(c, DEEPWALK), Collections.singletonList(req.id), req.k, false);
    });
    r.future("POST", LinkTemplate.COMPUTE_SIMILARS_PG2VEC_MODEL, c -> {
      ComputeSimilarsMlModelRequest req = c.body(ComputeSimilarsMlModelRequest.class);
      return similars(c, model(c, PG2VEC), Collections.singletonList(req.id), req.k, false);
    });
    r.future("POST", LinkTemplate.COMPUTE_SIMILARS_BATCHED_DEEPWALK_MODEL, c -> {
      ComputeSimilarsBatchedMlModelRequest req = c.body(ComputeSimilarsBatchedMlModelRequest.class);
      return similars(c, model(c, DEEPWALK), req.idList, req.k, true);
    });
    r.future("POST", LinkTemplate.COMPUTE_SIMILARS_BATCHED_PG2VEC_MODEL, c -> {
      ComputeSimilarsBatchedMlModelRequest req = c.body(ComputeSimilarsBatchedMlModelRequest.class);
      return similars(c, model(c, PG2VEC), req.idList, req.k, true);
    });
    r.future("POST", LinkTemplate.INFER_GRAPHLET_PG2VEC_MODEL, c -> infer(c, model(c, PG2VEC)));
    r.future("POST", LinkTemplate.STORE_MODEL_DATA, c -> {
      store(model(c, null), c.body(StoreMlModelRequest.class).path);
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.LOAD_DEEPWALK_MODEL, c -> create(c, load(c, DEEPWALK)));
    r.future("POST", LinkTemplate.LOAD_PG2VEC_MODEL, c -> create(c, load(c, PG2VEC)));
    r.future("DELETE", LinkTemplate.MLMODEL_SELF, c -> {
      if (models(c.session()).remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
        throw new NotFoundException("model " + c.arg(0) + " not found");
      }
      return Json.VOID;
    });
  }

  static Map<String, Model> models(Session s) {
    return s.area("mlModels", () -> Collections.synchronizedMap(new LinkedHashMap<String, Model>()));
  }

  private static String create(Call c, Model m) throws IOException {
    models(c.session()).put(m.name(), m);
    return Json.bare(m.metadata());
  }

  /** The model named by the first path argument; of the given kind unless that is null. */
  private static Model model(Call c, String kind) {
    Model m = models(c.session()).get(c.arg(0));
    if (m == null || kind != null && !kind.equals(m.kind)) {
      throw new NotFoundException((kind == null ? "model " : kind + " model ") + c.arg(0) + " not found");
    }
    return m;
  }

  private static Model fitted(Model m) {
    if (m.keys == null) {
      throw new IllegalStateException("model " + m.name() + " has not been fitted yet");
    }
    return m;
  }

  private static Settings settings(Model m) {
    Settings s = new Settings();
    if (m.deepWalk != null) {
      DeepWalkModelMetadata d = m.deepWalk;
      s.layerSize = d.getLayerSize();
      s.walkLength = d.getWalkLength();
      s.walksPerVertex = d.getWalksPerVertex();
      s.window = d.getWindowSize();
      s.epochs = d.getNumEpochs();
      s.negatives = d.getNegativeSample();
      s.minWordFrequency = d.getMinWordFrequency();
      s.learningRate = d.getLearningRate();
      s.minLearningRate = d.getMinLearningRate();
      s.validationFraction = d.getValidationFraction();
    } else {
      Pg2vecModelMetadata p = m.pg2vec;
      s.layerSize = p.getLayerSize();
      s.walkLength = p.getWalkLength();
      s.walksPerVertex = p.getWalksPerVertex();
      s.window = p.getWindowSize();
      s.epochs = p.getNumEpochs();
      s.negatives = 5;
      s.minWordFrequency = p.getMinWordFrequency();
      s.learningRate = p.getLearningRate();
      s.minLearningRate = p.getMinLearningRate();
      s.validationFraction = p.getValidationFraction();
    }
    return s;
  }

  // ---------------------------------------------------------------- walks

  /** Neighbours of each vertex over edges in both directions; with groups, only inside the vertex's group. */
  private static List<List<Integer>> neighbours(GraphData g, Object[] group) {
    List<List<Integer>> nb = new ArrayList<>();
    for (int v = 0; v < g.numVertices(); v++) {
      nb.add(new ArrayList<>());
    }
    for (int e = 0; e < g.numEdges(); e++) {
      int s = g.src.get(e);
      int d = g.dst.get(e);
      if (group == null || java.util.Objects.equals(group[s], group[d])) {
        nb.get(s).add(d);
        nb.get(d).add(s);
      }
    }
    return nb;
  }

  /** walksPerVertex walks of up to walkLength vertices from each vertex, in vertex order. */
  private static List<int[]> walks(List<List<Integer>> nb, Settings s, Random random) {
    List<int[]> walks = new ArrayList<>();
    for (int v = 0; v < nb.size(); v++) {
      for (int w = 0; w < s.walksPerVertex; w++) {
        int[] walk = new int[s.walkLength];
        int len = 0;
        int cur = v;
        walk[len++] = cur;
        while (len < s.walkLength && !nb.get(cur).isEmpty()) {
          cur = nb.get(cur).get(random.nextInt(nb.get(cur).size()));
          walk[len++] = cur;
        }
        walks.add(java.util.Arrays.copyOf(walk, len));
      }
    }
    return walks;
  }

  /** Writes each vertex's walks (words separated by blanks, walks by ';') to the walk property, if any. */
  private static void writeWalks(GraphData g, String property, List<int[]> walks, int walksPerVertex,
      List<String> wordOfVertex) {
    Column col = property == null ? null : g.vertexProps.get(property);
    if (col == null || col.type != PropertyType.STRING) {
      return;
    }
    for (int v = 0; v < g.numVertices(); v++) {
      StringBuilder sb = new StringBuilder();
      for (int w = 0; w < walksPerVertex; w++) {
        if (w > 0) {
          sb.append(';');
        }
        int[] walk = walks.get(v * walksPerVertex + w);
        for (int i = 0; i < walk.length; i++) {
          sb.append(i > 0 ? " " : "").append(wordOfVertex.get(walk[i]));
        }
      }
      col.set(v, sb.toString());
    }
  }

  /** Splits off the held-out walks (validation fraction), keeping at least one walk to train on. */
  private static List<int[]> holdOut(List<int[]> walks, double fraction, Random random, List<int[]> heldOut) {
    List<int[]> train = new ArrayList<>();
    for (int[] w : walks) {
      if (random.nextDouble() < fraction) {
        heldOut.add(w);
      } else {
        train.add(w);
      }
    }
    if (train.isEmpty() && !heldOut.isEmpty()) {
      train.add(heldOut.remove(heldOut.size() - 1));
    }
    return train;
  }

  // ---------------------------------------------------------------- DeepWalk

  private static double fitDeepWalk(Call c, Model m) throws IOException {
    ComputeMlModelRequest req = c.body(ComputeMlModelRequest.class);
    GraphData g = c.session().graph(c.state(), req.graphName);
    Settings s = settings(m);
    Random random = new Random(SEED);
    synchronized (g) {
      int n = g.numVertices();
      if (n == 0) {
        throw new IllegalArgumentException("graph " + g.name + " has no vertices");
      }
      List<int[]> walks = walks(neighbours(g, null), s, random);
      List<String> names = new ArrayList<>();
      for (Object k : g.vertexKeys) {
        names.add(String.valueOf(k));
      }
      writeWalks(g, m.deepWalk.getWalkPropertyName(), walks, s.walksPerVertex, names);
      long[] counts = new long[n];
      for (int[] w : walks) {
        for (int v : w) {
          counts[v]++;
        }
      }
      for (int v = 0; v < n; v++) {
        if (counts[v] < s.minWordFrequency) {
          counts[v] = 0;
        }
      }
      List<int[]> heldOut = new ArrayList<>();
      List<int[]> train = holdOut(walks, s.validationFraction, random, heldOut);
      SkipGram sg = new SkipGram(s.layerSize, s.negatives, counts, random);
      double[][] in = new double[n][];
      for (int v = 0; v < n; v++) {
        in[v] = sg.newVector();
      }
      long total = SkipGram.pairs(train, s.window) * s.epochs;
      long done = 0;
      double epochLoss = 0;
      long epochPairs = 0;
      for (int epoch = 0; epoch < s.epochs; epoch++) {
        epochLoss = 0;
        epochPairs = 0;
        Collections.shuffle(train, random);
        for (int[] w : train) {
          for (int i = 0; i < w.length; i++) {
            for (int j = Math.max(0, i - s.window); j <= Math.min(w.length - 1, i + s.window); j++) {
              if (j == i) {
                continue;
              }
              double lr = SkipGram.rate(s.learningRate, s.minLearningRate, done++, total);
              if (counts[w[i]] > 0 && counts[w[j]] > 0) {
                epochLoss += sg.step(in[w[i]], w[j], lr, true);
                epochPairs++;
              }
            }
          }
        }
      }
      double loss = epochPairs == 0 ? 0 : epochLoss / epochPairs;
      double held = 0;
      long heldPairs = 0;
      for (int[] w : heldOut) {
        for (int i = 0; i < w.length; i++) {
          for (int j = Math.max(0, i - s.window); j <= Math.min(w.length - 1, i + s.window); j++) {
            if (j != i && counts[w[i]] > 0 && counts[w[j]] > 0) {
              held += sg.loss(in[w[i]], w[j]);
              heldPairs++;
            }
          }
        }
      }
      if (heldPairs > 0) {
        loss = held / heldPairs;
      }
      m.keys = new ArrayList<>();
      m.vectors = new ArrayList<>();
      m.keyType = keyTypeOf(g.vertexIdType);
      for (int v = 0; v < n; v++) {
        if (counts[v] > 0) {
          m.keys.add(g.vertexKeys.get(v));
          m.vectors.add(in[v]);
        }
      }
      m.deepWalk.setLoss(loss);
      return loss;
    }
  }

  /** The property type of keys of an id type. */
  static PropertyType keyTypeOf(IdType t) {
    return t == IdType.INTEGER ? PropertyType.INTEGER : t == IdType.LONG ? PropertyType.LONG : PropertyType.STRING;
  }

  // ---------------------------------------------------------------- Pg2vec

  /** The documents of a graph: one per graphlet (or one for the whole graph), each a list of word walks. */
  private static final class Documents {
    final List<Object> ids = new ArrayList<>();
    final List<List<String[]>> walks = new ArrayList<>();
    PropertyType idType;
  }

  private static Documents documents(GraphData g, Model m, Settings s, Random random, boolean grouped) {
    Pg2vecModelMetadata md = m.pg2vec;
    String idName = md.getGraphLetIdPropertyName();
    Column ids = idName == null ? null : g.vertexProps.get(idName);
    if (ids == null) {
      throw new IllegalArgumentException("graph " + g.name + " has no graphlet id property " + idName);
    }
    int n = g.numVertices();
    Object[] group = new Object[n];
    Map<Object, List<Integer>> members = new LinkedHashMap<>();
    for (int v = 0; v < n; v++) {
      group[v] = grouped ? ids.get(v) : "";
      members.computeIfAbsent(group[v], k -> new ArrayList<>()).add(v);
    }
    List<List<Integer>> nb = neighbours(g, group);
    List<Column> props = new ArrayList<>();
    Collection<String> names = md.getVertexPropertyNames();
    if (names != null) {
      for (String p : names) {
        props.add(g.property(oracle.pgx.common.types.EntityType.VERTEX, p));
      }
    }
    List<String> wordOfVertex = new ArrayList<>();
    for (int v = 0; v < n; v++) {
      StringBuilder sb = new StringBuilder();
      for (Column p : props) {
        sb.append(sb.length() > 0 ? "|" : "").append(Values.format(p.get(v)));
      }
      wordOfVertex.add(props.isEmpty() ? "degree=" + nb.get(v).size() : sb.toString());
    }
    List<int[]> walks = walks(nb, s, random);
    writeWalks(g, md.getWalkPropertyName(), walks, s.walksPerVertex, wordOfVertex);
    Column size = md.getGraphletSizePropertyName() == null ? null : g.vertexProps.get(md.getGraphletSizePropertyName());
    Documents docs = new Documents();
    docs.idType = ids.type;
    for (Map.Entry<Object, List<Integer>> e : members.entrySet()) {
      List<String[]> docWalks = new ArrayList<>();
      for (int v : e.getValue()) {
        if (size != null && size.type == PropertyType.LONG) {
          size.set(v, (long) e.getValue().size());
        }
        for (int w = 0; w < s.walksPerVertex; w++) {
          int[] walk = walks.get(v * s.walksPerVertex + w);
          String[] words = new String[walk.length];
          for (int i = 0; i < walk.length; i++) {
            words[i] = wordOfVertex.get(walk[i]);
          }
          docWalks.add(words);
        }
      }
      if (!Boolean.FALSE.equals(md.getUseGraphletSize())) {
        docWalks.add(new String[] {"graphletSize=" + e.getValue().size()});
      }
      docs.ids.add(grouped ? e.getKey() : ids.get(e.getValue().get(0)));
      docs.walks.add(docWalks);
    }
    return docs;
  }

  private static double fitPg2vec(Call c, Model m) throws IOException {
    ComputeMlModelRequest req = c.body(ComputeMlModelRequest.class);
    GraphData g = c.session().graph(c.state(), req.graphName);
    Settings s = settings(m);
    Random random = new Random(SEED);
    synchronized (g) {
      if (g.numVertices() == 0) {
        throw new IllegalArgumentException("graph " + g.name + " has no vertices");
      }
      Documents docs = documents(g, m, s, random, true);
      Map<String, Integer> index = new LinkedHashMap<>();
      List<Long> countList = new ArrayList<>();
      for (List<String[]> doc : docs.walks) {
        for (String[] walk : doc) {
          for (String w : walk) {
            Integer t = index.computeIfAbsent(w, k -> {
              countList.add(0L);
              return countList.size() - 1;
            });
            countList.set(t, countList.get(t) + 1);
          }
        }
      }
      long[] counts = new long[countList.size()];
      for (int i = 0; i < counts.length; i++) {
        counts[i] = countList.get(i) < s.minWordFrequency ? 0 : countList.get(i);
      }
      SkipGram sg = new SkipGram(s.layerSize, s.negatives, counts, random);
      double[][] wordIn = new double[counts.length][];
      for (int i = 0; i < counts.length; i++) {
        wordIn[i] = sg.newVector();
      }
      List<List<int[]>> train = new ArrayList<>();
      List<List<int[]>> heldOut = new ArrayList<>();
      for (List<String[]> doc : docs.walks) {
        List<int[]> tokens = new ArrayList<>();
        for (String[] walk : doc) {
          tokens.add(tokens(walk, index, counts));
        }
        List<int[]> held = new ArrayList<>();
        train.add(holdOut(tokens, s.validationFraction, random, held));
        heldOut.add(held);
      }
      double[][] docVectors = new double[docs.ids.size()][];
      for (int d = 0; d < docVectors.length; d++) {
        docVectors[d] = sg.newVector();
      }
      double loss = trainDocuments(sg, docVectors, wordIn, train, s, true);
      double held = 0;
      long heldPairs = 0;
      for (int d = 0; d < heldOut.size(); d++) {
        for (int[] walk : heldOut.get(d)) {
          for (int t : walk) {
            held += sg.loss(docVectors[d], t);
            heldPairs++;
          }
        }
      }
      if (heldPairs > 0) {
        loss = held / heldPairs;
      }
      m.keys = docs.ids;
      m.keyType = docs.idType;
      m.vectors = new ArrayList<>(java.util.Arrays.asList(docVectors));
      m.words = new ArrayList<>(index.keySet());
      m.wordCounts = counts;
      m.wordOut = sg.out;
      m.pg2vec.setLoss(loss);
      return loss;
    }
  }

  /** The tokens of known, frequent enough words. */
  private static int[] tokens(String[] walk, Map<String, Integer> index, long[] counts) {
    int[] out = new int[walk.length];
    int n = 0;
    for (String w : walk) {
      Integer t = index.get(w);
      if (t != null && counts[t] > 0) {
        out[n++] = t;
      }
    }
    return java.util.Arrays.copyOf(out, n);
  }

  /**
   * Trains document vectors to predict the words of their walks; when training words too, each word also
   * predicts the words around it (window). Returns the mean loss of the last epoch.
   */
  private static double trainDocuments(SkipGram sg, double[][] docVectors, double[][] wordIn,
      List<List<int[]>> docs, Settings s, boolean trainWords) {
    long perEpoch = 0;
    for (List<int[]> doc : docs) {
      for (int[] walk : doc) {
        perEpoch += walk.length;
      }
      perEpoch += trainWords ? SkipGram.pairs(doc, s.window) : 0;
    }
    long total = perEpoch * s.epochs;
    long done = 0;
    double loss = 0;
    long pairs = 0;
    List<Integer> order = new ArrayList<>();
    for (int d = 0; d < docs.size(); d++) {
      order.add(d);
    }
    for (int epoch = 0; epoch < s.epochs; epoch++) {
      loss = 0;
      pairs = 0;
      Collections.shuffle(order, sg.random);
      for (int d : order) {
        for (int[] walk : docs.get(d)) {
          for (int i = 0; i < walk.length; i++) {
            loss += sg.step(docVectors[d], walk[i], SkipGram.rate(s.learningRate, s.minLearningRate, done++, total),
                trainWords);
            pairs++;
            if (!trainWords) {
              continue;
            }
            for (int j = Math.max(0, i - s.window); j <= Math.min(walk.length - 1, i + s.window); j++) {
              if (j != i) {
                sg.step(wordIn[walk[i]], walk[j], SkipGram.rate(s.learningRate, s.minLearningRate, done++, total),
                    true);
              }
            }
          }
        }
      }
    }
    return pairs == 0 ? 0 : loss / pairs;
  }

  /** Vectors for the graphlets of a graph (batched) or for the whole graph as one graphlet. */
  private static String infer(Call c, Model m) throws IOException {
    fitted(m);
    ComputeMlModelRequest req = c.body(ComputeMlModelRequest.class);
    GraphData g = c.session().graph(c.state(), req.graphName);
    Settings s = settings(m);
    Random random = new Random(SEED);
    Documents docs;
    synchronized (g) {
      docs = documents(g, m, s, random, Boolean.TRUE.equals(req.isBatch));
    }
    Map<String, Integer> index = new HashMap<>();
    for (int i = 0; i < m.words.size(); i++) {
      index.put(m.words.get(i), i);
    }
    SkipGram sg = new SkipGram(s.layerSize, s.negatives, m.wordCounts, random);
    for (int i = 0; i < m.wordOut.length; i++) {
      sg.out[i] = m.wordOut[i].clone();
    }
    List<List<int[]>> tokens = new ArrayList<>();
    double[][] docVectors = new double[docs.ids.size()][];
    for (int d = 0; d < docVectors.length; d++) {
      List<int[]> doc = new ArrayList<>();
      for (String[] walk : docs.walks.get(d)) {
        doc.add(tokens(walk, index, m.wordCounts));
      }
      tokens.add(doc);
      docVectors[d] = sg.newVector();
    }
    trainDocuments(sg, docVectors, null, tokens, s, false);
    FrameData f = new FrameData(FrameHandlers.freeUid(c, null));
    FrameData.Col id = f.add(new FrameData.Col("graphletId", docs.idType, 0));
    FrameData.Col emb = f.add(new FrameData.Col("embedding", PropertyType.DOUBLE, s.layerSize));
    for (int d = 0; d < docVectors.length; d++) {
      id.values.add(docs.ids.get(d));
      emb.values.add(asList(docVectors[d]));
    }
    return FrameHandlers.answer(c, FrameHandlers.put(c, f));
  }

  // ---------------------------------------------------------------- answers as frames

  private static String idColumn(Model m) {
    return m.deepWalk != null ? "Vertex" : "Graphlet";
  }

  private static String vectorsFrame(Call c, Model m) throws IOException {
    fitted(m);
    FrameData f = new FrameData(FrameHandlers.freeUid(c, null));
    FrameData.Col id = f.add(new FrameData.Col(m.deepWalk != null ? "vertexId" : "graphletId", m.keyType, 0));
    FrameData.Col emb = f.add(new FrameData.Col("embedding", PropertyType.DOUBLE, settings(m).layerSize));
    for (int i = 0; i < m.keys.size(); i++) {
      id.values.add(m.keys.get(i));
      emb.values.add(asList(m.vectors.get(i)));
    }
    return FrameHandlers.answer(c, FrameHandlers.put(c, f));
  }

  private static List<Object> asList(double[] v) {
    List<Object> out = new ArrayList<>(v.length);
    for (double d : v) {
      out.add(d);
    }
    return out;
  }

  /**
   * The k keys with the most similar vectors (cosine) to each given key's, best first, the key itself
   * excluded: columns dst (and src when batched) and similarity.
   */
  private static String similars(Call c, Model m, List<String> ids, int k, boolean batched) throws IOException {
    fitted(m);
    if (ids == null || ids.isEmpty()) {
      throw new IllegalArgumentException("no ids given");
    }
    FrameData f = new FrameData(FrameHandlers.freeUid(c, null));
    FrameData.Col src = batched ? f.add(new FrameData.Col("src" + idColumn(m), m.keyType, 0)) : null;
    FrameData.Col dst = f.add(new FrameData.Col("dst" + idColumn(m), m.keyType, 0));
    FrameData.Col sim = f.add(new FrameData.Col("similarity", PropertyType.DOUBLE, 0));
    for (String id : ids) {
      int q = indexOf(m, id);
      List<Integer> others = new ArrayList<>();
      double[] score = new double[m.keys.size()];
      for (int i = 0; i < m.keys.size(); i++) {
        if (i != q) {
          score[i] = SkipGram.cosine(m.vectors.get(q), m.vectors.get(i));
          others.add(i);
        }
      }
      others.sort((a, b) -> Double.compare(score[b], score[a]));
      for (int i : others.subList(0, Math.min(k, others.size()))) {
        if (src != null) {
          src.values.add(m.keys.get(q));
        }
        dst.values.add(m.keys.get(i));
        sim.values.add(score[i]);
      }
    }
    return FrameHandlers.answer(c, FrameHandlers.put(c, f));
  }

  private static int indexOf(Model m, String id) {
    for (int i = 0; i < m.keys.size(); i++) {
      if (String.valueOf(m.keys.get(i)).equals(id)) {
        return i;
      }
    }
    throw new IllegalArgumentException((m.deepWalk != null ? "vertex " : "graphlet ") + id
        + " is not in model " + m.name());
  }

  // ---------------------------------------------------------------- store and load

  /**
   * A model file is JSON: kind, metadata, key type, keys (as text), vectors and, for Pg2vec, the words with
   * their counts and output vectors.
   */
  private static void store(Model m, String path) throws IOException {
    fitted(m);
    Map<String, Object> doc = new LinkedHashMap<>();
    doc.put("kind", m.kind);
    doc.put("metadata", m.metadata());
    doc.put("keyType", m.keyType.toKey());
    List<String> keys = new ArrayList<>();
    for (Object k : m.keys) {
      keys.add(Values.format(k));
    }
    doc.put("keys", keys);
    doc.put("vectors", m.vectors);
    if (m.words != null) {
      doc.put("words", m.words);
      doc.put("wordCounts", m.wordCounts);
      doc.put("wordOut", m.wordOut);
    }
    Path p = GraphFiles.path(path);
    if (p.getParent() != null) {
      Files.createDirectories(p.getParent());
    }
    Files.write(p, JsonUtil.toJson(doc).getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  private static Model load(Call c, String kind) throws IOException {
    String path = c.body(LoadMlModelRequest.class).path;
    JsonNode doc;
    try {
      doc = JsonUtil.OBJECT_MAPPER.readTree(Files.readAllBytes(GraphFiles.path(path)));
    } catch (NoSuchFileException e) {
      throw new IllegalArgumentException("model file " + path + " does not exist");
    } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
      throw new IllegalArgumentException("model file " + path + " is not a stored model");
    }
    if (!kind.equals(doc.path("kind").asText())) {
      throw new IllegalArgumentException("model file " + path + " does not hold a " + kind + " model");
    }
    String name = c.state().newName(kind.equals(DEEPWALK) ? "DeepWalkModel" : "Pg2vecModel");
    Model m = kind.equals(DEEPWALK)
        ? new Model(new DeepWalkModelMetadata(name,
            JsonUtil.OBJECT_MAPPER.treeToValue(doc.get("metadata"), DeepWalkModelMetadata.class)), null)
        : new Model(null, new Pg2vecModelMetadata(name,
            JsonUtil.OBJECT_MAPPER.treeToValue(doc.get("metadata"), Pg2vecModelMetadata.class)));
    m.keyType = PropertyType.fromKey(doc.path("keyType").asText());
    m.keys = new ArrayList<>();
    for (JsonNode k : doc.path("keys")) {
      m.keys.add(Values.parse(k.asText(), m.keyType, 0, IdType.STRING));
    }
    m.vectors = new ArrayList<>();
    for (JsonNode v : doc.path("vectors")) {
      m.vectors.add(JsonUtil.OBJECT_MAPPER.treeToValue(v, double[].class));
    }
    if (doc.has("words")) {
      m.words = new ArrayList<>();
      doc.get("words").forEach(w -> m.words.add(w.asText()));
      m.wordCounts = JsonUtil.OBJECT_MAPPER.treeToValue(doc.get("wordCounts"), long[].class);
      m.wordOut = JsonUtil.OBJECT_MAPPER.treeToValue(doc.get("wordOut"), double[][].class);
    }
    return m;
  }
}
