/*
 * Two ways the game can offer coins, chosen per game and read by openCoinsScreen.
 */
package com.bravaren.template;

public interface CoinsMode {
    public static enum Mode {
        COINS_FOR_APPS_LIST, INAPP_PURCHASE
    }
}
