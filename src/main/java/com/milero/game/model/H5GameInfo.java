/*
 * Plain bean pairing a game URL with an integer play time, exposed through public fields and
 * matching getters and setters.
 */
package com.milero.game.model;

public class H5GameInfo {
    public String gameUrl;
    public int playTime;

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
