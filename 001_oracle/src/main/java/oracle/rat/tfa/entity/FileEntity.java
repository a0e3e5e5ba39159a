package oracle.rat.tfa.entity;

import java.io.Serializable;

/**
 * A tracked log file and what it belongs to. It travels with each data chunk to the receiver.
 */
public class FileEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String type;
    private String component;
    private String instance;
    private String database;

    public FileEntity(String type, String component, String instance, String database)
    {
        this.type = type;
        this.component = component;
        this.instance = instance;
        this.database = database;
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
