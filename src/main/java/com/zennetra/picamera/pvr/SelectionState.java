/*
 * Tracks a selected TimeRange item and a single playback state for it. Every state setter clears
 * all flags before raising its own, so at most one of loaded, playing, paused, recording, seeking
 * and stopped is true at a time. When all flags are false, no state applies. Selecting an item
 * also clears every flag.
 */
package com.zennetra.picamera.pvr;

public class SelectionState<T extends TimeRange> {

    /** 当前选中的对象 */
    private T selectedItem;

    private boolean loaded = false;
    private boolean playing = false;
    private boolean paused = false;
    private boolean recording = false;
    private boolean seeking = false;
    private boolean stopped = false;

    private void clearSelection() {
        resetStates();
        selectedItem = null;
    }

    /**
     * Resets only the flags and leaves the selected item in place.
     */
    public void resetStates() {
        loaded = false;
        playing = false;
        paused = false;
        recording = false;
        seeking = false;
        stopped = false;
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking() {
        resetStates();
        seeking = true;
    }

    public void setStopped() {
        resetStates();
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setPaused() {
        resetStates();
        paused = true;
    }

    public void setLoaded() {
        resetStates();
        loaded = true;
    }

    public void setPlaying() {
        resetStates();
        playing = true;
    }

    public void setRecording() {
        resetStates();
        recording = true;
    }

    /**
     * Replacing the item resets every flag, so a state must be set after selecting, not before.
     */
    public void setSelectedItem(T selectedItem) {
        clearSelection();
        this.selectedItem = selectedItem;
    }
}
