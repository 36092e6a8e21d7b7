/*
 * Keeps the single in-memory list of sticker packs that the provider, the pages and the save code
 * share. init fills it from storage only while it is empty, so it must run before reads that
 * expect saved packs. addStickerPackExisting replaces a pack with the same identifier instead of
 * adding a second one.
 */
package com.dradanor.WAStickerapps.Config;

import android.content.Context;

import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every sticker pack of the app, the server's and the user's own. The catalogue is added from a
 * background thread while the lists are read on the UI thread, hence the copy-on-write list.
 */
public class StickerBook {
    /**
     * Iterators of this list work on a snapshot, so the loops below never throw when another
     * thread adds packs while they run.
     */
    private static final List<StickerPack> allStickerPacks = new CopyOnWriteArrayList<>();

    /**
     * Loads the saved packs, once: while the book already holds packs this does nothing.
     */
    public static void init(Context context) {
        if (allStickerPacks.isEmpty()) {
            allStickerPacks.addAll(DataArchiver.readStickerPackJSON(context));
        }
    }

    /**
     * Returns the live list itself, so a caller that adds or removes packs changes the book.
     */
    public static List<StickerPack> getAllStickerPacks() {
        return allStickerPacks;
    }

    /**
     * Searches in list order; the first pack with an equal identifier is returned, and null when
     * there is none.
     */
    public static StickerPack getStickerPackById(String identifier) {
        for (StickerPack pack : allStickerPacks) {
            if (pack.getIdentifier().equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    public static List<StickerPack> getMioStickerPack() {
        return filtrar(true);
    }

    public static List<StickerPack> getOtroStickerPack() {
        return filtrar(false);
    }

    /**
     * Builds a new ArrayList on each call, so edits to the result never reach the book.
     */
    private static List<StickerPack> filtrar(boolean mia) {
        List<StickerPack> packs = new ArrayList<>();
        for (StickerPack pack : allStickerPacks) {
            if (pack.getMia() == mia) {
                packs.add(pack);
            }
        }
        return packs;
    }

    /**
     * A pack whose identifier is already in the book replaces that pack in place. Otherwise it is
     * appended when position is -1, or inserted at position.
     */
    public static void addStickerPackExisting(StickerPack stickerPack, int position) {
        // Uses an index loop because the snapshot iterator of a copy-on-write list cannot set
        // elements.
        for (int i = 0; i < allStickerPacks.size(); i++) {
            if (allStickerPacks.get(i).getIdentifier().equals(stickerPack.getIdentifier())) {
                allStickerPacks.set(i, stickerPack);
                return;
            }
        }
        if (position == -1) {
            allStickerPacks.add(stickerPack);
        } else {
            // A position beyond the size throws IndexOutOfBoundsException; for example, a book of
            // 3 packs accepts positions 0 to 3.
            allStickerPacks.add(position, stickerPack);
        }
    }
}
