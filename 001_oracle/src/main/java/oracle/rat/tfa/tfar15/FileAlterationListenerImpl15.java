/*
 * Watches files through the Commons IO monitor and forwards their new content to a receiver over
 * authenticated SSL sockets. The constructor builds fileList, which maps each absolute path to its
 * transfer state and content checksum, either from saved records or by scanning a directory. It
 * then queues every file so that the first check sends it. During each check the onFile callbacks
 * only queue events in filesTMOrder, keyed by modification time and encoded as
 * path~ACTION~OPERATION strings. onStop replays them in time order, sends appended data or move,
 * truncate and archive commands, and empties the queue; dumpFileList writes fileList in the record
 * format the constructor reads back.
 */
package oracle.rat.tfa.tfar15;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.db.DataAccessor.FileEntityDA;
import oracle.rat.tfa.entity.FileEntity;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.receiver.TFAMessage;
import oracle.rat.tfa.util.MD5Checksum;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationObserver;

/**
 * fileList and filesTMOrder are read and written by the observer callbacks and the send methods
 * without any locking.
 */
public class FileAlterationListenerImpl15 implements FileAlterationListener
{
	/**
	 * The local host name, trimmed, is stamped into every TFAMessage as the sender.
	 */
	public String hostName;
	/**
	 * Passed with port and hostkey to SocketManager each time sendDataToReceiver opens a data
	 * connection.
	 */
	public String topic;
	public java.io.OutputStream os;
	/**
	 * Long-lived stream used only by sendCommandToReceiver; data chunks go over a separate stream
	 * opened for each call.
	 */
	public ObjectOutputStream oos;
	public SSLSocket sock;
	public int port;
	public String hostkey;
	
	/**
	 * Used only in trace messages, to tell listeners apart.
	 */
	int cnt;

	/**
	 * Substrings matched against a FileEntity's type to decide whether a file is forwarded; only
	 * the second constructor fills it.
	 */
	HashSet<String> ftypes;
	
	// List of files per directory
	public HashMap<String, FileDetails> fileList;

	// Order in which the changes should be sent to R
	public TreeMap<Long, String> filesTMOrder;
	
	/**
	 * Per-file state held in fileList: size is the length already accounted for, and chunkid,
	 * currentOffset, prevOffset and chunkSize describe the last chunk sent. checksum with
	 * checksumlength identifies the content, so a renamed file can be recognised by content.
	 */
	public class FileDetails
	{
		public Long size,chunkid, currentOffset, prevOffset,chunkSize;
		public String checksum; 
		/**
		 * -1 means the checksum came from the full getMD5Checksum call; a positive value is the
		 * byte count passed to getMD5Checksum_len, which onFileChange reuses so that the same
		 * prefix is compared.
		 */
		public int checksumlength;
		public Date firsttime, lasttime, lastModified;
	}

	/**
	 * Lighter constructor: it sets no socket details and no ftypes, and filesTMOrder stays null
	 * until onStart creates it.
	 */
	public FileAlterationListenerImpl15( String topic, ObjectOutputStream oos, int cnt)
	{
		Output.printTrace("FileAlterationListenerImpl15: In Constructor. Dir/File No = " + cnt, 3);
		this.topic = topic;
		this.oos = oos;
		this.cnt = cnt;

		fileList = new HashMap<String, FileDetails>();
		Host h1= new Host();
		hostName = h1.getHostname().trim();
	}
	/**
	 * foundfiles maps each file to a record in the get_file_record format; when it is null, dir is
	 * scanned with getFiles instead. Either way every file is queued as a CHANGE, so the first
	 * onStop sends it.
	 */
	public FileAlterationListenerImpl15( String topic, ObjectOutputStream oos, File dir, int cnt, Map<File,String> foundfiles,
		SSLSocket sock,
		int port,
		String hostkey
			)
	{
		Output.printTrace("FileAlterationListenerImpl15: In Constructor. Dir/File No = " + cnt, 3);
		this.topic = topic;
		this.oos = oos;
		this.cnt = cnt;
		this.sock = sock;
		this.port = port;
		this.hostkey = hostkey;
		
		Host h1= new Host();
		hostName = h1.getHostname().trim();

		fileList = new HashMap<String, FileDetails>();
		ftypes = new HashSet<String>(); 

		// Default file types
		ftypes.add("Alert Log");
		ftypes.add("System Messages Log"); 
		ftypes.add("_METRICS");
		ftypes.add("OSW");
		
		List<File> lfile = null;
		String checksum = null;
		
		if(foundfiles == null){
			lfile = (List)getFiles(dir, ftypes);
		}
		else{			
			lfile = new ArrayList();
			lfile.addAll(foundfiles.keySet());
		}

		// Store the files and their checksum in a hashmap
		filesTMOrder = new EventQueue();

		// When foundfiles is null and no file was found, the loop below runs over an empty list.
		// Saved records restore each entry's size and chunk numbers exactly, so the transfer
		// resumes where the dump left it.
		if(foundfiles != null || lfile.size()  <= 0)
		{
			// Restore the file details from the saved records
			for (File f: lfile){		
				String lv = foundfiles.get(f);
				Output.printTrace("processing listener:"+lv,3);				
				// A record such as key=/x/a.log~size=10~checksum=c~chunkid=2 splits on ~ into
				// pairs, and each pair splits on = into a name and a value; the queue time is
				// taken from the file itself, not from the record's lastModified.
				String[] lva = lv.split("~");
				Map<String,String> mac = new HashMap();
				for(int i=0;i< lva.length;i++){					
					mac.put(lva[i].split("=")[0].trim(),lva[i].split("=")[1].trim());
				}			
				FileDetails fd = new FileDetails();
				
				fd.size = Long.parseLong(mac.get("size"));
				fd.currentOffset = Long.parseLong(mac.get("currentOffset"));
				fd.prevOffset = Long.parseLong(mac.get("prevOffset"));
				fd.chunkid = Long.parseLong(mac.get("chunkid"));
				fd.chunkSize = Long.parseLong(mac.get("chunkSize"));
				fd.checksum = mac.get("checksum");
				fd.checksumlength = Integer.parseInt(mac.get("checksumlength"));
				fileList.put(f.getAbsolutePath(), fd);
				// The queued path comes from the record's key field rather than from f.
				filesTMOrder.put(f.lastModified(), mac.get("key")+"~CHANGE"+"~SENDDATA");
			}
		}
		else{
			for (File f: lfile){	
				// -1 marks a full checksum; only files shorter than MD5Checksum.HEAD record the
				// number of bytes hashed.
				int checksumlength = -1;
				String name = f.getAbsolutePath();
				long len = f.length();
				checksum = null;
				
				try
				{
					// For example, a 40-byte file below HEAD has its first 40 bytes hashed and
					// gets checksumlength 40.
					if(len >= MD5Checksum.HEAD){
						checksum = MD5Checksum.getMD5Checksum(name);
						Output.printTrace("checksumorig: File: " + name + " length:"+len,3);
					}
					else if(len > 0 && len < MD5Checksum.HEAD){
						checksum = MD5Checksum.getMD5Checksum_len(name,(int)len);
						checksumlength = (int)len;
						Output.printTrace("checksum: File: " + name + " length:"+len,3);
					}
					else{
						// Empty files get the literal checksum "0"; if hashing throws, checksum
						// stays null.
						checksum ="0";
						Output.printTrace("checksum0: File: " + name + " length:"+len,3);
					}
				} catch (Exception e1)
				{
					Output.printTrace("Error while caliculating checksum of " + name, 1);
					e1.printStackTrace();
				}

				Output.printTrace(name + "==" + checksum, 3);

				FileDetails k = new FileDetails();
				// size 0 means nothing has been sent yet, so the first queued change sends the
				// whole file; chunkid starts at 1.
				k.size=0L;k.currentOffset=0L;k.prevOffset=0L;k.chunkid=1L;k.chunkSize=0L;
				k.checksum = checksum;
				k.checksumlength=checksumlength;

				fileList.put(name, k);
				
				Output.printTrace("File added:"+name+" len:"+checksumlength,1);
				filesTMOrder.put(f.lastModified(),name +"~"+"CHANGE" +"~SENDDATA");		
			}	
		}
		
		Output.printTrace("fileList Length="+fileList.size(),3);
	}

	/**
	 * Collects the regular files under dir, searching subdirectories recursively, that are to be
	 * watched; an exception in any directory ends that directory's scan and returns the files
	 * gathered so far.
	 */
	static  List<File> getFiles(File dir, HashSet<String> ftypes)
	{
		List lfile = new ArrayList<File>();
		try
		{
			// The canonical form resolves symbolic links, so a link to a directory is followed
			// into its target.
			dir = dir.getCanonicalFile();

			// listFiles returns null for an unreadable directory; the resulting exception is
			// caught below.
			List<File> files = Arrays.asList(dir.listFiles());
			Iterator itr1 = files.iterator();
			while(itr1.hasNext())
			{
				File mf = (File)itr1.next();
				File cf = mf.getCanonicalFile();
				// Anything that is not a regular file is treated as a directory and searched, and
				// the files found there are added in place.
				if(!cf.isFile())
				{
					// Recursive call
					lfile.addAll(getFiles(cf, ftypes));
					continue;		
				}
				FileEntityDA fedi = new FileEntityDA();
				FileEntity fep = fedi.pIdx.get(cf.getAbsolutePath());
				String tempfpath = cf.getAbsolutePath();
				// Paths containing tfar_m skip both the FileEntity and the type checks and are
				// accepted on the first ftypes iteration.
				if(!tempfpath.contains("tfar_m")){
					if( fep==null ){
						Output.printTrace("got fe null for "+cf.getAbsolutePath(),3);
						continue;
					}
				}
				// tfar_m files may have no file entity
				String ftype = (fep != null) ? fep.getType() : null;
				
				if(!tempfpath.contains("tfar_m")){
					if( ftype == null ){
						continue;
					}
				}
					
				// A file is accepted when its type contains any ftypes entry; for example, a type
				// "Alert Log db1" contains "Alert Log". Files ending in .swp never pass, and break
				// keeps a file from being added twice when several entries match.
				for(String fttype : ftypes)
				{	
					
					if(!tempfpath.contains("tfar_m")){
						if( 
							ftype.indexOf(fttype) < 0
							||
							cf.getAbsolutePath().endsWith(".swp")
						)
							continue;
					}
					Output.printTrace("Listener added for:"+cf, 3);
					lfile.add(cf);
					break;
				}	
			}
		}
		catch(Exception e)
		{
			Output.printTrace("Failed to get files list for "+
					dir.getAbsolutePath(),1);
			e.printStackTrace();
		}
		return lfile;		
	}

	public void onStart(FileAlterationObserver observer)
	{
		Output.printTrace("FileAlterationListenerImpl15: onStart. Dir/File No = " + cnt, 3);
		// Commons IO calls onStart, then the file events, then onStop on each check, and onStop
		// clears this map, so it holds one check's events; the first check also replays the files
		// queued by the constructor. It is keyed by last-modified milliseconds: onStop replays
		// entries oldest first, and an event whose time is taken moves to the next free one.
		if (filesTMOrder == null)
			filesTMOrder = new EventQueue();	
	}

	
	/**
	 * Appends one block for this listener: a directory= line, then one get_file_record line per
	 * tracked file. Each write is flushed, and IO errors are only printed.
	 */
	public void dumpFileList(File filelist, String dirname)
	{
		try
		{
			BufferedWriter bw = null;
			
			if(!filelist.exists()) 
			{
				   filelist.createNewFile();
			} 
			
			Output.printTrace("dumpFileList for dir " + dirname, 3);
			
			// The file is opened in append mode, so calls for several directories accumulate in
			// one file.
			FileWriter fw = new FileWriter(filelist.getAbsoluteFile(), true);
			bw = new BufferedWriter(fw);
			
			Output.printTrace("dumpFileList for dir " + fileList.entrySet(), 3);
			bw.write("directory="+dirname);
			bw.newLine();
			bw.flush();
			if(fileList.entrySet().size() > 0)
			{
				Iterator it = fileList.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();
					bw.write(get_file_record((String)pair.getKey(),(FileDetails)pair.getValue()));
					bw.newLine();
					bw.flush();
				}
			}
				
			bw.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ~-separated name=value record that the second constructor parses back through
	 * foundfiles, with the path stored under key.
	 */
	public String get_file_record(String fname, FileDetails fd){
		File f = new File(fname);
		String record = "";
		record+="key="+fname+"~";
		record+="size="+fd.size.toString()+"~";
		record+="checksum="+fd.checksum+"~";
		record+="chunkid="+fd.chunkid.toString()+"~";
		record+="currentOffset="+fd.currentOffset.toString()+"~";
		record+="prevOffset="+fd.prevOffset.toString()+"~";
		record+="chunkSize="+fd.chunkSize.toString()+"~";
		record+="checksumlength="+Integer.toString(fd.checksumlength)+"~";
		record+="lastModified="+(new Long(f.lastModified())).toString();
		return record;
	}
	public void printFileList()
	{
		Output.printTrace("File details:", 3);
		Iterator it = fileList.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();

			String filename = (String) pair.getKey();
			FileDetails fd = (FileDetails) pair.getValue();
			
			Output.printTrace("File name = " + filename, 3);
			Output.printTrace("File size = " + fd.size, 3);
			Output.printTrace("File checksum = " + fd.checksum, 3);

		}
	}	    

	/**
	 * Sends the bytes of fileName not yet sent, in chunks, as TFAMessages over a fresh socket, and
	 * advances the file's entry in fileList. Files that fail the type checks are dropped after
	 * closing the socket.
	 */
	public void sendDataToReceiver(String type, String fileName, long paramLength)
	{
		// If no socket can be had, the whole monitor is stopped rather than only this file being
		// skipped.
		SSLSocket sock1 = SocketManager.getAuthenticatedSocketConnectionR(topic,port,hostkey);
		if(sock1 == null) {
			Output.printTrace("sendDataToReceiver sock1 is null", 3);
			Output.printTrace("sendDataToReceiver: stopping monitor " + fileName, 1);
			 try{ FileMonitor15.monitor.stop(); }
			 catch(Exception rae7){ rae7.printStackTrace(System.out);}
			return;
		}
		OutputStream os1 = null;
		ObjectOutputStream oos1 = null;
		PrintWriter pw1 = null;
		try{	
			Host host = new Host();
			String cid = host.getHostname().trim();
			cid = cid.trim();
			os1 = sock1.getOutputStream();
			pw1 = new PrintWriter(os1, true);
			// The text line announces a data transfer; the ObjectOutputStream is created after the
			// flush, so its stream header follows the line.
			pw1.println(cid+":transferdata");
			os1.flush();
			oos1 = new ObjectOutputStream(os1);
			oos1.reset();
			
		}
		catch(Exception rae8){ rae8.printStackTrace(System.out); closeSocket(sock1); return; }


		RandomAccessFile raf = null;
		long prevLen = 0;
		FileEntity fep = null;
		String ftype = null;
		String key = fileName;
		boolean tst = false;
		
		FileEntityDA fedi = new FileEntityDA();
		fep = fedi.pIdx.get(fileName);
		Output.printTrace("key = " + key, 3);
		
		// Metadata outputs (params.out, timeline.out, or tfar_m paths under metadata) are sent
		// without a FileEntity. Every other file needs an entity whose type contains one of ftypes
		// and a name not ending in .swp.
		if(fileName.contains("metadata")){
			if(fileName.endsWith("params.out") ||  fileName.endsWith("timeline.out")){
				tst=true;
			}
			if(fileName.contains("tfar_m")){
				tst=true;
			}
		}
		if(!tst){	
			if(fep==null){
				closeSocket(sock1);
				return;
			}
			ftype = fep.getType();
			Output.printTrace("got file type "+ftype,3);	
			if(ftype == null ){
				closeSocket(sock1);
				return;
			}
			for(String fttype : ftypes)
			{
				Output.printTrace("got file type "+fttype,3);
				if(ftype.indexOf(fttype) < 0 ||  fileName.endsWith(".swp"))
							continue;
				tst=true;
				break;
			}
		}
		Output.printTrace("found for key :"+fileName+" is :"+tst,3);
		if(!tst){
			closeSocket(sock1);
			return;
		}
		
		String fcatstr ="";
		String cname = Properties.getCName();
		Output.printTrace("cluster name:"+cname,3);
		// fcatstr carries the file's category to the receiver as
		// type~component~instance~database~cluster; metadata files without an entity get _METRICS
		// in the first four slots.
		if (fep !=null){
			Output.printTrace("fe is not null",3);
			fcatstr = fep.getType()+"~"+fep.getComponent()+"~"+fep.getInstance()+"~"+fep.getDatabase()+"~"+cname;
		}
		else if(fileName.contains("metadata")){
			Output.printTrace("found file"+fileName,3);
			fcatstr = "_METRICS"+"~"+"_METRICS"+"~"+"_METRICS"+"~"+"_METRICS"+"~"+cname;
		}
		Output.printTrace("FileName,length="+fileName+","+ paramLength,3);
		Output.printTrace("FileName,filetype="+fileName+","+ fcatstr,3);
	
		// For a tracked file, prevLen becomes the length already sent and the stored size moves to
		// paramLength, so the next call sends only what follows.
		if(fileList.containsKey(key))
		{
			// Fetch metadata of the file

			prevLen = fileList.get(key).size;
			Output.printTrace("Found file " + key + " in the list" + " and prev len = "+prevLen, 3); 

			// Update the new size of the file on the I side
			fileList.get(key).size = paramLength;

		}
		else
		{
			// Add the new file to the list and calculate its metadata

			String checksum = null;
			
			// A file seen here for the first time is hashed as in the constructor, and prevLen
			// stays 0, so its whole content is sent.
			try
			{
				if(paramLength >= MD5Checksum.HEAD){
					
					checksum = MD5Checksum.getMD5Checksum(fileName);
				}
				else if(paramLength > 0 
					&& paramLength < MD5Checksum.HEAD)
					checksum = MD5Checksum.getMD5Checksum_len(fileName,(int)paramLength);
				else
					checksum ="0";
				
			} catch (Exception e)
			{
				Output.printTrace("Error while caliculating checksum", 1);
				e.printStackTrace();
			}

			FileDetails k = new FileDetails();
			k.size = paramLength; k.currentOffset=0L;k.prevOffset=0L;k.chunkid=1L;k.chunkSize=paramLength;
			k.checksum = checksum;
			// Here checksumlength is the length at any size, whereas the constructor uses -1 for
			// files of HEAD bytes or more.
			k.checksumlength=(int)paramLength;
			
			fileList.put(key, k);
			Output.printTrace("File added:"+key+" len:"+paramLength,3);
			

			Output.printTrace("Added file to the list", 3);

		}

		//===================================
		// Read the data from the random access file and send it to R

		long fileLen, tmpLen;
		// Chunks hold at most 524288 bytes; length only ever shrinks, for the final chunk.
		int length=512*1024; 
		String fileContent = null;
		TFAMessage msg; 
		long dataLen = 0;
		
		Output.printTrace("param len:"+paramLength,3);
		// Short pause before reading an empty tfar_m file
		if(fileName.contains("tfar_m")){
			// The length is read after this pause, so data written meanwhile to an empty tfar_m
			// file is included.
			if(paramLength==0){
				try {
					Thread.sleep(300);
				} catch (Exception r7) {						
					
				}					
			}
		}
		
		File f = new File(fileName);
		fileLen = f.length();
		tmpLen = fileLen;
		
		
		Output.printTrace("currlen:"+tmpLen,3);
		
		try
		{
			Output.printTrace("got type "+type,3);
			
			// A create always sends from offset 0, whatever size is stored.
			if (type.equals("create"))
			{
				prevLen = 0;
				Output.printTrace("Setting prevLength as 0", 3);
			}

			raf = new RandomAccessFile(fileName, "r");
			
			// For example, a stored size of 1000 with the file now at 1600 gives a dataLen of 600,
			// read from offset 1000. If the file is now 400 bytes, dataLen is negative and all 400
			// bytes are sent again from 0.
			dataLen = fileLen - prevLen; 
			Output.printTrace("dataLength to send to R=" + dataLen,3);	

			// If the file shrank, send it again from the start
			if(dataLen < 0)
			{
				dataLen = fileLen;
				prevLen = 0;
			}
			long sentPktLen;
			// For example, a dataLen of 1200000 is sent as chunks of 524288, 524288 and 151424
			// bytes, and prevLen advances by each.
			while (dataLen > 0)
			{
				raf.seek(prevLen);
				if (dataLen < length)
				{
					length = (int) dataLen;
				}
				Output.printTrace("chunkSize="+length,3);

				byte byteArray[] = new byte[length];

				raf.readFully(byteArray);
				// The bytes are decoded with the platform default charset.
				fileContent = new String(byteArray);
				Output.printTrace("\nContent Length:" + fileContent.length(), 3);
				Output.printTrace("\nFile Content:"+fileContent,3);
				if(oos1==null)
				{	
					Output.printTrace("object output stream is null",3);

					break;
				}
			
				
				// For changes, currentOffset moves past the previous chunk and chunkSize becomes
				// this chunk's size, so currentOffset is this chunk's start. Starting from chunkid
				// 1, offset 0 and chunkSize 0, a 1000-byte send then a 500-byte send give chunkid
				// 2 at 0 and chunkid 3 at 1000. Creates send the entry's values unchanged.
				if(!type.equals("create")){
					// Prepare for next chunk
					fileList.get(key).chunkid+=1;
					fileList.get(key).prevOffset=fileList.get(key).currentOffset;
					fileList.get(key).currentOffset=(fileList.get(key).currentOffset+fileList.get(key).chunkSize);
					fileList.get(key).chunkSize = (new Long(length));

				}

				Output.printTrace("msg:"+hostName+","+fileName+","+fileList.get(key).currentOffset, 3);
				
				msg =
						new TFAMessage
						(this.hostName,
								fileName,
								fileContent,
								fileList.get(key).currentOffset,
								fileList.get(key).prevOffset,
								fileList.get(key).chunkid,
								fileList.get(key).chunkSize,
								fcatstr,
								fep );

				if (oos1 == null)
					Output.printTrace("oos is null", 3);

				// reset after each message clears the stream's back-reference table, so every
				// message is written in full and the table does not grow.
				oos1.writeObject(msg);
				oos1.reset();

				sentPktLen = prevLen + length;

				dataLen -= (length);
				prevLen = sentPktLen;
				
			}
		} catch (EOFException ep7)
		{
			System.out.println("EOFException while sending data to R");
			System.out.println("File Details: " + type + "," + fileName + "," + tmpLen);
			System.out.println("prevLength,dataLength=" + prevLen+","+dataLen);
			ep7.printStackTrace();
		} catch (Exception e)
		{
			Output.printTrace("Error while sending data to R for the file: \n" + type + "," + fileName + "," + tmpLen, 1);
			System.out.println("Error while sending data to R for the file: \n" + type + "," + fileName + "," + tmpLen);
			e.printStackTrace();
		}finally
		{
			// Closing a socket's output stream also closes the socket.
			try { if (raf != null) raf.close(); 
			if (oos1!= null)
				oos1.close();
			if (os1!= null)
				os1.close();
			}catch (IOException ioee1) {}		
		} 
	}	


	/**
	 * Sends a command message over the long-lived oos; a failure is only logged and the command is
	 * not repeated.
	 */
	public void sendCommandToReceiver(String fileName, String CMD)
	{

		TFAMessage msg = new TFAMessage(hostName, fileName, null, CMD);

		try
		{
			oos.writeObject(msg);
			oos.reset();
		} catch (Exception e)
		{
			Output.printTrace("Error occured while sending command " + CMD + "to R", 1);
			System.out.println("Error occured while sending command " + CMD + "to R");
			e.printStackTrace();
		}
	}
	
	public void sendData(String data)
	{
	}


	/**
	 * Fires when a directory is created.
	 *
	 * @param directory
	 *  The directory created
	 */
	public void onDirectoryCreate(File directory)
	{
		Output.printTrace("Directory Create: " + directory.getAbsolutePath(), 3);
	}

	/**
	 * Fires when a directory is changed.
	 *
	 * @param directory
	 *  The directory changed
	 */
	public void onDirectoryChange(File directory)
	{
		Output.printTrace("Directory Change: " + directory.getAbsolutePath(), 3);
	}

	/**
	 * Fires when a directory is deleted.
	 *
	 * @param directory
	 *  The directory deleted
	 */
	public void onDirectoryDelete(File directory)
	{
		Output.printTrace("Directory Delete: " + directory.getAbsolutePath(), 3);
	}

	/**
	 * Fires when a file is created in the monitored directory.
	 *
	 * @param file
	 *  The file created
	 */
	public void onFileCreate(File file)
	{
		// Queues a creation. The new file is sent as data, unless its content matches a tracked
		// file, in which case a move from that file is queued.
		String newFilePath = file.getAbsolutePath();
		Output.printTrace("File Create: " + newFilePath,3); 

		// Check if there are any previously created files which 
		// match the content checksum of this newly created file

		int status = 0;       // 1 => empty file, 2 => matches an existing file
		String oldFileName = null; 

		try
		{
			// Short pause before reading a tfar_m file
			if(newFilePath.contains("tfar_m"))
			{				
				try {
					Thread.sleep(300);
				} catch (Exception r7) {						
					
				}
			}
			// A non-empty file is hashed in full and compared with each entry; the first match, in
			// HashMap iteration order, is taken as the file it was renamed from.
			if (file.length() > 0)
			{
				String md5Checksum = MD5Checksum.getMD5Checksum(newFilePath);
				Output.printTrace("Checksum of file " + newFilePath + " is " + md5Checksum, 3);

				Iterator it = fileList.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry pair = (Map.Entry) it.next();

					String existingFileName = (String) pair.getKey();
					FileDetails fd = (FileDetails) pair.getValue();

					Output.printTrace("File Name = " + existingFileName, 3);
					Output.printTrace("File Size = " + fd.size, 3);
					Output.printTrace("File Checksum = " + fd.checksum, 3);

					if ( md5Checksum.equals(fd.checksum) )
					{
						status = 2;
						oldFileName = existingFileName;
						break;
					}
				}
			}
			else
			{
				// Empty File Scenario
				status = 1;
			}

			// An empty file is queued without a fileList entry; sendDataToReceiver adds one when
			// the queue is replayed.
			if ( status == 1 )
			{
				Output.printTrace("Touch file " + newFilePath, 3);
				// Queue the change in filesTMOrder; it is processed in onStop
				filesTMOrder.put(file.lastModified(), newFilePath +
						"~" + "CREATE" + "~" + "SENDDATA");
			}
			else if ( status == 2 )
			{
				if (oldFileName != null)
				{
					// Rename oldFileName with newFilePath
					Output.printTrace("Move " + oldFileName + " to " + newFilePath, 3);
					// A match queues only a MOVETO command: no data is read and fileList gains no
					// entry for the new path.
					filesTMOrder.put(file.lastModified(), newFilePath +
							"~" + "CREATE" + "~" + "MVFILE"
						+ "~" + oldFileName);
				}
			}
			else
			{
				Output.printTrace("New file " + newFilePath + " created", 3);
				// Get the metadata of the new file, add it to filesList

				addFileToFilesList(file);

				// addFileToFilesList stores the current length, but the CREATE type makes
				// sendDataToReceiver send from offset 0 anyway.
				filesTMOrder.put(file.lastModified(), newFilePath +
						"~" + "CREATE" + "~" + "SENDDATA");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fires when a file is changed.
	 *
	 * @param file
	 *  The file changed
	 */
	public void onFileChange(File file)
	{
		// The checksum is recomputed the way it was stored, in full or over checksumlength bytes,
		// so appending to a file keeps the old value. For example, an entry with checksumlength 40
		// is rehashed over its first 40 bytes after growing to 90 bytes; an unchanged prefix
		// matches, and the change is queued as SENDDATA.
		String fpath = file.getAbsolutePath();
		String chksum = null;
		String newFilePath = file.getAbsolutePath();
		String oldFileName = null;
		Output.printTrace("File Change: " + fpath, 3);
		
		try{
			if(file.length() > 0){
				if(fileList.keySet().contains(fpath)){							
					if(fileList.get(fpath).checksumlength==-1){
						chksum = MD5Checksum.getMD5Checksum(fpath);
						Output.printTrace("full checksum:"+fpath,3);
					}
					else{
						chksum = MD5Checksum.getMD5Checksum_len(fpath,fileList.get(fpath).checksumlength);
						Output.printTrace("len checksum:"+fpath+" len:"+fileList.get(fpath).checksumlength,3);
					}
				}
				else{
					// An untracked file gets an entry with size 0 and its current checksum, so the
					// comparison below matches and the whole file is queued.
					Output.printTrace("fileList does not contain file :"+fpath,3);	
					
					int checksumlength = -1;
					long len = file.length();
						
						try
						{
							if(len >= MD5Checksum.HEAD){
								chksum = MD5Checksum.getMD5Checksum(fpath);
								Output.printTrace("checksumorig: File: " + fpath + " length:"+len,3);
							}
							else if(len > 0 && len < MD5Checksum.HEAD){
								chksum = MD5Checksum.getMD5Checksum_len(fpath,(int)len);
								checksumlength = (int)len;
								Output.printTrace("checksum: File: " + fpath + " length:"+len,3);
							}
							else{
								chksum ="0";
								Output.printTrace("checksum0: File: " + fpath + " length:"+len,3);
							}
						} catch (Exception e1)
						{
							Output.printTrace("onFileChange:Error while caliculating checksum of " + fpath, 1);
							e1.printStackTrace();
						}

					FileDetails k = new FileDetails();
					k.size=0L;k.currentOffset=0L;k.prevOffset=0L;k.chunkid=1L;k.chunkSize=0L;
					k.checksum = chksum;
					k.checksumlength=checksumlength;

					fileList.put(fpath, k);
					Output.printTrace("fileList added file file :"+fpath,3);
					
				}
			}else{
				// An empty file gets "0"; if it is untracked, the method returns below without
				// queueing anything.
				chksum ="0";
			}
		} catch (Exception e)
		{
			Output.printTrace("Error while caliculating checksum", 1);
			e.printStackTrace();
		}
		
		// A null checksum means hashing failed, and nothing is queued.
		if(chksum == null){
			Output.printTrace("No checksum for " + fpath, 3);
			return;
		}
		String key = fpath;
		if(!fileList.containsKey(key)){
			Output.printTrace("Did not find the file " + key, 3);
			return;
		}
		
		Output.printTrace("checksum of file before change=" + fileList.get(key).checksum, 3);
		Output.printTrace("checksum of file after change:" + chksum, 3);
		
		if(chksum.equals(fileList.get(key).checksum))
		{
			Output.printTrace("Content added to file " + key, 3);
			// Queue the change in filesTMOrder; it is processed in onStop
			filesTMOrder.put(file.lastModified(), newFilePath +
					"~" + "CHANGE" + "~" + "SENDDATA");
		}
		else{    			
			// A file truncated to zero length is queued as EMPTYFILE instead of being matched
			// against other entries. Its entry is dropped, so its next content is tracked from
			// offset 0 as an untracked file's.
			if(file.length() == 0 && fileList.get(key).size >= 0){
				fileList.remove(key);
				filesTMOrder.put(file.lastModified(), newFilePath +
						"~" + "CHANGE" + "~" + "EMPTYFILE"+"~"+newFilePath);
				return;
				
			}
			
			// A changed, non-empty checksum is searched among all entries; a match means another
			// tracked file's content now appears here, and a MOVETO from that file is queued. With
			// no match nothing is queued and the entry keeps its old checksum.
			Iterator it = fileList.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry pair = (Map.Entry) it.next();

				String existingFileName = (String) pair.getKey();
				FileDetails fd = (FileDetails) pair.getValue();

				Output.printTrace("File Name = " + existingFileName, 3);
				Output.printTrace("File Size = " + fd.size, 3);
				Output.printTrace("File Checksum = " + fd.checksum, 3);

				if ( chksum.equals(fd.checksum) )
				{
					oldFileName = existingFileName; 
					break;
				}
			}
			if ( oldFileName != null )
			{
				Output.printTrace("Move " + oldFileName + " to " + newFilePath, 3);
				filesTMOrder.put(file.lastModified(), newFilePath +
				"~" + "CHANGE" + "~" + "MVFILE"+"~"+oldFileName);
			}
			else
				Output.printTrace("Check sum of file " + fpath + " not matched with any file", 3);
		}    			
	}

	/**
	 * Fires when a file is deleted.
	 *
	 * @param file
	 *  The file deleted
	 */
	public void onFileDelete(File file)
	{ 
		Output.printTrace("File Delete: " + file.getAbsolutePath(), 3);

		// A deleted file reports lastModified() as 0, so the delete is queued at the time it is
		// seen: after the other events of this check, and so after the move of a renamed file.
		String oldFileName = file.getAbsolutePath();
		// Queue the change in filesTMOrder; it is processed in onStop
		filesTMOrder.put(System.currentTimeMillis(), oldFileName +
				"~" + "DELETE" + "~" + "ARCHIVE"+"~"+oldFileName);
	}


	/**
	 * Entries are replayed in ascending time order. Each value is path~ACTION~OPERATION, plus a
	 * fourth field naming the receiver-side file for MVFILE, EMPTYFILE and ARCHIVE.
	 */
	public void onStop(FileAlterationObserver observer)
	{ 
		Output.printTrace("FileAlterationListenerImpl15: onStop. Dir/File No = " + cnt, 3); 
		// Process the queued changes in filesTMOrder and send the data
		Output.printTrace("No of files changed = " + filesTMOrder.size(), 3);

		Iterator it = filesTMOrder.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();

			Long timeStamp = (Long)pair.getKey();
			String finalValues = (String)pair.getValue();
			Output.printTrace(timeStamp + " => " + finalValues, 3);

			String valuesArray[] = finalValues.split("~");
			String fpath = valuesArray[0];
			File f = new File(fpath); 
			if (valuesArray[1].equals("CREATE"))
			{
				if (valuesArray[2].equals("SENDDATA"))
				{
					// The file length is read now, at replay, not when the event was seen.
					sendDataToReceiver("create", fpath, f.length());
				}
				else if (valuesArray[2].equals("MVFILE"))
				{
					// The command is addressed to the old name and carries the new path.
					sendCommandToReceiver(valuesArray[3], "COMMAND:MOVETO=" + fpath);
				}
			}
			else if (valuesArray[1].equals("CHANGE"))
			{
				if (valuesArray[2].equals("SENDDATA"))
				{
					sendDataToReceiver("change", fpath, f.length());
				}
				else if (valuesArray[2].equals("MVFILE"))
				{
					sendCommandToReceiver(valuesArray[3], "COMMAND:MOVETO=" + fpath);
				}
				else if (valuesArray[2].equals("EMPTYFILE"))
				{
					sendCommandToReceiver(valuesArray[3], "COMMAND:EMPTYFILE=" +
					valuesArray[3]);
				}
			}
			else if (valuesArray[1].equals("DELETE"))
			{
				// The entry stays in fileList; only the receiver is told to archive.
				sendCommandToReceiver(valuesArray[3], "COMMAND:ARCHIVE=" + valuesArray[3]);
			}
		}
		// Clear the TreeMap for this monitor
		filesTMOrder.clear();

	}

	/**
	 * Records a newly created file at its current length, with size and chunkSize both set to it,
	 * so a later change sends only what follows. Files of HEAD bytes or more keep checksumlength
	 * -1, shorter ones record their length, and empty ones keep the checksum "0".
	 */
	public void addFileToFilesList(File file)
	{
		String filePath = file.getAbsolutePath();
		FileDetails fileDetails = new FileDetails();
		String cksum = "0";
		int checksumlength =-1;
		try {
				if (file.length() >= MD5Checksum.HEAD)
				{
					cksum = MD5Checksum.getMD5Checksum(filePath);
				}
				else if (file.length() >0 && 
					file.length() < MD5Checksum.HEAD&& file.length() > 0){				
					cksum = MD5Checksum.getMD5Checksum_len(filePath,(int)file.length());
					checksumlength = (int)file.length();
				}
		} catch (Exception e) {
			Output.printTrace("Error while caliculating checksum of " + file,1);
			e.printStackTrace();
		}
		
		fileDetails.size = (file.length()); fileDetails.currentOffset=0L;fileDetails.prevOffset=0L;fileDetails.chunkid=1L;fileDetails.chunkSize=file.length();
		fileDetails.checksum = cksum;
		fileDetails.checksumlength = checksumlength;

		fileList.put(filePath, fileDetails);
		Output.printTrace("File added:"+filePath+" len:"+checksumlength,3);

	}

	/**
	 * Errors while closing are ignored.
	 */
	private static void closeSocket(SSLSocket s)
	{
		try { s.close(); } catch (IOException e) {}
	}

	/** The event queue: events with equal times (deletes seen in one check, equal mtimes) are all kept. */
	static class EventQueue extends TreeMap<Long, String>
	{
		/**
		 * The key is bumped one millisecond at a time until it is free, so no event is
		 * overwritten: three events at 1000 are stored at 1000, 1001 and 1002. Since the final key
		 * is always new, super.put returns null.
		 */
		@Override
		public String put(Long time, String event)
		{
			while (containsKey(time))
				time++;
			return super.put(time, event);
		}
	}
}
