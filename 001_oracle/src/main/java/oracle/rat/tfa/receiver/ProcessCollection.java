/*
 * Unpacks a collection zip received from a remote node and turns its contents into file records.
 * run parses the action arguments, extracts the archive, logs its uncompressed size, then handles
 * the inventory XML (processFile), the node-prefixed extra files (processExtraFile) and the
 * .zip.txt metadata files (processMetaFile), and finally marks the calling action complete or
 * failed and stores it. processMetaFile and processExtraFile call SendToKafka.send directly when
 * RGlobal.topic is null or equals this host's name. Otherwise they build a semicolon-separated
 * record and pass it to send_to_mainR, which writes it over an authenticated socket. get_content
 * scans a metadata text file and appends start, end and event details to a message string.
 */
package oracle.rat.tfa.receiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import oracle.rat.tfa.util.Utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance serves the single action given to its constructor, and run does all the work in
 * one pass.
 */
public class ProcessCollection implements Runnable { 
	
  private String destBaseDir;
  private String sourceNode;
  private String cluster_name;
  
  /**
   * run reads this before its try block, so an instance built with the no-argument constructor
   * fails at once when run.
   */
  private Action callingAction = null;
  
  public ProcessCollection() 
  {
  }
  
  public ProcessCollection(Action callingAction)
  {
    this.callingAction = callingAction;
  }

  @Override
  public void run()
  {
      String args = callingAction.getActionRequestArgs();
      Output.printTrace("Args in ProcessCollection: " + args, 3);
      
      // Arguments look like "collection=/x/a.zip:destbase=/d:source=n1:prefix=p:cluster_name=c",
      // so no key or value may contain ':'. A pair without '=' throws at kv[1] and the outer catch
      // marks the action failed. For "a=b=c" only "b" is kept as the value.
      String[] pair_list = args.split(":");
      Map<String, String> pairs =  new HashMap<String, String>();
      Process process = null;
      long uncompressedSize = 0;
      try
      {
        for (String pair : pair_list) {
          String[] kv = pair.split("=");
          pairs.put(kv[0].trim(), kv[1].trim());
          Output.printTrace("ProcessCollection: Key=" + kv[0] + ", Value=" + kv[1], 3);
        }
        // This joined string is only used in the trace message; the array below is what is run.
        String unzip_cmd = "unzip -o -q " + pairs.get("collection") + " -d " + pairs.get("destbase");
        // Each path is passed as a single argument so that spaces in it are not split into further options
        String[] unzip_cmd_args = {"unzip", "-o", "-q", String.valueOf(pairs.get("collection")),
          "-d", String.valueOf(pairs.get("destbase"))};

        Output.printTrace("ProcessCollection: unzip command " + unzip_cmd, 3);
        
        try
        {
          // Only a failure to start the process reaches the catch; a non-zero exit status does not
          // throw.
          Process unzipproc = Runtime.getRuntime().exec(unzip_cmd_args);
          unzipproc.waitFor();
        }
        catch (Exception ex)
        {
          // Ignore - fall back to the unzip script under the TFA home if present
          String rhome = RGlobal.tfaHome;

          // Without a home directory there is no fallback, and the run below decides the outcome.
          if (rhome != null)
          {
            Output.printTrace("Trying jar command as failed to find unzip", 1);
            String unzip_script = rhome + "/" + "bin/scripts/unzip.sh";
            // Paths are passed as positional parameters so the shell does not interpret them
            String[] unzip_args = {"/bin/sh", "-c", "cd \"$1\" ; \"$2\" xf \"$3\"", "sh",
              String.valueOf(pairs.get("destbase")), unzip_script, String.valueOf(pairs.get("collection"))};
            Process unzipproc = Runtime.getRuntime().exec(unzip_args);
            unzipproc.waitFor();
          }
        }
        // The exit status of this run alone decides whether the collection counts as unpacked; if
        // exec throws here, the outer catch handles it.
        process = Runtime.getRuntime().exec(unzip_cmd_args);
        process.waitFor();
        // On failure the status is stored and the method returns before any file is read or sent.
        if  (process.exitValue() != 0)
        {
          /* Set action as failed and store on action queue */
          callingAction.setActionFailed("Unzip failed");
          callingAction.storeActionFromReceiver();
          return;
        }
        
        uncompressedSize = Utilities.getUnCompressedSize(pairs.get("collection"));
        RRepositoryManager.logClientUsage(pairs.get("source"), uncompressedSize, pairs.get("collection") );

        
        // For destbase "/d" and source "n1" this is "/d/n1.zip_inventory.xml"; if it is absent,
        // processFile only traces and returns.
        String inv_file = pairs.get("destbase") + File.separator + pairs.get("source") + ".zip_inventory.xml";
        
        Output.printTrace("ProcessCollection: Collection inv file " + inv_file, 3);
        
        processFile(inv_file, pairs.get("prefix"), pairs.get("cluster_name"));
        
        // Any files prefixed with <node> and _ (underscore)
        
        String dir_name = pairs.get("destbase") + File.separator + pairs.get("source");
        File dir = new File(dir_name);
        // With source "n1", a file such as "n1_metrics.txt" directly inside "/d/n1" matches.
        String srch_pattern = pairs.get("source") + "_";
        
        // listFiles gives null when the directory does not exist, and the loop then throws
        // NullPointerException, which marks the action failed.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isFile() && files[i].getName().startsWith(srch_pattern))
          {
            processExtraFile(files[i], pairs.get("source"), pairs.get("prefix"), pairs.get("cluster_name"));
          }
        }
        
        // Process .zip.txt metadata files
          
        dir_name = pairs.get("destbase");
        Output.printTrace("ProcessCollection: " + dir_name, 1);
        dir = new File(dir_name);  
        // Only regular files directly in destbase are checked, not those in the node subdirectory.
        files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isFile() && files[i].getName().endsWith(".zip.txt"))
          {
            Output.printTrace("ProcessCollection: " + files[i], 1);
            processMetaFile(files[i], pairs.get("source"), pairs.get("prefix"), pairs.get("cluster_name"));
          }
        }
          
        // Errors inside processFile or send_to_mainR are caught and traced there, so they do not
        // stop the action being marked complete.
        callingAction.setActionComplete();
        callingAction.storeActionFromReceiver();
      }
      catch(Exception e)
      {
        Output.printTrace("ProcessCollection: Failed to process collection", 1);
        e.printStackTrace();
        callingAction.setActionFailed("Process collection failed");
        callingAction.storeActionFromReceiver();
      }
  }
  
 /**
  * Returns msg with fields appended from file: " Start_time:", " end_time:", and, after an "Events
  * triggering" line, " Event_pat:", " Event_time:", " Event_File:" and " Event_String:", ending
  * with " Trigger_by:auto" or " Trigger_by:user".
  */
 public String get_content(File file, String msg) {
	  
	  BufferedReader br = null;
	  String sCurrentLine;
	  String[] spl_str1 = null;
	  String[] spl_str2 = null;
	  // Group 1 captures weekday, month, day, time, a zone word and a four-digit year; any later
	  // text on the line is left out of group 1 and so is not parsed.
	  Pattern p1 = Pattern.compile("^((\\w\\w\\w)\\s+(\\w\\w\\w)\\s(\\d+)\\s+(\\d\\d):(\\d\\d):(\\d\\d)\\s+(\\w+)\\s+(\\d\\d\\d\\d))((\\s+)|($))(.*)");
	  String eventtimefmt="EEE MMM dd HH:mm:ss ZZZ yyyy";
	  // Same as p1 but with the year before the time, matching dateformat below.
	  Pattern p2=Pattern.compile("^((\\w\\w\\w)\\s+(\\w\\w\\w)\\s(\\d+)\\s+(\\d\\d\\d\\d)\\s+(\\d\\d):(\\d\\d):(\\d\\d)\\s+(\\w+))((\\s+)|($))(.*)");
	  String dateformat="EEE MMM dd yyyy HH:mm:ss ZZZ";
	  try {
		  
		  
		  br = new BufferedReader(new FileReader(file));
		  String currDateStamp;
		  // Parsed dates are re-emitted as 17 digits: year, month, day, hours, minutes, seconds
		  // and milliseconds.
		  SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		  SimpleDateFormat sdf1=new SimpleDateFormat();
		  Calendar c1=Calendar.getInstance();
		  Matcher match =null;
		  boolean istrigby=false;
		  while ((sCurrentLine = br.readLine()) != null) {
			  
			  if(sCurrentLine.startsWith("User initiated"))
			  {
				  System.out.println(sCurrentLine);
			  }
			  else if(sCurrentLine.contains("Start date :"))
			  {
				  
				  // Splitting on a colon followed by whitespace keeps the time intact, since its
				  // colons are followed by digits; element 1 is the text after "Start date : ".
				  String[] spl_st=sCurrentLine.split(":\\s+");
				  match=p2.matcher(spl_st[1]);
				  if(match.find()) {
					  sdf1.applyPattern(dateformat);
					  Date date1 = sdf1.parse(match.group(1));
					  
					  c1.setTime(date1);
					  
					  currDateStamp = sdf.format(date1);
					
					  System.out.println("macthed st: "+ currDateStamp);
					  msg += " Start_time:"+currDateStamp;
				  }
						  
			  }
			  else if(sCurrentLine.contains("End date :"))
			  {
				  System.out.println(sCurrentLine);
				  String[] spl_et=sCurrentLine.split(":\\s+");
				  match=p2.matcher(spl_et[1]);
				  if(match.find()) {
					  System.out.println(match.group(1));
					  sdf1.applyPattern(dateformat);
					  Date date1 = sdf1.parse(match.group(1));
					  
					  c1.setTime(date1);
					  
					  currDateStamp = sdf.format(date1);
					
					  System.out.println("macthed eet: "+currDateStamp);
					  msg += " end_time:"+currDateStamp;
				  }
			  }
			  
			  else if(sCurrentLine.startsWith("Events triggering")) istrigby=true;
			  
			  if(istrigby)
			  {
				  
			  
			  // "Event time:" does not start with "Event:", so these branches never overlap.
			  if(sCurrentLine.startsWith("Event:"))
			  {
				  spl_str1=sCurrentLine.split(":\\s+");
				  System.out.println("Event:"+spl_str1[1]);
				  msg += " Event_pat:"+spl_str1[1];
			  }
			  else if(sCurrentLine.startsWith("Event time:")) 
			  {
				  
				  spl_str2=sCurrentLine.split(":\\s+");
				   match= p1.matcher(spl_str2[1]);
				   if(match.find()){
					   
					   sdf1.applyPattern(eventtimefmt);
					  Date date = sdf1.parse(match.group(1));
					  
					  c1.setTime(date);
					  
					  currDateStamp = sdf.format(date);
					
					  System.out.println("macthed et: "+currDateStamp);
					  msg += " Event_time:"+currDateStamp;
				   }
				  
			  }
			  else if(sCurrentLine.startsWith("File containing event:"))
			  {
				  spl_str1=sCurrentLine.split(":\\s+");
				  msg += " Event_File:" +spl_str1[1];
			  }
			  else if(sCurrentLine.startsWith("String containing event:"))
			  {
				  spl_str1=sCurrentLine.split(":\\s+");
				  msg += " Event_String:" +spl_str1[1];
			  }
			  }
			 
			}
		  // Any "Events triggering" line in the file marks the collection as automatic; otherwise
		  // it is user initiated.
		  if(istrigby) msg += " Trigger_by:auto";
		  else msg += " Trigger_by:user";

		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
			  try {
				  if (br != null)br.close();
			  } catch (Exception ex) {
				  ex.printStackTrace();
			  }
		  }
		  return msg;
	  }

  public void processMetaFile(File file, String sourcenode, String collprefix, String cluster_name)
  {
     System.out.println("processMetaFile "+file.getName());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    String msg;
    // The record name is the node name followed by the current local time, for example "n1" plus
    // the timestamp plus ".cinfo".
    String rfile = sourcenode + sdf.format(new Date()) + ".cinfo";
    
    // get_content appends its fields to this base, so the final message starts with path, node and
    // cluster.
    msg = get_content(file,"collectionpath:" + collprefix + " node:" + sourcenode + " cluster:" + cluster_name);   
    Output.printTrace("ProcessCollection: msg::"+msg,1);
    String _host = new Host().getHostname();
    
    // Forward through the main receiver unless this host is the main receiver
    if(!_host.trim().equals(RGlobal.topic) && RGlobal.topic!= null) { 
    	// Each field is KEY=value followed by ';', with offsets and chunk fields fixed so the
    	// whole message is one single chunk.
    	StringBuilder str_build = new StringBuilder(); 
    	str_build.append("TFARFILE=NONE;"); 
    	str_build.append("NODENAME="+sourcenode+";"); 
    	str_build.append("FILETYPE=cinfo~TFAR~TFAR~TFAR~"+cluster_name+";");
    	str_build.append("FIRSTTIME=NA;"); 
    	str_build.append("LASTTIME=NA;"); 
    	str_build.append("LASTMODIFIED=NA;"); 
    	str_build.append("FILESIZE=NA;"); 
    	str_build.append("FILENAME="+rfile+";"); 
    	str_build.append("CURRENTOFFSET=0;"); 
    	str_build.append("PREVOFFSET=0;"); 
    	str_build.append("CHUNKID=1;"); 
    	str_build.append("CHUNKSIZE=1;");
    	str_build.append("MSG="+msg+";"); 
    	String msg1 = str_build.toString();
    	send_to_mainR(RGlobal.topic, msg1); }
    	else SendToKafka.send(sourcenode, rfile, msg, 0, 0, 1, 1, null, "cinfo~TFAR~TFAR~TFAR~"+cluster_name, "NA", "NA", "NA", "NA");

 }
  
  public void processExtraFile(File file,String sourcenode, String collprefix, String cluster_name)
  {
    // Concatenating (String)null gives the text "null", so the component fields read "Collection
    // Metrics~null~null".
    String filetype = "Metrics" + "~" + "Collection Metrics" + "~" + (String)null + "~" + (String)null + "~" + cluster_name + "~" + collprefix;
    // The prefix is followed by '/' here, unlike processFile, which joins prefix and name
    // directly.
    String filename = collprefix + "/" + file.getName();
    String firsttime = "NA";
    String lasttime = "NA";
    // Milliseconds since the epoch; 0 when the file no longer exists.
    String lastmodified = Long.toString(file.lastModified());
    String filesize = Long.toString(file.length());
    
    String _host = new Host().getHostname();
    if(!_host.trim().equals(RGlobal.topic) && RGlobal.topic!= null) { 
    StringBuilder str_build = new StringBuilder(); 
	str_build.append("TFARFILE=NONE;"); 
	str_build.append("NODENAME="+sourcenode+";"); 
	str_build.append("FILETYPE="+filetype+";");
	str_build.append("FIRSTTIME="+firsttime+";"); 
	str_build.append("LASTTIME="+lasttime+";"); 
	str_build.append("LASTMODIFIED="+lastmodified+";"); 
	str_build.append("FILESIZE="+filesize+";"); 
	str_build.append("FILENAME="+filename+";"); 
	str_build.append("CURRENTOFFSET=0;"); 
	str_build.append("PREVOFFSET=0;"); 
	str_build.append("CHUNKID=1;"); 
	str_build.append("CHUNKSIZE=1;");
	str_build.append("MSG="+filename+";"); 
	String msg1 = str_build.toString();
	send_to_mainR(RGlobal.topic, msg1); }
	else SendToKafka.send(sourcenode, filename, filename, 0, 0, 1, 1, null, filetype, firsttime, lasttime,lastmodified, filesize);
  }
  
  /**
   * Opens an authenticated socket to _host on the collector receiver port, writes one line and
   * closes; failures are only traced and nothing is returned to callers.
   */
  public void send_to_mainR(String _host , String msg)
  {
    SSLSocket socket1 = null;
    BufferedReader in = null;
    PrintWriter out = null;
    
    String me = new Host().getHostname().trim();
    // For host "h1" the line sent is "h1:remotecollection:" followed by the record, letting the
    // receiver tell the sender.
    String msg_to_send = me.trim() + ":remotecollection:" + msg;
    
    try 
    { 
    	Output.printTrace("BroadcastMessage.broadcastInC: Make socket con to: " + _host + " :: message " + msg_to_send, 3);
    	String truststore = Properties.getInstance().trustStore;
    	String truststorepass = Properties.getInstance().trustStorePassword;
    	
    	// The key is looked up by this host's own trimmed name.
    	socket1 = SocketManager.getAuthenticatedSocketConnectionR(_host, RGlobal.receiverPortForCollectors, RGlobal.collectorKeys.get(me));
    
    	if ( null == socket1)
    	{
    		Output.printTrace("Couldn't get socket for the connection to Host : " + _host, 1);
    	  return;
    	}
    	// Auto-flush makes println push the line out at once, before the socket is closed.
    	out = new PrintWriter(socket1.getOutputStream(), true);
    	
    	out.println(msg_to_send);
    
    	in = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
    	// No reply is read; the input stream is opened and closed straight away.
    	in.close();
    	if (!socket1.isClosed())
            socket1.close();
    }

    	catch (UnknownHostException e) 
    	{
    		Output.printTrace("Don't know about host: " + _host, 1);
    	} 
    	catch (IOException e) 
    	{
    		Output.printTrace("Couldn't get I/O for the connection to Host : " + _host, 1);
    		e.printStackTrace();
    	}
  }
  
  /**
   * Sends one record per file element of the inventory XML, using the host named in each entry
   * rather than the source node.
   */
  public void processFile(String _file, String collprefix, String cluster_name)
  {
    Document doc = null;
    File fxml = new File(_file);
    String dname = null;
        
    // A missing inventory is not treated as an error, so run still goes on to mark the action
    // complete.
    if (!fxml.exists())
    {
      Output.printTrace("ProcessCollection: File " + fxml + " does not exist", 3);
      return;
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(false);
    try {
      // The inventory comes from a remote collection, so external entities and DTDs are not resolved
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(_file);
      doc.getDocumentElement().normalize();
            
      NodeList nl = doc.getElementsByTagName("file");
            
      for (int i = 0; i < nl.getLength(); i++) 
      {
        Node nifile = nl.item(i);
        // Type 1 is Node.ELEMENT_NODE.
        if (nifile.getNodeType() == 1) 
        {
          Element eifile = (Element)nifile;
                    
          // If any expected child tag is absent, item(0) is null, the NullPointerException lands
          // in the catch below, and all remaining entries are skipped.
          String hostname_value =
            eifile.getElementsByTagName("hostname").item(0).getTextContent();
          dname = eifile.getElementsByTagName("file_name").item(0).getTextContent();
          // No separator is added: prefix "p/" and name "a.log" give "p/a.log".
          dname = collprefix + dname;
                    
          String mongoname_value =
          eifile.getElementsByTagName("file_name").item(0).getTextContent();
                    
                    
          String filetype =
              eifile.getElementsByTagName("file_type").item(0).getTextContent();
          String instance =
            eifile.getElementsByTagName("instance").item(0).getTextContent();
          String database =
            eifile.getElementsByTagName("database").item(0).getTextContent();
          String component =
            eifile.getElementsByTagName("component").item(0).getTextContent();
          // Builds "type~component~instance~database~cluster~prefix", the same layout
          // processExtraFile uses.
          filetype = filetype + "~" + component + "~" + instance + "~" + database + "~" + cluster_name + "~" + collprefix;
                    
          String firsttime =
            eifile.getElementsByTagName("first_timestamp").item(0).getTextContent();
          String lasttime =
            eifile.getElementsByTagName("last_timestamp").item(0).getTextContent();
            String lastmodified =
                eifile.getElementsByTagName("last_modified").item(0).getTextContent();
            String filesize =
                eifile.getElementsByTagName("size").item(0).getTextContent();

          SendToKafka.send(hostname_value, dname, mongoname_value, 0, 0,
            1, 1, null, filetype, firsttime, lasttime,lastmodified, filesize);
        }
      }
    } catch (Exception e) {
      // dname names the last entry reached, which helps locate the entry that failed.
      Output.printTrace("ProcessCollection: Exception in process file " + dname, 1);
      e.printStackTrace();
    }
  }
  
}
