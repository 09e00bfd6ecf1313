package com.prinobex.jiukj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prinobex.jiukj.activity.AtEntry;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (see README): the server stand-in on a free loopback port, the
 * app's launcher activity under Robolectric past its 1.8 s start; prints the main screen's text
 * and writes target/main-screen.png. Not part of the test run: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        AppHost.grantPermissions();
        AtEntry entry = AppHost.launch().get();
        View root = entry.getWindow().getDecorView();
        View loading = entry.findViewById(R.id.rlay_content_loading);
        // The result is not checked; if loading never ends within 10 s, the screen is printed as
        // it stands.
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        System.out.println("== main screen ==\n" + AppHost.visibleText(root));
        // The bitmap is the decor view's size; NATIVE graphics mode is what makes draw() put real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory has to exist already, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
