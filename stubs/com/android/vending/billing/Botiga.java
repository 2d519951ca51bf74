/*
 * Stand-in for the app store's in-app billing service, which this build cannot reach. Every
 * purchase that is asked for is answered as not paid: nothing here can make a product paid.
 */
package com.android.vending.billing;

public final class Botiga {

    public interface Resposta {
        void comprat(String producte, boolean pagat);
    }

    public void compra(String producte, Resposta resposta) {
        resposta.comprat(producte, false);
    }
}
