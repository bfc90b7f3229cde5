package com.selnelor.dlna.file;

/**
 * A file or directory of a media server, with its url, its place in the browse result and its
 * media details.
 */
public class DMSFile extends AbstractFile {
    private String url;
    private int sumNumOfSubFiles;
    private int numOfChildren;
    private String album;
    private String artist;
    private long fileSize;
    private String date;
    private String genre;
    private String albumArtURI;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The total number of entries of the browse result this file came in. */
    public int getSumNumOfSubFiles() {
        return sumNumOfSubFiles;
    }

    public void setSumNumOfSubFiles(int sumNumOfSubFiles) {
        this.sumNumOfSubFiles = sumNumOfSubFiles;
    }

    public int getNumOfChildren() {
        return numOfChildren;
    }

    public void setNumOfChildren(int numOfChildren) {
        this.numOfChildren = numOfChildren;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }
}
