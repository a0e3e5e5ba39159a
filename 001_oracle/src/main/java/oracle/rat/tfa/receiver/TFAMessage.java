/*
 * Carries one object of a collector's transferdata stream. It is either a chunk of file content,
 * with its offsets, chunk number, size and "~"-separated category, or a command on the receiver's
 * copy of fileName. Each constructor fills only the fields of its own kind and leaves the rest
 * null. A chunk therefore has a null command, and a command has null offsets and category.
 */
package oracle.rat.tfa.receiver;

import java.io.Serializable;

import oracle.rat.tfa.entity.FileEntity;

/**
 * One object of a "transferdata" stream from a collector: either a chunk of a log file, or a
 * command ("COMMAND:MOVETO=<new path>", "COMMAND:EMPTYFILE=<path>", "COMMAND:ARCHIVE=<path>") on
 * the receiver's copy of fileName.
 */
public class TFAMessage implements Serializable
{
    /**
     * Collector and receiver must hold the same value, or deserializing the stream fails.
     */
    private static final long serialVersionUID = 1L;

    private String host;
    private String fileName;
    private String content;
    /**
     * Boxed, so a command message reports null here rather than zero.
     */
    private Long currentOffset;
    private Long prevOffset;
    private Long chunkId;
    private Long chunkSize;
    /** type~component~instance~database~cluster */
    private String fileCategory;
    private FileEntity fileEntity;
    private String command;

    /**
     * Builds a chunk message; command stays null.
     */
    public TFAMessage(String host, String fileName, String content, Long currentOffset, Long prevOffset, Long chunkId, Long chunkSize,
                      String fileCategory, FileEntity fileEntity)
    {
        this.host = host;
        this.fileName = fileName;
        this.content = content;
        this.currentOffset = currentOffset;
        this.prevOffset = prevOffset;
        this.chunkId = chunkId;
        this.chunkSize = chunkSize;
        this.fileCategory = fileCategory;
        this.fileEntity = fileEntity;
    }

    /**
     * Builds a command message; the offsets, chunk fields, category and file entity stay null.
     */
    public TFAMessage(String host, String fileName, String content, String command)
    {
        this.host = host;
        this.fileName = fileName;
        this.content = content;
        this.command = command;
    }

    public String getHost()
    {
        return host;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getContent()
    {
        return content;
    }

    public Long getCurrentOffset()
    {
        return currentOffset;
    }

    public Long getPrevOffset()
    {
        return prevOffset;
    }

    public Long getChunkId()
    {
        return chunkId;
    }

    public Long getChunkSize()
    {
        return chunkSize;
    }

    public String getFileCategory()
    {
        return fileCategory;
    }

    public String getCommand()
    {
        return command;
    }
}
