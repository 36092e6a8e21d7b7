/*
 * Constants for the server endpoints Api builds its requests on, the publisher name stamped on
 * every pack, and a language query-string fragment.
 */
package com.dradanor.WAStickerapps.Api;

public interface Config {

    String URL_STICKERS = "http://links.example/enlace.php";
    String FileEntry = "http://stickers.example/";
    String Entry_gif = "http://stickers.example/api.php";
    String Entry_descargas = "http://stickers.example/descargas.php";
    String Entry_voto = "http://stickers.example/votos.php";
    String Entry_voto_gif = "http://stickers.example/actualizar-votos.php";
    String IMAGES_URL = "http://stickers.example//upload/";
    String Publisher = "StickerStudio";
    String Idioma = "?idioma=";

}
