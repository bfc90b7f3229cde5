// Stand-in for media3's androidx.media3.exoplayer.trackselection.DefaultTrackSelector (media3 is
// not served here): the track selector with its parameters, the preferred languages among them.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import com.google.common.collect.ImmutableList;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final AdaptiveTrackSelection.Factory trackSelectionFactory;
    private Parameters parameters;

    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
        this.parameters = new Parameters.Builder(context).build();
    }

    /** Replaces the parameters; the next selection follows them. */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Constraints and preferences for the selection. Each preferred-language list is empty when no
     * language is preferred.
     */
    public static final class Parameters {
        public final ImmutableList<String> preferredAudioLanguages;
        public final ImmutableList<String> preferredTextLanguages;
        public final boolean selectUndeterminedTextLanguage;
        public final int disabledTextTrackSelectionFlags;
        public final boolean forceLowestBitrate;
        public final boolean allowAudioMixedMimeTypeAdaptiveness;
        public final boolean allowVideoMixedMimeTypeAdaptiveness;
        public final boolean allowVideoNonSeamlessAdaptiveness;
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int maxVideoBitrate;
        public final boolean exceedVideoConstraintsIfNecessary;
        public final boolean exceedAudioConstraintsIfNecessary;
        public final boolean exceedRendererCapabilitiesIfNecessary;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationMayChange;

        private Parameters(Builder b) {
            preferredAudioLanguages = b.preferredAudioLanguages;
            preferredTextLanguages = b.preferredTextLanguages;
            selectUndeterminedTextLanguage = b.selectUndeterminedTextLanguage;
            disabledTextTrackSelectionFlags = b.disabledTextTrackSelectionFlags;
            forceLowestBitrate = b.forceLowestBitrate;
            allowAudioMixedMimeTypeAdaptiveness = b.allowAudioMixedMimeTypeAdaptiveness;
            allowVideoMixedMimeTypeAdaptiveness = b.allowVideoMixedMimeTypeAdaptiveness;
            allowVideoNonSeamlessAdaptiveness = b.allowVideoNonSeamlessAdaptiveness;
            maxVideoWidth = b.maxVideoWidth;
            maxVideoHeight = b.maxVideoHeight;
            maxVideoBitrate = b.maxVideoBitrate;
            exceedVideoConstraintsIfNecessary = b.exceedVideoConstraintsIfNecessary;
            exceedAudioConstraintsIfNecessary = b.exceedAudioConstraintsIfNecessary;
            exceedRendererCapabilitiesIfNecessary = b.exceedRendererCapabilitiesIfNecessary;
            viewportWidth = b.viewportWidth;
            viewportHeight = b.viewportHeight;
            viewportOrientationMayChange = b.viewportOrientationMayChange;
        }

        public static final class Builder {
            private ImmutableList<String> preferredAudioLanguages = ImmutableList.of();
            private ImmutableList<String> preferredTextLanguages = ImmutableList.of();
            private boolean selectUndeterminedTextLanguage;
            private int disabledTextTrackSelectionFlags;
            private boolean forceLowestBitrate;
            private boolean allowAudioMixedMimeTypeAdaptiveness;
            private boolean allowVideoMixedMimeTypeAdaptiveness;
            private boolean allowVideoNonSeamlessAdaptiveness;
            private int maxVideoWidth = Integer.MAX_VALUE;
            private int maxVideoHeight = Integer.MAX_VALUE;
            private int maxVideoBitrate = Integer.MAX_VALUE;
            private boolean exceedVideoConstraintsIfNecessary;
            private boolean exceedAudioConstraintsIfNecessary;
            private boolean exceedRendererCapabilitiesIfNecessary;
            private int viewportWidth;
            private int viewportHeight;
            private boolean viewportOrientationMayChange;

            /** Starts with the viewport of the context's display. */
            public Builder(Context context) {
                viewportWidth = context.getResources().getDisplayMetrics().widthPixels;
                viewportHeight = context.getResources().getDisplayMetrics().heightPixels;
                viewportOrientationMayChange = true;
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
                selectUndeterminedTextLanguage = select;
                return this;
            }

            public Builder setDisabledTextTrackSelectionFlags(int flags) {
                disabledTextTrackSelectionFlags = flags;
                return this;
            }

            public Builder setForceLowestBitrate(boolean force) {
                forceLowestBitrate = force;
                return this;
            }

            public Builder setAllowAudioMixedMimeTypeAdaptiveness(boolean allow) {
                allowAudioMixedMimeTypeAdaptiveness = allow;
                return this;
            }

            public Builder setAllowVideoMixedMimeTypeAdaptiveness(boolean allow) {
                allowVideoMixedMimeTypeAdaptiveness = allow;
                return this;
            }

            public Builder setAllowVideoNonSeamlessAdaptiveness(boolean allow) {
                allowVideoNonSeamlessAdaptiveness = allow;
                return this;
            }

            public Builder setMaxVideoSize(int maxWidth, int maxHeight) {
                maxVideoWidth = maxWidth;
                maxVideoHeight = maxHeight;
                return this;
            }

            public Builder setMaxVideoBitrate(int bitrate) {
                maxVideoBitrate = bitrate;
                return this;
            }

            public Builder setExceedVideoConstraintsIfNecessary(boolean exceed) {
                exceedVideoConstraintsIfNecessary = exceed;
                return this;
            }

            public Builder setExceedAudioConstraintsIfNecessary(boolean exceed) {
                exceedAudioConstraintsIfNecessary = exceed;
                return this;
            }

            public Builder setExceedRendererCapabilitiesIfNecessary(boolean exceed) {
                exceedRendererCapabilitiesIfNecessary = exceed;
                return this;
            }

            public Builder setViewportSize(int width, int height, boolean orientationMayChange) {
                viewportWidth = width;
                viewportHeight = height;
                viewportOrientationMayChange = orientationMayChange;
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }
}
