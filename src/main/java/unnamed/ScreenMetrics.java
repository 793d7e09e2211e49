package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The screen size shared by the pickers, the loading image shown while a picker loads, and the
 * scaling that fits every image to the screen.
 */
public final class ScreenMetrics {

    public static int width;
    public static int height;
    // False while a picker switch loads images; paint shows loadingImage and keys are ignored.
    public static boolean ready;
    public static Image loadingImage;

    // Records the new screen size; images loaded from then on are scaled to it.
    public static void resize(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    /**
     * Resamples image to width by height, each pixel taken from the nearest source pixel, alpha
     * included.
     */
    public static Image scaleImage(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sourceRow = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[sourceRow + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }
}
