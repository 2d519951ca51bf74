/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.Application;

public class Solicitut extends Application {

@Override
public void onCreate() {
        super.onCreate();
        }
        }
