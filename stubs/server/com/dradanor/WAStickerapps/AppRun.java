/*
 * The start command's runner (scripts/start.sh), not a test: starts the server stand-in, runs the
 * app from MainActivity under Robolectric against it, waits for the catalogue and writes a picture
 * of the page named by -Dpagina (PACK, NEW, TOP, GIF, MIS_PACK, FAVORITOS) to target/.
 */
package com.dradanor.WAStickerapps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dradanor.WAStickerapps.Config.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        StickerServer server = Arranque.servidor();
        MainActivity activity = Arranque.arrancar();
        String pagina = System.getProperty("pagina", "PACK");
        new GlobalClass(activity).pintar(GlobalClass.class.getField(pagina).getInt(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View pantalla = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + pagina + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        System.out.println("Screen of page " + pagina + ": " + png);
    }
}
