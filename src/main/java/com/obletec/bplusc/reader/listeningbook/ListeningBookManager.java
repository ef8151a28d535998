/*
 * Singleton created on first use that holds the audiobook player; UpgradeDialog checks it for null
 * to see whether an audiobook is loaded.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

/**
 * 听书管理
 */
public class ListeningBookManager {

    private static ListeningBookManager instance = null;

    /**
     * The audiobook's player while one exists; the client itself starts none.
     */
    private MediaPlayer player = null;

    public static ListeningBookManager getInstance() {
        if (instance == null) {
            instance = new ListeningBookManager();
        }
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }
}
