abstract class ControlState {
    private static int selected = -1;

    private static boolean soundOn;

    /**
     * Stops all sound, then takes the on state from SettingsStore.paused before applying it again.
     */
    public static final void start() {
        SoundPlayer.stopAll();
        ControlState.soundOn = SettingsStore.paused;
        resume();
    }

    public static final void stop() {
        if (ControlState.selected != -1) {
            SoundPlayer.setVolume(SoundPlayer.prepareSound(ControlState.selected), SettingsStore.getDifficultyPercent());
        }
    }

    /**
     * Plays the selected sound at the current percent when sound is on, and stops it otherwise. It
     * does nothing when nothing is selected.
     */
    public static final void resume() {
        if (ControlState.selected != -1 && ControlState.soundOn) {
            final int sound = SoundPlayer.prepareSound(ControlState.selected);
            SoundPlayer.setVolume(sound, SettingsStore.getDifficultyPercent());
            SoundPlayer.play2(sound, -1);
        }
        else if (ControlState.selected != -1) {
            SoundPlayer.stopSound(SoundPlayer.prepareSound(ControlState.selected));
        }
    }

    public static final void pollVibration() {
        if (SettingsStore.soundOn) {
            EmptyHook.doNothing(100);
        }
    }

    /**
     * Selecting the current id again does nothing, so a playing sound is not restarted.
     */
    public static final void select(final int selected) {
        if (ControlState.selected != -1 && selected != ControlState.selected) {
            SoundPlayer.stopSound(SoundPlayer.prepareSound(ControlState.selected));
        }
        if (ControlState.selected != selected) {
            ControlState.selected = selected;
            if (ControlState.selected != -1 && ControlState.soundOn) {
                final int sound = SoundPlayer.prepareSound(ControlState.selected);
                SoundPlayer.setVolume(sound, SettingsStore.getDifficultyPercent());
                SoundPlayer.play2(sound, -1);
            }
        }
    }
}
