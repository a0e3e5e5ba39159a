/*
 * Builds one cached TLS client socket factory from a JKS key store, and uses it to open TLS
 * connections to other nodes; it also opens plain TCP connections and runs a shared-password
 * challenge over an open connection. loadKeyStore fills the static socketFactory and
 * savingTrustManager. Every secure connect method calls loadKeyStore only when socketFactory is
 * null, and reloadStore and addServerCertToTrustStore set it back to null so the next connection
 * rebuilds it. When the receiver connect path fails its forced handshake, the chain the server
 * sent stays in savingTrustManager, and addServerCertToTrustStore can write that chain into the
 * trust store file. Global.protocol and Global.restrictedProtocols are read from config.properties
 * while they are still empty, then reused for the rest of the process.
 */
package oracle.rat.tfa.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import oracle.rat.tfa.CommandLine;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Host;

/**
 * All connection state is held in static fields; the instance returned by getInstance carries none
 * of it.
 */
public class SocketManager {
  private static SocketManager instance     = null;
  /**
   * Null means the factory must be built again; each secure connect method checks this before
   * connecting.
   */
  private static SSLSocketFactory socketFactory  = null;
  /**
   * Replaced on every loadKeyStore call, so its chain comes from a handshake made with the current
   * factory.
   */
  private static SavingTrustManager    savingTrustManager = null;
  public static SocketManager getInstance()
  {
    if(instance==null){
      instance = new SocketManager();
    }
    return instance;
  }

  // Wraps the default trust manager and remembers the last server chain it was asked to check
  private static class SavingTrustManager implements X509TrustManager {

    private final X509TrustManager tm;
    /**
     * Holds the last chain passed to checkServerTrusted, and addServerCertToTrustStore reads it
     * directly.
     */
    private X509Certificate[] chain;

    SavingTrustManager(X509TrustManager tm) {
      this.tm = tm;
    }

    @Override
    public X509Certificate[]    getAcceptedIssuers()
    {
      return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs,String string) throws CertificateException
    {
      // The context built in loadKeyStore gives only an SSLSocketFactory for client sockets, so
      // this method is not expected to run.
      throw new UnsupportedOperationException();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcs,String string) throws CertificateException
    {
      // The chain is stored before delegating, so it is kept even when the wrapped manager rejects
      // it with a CertificateException.
      chain = xcs;
      tm.checkServerTrusted(xcs,string);
    }
  }

  private SocketManager()
  {
  }

  /**
   * With no conf directory, the protocol lookup falls back to Properties.configPropertiesFile.
   */
  public static void loadKeyStore(String filePath,String keyPassword,String password) throws Exception
  {
    loadKeyStore(filePath,keyPassword,password,null);
  }
  
  /**
   * The one JKS file supplies both the client keys (kmf) and the trust anchors
   * (trustManagerFactory), so it must hold the peers' certificates as well as this host's key.
   * password opens the store and keyPassword unlocks its private keys; a null for either throws
   * from toCharArray before any file is read.
   */
  public static void loadKeyStore(String filePath,String keyPassword,String password, String confDir) throws Exception
  {
    String keyStorePath = null;
    char keyStorePassword[] = null;
    char keyPass[] = null;

    keyStorePath = filePath;
    keyStorePassword = password.toCharArray();
    keyPass = keyPassword.toCharArray();
    KeyManagerFactory kmf = null;
    TrustManagerFactory trustManagerFactory = null;


    KeyStore keyStore = KeyStore.getInstance("JKS");
    // try-with-resources closes the stream even if load fails, for example on a wrong password; a
    // missing file throws FileNotFoundException to the caller.
    try (FileInputStream keyStoreIn = new FileInputStream(keyStorePath)) {
      keyStore.load(keyStoreIn,keyStorePassword);
    }
    
    // These dates feed Properties.getCertValidityStatus, which the connect methods check before
    // every connection.
    Properties.clientCertExpDate = Security.getCertExpDate(keyStore);
    Properties.clientCertValidFrom = Security.getCertValidFrom(keyStore);
    
    // Returns null when the platform matches no branch, and the next line then throws
    // NullPointerException.
    kmf = getSystemSpecificKeyManager();
    kmf.init(keyStore,keyPass);

    String configPropertiesFile = null;
    // The protocol is resolved only while Global.protocol is null, so the first value found stays
    // for the whole process. With a confDir the file used is confDir/internal/config.properties.
    if(Global.protocol == null) {
      configPropertiesFile = null;
      if(confDir == null) 
        configPropertiesFile = Properties.configPropertiesFile;
      else
        configPropertiesFile = confDir + File.separator + "internal" + File.separator +"config.properties"; //$NON-NLS-1$ //$NON-NLS-2$
      if(configPropertiesFile != null && new File(configPropertiesFile).exists()) {
        Global.protocol = Utilities.getpropertyValue("protocol", configPropertiesFile);
      }
    }
    
    // Fallback taken from the first three characters of java.version: "1.8.0_291" gives "1.8",
    // which is at least 1.7, so TLSv1.2; "1.6.0_45" gives "1.6", so TLS; "11.0.2" gives "11.",
    // which parses as 11.0, so TLSv1.2.
    if(Global.protocol == null) {
      String javaVersion = System.getProperty("java.version");
      javaVersion = javaVersion.length() > 3 ? javaVersion.substring(0, 3) : javaVersion;
      if(new Double(javaVersion) >= 1.7) {
        Global.protocol = "TLSv1.2";
      }
      else {
        Global.protocol = "TLS";
      }
    }
    
    trustManagerFactory = getSystemSpecificTrustManager();
    trustManagerFactory.init(keyStore);

    // Only the first trust manager is wrapped; the cast expects the factory to return an
    // X509TrustManager at index 0.
    X509TrustManager x509Tm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

    savingTrustManager = new SavingTrustManager(x509Tm);

    Output.printTrace("creating SSLContext now...", 3); //$NON-NLS-1$
    // create SSLContext
    SSLContext sc = SSLContext.getInstance(Global.protocol);
    // A null SecureRandom makes the context use the provider's default source of randomness.
    sc.init(kmf.getKeyManagers(), new TrustManager[] { savingTrustManager }, null);

    socketFactory = sc.getSocketFactory();
    Output.printTrace("initialized socket factory", 3); //$NON-NLS-1$
  }

  /**
   * The trust store path goes in as the key store, and Properties.clientKeyStorePassword is used
   * to unlock its keys.
   */
  public static SSLSocket getSecureSocketConnection(String host,int portNumber,String pathToTrustStore, String trustStorePassword)
  {
      return getSecureSocketConnection(host, portNumber, pathToTrustStore, Properties.clientKeyStorePassword, trustStorePassword);
  }
  
  public static SSLSocket getSecureSocketConnection(String host,int portNumber,String pathToKeyStore, String keyStorePassword, String trustStorePassword)
  {
  	return getSecureSocketConnection(host, portNumber, pathToKeyStore, keyStorePassword, trustStorePassword, null);
  }

  /**
   * Returns a connected socket whose handshake has not yet been forced, or null on any failure.
   * pathToKeyStore is both the file loadKeyStore opens and the process-wide
   * javax.net.ssl.trustStore value; both system properties are rewritten on every call.
   */
  public static SSLSocket getSecureSocketConnection(String host,int portNumber,String pathToKeyStore, String keyStorePassword, String trustStorePassword, String confDir)
  {
    SSLSocket socket = null;
    System.setProperty("javax.net.ssl.trustStore",pathToKeyStore);        //$NON-NLS-1$
    System.setProperty("javax.net.ssl.trustStorePassword",trustStorePassword);      //$NON-NLS-1$
    try {
      
      // The factory is built only on the first call or after a reset. Later calls with other paths
      // or passwords reuse the existing factory until reloadStore runs.
      if (socketFactory == null)
      {
        loadKeyStore(pathToKeyStore,keyStorePassword,trustStorePassword, confDir);
      } 
      
      // A WARNING status is logged and the connection goes ahead. A FAIL status ends the whole
      // process when a confDir is given; otherwise this call returns null.
      String expDate = Properties.getCertValidityStatus("client");
      if (expDate.startsWith("WARNING - Certificate")) {
        if (null != confDir) {
          LogFile.printClientLog(expDate);
          System.out.println(expDate);
        } else {
          Output.printTrace(expDate, 1);
        }
      }
      else if (expDate.startsWith("FAIL - Certificate")) {
        if (null != confDir) {
          LogFile.printClientLog(expDate);
          System.out.println(expDate);
          System.exit(1);
        } else {
          Output.printTrace(expDate, 1);
          return null;
        }
      }
      
      // In milliseconds, so 30 seconds; it bounds only the TCP connect, not later reads.
      int connectTimeout = 30000;
      // A port of zero or less is replaced by the host's entry in the global port mapping. The key
      // lookup uses the untrimmed host, while the connect uses the trimmed one. With no entry,
      // port 0 passes to InetSocketAddress unchanged, and a negative port throws
      // IllegalArgumentException, which the last catch turns into a null result.
      if (portNumber <= 0 && Global.getPortMapping() != null) {
        if (Global.getPortMapping().containsKey(host)) {
          printTrace("Port Mapping : " + Global.getPortMapping(), 3);
          portNumber = Global.getPortMapping().get(host);
          printTrace("Port in Global : " + portNumber, 3);
        }
      }
      
      printClientTrace("Connecting to host : " + host + " on port : " + portNumber); //$NON-NLS-1$ //$NON-NLS-2$
      Output.printTrace("Connecting to host : " + host + " on port : " + portNumber, 3); //$NON-NLS-1$ //$NON-NLS-2$
      // The socket is created unconnected so that restricted protocols can be removed before the
      // TLS handshake. The handshake itself runs on the first read or write.
      socket = (SSLSocket)socketFactory.createSocket();
      disableRestrictedProtocols(socket, confDir);
      socket.connect(new InetSocketAddress(host.trim(),portNumber),connectTimeout);
      printClientTrace("Connected to host : " + host); //$NON-NLS-1$
    }catch(UnknownHostException e){
      socket = null;
      printTrace("Unknown host : " + host + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$
      printClientStackTrace(e);
    }catch(ConnectException e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      printClientStackTrace(e);
    }catch(IOException e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      printClientStackTrace(e);
    }catch(Exception e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      e.printStackTrace();
      printClientStackTrace(e);
    }
    return socket;
  }

  /**
   * Connects through the receiver path, which forces the handshake, then runs the password
   * challenge with clientHost as the name prefix. The password is stored encrypted and is
   * decrypted first. An open socket is returned only after "SUCCESS"; otherwise the result is
   * null.
   */
  public static SSLSocket getAuthenticatedSocketConnectionR(String clientHost,
                                                         String receiverhost,
                                                         int receiverport, String password)
  {
    String trustStore = null;
    String trustStorePassword = null;
    SSLSocket socket        = null;
    try{
      trustStore = Properties.trustStore;
      trustStorePassword = Properties.trustStorePassword;
      socket    = SocketManager.getSecureSocketConnectionReceiver(receiverhost,receiverport,trustStore, Properties.clientKeyStorePassword, trustStorePassword, null); 
      if(socket == null)
      {
         Output.printTrace("Failed to get secure socket connection to : " + receiverhost, 1); //$NON-NLS-1$
         return socket;
      }
      PrintWriter          clientOut       = new PrintWriter(socket.getOutputStream(), true);
      BufferedReader       clientIn       = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      String isAuthentic = SocketManager.isAuthenticUser(clientHost,clientOut,clientIn,EncryptionUtil.decrypt(password));
      clientOut.flush();
      // isAuthenticUser returns "SUCCESS", "FAIL" or the server's raw reply line, so any value
      // other than "SUCCESS" counts as a rejection.
      if(!isAuthentic.equals("SUCCESS"))
      {
        socket.close();
        return null;
      }
      else
      {
        Output.printTrace("Authenticated receiver from client", 3); //$NON-NLS-1$
      }
    }catch(Exception e){
      Output.printTrace("Unable to connect securely to socket in host : " + receiverhost + " on port : " + receiverport + ". " + e.getMessage(),1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      socket = null;
    }

    return socket;
  }

  /**
   * Same flow as the overload above, but the challenge is prefixed with this machine's own
   * hostname instead of a given client host.
   */
  public static SSLSocket getAuthenticatedSocketConnectionR(String receiverhost,
                                                            int receiverport, String password)
  {
    String trustStore         = null;
    String trustStorePassword = null;
    SSLSocket socket            = null;
    try{
      trustStore         = Properties.trustStore;
      trustStorePassword = Properties.trustStorePassword;
      socket = SocketManager.getSecureSocketConnectionReceiver(receiverhost,receiverport,trustStore, Properties.clientKeyStorePassword, trustStorePassword, null);
      if(socket == null)
      {
         Output.printTrace("Failed to get secure socket connection to : " + receiverhost, 1); //$NON-NLS-1$
         return socket;
      }
      PrintWriter          clientOut       = new PrintWriter(socket.getOutputStream(), true);
      BufferedReader       clientIn       = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      String isAuthentic = SocketManager.isAuthenticUser(clientOut,clientIn,EncryptionUtil.decrypt(password));
      clientOut.flush();
      if(!isAuthentic.equals("SUCCESS"))
      {
        socket.close();
        return null;
      }
      else
      {
        Output.printTrace("Authenticated receiver from client", 3); //$NON-NLS-1$
      }
    }catch(Exception e){
      Output.printTrace("Unable to connect securely to socket in host : " + receiverhost + " on port : " + receiverport + ". " + e.getMessage(),1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      socket = null;
    }

    return socket;
  }

  /**
   * Plain, unencrypted TCP. createSocket with an address connects at once, and no timeout is set
   * in this code. Failures are logged at trace level 3 or ignored, and both give null.
   */
  public static Socket getSocketConnectionWithIP(String host,int portNumber)
  {
    Socket socket = null; 
    SocketFactory factory = SocketFactory.getDefault(); 
    try{
      Output.printTrace("Connecting to host : " + host + " on port : " + portNumber,3); //$NON-NLS-1$ //$NON-NLS-2$
      socket = factory.createSocket(InetAddress.getByName(host),portNumber);
    }catch(UnknownHostException e){
      Output.printTrace("Unknown host : " + host,3); //$NON-NLS-1$
    }catch(ConnectException e){
      Output.printTrace("Unable to connect to private socket in host : " + host + " on port : " + portNumber,3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }catch(IOException e){

    }catch(Exception e){

    }  
    return socket;
  }
    /**
     * Same plain connect as getSocketConnectionWithIP. Its messages and stack traces go through
     * the log-file-aware helpers below.
     */
    public static Socket getSocketConnection(String host,int portNumber)
  {
    Socket socket = null; 
    SocketFactory factory = SocketFactory.getDefault(); 
    try{
      printClientTrace("Connecting to host : " + host + " on port : " + portNumber); //$NON-NLS-1$ //$NON-NLS-2$
      socket = factory.createSocket(InetAddress.getByName(host),portNumber);
    }catch(UnknownHostException e){
      printTrace("Unknown host : " + host,3); //$NON-NLS-1$
      printStackTrace(e);
    }catch(ConnectException e){
      printLog("Unable to connect to private socket in host : " + host + " on port : " + portNumber); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      printStackTrace(e);
    }catch(IOException e){
      printStackTrace(e);
    }catch(Exception e){
      printStackTrace(e);
    }  
    return socket;
  }
  /**
   * Probes each usable port over TLS by sending "<local host>:checkTFAMain". The first port whose
   * reply includes a "CheckOK" line is returned as a string, or null if none replies so.
   */
  public static String getTFAPort(String host)
  {
      SSLSocket socket  = null;
      BufferedReader in = null;
      Host me = new Host();
      String tfaHostName = me.getHostname().trim();
      String tfaMainConnCommand = tfaHostName+":checkTFAMain"; //$NON-NLS-1$
      String trustStore = Properties.trustStore;
      String trustStorePassword = Properties.trustStorePassword;
      String tfaMainPort = null;
      try{
          // The order of getUsablePorts sets the probe order, and so decides which port wins when
          // more than one answers.
          Iterator<Integer>      allPorts      = Properties.getInstance().getUsablePorts().iterator();
          while (allPorts.hasNext()) {
              int tfaMainAcceptorPort = allPorts.next();
              Output.printTrace("Trying to determine if TFA is listening on " +tfaMainAcceptorPort + " in node " + host, 3); //$NON-NLS-1$ //$NON-NLS-2$
              try {
                  socket = getSecureSocketConnection(host.trim(),tfaMainAcceptorPort,trustStore, trustStorePassword);
                  if(socket != null ) {
                      PrintWriter          clientOut       = new PrintWriter(socket.getOutputStream(), true);
                      clientOut.println(tfaMainConnCommand);
                      in  = new BufferedReader(
                              new InputStreamReader(socket.getInputStream()));

                      String reply;
                      // This loop ends only on a "CheckOK" line or when the peer closes the
                      // stream, since no read timeout is set.
                      while ((reply = in.readLine()) != null) {
                          if (reply.equals("CheckOK")) { //$NON-NLS-1$
                              Output.printTrace("Received checkOK for port " + tfaMainAcceptorPort, 3); //$NON-NLS-1$
                              tfaMainPort = Integer.toString(tfaMainAcceptorPort);
                              break;
                          }
                      }
                      in.close();
                      in = null;
                      if (tfaMainPort != null) {
                          Output.printTrace("Port on which TFA is listening on node " + host + " is " + tfaMainPort, 3); //$NON-NLS-1$ //$NON-NLS-2$
                          break;
                      }
                      if(!socket.isClosed())
                          socket.close();
                  }
              }catch(Exception e) {
                  Output.printTrace("TFA is not listening on port " +tfaMainAcceptorPort + " in node " + host, 3); //$NON-NLS-1$ //$NON-NLS-2$
              }

          }
      }
      catch(Exception e) {
          Output.print("SocketManager : Exception in getTFAPort: " + e.getMessage()); //$NON-NLS-1$
      }
      finally {
          try {
              if (null != in) {
                  in.close();
              }
          } catch (IOException ioe) {
              Output.print("SocketManager : Exception in getTFAPort while closing resources: " + ioe.getMessage()); //$NON-NLS-1$
          }
      }

      return tfaMainPort;
  }
  
  /**
   * Probes the usable ports over plain TCP with "<local host>:checkPrivateConnAcceptor" and skips
   * Properties.socketPort. It returns the first port that replies "CheckOK", or null.
   */
  public static String getPrivatePort(String host)
  {
      Socket socket  = null;
      BufferedReader in = null;
      String port       = null;
      Host me = new Host();
      String tfaHostName = me.getHostname().trim();
      String privateConnAcceptorConnCommand = tfaHostName+":checkPrivateConnAcceptor"; //$NON-NLS-1$
      List<Integer> allAcceptorPorts = Properties.getInstance().getUsablePorts();
      try{
          for( int tfaMainAcceptorPort : allAcceptorPorts) {
              // Properties.socketPort is parsed on every pass. A null or non-numeric value throws
              // NumberFormatException outside the inner try, and the outer catch then ends the
              // whole search with null.
              if ( tfaMainAcceptorPort != (new Integer(Properties.socketPort)).intValue()) {
                  try {
                      socket = getSocketConnectionWithIP(host.trim(),tfaMainAcceptorPort);
                      if(socket != null ) {
                          PrintWriter          clientOut       = new PrintWriter(socket.getOutputStream(), true);
                          clientOut.println(privateConnAcceptorConnCommand);
                          in  = new BufferedReader(
                                  new InputStreamReader(socket.getInputStream()));

                          String reply;
                          while ((reply = in.readLine()) != null) {
                              if (reply.equals("CheckOK")) { //$NON-NLS-1$
                                  Output.printTrace("Received checkOK for port " + tfaMainAcceptorPort, 3); //$NON-NLS-1$
                                  port = Integer.toString(tfaMainAcceptorPort);
                                  break;
                              }
                          }
                          in.close();
                          in = null;
                          if (port != null) {
                              break;
                          }
                          if(!socket.isClosed())
                              socket.close();
                      }
                  }catch(Exception e) {
                      Output.print("PrivateConnectionAcceptor is not listening on port " +tfaMainAcceptorPort + " in node " + host);
                  }
              }
          }
      }
      catch(Exception e) {
          Output.print("SocketManager : Exception in getPrivatePort: " + e.getMessage()); //$NON-NLS-1$
      }
      finally {
          try {
              if (null != in) {
                  in.close();
              }
          } catch (IOException ioe) {
              Output.print("SocketManager : Exception in getPrivatePort while closing resources: " + ioe.getMessage()); //$NON-NLS-1$
          }
      }
      // Logged even when no port was found, in which case the message ends with "null".
      Output.printTrace("Port on which PrivateConnectionAcceptor is listening on node " + host + " is " + port,3);
      return port;
  }

  public static void disableRestrictedProtocols(SSLSocket sock) {
      disableRestrictedProtocols(sock, null);
  }
  
  /**
   * Removes every protocol listed in Global.restrictedProtocols from the socket's enabled set. The
   * list is read from config.properties only while the set is empty, so a file without the key is
   * read again on each call.
   */
  public static void disableRestrictedProtocols(SSLSocket sock, String confDir) {
    String[] enabledProtocols = sock.getEnabledProtocols();
    HashSet<String> newEnabledProtocols = new HashSet<String>();
    String configPropertiesFile = null;
    
    if(Global.restrictedProtocols.size() == 0) {
      configPropertiesFile = null;
      if(confDir == null)
        configPropertiesFile = Properties.configPropertiesFile;
      else
        configPropertiesFile = confDir + File.separator + "internal" + File.separator +"config.properties"; //$NON-NLS-1$ //$NON-NLS-2$
      
      if(configPropertiesFile != null && new File(configPropertiesFile).exists()) {
        String restrictedProtocols = Utilities.getpropertyValue("restrictedProtocols", configPropertiesFile);
        if(restrictedProtocols != null ) { 
          // Only the whole value is trimmed, not each entry. "TLSv1,TLSv1.1" removes both
          // protocols, but "TLSv1, TLSv1.1" stores " TLSv1.1", which matches no protocol name.
          String [] restrictedProtocolsList = restrictedProtocols.trim().split(",");
          for(String protocol: restrictedProtocolsList) {
            Global.restrictedProtocols.add(protocol);
          }
        }
      }
    }

    // Example: enabled {TLSv1.3, TLSv1.2, TLSv1.1, TLSv1} with TLSv1 and TLSv1.1 restricted leaves
    // {TLSv1.3, TLSv1.2}.
    for(String protocol : enabledProtocols) {
      if(!Global.restrictedProtocols.contains(protocol)) {
        newEnabledProtocols.add(protocol);
      }
    }
    // Going through a HashSet drops the original preference order, so the resulting array order is
    // not specified.
    sock.setEnabledProtocols(newEnabledProtocols.toArray(new String[]{}));
  }
  
  /**
   * Chooses the key manager algorithm by platform: the JVM default on zLinux and HP-UX, SunX509 on
   * Windows, Linux and Solaris, and IbmX509 on AIX. zLinux is tested first, before the Linux
   * branch.
   */
  public static KeyManagerFactory getSystemSpecificKeyManager() throws Exception
  {
    KeyManagerFactory kmf = null;
    if(Properties.isZlinux())
    {
      Output.printTrace("Default KMF Algorithm: " + KeyManagerFactory.getDefaultAlgorithm(), 3);
      kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    }
    else if(Properties.isWindows() || Properties.isLinux() || Properties.isSolaris())
      kmf = KeyManagerFactory.getInstance("SunX509"); //$NON-NLS-1$
    else if(Properties.isAIX())
      kmf = KeyManagerFactory.getInstance("IbmX509");
    else if(Properties.isHPUX())
      kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    
    return kmf;
  }
  
  /**
   * Makes the same platform choice for the trust manager factory, and likewise returns null when
   * no platform branch matches.
   */
  public static TrustManagerFactory getSystemSpecificTrustManager() throws Exception
  {
    TrustManagerFactory trustManagerFactory = null;
    if(Properties.isZlinux())
    {
      Output.printTrace("Default TMF Algorithm: " + TrustManagerFactory.getDefaultAlgorithm(), 3);
      trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    }
    else if(Properties.isWindows() || Properties.isLinux() || Properties.isSolaris())
      trustManagerFactory = TrustManagerFactory.getInstance("SunX509"); //$NON-NLS-1$
    else if(Properties.isAIX())
      trustManagerFactory = TrustManagerFactory.getInstance("IbmX509");
    else if(Properties.isHPUX())
      trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    
    return trustManagerFactory;
  }
  
  /**
   * Runs a fixed sequence of writes and reads that must match the peer step for step. It sends
   * "host:randomkey:<16-char id>", expects that id back encrypted with the password, answers the
   * server's next line re-encrypted under the id, then sends the password encrypted under the id.
   * It returns "SUCCESS" on "OK", the server's reply on an id mismatch, or "FAIL" otherwise.
   */
  public static String isAuthenticUser(String serverHost, PrintWriter clientOut, BufferedReader clientIn, String password)
  {
    String response = "FAIL";
    try{

      Output.printTrace("isAuthenticUser: on ["+ serverHost + "] Start",3); //$NON-NLS-1$ //$NON-NLS-2$

      RandomString key = new RandomString(16);
      String       clientid    = key.nextString();
      String       serverid    = null;
      clientOut.println(serverHost + ":randomkey:" + clientid); //$NON-NLS-1$
      serverid = clientIn.readLine();
      if((EncryptionUtil.decryptStr(serverid,password)).equals(clientid))
      {
        // The server's challenge is decrypted with the shared password and re-encrypted with
        // clientid, which shows the password is known without sending it in plain form.
        clientOut.println(EncryptionUtil.encryptStr(EncryptionUtil.decryptStr(clientIn.readLine(),password),clientid)); //$NON-NLS-1$
        String authStringHost  = EncryptionUtil.encryptStr(password,clientid);
        Output.printTrace("Sending host key ",3); //$NON-NLS-1$

        clientOut.println(authStringHost);
        String line=clientIn.readLine();
        // If the peer closes the stream here, readLine returns null, trim throws, and the catch
        // leaves the result as "FAIL".
        if(line.trim().equals("OK")) //$NON-NLS-1$
          response = "SUCCESS"; //$NON-NLS-1$
      }
      else
      {
        Output.printTrace("isAuthenticUser: on ["+ serverHost + "] Wrong key", 1); //$NON-NLS-1$ //$NON-NLS-2$
        response = serverid;
      }
    }
    catch(Exception e)
    {
      Output.printTrace("isAuthenticUser: on ["+ serverHost + "] Exception",1); //$NON-NLS-1$ //$NON-NLS-2$
      e.printStackTrace();
    }

    Output.printTrace("isAuthenticUser: on ["+ serverHost + "] End",3);//$NON-NLS-1$ //$NON-NLS-2$
    return response;
  }

  /**
   * Same exchange as the overload above, with this machine's own trimmed hostname as the prefix of
   * the first message.
   */
  public static String isAuthenticUser(PrintWriter clientOut,BufferedReader clientIn, String password)
  {
      String response = "FAIL";
      Host me = new Host();
      String tfaHostName = me.getHostname().trim();
      try{

        Output.printTrace("isAuthenticUser: on ["+ tfaHostName + "] Start",3); //$NON-NLS-1$ //$NON-NLS-2$

        RandomString key = new RandomString(16);
        String       clientid    = key.nextString();
        String       serverid    = null;
        clientOut.println(tfaHostName + ":randomkey:" + clientid); //$NON-NLS-1$
        serverid = clientIn.readLine();
        if((EncryptionUtil.decryptStr(serverid,password)).equals(clientid))
        {
          clientOut.println(EncryptionUtil.encryptStr(EncryptionUtil.decryptStr(clientIn.readLine(),password),clientid)); 
          String authStringHost  = EncryptionUtil.encryptStr(password,clientid);
          Output.printTrace("Sending host key ",3); //$NON-NLS-1$

          clientOut.println(authStringHost);
          String line=clientIn.readLine();
          if(line.trim().equals("OK")) //$NON-NLS-1$
            response = "SUCCESS"; //$NON-NLS-1$
        }
        else
        {
          Output.printTrace("isAuthenticUser: on ["+ tfaHostName + "] Wrong key", 1); //$NON-NLS-1$ //$NON-NLS-2$
          response = serverid;
        }
      }
      catch(Exception e)
      {
        Output.printTrace("isAuthenticUser: on ["+ tfaHostName + "] Exception",1); //$NON-NLS-1$ //$NON-NLS-2$
        e.printStackTrace();
      }

      Output.printTrace("isAuthenticUser: on ["+ tfaHostName + "] End",3);//$NON-NLS-1$ //$NON-NLS-2$
       return response;
  }

  /**
   * Sends the message to the client log file when one is set, otherwise to the console.
   */
  private static void printLog(String message)
  {
      if(CommandLine.logFile != null)
        LogFile.printClientLog(message);
      else
          Output.print(message);
  }
  
  /**
   * Unlike printLog, this drops the message when no log file is set.
   */
  public static void printClientLog(String message)
  {
      if(CommandLine.logFile != null)
        LogFile.printClientLog(message);
  }
  
  /**
   * The trace level is applied only on the console path; the log file receives every message.
   */
  private static void printTrace(String message, int traceLevel)
  {
      if(CommandLine.logFile != null)
         LogFile.printClientTrace(message);
      else
          Output.printTrace(message, traceLevel);
  }
  
  private static void printClientTrace(String message)
  {
      if(CommandLine.logFile != null)
         LogFile.printClientTrace(message);
  }
  
  /**
   * Writes the stack trace to the command line's writer when one is set, otherwise to standard
   * error.
   */
  private static void printStackTrace(Exception e)
  {
      if(CommandLine.printWriter != null)
          e.printStackTrace(CommandLine.printWriter);
      else
          e.printStackTrace();
  }
  
  /**
   * Drops the trace when no writer is set.
   */
  private static void printClientStackTrace(Exception e)
  {
      if(CommandLine.printWriter != null)
          e.printStackTrace(CommandLine.printWriter);
  }
  
  /**
   * The next secure connect reloads the key store from disk. Global.protocol and the restricted
   * protocol list are left as they are.
   */
  public static void reloadStore()
  {
      socketFactory = null;
  }
  
  /**
   * Like getSecureSocketConnection, but it calls startHandshake explicitly, so certificate
   * problems show up here and the result is either a fully handshaken socket or null.
   */
  public static SSLSocket getSecureSocketConnectionReceiver(String host,int portNumber,String pathToKeyStore, String keyStorePassword, String trustStorePassword, String confDir)
  {
    SSLSocket socket = null;
    System.setProperty("javax.net.ssl.trustStore",pathToKeyStore);        //$NON-NLS-1$
    System.setProperty("javax.net.ssl.trustStorePassword",trustStorePassword);      //$NON-NLS-1$
    try {
      
      if (socketFactory == null)
      {
        loadKeyStore(pathToKeyStore,keyStorePassword,trustStorePassword, confDir);
      }    	

      int connectTimeout = 30000;
      if (portNumber <= 0 && Global.getPortMapping() != null) {
        if (Global.getPortMapping().containsKey(host)) {
          printTrace("Port Mapping : " + Global.getPortMapping(), 3);
          portNumber = Global.getPortMapping().get(host);
          printTrace("Port in Global : " + portNumber, 3);
        }
      }

      boolean connected = false;
      int attempts = 0;
      String expDate = "";
      // A failed handshake (e.g. a server certificate the trust store does not hold) ends the attempts
      while (!connected && attempts <= 2)       
      {
        attempts++;
        expDate = Properties.getCertValidityStatus("client");
        if (expDate.startsWith("WARNING - Certificate")) {
          if (null != confDir) {
            LogFile.printClientLog(expDate);
            System.out.println(expDate);
          } else {
            Output.printTrace(expDate, 1);
          }
        }
        else if (expDate.startsWith("FAIL - Certificate")) {
          if (null != confDir) {
            LogFile.printClientLog(expDate);
            System.out.println(expDate);
            System.exit(1);
          } else {
            Output.printTrace(expDate, 1);
            return null;
          }
        }
        
        printClientTrace("Connecting to host : " + host + " on port : " + portNumber); //$NON-NLS-1$ //$NON-NLS-2$
        Output.printTrace("Connecting to host : " + host + " on port : " + portNumber,3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        socket = (SSLSocket)socketFactory.createSocket();
        disableRestrictedProtocols(socket, confDir);
        socket.connect(new InetSocketAddress(host.trim(),portNumber),connectTimeout);
        printClientTrace("Connected to host : " + host); //$NON-NLS-1$
        try{
          Output.printTrace("started handshake", 3); //$NON-NLS-1$
          // After a rejected chain, savingTrustManager.chain holds the server's certificates,
          // ready for addServerCertToTrustStore.
          socket.startHandshake();
          printClientTrace("Connected to host : " + host);
          connected=true;
        }catch(javax.net.ssl.SSLHandshakeException ex){
          socket.close();
          printTrace("Handshake with host : " + host + " failed : " + ex.getMessage(), 1); //$NON-NLS-1$ //$NON-NLS-2$
          break;
        }
      }
      // This covers the handshake-failure break, where the socket has already been closed.
      if (!connected) {
        socket = null;
      }
    }catch(UnknownHostException e){
      socket = null;
      printTrace("Unknown host : " + host + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$
      printClientStackTrace(e);
    }catch(ConnectException e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      printClientStackTrace(e);
      e.printStackTrace();
    }catch(IOException e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      printClientStackTrace(e);
      e.printStackTrace();
    }catch(Exception e){
      socket = null;
      printTrace("Unable to connect securely to socket in host : " + host + " on port : " + portNumber + " : " + e.getMessage(),3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      e.printStackTrace();
      printClientStackTrace(e);
    }

    return socket;
  }
  
  /**
   * Writes every certificate of the last server chain into the JKS trust store file under free
   * "receiver_pub_N" aliases. It then resets the socket factory so the next connection trusts
   * those certificates. It returns false when no chain was captured or on any error; if
   * loadKeyStore never ran, savingTrustManager is null and the catch also returns false.
   */
  public static boolean addServerCertToTrustStore(String pathToTrustStore, String trustStorePassword, String configDir)
  {
    Output.printTrace("Adding certificate to trust store", 1); //$NON-NLS-1$
    try {
      X509Certificate[] chain = savingTrustManager.chain;
      if (chain == null) {
        Output.printTrace("Could not obtain server certificate chain", 3); //$NON-NLS-1$
        return false;
      }
      Output.printTrace("Server sent " + chain.length + " certificate(s):",3); //$NON-NLS-1$ //$NON-NLS-2$

      KeyStore trustKeyStore = KeyStore.getInstance("JKS");
      String keyStorePath = pathToTrustStore;
      char keyStorePassword[] = trustStorePassword.toCharArray();
      try (FileInputStream trustIn = new FileInputStream(keyStorePath)) {
        trustKeyStore.load(trustIn,keyStorePassword);
      }
      
      int index = 0;
      // index is not reset between certificates. With receiver_pub_0 and receiver_pub_1 already
      // present, a chain of two is stored as receiver_pub_2 and receiver_pub_3.
      for (X509Certificate cert : chain) {
        String alias = "receiver_pub_";
        // Find next alias which doesn't exist in the trust store.
        while (trustKeyStore.containsAlias(alias + index)) ++index;
        trustKeyStore.setCertificateEntry(alias + index, cert);
      }
      // The file is overwritten in place with the same password. A failure here is caught below
      // and returns false.
      try (FileOutputStream trustOut = new FileOutputStream(keyStorePath)) {
        trustKeyStore.store(trustOut,keyStorePassword);
      }
      Output.printTrace("Added certificate from server.", 3); //$NON-NLS-1$

      //Reload socket factory
      socketFactory = null;
      return true;
    } catch (Exception e) {
      Output.printTrace("Failed to import certificate", 1); //$NON-NLS-1$
      return false;
    }
  }
 
  /**
   * Looks for an exact, case-sensitive match among the cipher suites the default server socket
   * factory supports, not only those it has enabled. Every suite checked is traced at level 3.
   */
  public static boolean isCipherSuiteSupported(String suite)
  {
      boolean val = false;

      SSLServerSocketFactory ssf = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault( );
 
      String[] cs = ssf.getSupportedCipherSuites();
 
      for( String s : cs ) {
        Output.printTrace("isCipherSuiteSupported : " + s, 3);
         if( s.equals( suite ) ) {
              val = true;
              Output.print("Supported Cipher Suite : " + s);
              break;
         }
      }
      return val;
  }
  
  public static void main(String[] args) {
  }
}
