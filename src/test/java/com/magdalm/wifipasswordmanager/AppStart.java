/*
 * Runs MainActivity once on the host JVM after optionally seeding the backup folder, prints the
 * adapter's item count, the file names of the rows created and the options menu titles, then
 * renders the decor view into a PNG. It asserts nothing; its output is for a person to read.
 */
package com.magdalm.wifipasswordmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.wifi.util.BackupStorage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host: MainActivity runs in Robolectric, what the screen lists and the
 * menu are printed, and the whole window is written to target/start.png. The backup folder starts
 * empty; -Dbackups=FOLDER copies that folder's files into it first. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String from = System.getProperty("backups", "");
        // An unset property gives an empty array, so nothing is copied.
        File[] given = from.isEmpty() ? new File[0] : new File(from).listFiles();
        for (File file : given)
            Files.copy(file.toPath(), new File(BackupStorage.getBackupPath(), file.getName()).toPath());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted to the main looper during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rvBackups);
        System.out.println("Backups listed: " + list.getAdapter().getItemCount());
        // Only rows the RecyclerView has created are printed, which can be fewer than the item
        // count.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText());
        // A standalone MenuBuilder lets onCreateOptionsMenu inflate the menu so its titles can be
        // printed.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu: " + menu.getItem(i).getTitle());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode is what makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }
}
