/*
 * Stand-in for com.github.javiersantos.appupdater.enums.UpdateFrom: the store the update comes from.
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
