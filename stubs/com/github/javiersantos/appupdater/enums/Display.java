/*
 * Stand-in for com.github.javiersantos.appupdater.enums.Display: how the AppUpdater stand-in shows itself.
 */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
