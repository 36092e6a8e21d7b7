/*
 * Holds one sticker's data (numeric id, image file name, content Uri, emoji list, size, vote
 * count, category id and several flags) and lets it travel between Android components as a
 * Parcelable. A sticker built with the no-argument constructor keeps id -1, animado 0 and a null
 * image file name, which StickerPack uses for empty padding slots. getName finds the owning pack
 * through StickerBook by cat_id, and getVotos_string shortens the vote count for display.
 */
package com.dradanor.WAStickerapps.Sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradanor.WAStickerapps.Config.StickerBook;

import java.util.List;

public class Sticker implements Parcelable {
    private int id;
    private String image_file;
    private Uri uri;
    private List<String> emojis;
    private long size;
    private boolean mio;
    private boolean favorito;
    private int cat_id;
    private boolean seleccionado;
    private boolean nativa;
    private int votos;
    private int animado;

    public int getAnimado() {
        return animado;
    }

    public boolean getNativa() {
        return nativa;
    }

    /**
     * Produces a placeholder with no image file, Uri or emojis; StickerPack's counting and
     * filtering methods skip it because its image file name is null.
     */
    public Sticker() {
        id = -1;
        cat_id=0;
        seleccionado=false;
        nativa=false;
        mio=false;
        votos=0;
        animado=0;
    }

    /**
     * Used when only catalogue data is known: uri stays null and mio, favorito, nativa and
     * seleccionado stay false, since only the listed arguments overwrite the defaults.
     */
    public Sticker(int id, int cat_id, String image_file, List<String> emojis, int votos,int animado) {
        this.id = -1;
        this.cat_id=0;
        seleccionado=false;
        nativa=false;
        mio=false;
        this.votos=0;
        this.animado=0;
        this.id = id;
        this.cat_id=cat_id;
        this.image_file = image_file;
        this.emojis = emojis;
        this.votos = votos;
        this.animado = animado;
    }

    /**
     * Sets every field except size and seleccionado, which stay 0 and false until setSize or
     * setSeleccionado is called.
     */
    public Sticker(int id ,String image_file, Uri uri, List<String> emojis, boolean mio, boolean favorito, int cat_id, boolean nativa, int votos, int animado) {
        this.id = -1;
        this.cat_id=0;
        seleccionado=false;
        this.nativa=false;
        this.mio=false;
        this.votos=0;
        this.animado=0;
        this.id = id;
        this.image_file = image_file;
        this.emojis = emojis;
        this.uri = uri;
        this.mio=mio;
        this.favorito=favorito;
        this.cat_id=cat_id;
        this.nativa=nativa;
        this.votos=votos;
        this.animado=animado;
    }

    /**
     * seleccionado is never read from the parcel, so a sticker rebuilt here always starts
     * unselected.
     */
    public Sticker(Parcel in) {
        id = in.readInt();
        cat_id=0;
        seleccionado=false;
        this.nativa=false;
        this.mio=false;
        this.votos=0;
        this.animado=0;
        image_file = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
        mio=in.readByte() != 0;
        favorito=in.readByte() != 0;
        cat_id=in.readInt();
        nativa=in.readByte() != 0;
        votos = in.readInt();
        animado = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Turns cat_id into its decimal string (7 becomes "7") and asks StickerBook for the pack with
     * that id, returning that pack's name or null when none matches; the lookup runs twice, once
     * for the check and once for the name.
     */
    public String getName() {
        if (StickerBook.getStickerPackById(cat_id+"")!=null) {
            return StickerBook.getStickerPackById(cat_id + "").getName();
        }else{
            return null;
        }
    }

    public int getVotos() {
        return votos;
    }

    /**
     * Integer division truncates rather than rounds: 999 gives "999", 1500 gives "1K", 999999
     * gives "999K" and 2500000 gives "2M"; negative counts take the first branch unchanged.
     */
    public String getVotos_string() {
        if(votos<1000){
            return votos+"";
        }
        if(votos<1000000){
            return (votos/1000)+"K";
        }
        return (votos/1000000)+"M";
    }

    public void setFavorito(boolean b) {
        this.favorito=b;
    }

    public boolean getFavorito() {
        return favorito;
    }

    public void setVotos(int votos) {
        this.votos = votos;
    }

    public boolean getMio() {
        return mio;
    }


    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
    public boolean isSelected(){
        return seleccionado;
    }

    public void setSize(long size) {
        this.size = size;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(image_file);
        parcel.writeStringList(emojis);
        parcel.writeLong(size);
        parcel.writeInt(mio ? 1 : 0);
        parcel.writeByte((byte)(favorito ? 1 : 0));
        parcel.writeInt(cat_id);
        parcel.writeInt(nativa ? 1 : 0);
        parcel.writeInt(votos);
        parcel.writeInt(animado);
        parcel.writeParcelable(uri, i);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getImageFileName() {
        return image_file;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public void setImage_file(String s) {
        image_file=s;
    }
}
