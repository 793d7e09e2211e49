/*
 * Stand-in for the ad network, which is not part of this project: it draws a blank banner of the
 * asked size and prints a line for a click. No ad is fetched and no click leaves the device.
 */
package ads;

import javax.microedition.lcdui.Graphics;

public final class AdClient {

    public void drawBanner(Graphics g, int y, int width, int height) {
        g.setColor(0xC0C0C0);
        g.fillRect(0, y, width, height);
    }

    public void click() {
        System.out.println("AD CLICKED");
    }
}
