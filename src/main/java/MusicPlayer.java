abstract class MusicPlayer {
    private static int selected = -1;

    private static boolean musicOn;

    /**
     * Stops all sound, then takes the on state from SettingsStore.musicOn before applying it again.
     */
    public static final void applyMusicSetting() {
        SoundPlayer.stopAll();
        MusicPlayer.musicOn = SettingsStore.musicOn;
        resume();
    }

    public static final void applyVolume() {
        if (MusicPlayer.selected != -1) {
            SoundPlayer.setVolume(SoundPlayer.prepareSound(MusicPlayer.selected), SettingsStore.getVolumePercent());
        }
    }

    /**
     * Plays the selected sound at the current percent when music is on, and stops it otherwise. It
     * does nothing when nothing is selected.
     */
    public static final void resume() {
        if (MusicPlayer.selected != -1 && MusicPlayer.musicOn) {
            final int sound = SoundPlayer.prepareSound(MusicPlayer.selected);
            SoundPlayer.setVolume(sound, SettingsStore.getVolumePercent());
            SoundPlayer.play(sound, -1);
        }
        else if (MusicPlayer.selected != -1) {
            SoundPlayer.stopSound(SoundPlayer.prepareSound(MusicPlayer.selected));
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
    public static final void select(final int soundId) {
        if (MusicPlayer.selected != -1 && soundId != MusicPlayer.selected) {
            SoundPlayer.stopSound(SoundPlayer.prepareSound(MusicPlayer.selected));
        }
        if (MusicPlayer.selected != soundId) {
            MusicPlayer.selected = soundId;
            if (MusicPlayer.selected != -1 && MusicPlayer.musicOn) {
                final int sound = SoundPlayer.prepareSound(MusicPlayer.selected);
                SoundPlayer.setVolume(sound, SettingsStore.getVolumePercent());
                SoundPlayer.play(sound, -1);
            }
        }
    }
}
