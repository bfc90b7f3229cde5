package com.selnelor.dlna.file;

/**
 * A file or directory of a DLNA source, known by its id, name and type.
 */
public abstract class AbstractFile {
    private String id;
    private String name;
    private FileType fileType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
}
