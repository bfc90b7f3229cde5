// Stand-in for media3's androidx.media3.exoplayer.trackselection.DefaultTrackSelector (media3 is
// not served here): the track selector with its parameters, the preferred languages among them.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import com.google.common.collect.ImmutableList;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters;

    /** Selects nothing adaptively, so the factory is not kept. */
    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.parameters = new Parameters.Builder(context).build();
    }

    /** Replaces the parameters; the next selection follows them. */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Preferences for the selection: the preferred languages, each list empty when no language is
     * preferred. The constraints a real selector weighs are taken and not kept, as the stand-in has
     * no tracks to weigh them on.
     */
    public static final class Parameters {
        public final ImmutableList<String> preferredAudioLanguages;
        public final ImmutableList<String> preferredTextLanguages;

        private Parameters(Builder b) {
            preferredAudioLanguages = b.preferredAudioLanguages;
            preferredTextLanguages = b.preferredTextLanguages;
        }

        public static final class Builder {
            private ImmutableList<String> preferredAudioLanguages = ImmutableList.of();
            private ImmutableList<String> preferredTextLanguages = ImmutableList.of();

            public Builder(Context context) {
            }

            /** One preferred audio language, or none for null. */
            public Builder setPreferredAudioLanguage(String language) {
                preferredAudioLanguages = language == null ? ImmutableList.of() : ImmutableList.of(language);
                return this;
            }

            /** One preferred text language, or none for null. */
            public Builder setPreferredTextLanguage(String language) {
                preferredTextLanguages = language == null ? ImmutableList.of() : ImmutableList.of(language);
                return this;
            }

            public Builder setSelectUndeterminedTextLanguage(boolean select) {
                return this;
            }

            public Builder setDisabledTextTrackSelectionFlags(int flags) {
                return this;
            }

            public Builder setForceLowestBitrate(boolean force) {
                return this;
            }

            public Builder setAllowAudioMixedMimeTypeAdaptiveness(boolean allow) {
                return this;
            }

            public Builder setAllowVideoMixedMimeTypeAdaptiveness(boolean allow) {
                return this;
            }

            public Builder setAllowVideoNonSeamlessAdaptiveness(boolean allow) {
                return this;
            }

            public Builder setMaxVideoSize(int maxWidth, int maxHeight) {
                return this;
            }

            public Builder setMaxVideoBitrate(int bitrate) {
                return this;
            }

            public Builder setExceedVideoConstraintsIfNecessary(boolean exceed) {
                return this;
            }

            public Builder setExceedAudioConstraintsIfNecessary(boolean exceed) {
                return this;
            }

            public Builder setExceedRendererCapabilitiesIfNecessary(boolean exceed) {
                return this;
            }

            public Builder setViewportSize(int width, int height, boolean orientationMayChange) {
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }
}
