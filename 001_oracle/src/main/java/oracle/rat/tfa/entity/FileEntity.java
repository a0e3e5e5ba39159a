package oracle.rat.tfa.entity;

import java.io.Serializable;

/**
 * A tracked log file and what it belongs to. It travels with each data chunk to the receiver.
 */
public class FileEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String path;
    private String type;
    private String component;
    private String instance;
    private String database;

    public FileEntity(String path, String type, String component, String instance, String database)
    {
        this.path = path;
        this.type = type;
        this.component = component;
        this.instance = instance;
        this.database = database;
    }

    public String getPath()
    {
        return path;
    }

    public String getType()
    {
        return type;
    }

    public String getComponent()
    {
        return component;
    }

    public String getInstance()
    {
        return instance;
    }

    public String getDatabase()
    {
        return database;
    }
}
