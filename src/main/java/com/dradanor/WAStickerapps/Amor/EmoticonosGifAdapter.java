/*
 * Binds a list of EmoticonosGif to grid cells. Each bind loads the thumbnail with Glide, shows the
 * vote count and sets the heart from the saved favourites. Liking or unliking goes through votar,
 * which sends the vote on a new thread, changes the count in the model and in the cell, and
 * rewrites the saved gif JSON from GlobalClass's list; the favourite ids are updated alongside.
 * The list is held by reference, so whoever changes it must notify the adapter.
 */
package com.dradanor.WAStickerapps.Amor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.List;

/**
 * The gif grid: each gif's thumbnail, its votes with the like heart, and share.
 */
public class EmoticonosGifAdapter extends RecyclerView.Adapter<EmoticonosGifAdapter.GifViewHolder> {
    private final Activity activity;
    private final List<EmoticonosGif> gifs;

    public EmoticonosGifAdapter(Activity activity, List<EmoticonosGif> gifs) {
        this.activity = activity;
        this.gifs = gifs;
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        EmoticonosGif gif = gifs.get(position);
        // One error drawable serves both as the placeholder while loading and as the image when
        // the load fails.
        Glide.with(activity).load(gif.getUri()).placeholder(R.drawable.sticker_error).error(R.drawable.sticker_error).into(holder.imagen);
        // Concatenating with "" turns the int into text; setText with a bare int would be taken as
        // a string resource id.
        holder.votos.setText("" + gif.getVotos());
        // Holders are recycled across gifs, so the heart is read again from AppDataFavoritos for
        // this gif's id on every bind.
        holder.like.setLiked(AppDataFavoritos.isGifsFavorito(activity, gif.getId()));
        // Each bind sets a new listener, which replaces the old one, so the captured gif and
        // holder always belong to the current position.
        holder.like.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Example: a gif at 10 votes shows 11 at once, and the server is sent +1; unliking
                // then sends -1 and shows 10 again.
                votar(gif, 1, holder.votos);
                AppDataFavoritos.setIdsGifsFavoritos(activity, gif.getId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                votar(gif, -1, holder.votos);
                AppDataFavoritos.removeGifFavoritos(activity, gif.getId());
            }
        });
        holder.compartir.setOnClickListener(v -> GlobalClass.compartir(activity, gif.getImageFileName(), true, false));
    }

    /**
     * Sends the vote to the server off the UI thread and shows it at once.
     */
    private void votar(EmoticonosGif gif, int voto, TextView votos) {
        // The network call runs on a throwaway thread and is not awaited. The count below changes
        // whether or not the call succeeds.
        new Thread(() -> Api.votoGif(activity, voto, gif.getId())).start();
        gif.setVotos(gif.getVotos() + voto);
        votos.setText("" + gif.getVotos());
        // Saves GlobalClass's gif list, not this adapter's, so the new count is saved only if that
        // list holds this same EmoticonosGif object.
        DataArchiver.writeGifJSON(GlobalClass.getEmoticonosGif(), activity);
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    /**
     * Looks up the cell's four views once per inflated item_gif layout, so later binds don't
     * search the view tree.
     */
    static class GifViewHolder extends RecyclerView.ViewHolder {
        final ImageView imagen;
        final LikeButton like;
        final TextView votos;
        final ImageView compartir;

        GifViewHolder(View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.gif_image);
            like = itemView.findViewById(R.id.star_button);
            votos = itemView.findViewById(R.id.fav_count);
            compartir = itemView.findViewById(R.id.ivShare);
        }
    }
}
