package com.obradex.androidrecyclebin;

import com.obradex.androidrecyclebin.navarxius.Llistat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The README's start command: launches Llistat in Robolectric on the device folder given by
 * -Ddispositiu (a new empty folder when unset), lets the services that it starts run, and prints
 * what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String carpeta = System.getProperty("dispositiu", "");
        File dispositiu = carpeta.isEmpty() ? java.nio.file.Files.createTempDirectory("dispositiu").toFile() : new File(carpeta);
        Aplicacio.dispositiu(dispositiu.getCanonicalFile());
        ActivityController<Llistat> llistat = Aplicacio.obre();
        System.out.println("==== Llistat ====");
        System.out.print(Aplicacio.pantalla(llistat.get()));
        System.out.println("=================");
    }
}
