package common;

/**
 * Where the video goes: its rectangle (x, y, width, height) and the margins that place it in a
 * RelativeLayout filling the screen. In "fit" mode the video's aspect ratio is letterboxed into
 * the page's rectangle and centred in it; any other mode fills the rectangle.
 */
public class LayoutSpec {
    private final float aspectRatio;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final String mode;
    private final int right;
    private final int bottom;

    /**
     * A spec made without a ScreenInfo has right and bottom margins of 0.
     */
    public LayoutSpec(float aspectRatio, int x, int y, int width, int height, String mode) {
        this(aspectRatio, x, y, width, height, mode, 0, 0);
    }

    private LayoutSpec(float aspectRatio, int x, int y, int width, int height, String mode, int right, int bottom) {
        this.aspectRatio = aspectRatio;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.mode = mode;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Example: a 16:9 video fitted into 1000x1000 at (100, 50) becomes 1000x563 at (100, 268).
     * The right and bottom margins are what the screen leaves beside the rectangle.
     */
    public static LayoutSpec create(float aspectRatio, int x, int y, int width, int height, String mode, ScreenInfo screen) {
        if ("fit".equals(mode) && aspectRatio > 0 && width > 0 && height > 0) {
            if (width > height * aspectRatio) {
                int fitted = Math.round(height * aspectRatio);
                x += (width - fitted) / 2;
                width = fitted;
            } else {
                int fitted = Math.round(width / aspectRatio);
                y += (height - fitted) / 2;
                height = fitted;
            }
        }
        return new LayoutSpec(aspectRatio, x, y, width, height, mode,
                screen.width - x - width, screen.height - y - height);
    }

    public float getAspectRatio() { return aspectRatio; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public String getMode() { return mode; }

    public int getLeft() { return x; }

    public int getTop() { return y; }

    public int getRight() { return right; }

    public int getBottom() { return bottom; }
}
