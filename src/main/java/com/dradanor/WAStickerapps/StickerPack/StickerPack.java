/*
 * Models a sticker pack: header data such as identifier, name, publisher, download count and tray
 * image, plus an ordered list of Sticker objects, all carried across Android components as a
 * Parcelable. The constructors that take a Context pass the tray image through ImageManipulation
 * and keep both the returned Uri and its path, and addSticker likewise converts each new image
 * before appending a Sticker. Packs built with defaultPack false start with 30 placeholder
 * stickers whose image file name is null, so getActualStickers, getnumero_stickers and
 * getStickerById pass over them while getStickers returns the raw list.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dradanor.WAStickerapps.Sticker.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Parcelable {
    /**
     * String form of the tray image location; getTrayImageUri uses it only when trayImageUri_local
     * is null.
     */
    public String trayImageUri = "";
    public String identifier = "";// cada pack tiene 1 identificador. Este es el identificador que se guarda en la parte de whatsApp
    public String descargas = "";
    public String name = "";
    public String publisher = "";
    public String tray_image_file = "trayimage";
    public String publisherEmail = "";
    public String publisherWebsite = "";
    public String privacyPolicyWebsite = "";
    public String licenseAgreementWebsite = "";

    private List<Sticker> stickers = new ArrayList<>();
    private long totalSize_local=0;
    /**
     * Either the Uri returned by tray conversion or the one passed in, and preferred by
     * getTrayImageUri; the list-based constructor without a Uri leaves it null.
     */
    public Uri trayImageUri_local;
    public String totalSize="";


    private boolean isWhitelisted=false;
    private boolean isDefaultPack=false;
    private boolean mia=false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected StickerPack(Parcel in) {
        this.isWhitelisted=false;
        this.isDefaultPack=false;
        this.mia=false;
        identifier = in.readString();
        descargas = in.readString();
        name = in.readString();
        publisher = in.readString();
        tray_image_file = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        totalSize = in.readString();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        totalSize_local = in.readLong();
        isWhitelisted = in.readByte() != 0;
        isDefaultPack = in.readByte() != 0;
        trayImageUri = in.readString();
        trayImageUri_local = in.readParcelable(Uri.class.getClassLoader());
        mia = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    /**
     * This returns false as soon as any sticker has animado 0, including the padding slots from
     * returnDefault30SizeArray. An empty list returns true.
     */
    public boolean esInstalable() {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker obj = stickers.get(i);
            if (obj.getAnimado()==0){
                return false;
            }
        }
        return true;
    }

    public boolean getMia() {
        return mia;
    }


    //crea un pack de stickers vacios, listos para rellenar con stickers. Los ultimos stickers de la apliacion con id=-1
    public StickerPack(String identifier, String descargas, String name,String publisher, Uri trayImageUri, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, Context context, boolean defaultPack, boolean mia) {
        // The Uri returned by convertIconTrayToWebP is dereferenced for its path at once, so the
        // conversion must return a non-null Uri; tray_image_file keeps its default and totalSize
        // stays empty.
        this.isWhitelisted=false;
        this.isDefaultPack=false;
        this.mia=false;
        this.identifier = identifier;
        this.descargas = descargas;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri_local=ImageManipulation.convertIconTrayToWebP(trayImageUri,identifier,"trayImage",context);
        this.trayImageUri = this.trayImageUri_local.getPath();
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.mia=mia;
        this.isDefaultPack=defaultPack;
        if (defaultPack)
            this.stickers=new ArrayList<Sticker>();
        else
            this.stickers=returnDefault30SizeArray();
    }


    //para un pack de los predeterminados solo con cabecera
    public StickerPack(String identifier,String descargas, String name, String publisher, String tray_image_file, Uri trayImageUri_local, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        // Header-only pack: the sticker list stays empty, mia and isDefaultPack stay false, and
        // trayImageUri_local must not be null because its path is read immediately.
        this.isWhitelisted=false;
        this.isDefaultPack=false;
        this.mia=false;
        this.identifier = identifier;
        this.descargas = descargas;
        this.name = name;
        this.publisher = publisher;
        this.tray_image_file = tray_image_file;
        this.trayImageUri_local = trayImageUri_local;
        this.trayImageUri = this.trayImageUri_local.getPath();
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }


    /**
     * Keeps the caller's list object itself, so later changes to that list show up in the pack; no
     * tray Uri is set, so getTrayImageUri falls back to parsing trayImageUri.
     */
    public StickerPack( String identifier,String descargas, String name, String publisher, String tray_image_file, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,List<Sticker> stickers,String totalSize) {
        this.isWhitelisted=false;
        this.isDefaultPack=false;
        this.mia=false;
        this.identifier = identifier;
        this.descargas = descargas;
        this.name = name;
        this.publisher = publisher;
        this.tray_image_file = tray_image_file;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.stickers=stickers;
        this.totalSize=totalSize;
    }

    /**
     * Same tray conversion as the empty-pack constructor but takes a ready sticker list, and
     * always marks the pack as mia while isDefaultPack stays false.
     */
    public StickerPack(String identifier, String descargas, String name, String publisher, Uri trayImageUri, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,  Context context,List<Sticker> stickers) {
        this.isWhitelisted=false;
        this.isDefaultPack=false;
        this.mia=false;
        this.identifier = identifier;
        this.descargas = descargas;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri_local=ImageManipulation.convertIconTrayToWebP(trayImageUri,identifier,"trayImage",context);
        this.trayImageUri = this.trayImageUri_local.getPath();
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.stickers=stickers;
        this.mia=true;
    }



    public void setStickers (List<Sticker> stickers){
        this.stickers=stickers;
    }



    /**
     * Each slot is a no-argument Sticker with id -1, null image file name and animado 0, so every
     * slot is skipped by getActualStickers and getnumero_stickers and makes esInstalable return
     * false.
     */
    public  List<Sticker> returnDefault30SizeArray() {
        ArrayList<Sticker> stickers=new ArrayList<>();
        for (int i=0;i<30;i++){
            stickers.add(new Sticker());
        }
        return stickers;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public boolean isDefaultPack() {
        return isDefaultPack;
    }
    /**
     * Judges the whole pack by its first entry only, returning that sticker's animado value, or 0
     * for an empty list; a pack starting with placeholders gives 0.
     */
    public int isAnimated() {
        if (stickers.size()>0){
            return stickers.get(0).getAnimado();

        }
        return 0;
    }

    /**
     * The stored image file name is the text of stickerID, and the Uri is whatever
     * convertImageToWebP returns for this pack's identifier; emojis start empty and the sticker is
     * appended at the end of the list.
     */
    public void addSticker(int id,Uri uriImagen, Context context, String stickerID, boolean mio, boolean favorito, int cat_id, boolean nativa, int votos, int animado) {
        List<String> emojis = new ArrayList<>();
        Uri resultUri=ImageManipulation.convertImageToWebP(uriImagen,identifier,""+stickerID,context);
        stickers.add(new Sticker(id,""+stickerID, resultUri,emojis, mio, favorito, cat_id, nativa,votos,animado));
    }

    /**
     * position picks the entry to remove, and sticker supplies the file and cache key, so both must
     * refer to the same sticker. The file is deleted only for stickers with mio set. The Uri is
     * evicted from Fresco's memory cache so that a later image at the same Uri is not served from
     * memory.
     */
    public void deleteSticker(int position,Sticker sticker) {
        // The file is deleted before the entry is removed, so if remove throws (say, on a position
        // out of range) the file is already gone, the list is unchanged, eviction is skipped and
        // the caller gets no signal.
        try{
            if(sticker.getMio()) {
                File file = new File(sticker.getUri().getPath());
                file.delete();
            }
            stickers.remove(position);

            Fresco.getImagePipeline().evictFromMemoryCache(sticker.getUri());

        }catch (Exception ignored){

        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; placeholder slots come
     * back like any other entry.
     */
    public Sticker getSticker(int position) {
        return stickers.get(position);
    }

    /**
     * Compares image file names, not ids: returns the first sticker whose non-empty name equals
     * the argument, or null if none does.
     */
    public Sticker getStickerById(String imageFileName) {
        for (Sticker mSticker : stickers) {
            if (!TextUtils.isEmpty(mSticker.getImageFileName())) {
                if (mSticker.getImageFileName().equals(imageFileName)) {
                    return mSticker;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, placeholders included, so changes made through it change the pack.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    //devuelve la lista de stickers que tienen imagen guardada, saltando las posiciones vacias.
    public List<Sticker> getActualStickers() {
        // The new list holds the same Sticker objects, so editing one of them changes the pack's
        // sticker too.
        List<Sticker> actualStickers=new ArrayList<>();
        for (Sticker mSticker : stickers) {
            if (!TextUtils.isEmpty(mSticker.getImageFileName())){
                actualStickers.add(mSticker);
            }
        }
        return actualStickers;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This order defines the parcel layout the Parcel constructor reads back; booleans go out as
     * one byte each.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identifier);
        parcel.writeString(descargas);
        parcel.writeString(name);
        parcel.writeString(publisher);
        parcel.writeString(tray_image_file);
        parcel.writeString(publisherEmail);
        parcel.writeString(publisherWebsite);
        parcel.writeString(privacyPolicyWebsite);
        parcel.writeString(licenseAgreementWebsite);
        parcel.writeString(totalSize);
        parcel.writeTypedList(stickers);
        parcel.writeLong(totalSize_local);
        parcel.writeByte((byte)(isWhitelisted ? 1 : 0));
        parcel.writeByte((byte)(isDefaultPack ? 1 : 0));
        parcel.writeString(trayImageUri);
        parcel.writeParcelable(trayImageUri_local, i);
        parcel.writeByte((byte)(mia ? 1 : 0));
    }
    public String getName() {
        return name;
    }
    public String getDescargas() {
        return descargas;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPublisher() {
        return publisher;
    }
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getIdentifier() {
        return identifier;
    }
    /**
     * Returns null whenever trayImageUri is null, even if trayImageUri_local is set; otherwise
     * prefers the Uri object and parses the string only when that object is null.
     */
    public Uri getTrayImageUri() {
        if (trayImageUri!=null) {
            if (trayImageUri_local==null){
                return Uri.parse(trayImageUri);

            }
            return trayImageUri_local;
        }else {
            return null;
        }
}

    public String getTotalSize() {
            return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setDescargas(String descargas) {
        this.descargas=descargas;
    }

    /**
     * Leaves out trayImageUri and mia.
     */
    @Override
    public String toString() {
        return "StickerPack{" +
                "trayImageUri_local=" + trayImageUri_local +
                ", identifier='" + identifier + '\'' +
                ", descargas='" + descargas + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", trayImageFile='" + tray_image_file + '\'' +
                ", publisherEmail='" + publisherEmail + '\'' +
                ", publisherWebsite='" + publisherWebsite + '\'' +
                ", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
                ", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
                ", stickers=" + stickers +
                ", totalSize_local=" + totalSize_local +
                ", totalSize='" + totalSize + '\'' +
                ", isWhitelisted=" + isWhitelisted +
                ", isDefaultPack=" + isDefaultPack +
                '}';
    }

    /**
     * Counts entries whose image file name is not null, so an empty-string name counts here but
     * not in getActualStickers; names "a", "" and null give 2 here and 1 there.
     */
    public int getnumero_stickers() {
        int cont=0;
        for(int i=0;i<stickers.size();i++){
            if (stickers.get(i).getImageFileName()!=null){
                cont++;
            }
        }
        return cont;
    }
}
