/*
 * Moves the player arc vertically only: Monter and ArreterMonter toggle the thrust flag, and each
 * Animer call applies thrust or gravity with damping and a speed cap. y is kept within [rayon, 600
 * - rayon], and Afficher draws an open arc at the current position.
 */
package linea;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

public class Cercle extends ObjetGraphique {
    private static final BasicStroke ARC_STROKE = new BasicStroke(5);
    private static final double GRAVITE = 0.95;
    private static final double POUSSEE = 1.45;
    private static final double AMORTISSEMENT = 0.92;
    private static final double VITESSE_MIN = -6.5;
    private static final double VITESSE_MAX = 6.5;
    private static final double BORD_HAUT = 0;
    private static final double BORD_BAS = 600;

    /**
     * One Arc2D reused by every Afficher call and reset by setArc each time.
     */
    private final Arc2D.Double arc = new Arc2D.Double();

    protected double rayon = 30;
    protected double depY = 0;
    protected double debut = 0;
    protected double fin = 360;
    protected boolean montee = false;
    protected double vitesse = -1;
    protected double pas = 0.2;
    protected double impulsion = 25;

    public Cercle() {
        this.x = 400;
        this.y = 200;
    }

    public Cercle(double debut, double fin) {
        this.x = 400;
        this.y = 200;
        this.debut = debut;
        this.fin = fin;
    }

    public double getRayon() {
        return rayon;
    }

    public void Monter() {
        montee = true;
        // Caps a fast fall at 2 so the thrust reverses the motion within a few frames.
        if (vitesse > 2) vitesse = 2;
    }

    public void ArreterMonter() {
        montee = false;
    }

    @Override
    void Afficher(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(ARC_STROKE);
        g.setColor(couleur);
        // The bounding box is rayon wide and 2*rayon tall, centred on (x, y); debut is the start
        // angle and fin the angular extent, in degrees.
        arc.setArc(x - rayon / 2, y - rayon, rayon, rayon * 2, debut, fin, Arc2D.OPEN);
        g2d.draw(arc);
    }

    public boolean isMontee() {
        return montee;
    }

    @Override
    void Animer() {
        if (montee) {
            vitesse -= POUSSEE;
        } else {
            vitesse += GRAVITE;
        }

        // Without the caps, the steady speed would be about 10.9 falling (v = 0.92(v + 0.95)) and
        // about -16.7 rising, so the ±6.5 limits bind in both directions.
        vitesse *= AMORTISSEMENT;

        if (vitesse < VITESSE_MIN) vitesse = VITESSE_MIN;
        if (vitesse > VITESSE_MAX) vitesse = VITESSE_MAX;

        depY = vitesse;
        y += depY;

        // Reaching a wall sets the speed to zero, so a new thrust or fall starts from rest.
        if (y <= BORD_HAUT + rayon) {
            y = BORD_HAUT + rayon;
            vitesse = 0;
        } else if (y >= BORD_BAS - rayon) {
            y = BORD_BAS - rayon;
            vitesse = 0;
        }
    }
}
