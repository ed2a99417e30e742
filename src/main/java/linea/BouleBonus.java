/*
 * Moves a ball leftward across a play area and steers it vertically toward a target height; green
 * balls chase the target with a wide wobble, while red balls move more sluggishly and can be held
 * away from a line height. animerAvecCible is the per-frame motion: it eases the horizontal speed
 * toward a value derived from the scroll speed, then runs a damped spring on the vertical speed
 * with a dead zone, keeping y within [20, 580]. The two line-distance methods act only on red
 * balls and apply the same y bounds. collisionAvec tests overlap with a Cercle using a tolerance
 * that shrinks the hit distance, more so for red balls.
 */
package linea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class BouleBonus extends ObjetGraphique {
    // Rayon de la boule
    private double rayon = 15;
    // Vitesse de déplacement vers la gauche
    private double vitesse = 5;
    // Indique si la boule est verte (bonne) ou rouge (malus)
    private boolean estVerte;

    /**
     * Drives both sine waves in animerAvecCible and grows by one on each call of that method.
     */
    private int frameCounter = 0;
    private double vitesseVerticale = 0.0;
    private double amplitudeOndulation = 0.2;
    private double vitesseHorizontaleLisse = 0.0;
    /**
     * Random start angle in [0, 2π) used only for the green target wave; the local variable with
     * the same name in animerAvecCible is a separate value.
     */
    private double phaseOndulation = Math.random() * Math.PI * 2;
    /**
     * Set to -1 or +1 only for red balls and stays 0.0 for green ones; it picks the side to move
     * toward when the ball sits exactly on the line (delta == 0), where signum would give 0.
     */
    private double sensEvitementLigne = 0.0;

    /**
     * Does not check that min <= max; callers pass ordered bounds.
     */
    private static double clamp(double valeur, double min, double max) {
        return Math.max(min, Math.min(max, valeur));
    }

    /**
     * Constructeur
     * @param x Position X de départ
     * @param y Position Y de départ
     * @param estVerte true si la boule est verte, false si rouge
     */
    public BouleBonus(double x, double y, boolean estVerte) {
        this.x = x;
        this.y = y;
        this.estVerte = estVerte;
        // Overrides the field defaults: green balls are larger, wobble more and start faster
        // horizontally.
        if (estVerte) {
            this.couleur = new Color(0, 0.8f, 0);
            this.rayon = 15;
            this.amplitudeOndulation = 0.45;
            this.vitesseHorizontaleLisse = 4.8;
        } else {
            this.couleur = new Color(0.8f, 0, 0);
            this.rayon = 14;
            this.amplitudeOndulation = 0.14;
            this.vitesseHorizontaleLisse = 4.3;
            this.sensEvitementLigne = Math.random() < 0.5 ? -1.0 : 1.0;
        }
    }
    /**
     * Retourne le rayon de la boule
     * @return Un double représentant le rayon
     */
    public double getRayon() {
        return rayon;
    }
    /**
     * Indique si la boule est verte (bonne) ou rouge (malus)
     * @return true si verte, false si rouge
     */
    public boolean isVerte() {
        return estVerte;
    }

    /**
     * Hard push for red balls: if the centre is closer than rayon + marge to the line, y is
     * snapped to exactly that distance. Example: rayon 14, marge 6 gives distanceMin 20; y 305 and
     * yLigne 300 give delta 5, so y becomes 320.
     */
    public void garantirDistanceLigne(double yLigne, double marge) {
        if (estVerte) return;
        double distanceMin = rayon + Math.max(0.0, marge);
        double delta = y - yLigne;
        if (Math.abs(delta) >= distanceMin) return;
        double sens = (delta == 0.0) ? sensEvitementLigne : Math.signum(delta);
        y = yLigne + sens * distanceMin;
        // Clears the spring velocity so the next animerAvecCible call does not carry the ball
        // straight back toward the line.
        vitesseVerticale = 0.0;
        // The bounds are applied after the push, so near the edges the ball can end up closer to
        // the line than distanceMin.
        if (y < 20) y = 20;
        if (y > 580) y = 580;
    }

    /**
     * Moves y directly rather than a velocity. anticipation is 0 for x >= 560 and 1 for x <= 320,
     * so nothing happens until the ball nears the left side.
     */
    public void ajusterVitessePourDistanceLigne(double yLigne, double marge) {
        if (estVerte) return;
        double distanceMin = rayon + Math.max(0.0, marge);
        double delta = y - yLigne;
        double distance = Math.abs(delta);
        double anticipation = clamp((560 - x) / 240.0, 0.0, 1.0);
        if (anticipation <= 0.0) return;

        double sens = (delta == 0.0) ? sensEvitementLigne : Math.signum(delta);

        // Pulls a red ball that is farther than distanceMin toward the line, never past it,
        // because the step is at most 0.28 of the gap. Example at anticipation 1: distance 50,
        // distanceMin 20, rate 0.28, step 8.4 (under the cap of 18).
        if (distance > distanceMin) {
            double corrigeMax = 10 + anticipation * 8;
            double corrigeLerp = 0.08 + anticipation * 0.20;
            double corrige = clamp((distance - distanceMin) * corrigeLerp, 0.0, corrigeMax);
            y -= sens * corrige;
        }

        if (y < 20) y = 20;
        if (y > 580) y = 580;
    }

    /**
     * Fills the disc, then draws a 2 px outline in a brighter shade; the int casts truncate
     * coordinates.
     */
    @Override
    /**
     * Affiche la boule sur le Graphics
     * @param g Le contexte graphique
     */
    void Afficher(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(couleur);
        g2d.fillOval((int) (x - rayon), (int) (y - rayon), (int) (2 * rayon), (int) (2 * rayon));
        g2d.setStroke(new BasicStroke(2));
        g2d.setColor(estVerte ? new Color(0f, 1f, 0f) : new Color(1f, 0f, 0f)); // contour selon bonne/mauvais
        g2d.drawOval((int) (x - rayon), (int) (y - rayon), (int) (2 * rayon), (int) (2 * rayon));
    }

    /**
     * Plain constant leftward step with no vertical motion; animerAvecCible also overwrites
     * vitesse.
     */
    @Override

    /**
     * Anime la boule en la déplaçant vers la gauche
     */
    void Animer() {
        x += -vitesse;
    }

    public void animerAvecCible(double vitesseDefilement, double yCible) {
        animerAvecCible(vitesseDefilement, yCible, 0.0);
    }

    /**
     * Per-frame steering. piloteDeviation only shifts the target of green balls.
     */
    public void animerAvecCible(double vitesseDefilement, double yCible, double piloteDeviation) {
        final double facteurHorizontal = estVerte ? 0.88 : 0.64;
        final double vitesseH_max = estVerte ? 9.2 : 5.8;
        double kVert = estVerte ? 0.075 : 0.05;
        double accMaxVert = estVerte ? 1.85 : 1.05;
        final double amortVert = estVerte ? 0.87 : 0.81;
        double zoneMorte = estVerte ? 18.0 : 16.0;
        double vitesseV_max = estVerte ? 4.2 : 2.6;

        // Ramps from 0 at x >= 540 to 1 at x <= 260. For red balls this softens the spring; at 1
        // the gain becomes 0.017, max acceleration 0.504, max speed 1.56 and the dead zone 38.
        double anticipationProgress = clamp((540 - x) / 280.0, 0.0, 1.0);
        if (!estVerte) {
            kVert *= (1.0 - anticipationProgress * 0.66);
            accMaxVert *= (1.0 - anticipationProgress * 0.52);
            vitesseV_max *= (1.0 - anticipationProgress * 0.40);
            zoneMorte += anticipationProgress * 22.0;
        }

        // Example for red at scroll 8: min(5.8, 8*0.64 = 5.12) = 5.12, then 5.12*0.68 + 1.44 ≈
        // 4.92.
        double vitesseHCible = Math.min(vitesseH_max, Math.max(0.0, vitesseDefilement) * facteurHorizontal);
        if (!estVerte) {
            vitesseHCible = vitesseHCible * 0.68 + 1.44;
        }
        // Horizontal speed changes by at most 0.25 per frame and never drops below 4.0.
        double ecartH = clamp(vitesseHCible - vitesseHorizontaleLisse, -0.25, 0.25);
        double vitesseHMax = vitesseH_max;
        // Past x = 380, a red ball's speed cap falls linearly, down to 5.25 at x <= 200.
        if (!estVerte && x < 380) {
            double panicHPhase = clamp((380 - x) / 180.0, 0.0, 1.0);
            vitesseHMax = vitesseH_max - panicHPhase * 0.55;
        }
        vitesseHorizontaleLisse = clamp(vitesseHorizontaleLisse + ecartH, 4.0, vitesseHMax);
        vitesse = vitesseHorizontaleLisse;
        x += -vitesse;

        // Green target offset is up to ±19.2 from the deviation plus a ±45 sine wave.
        double deviationBornee = clamp(piloteDeviation, -6.0, 6.0);
        double biaisCible = estVerte ? deviationBornee * 3.2 : 0.0;
        double ondulationAme = estVerte
                ? Math.sin(frameCounter * 0.055 + phaseOndulation) * 45.0
                : 0.0;
        double cibleAjustee = yCible + biaisCible + ondulationAme;
        double erreurY = cibleAjustee - y;
        // Scales the gain with the error: an error of 60 gives 0.5, and errors of 192 or more give
        // the cap 1.6. The dead zone is applied after the gain is computed.
        double gainDistance = clamp(Math.abs(erreurY) / 120.0, 0.5, 1.6);
        double kEffectif = kVert * gainDistance;
        double accMaxEffectif = accMaxVert * Math.sqrt(gainDistance);
        if (Math.abs(erreurY) < zoneMorte) {
            erreurY = 0.0;
        }

        // Order matters: accelerate, then damp, then cap, so the cap bounds the final speed.
        vitesseVerticale += clamp(erreurY * kEffectif, -accMaxEffectif, accMaxEffectif);
        vitesseVerticale *= amortVert;
        vitesseVerticale = clamp(vitesseVerticale, -vitesseV_max, vitesseV_max);
        // The small wobble is added even inside the dead zone, so the ball never sits perfectly
        // still.
        double phaseOndulation = frameCounter * 0.085 + (estVerte ? 0.0 : 1.1);
        double ondulation = Math.sin(phaseOndulation) * amplitudeOndulation;
        y += vitesseVerticale + ondulation;
        frameCounter++;

        // Hitting an edge also kills vertical speed so the ball does not press against it.
        if (y < 20) {
            y = 20;
            vitesseVerticale = 0.0;
        } else if (y > 580) {
            y = 580;
            vitesseVerticale = 0.0;
        }
    }
    /**
     * Vérifie la collision avec un cercle
     * @param c Le cercle testé
     * @return true si collision, false sinon
     */
    public boolean collisionAvec(Cercle c) {
        // Example: rayon 15 and circle radius 30 hit within 39 for green; a red ball (rayon 14)
        // hits within 33.5.
        double cx = c.getX();
        double cy = c.getY();
        double cr = c.getRayon();
        double distance = Math.hypot(cx - x, cy - y);
        return distance <= (estVerte ? (rayon + cr - 6) : (rayon + cr - 10.5));
    }

    /**
     * Change la vitesse de déplacement de la boule
     * @param v Nouvelle vitesse
     */
    public void setVitesse(double v) {
        // The next animerAvecCible call replaces this value with its smoothed speed.
        vitesse = v;
    }
}
