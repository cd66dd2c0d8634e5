package com.elvovia.ad.internal.soundstate;

public enum SoundStateValue {
    // sound plays unless a state says otherwise
    UNSPECIFIED(true),
    ENABLED(true),
    DISABLED(false);

    public final boolean enabled;

    SoundStateValue(boolean enabled) {
        this.enabled = enabled;
    }
}
