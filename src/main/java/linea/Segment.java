/*
 * Draws a straight line from (x, y) to (x + xLong, y + yLong) in the inherited colour, rounding
 * each endpoint to the nearest pixel. The no-argument constructor gives a 50-by-50 diagonal from
 * the origin, and Animer leaves it still.
 */
package linea;

import java.awt.Graphics;

public class Segment extends ObjetGraphique {
    protected double xLong, yLong;

    public Segment() {
        x = 0;
        y = 0;
        xLong = 50;
        yLong = 50;
    }

    public Segment(double x, double y, double xLong, double yLong) {
        this.x = x;
        this.y = y;
        this.xLong = xLong;
        this.yLong = yLong;
    }

    @Override
    void Afficher(Graphics c) {
        c.setColor(couleur);
        c.drawLine(
            (int) Math.round(x), 
            (int) Math.round(y), 
            (int) Math.round(x + xLong), 
            (int) Math.round(y + yLong)
        );
    }

    @Override
    void Animer() {
        // Default implementation does nothing
    }
}
