/*
 * Holds one gif's server id, thumbnail file name, thumbnail Uri and vote count. Only the vote
 * count can change, so a vote can be shown at once, before the server answers.
 */
package com.dradanor.WAStickerapps.Amor;

import android.net.Uri;

/**
 * A gif of the server: imageFileName is "thumbs___<file>", uri its thumbnail's url.
 */
public class EmoticonosGif {
    private int id;
    private String imageFileName;
    private Uri uri;
    private int votos;

    public EmoticonosGif(int id, String imageFileName, Uri uri, int votos) {
        this.id = id;
        this.imageFileName = imageFileName;
        this.uri = uri;
        this.votos = votos;
    }

    public int getId() {
        return id;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public Uri getUri() {
        return uri;
    }

    public int getVotos() {
        return votos;
    }

    /**
     * Overwrites the count. The adapter passes the old count plus or minus one.
     */
    public void setVotos(int votos) {
        this.votos = votos;
    }
}
