package unnamed;

/**
 * Where a video was when its player last reported: the position to resume from.
 */
public class PlaybackInfo {

    private final long resumePosition;

    public PlaybackInfo() {
        this(0);
    }

    public PlaybackInfo(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}
