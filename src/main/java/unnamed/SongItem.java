/*
 * Getters and setters only; whichever kind is not filled in keeps the ints at 0 and the strings at
 * null, so callers tell the two kinds apart by the fields they set.
 */
package unnamed;

/**
 * A bundled song (its two raw parts) or a merged song (its file).
 */
public class SongItem {
    private String title;
    private String path;
    private int firstResId;
    private int secondResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFirstResId() {
        return firstResId;
    }

    public void setFirstResId(int firstResId) {
        this.firstResId = firstResId;
    }

    public int getSecondResId() {
        return secondResId;
    }

    public void setSecondResId(int secondResId) {
        this.secondResId = secondResId;
    }
}
