/*
 * Builds a random polyline for a given level and scrolls it left, speeding up on every frame. The
 * constructor starts at the right screen edge at mid-height and chains segments 80–100 px wide.
 * Their vertical steps are random within an amplitude that grows with the level, pulled toward the
 * centre, capped at 40 px and kept inside the margins. Animer shifts every segment by the current
 * speed and then raises that speed. The lookup methods find the segment covering an x to give the
 * line's height there and a point-to-segment distance, which collisionAvec compares with a
 * circle's radius.
 */
package linea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class Ligne extends ObjetGraphique {

    private int nbSegments = 4000;
    private double xCercle = 400;
    private Segment SegCourant;

    /* ================= VITESSE PROGRESSIVE ================= */
    private double vitesse = 4.8;
    private double croissance = 0.0008; // accélération continue
    private double facteurCroissance = 1.00002;

    private int niveau = 1;

    private ArrayList<Segment> segments = new ArrayList<>();

    private static final int SCREEN_WIDTH = 800;
    private static final int SCREEN_HEIGHT = 600;
    private static final int VERTICAL_MARGIN = 20;

    /* ================= CONSTRUCTEUR ================= */
    public Ligne(int niv) {
        this.niveau = niv;
        double x = SCREEN_WIDTH;
        double y = SCREEN_HEIGHT / 2;

        // Higher levels make a longer line, so level 3 gives 4000 + 150 = 4150 segments.
        nbSegments += this.niveau * 50;

        for (int i = 0; i < nbSegments; i++) {

            double xLong = Math.random() * 20 + 80;
            // Level 3 gives an amplitude of 50, so raw steps fall within ±50 before clamping.
            double amplitude = 20 + this.niveau * 10;
            double yCentre = SCREEN_HEIGHT / 2;
            double pente = 40;

            // The 0.14 term pulls each step toward mid-height, for example 14 px down from y =
            // 200.
            double yCible = y
                + (Math.random() * 2 - 1) * amplitude
                + (yCentre - y) * 0.14;

            // Within 65 px of either edge (20 × 3.25), the target gets an extra 14 px push toward
            // the centre.
            if (y < VERTICAL_MARGIN * 3.25 || y > SCREEN_HEIGHT - VERTICAL_MARGIN * 3.25) {
                yCible += Math.signum(yCentre - y) * 14;
            }

            // Limits each step to ±40 px.
            double angle = yCible - y;
            if (angle > pente) {
                yCible = y + pente;
            } else if (angle < -pente) {
                yCible = y - pente;
            }

            // Targets outside the 20 px margin are replaced by a random height 0–10 px inside it.
            if (yCible < VERTICAL_MARGIN) {
                yCible = VERTICAL_MARGIN + Math.random() * 10;
            } else if (yCible > SCREEN_HEIGHT - VERTICAL_MARGIN) {
                yCible = SCREEN_HEIGHT - VERTICAL_MARGIN - Math.random() * 10;
            }

            double yLong = yCible - y;
            // Steps under 1 px become ±1, using the sign of the capped step, so no segment is
            // flat.
            if (Math.abs(yLong) < 1) {
                yLong = angle < 0 ? -1 : 1;
                yCible = y + yLong;
            }

            Segment seg = new Segment(x, y, xLong, yLong);
            seg.setCouleur(new Color(0.2f, 0.2f, 0.2f));
            segments.add(seg);

            x += xLong;
            // The next segment starts where this one ends, which keeps the line continuous.
            y = yCible;
        }
    }

    /* ================= AFFICHAGE ================= */
    @Override
    public void Afficher(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(3));

        for (Segment s : segments) {
            s.Afficher(g);
        }
    }

    /* ================= ANIMATION ================= */
    @Override
    public void Animer() {

        // 🔵 Décalage de la ligne (AUCUN reset modulo)
        for (Segment seg : segments) {
            // Segments never wrap around, so the line has a fixed end that eventually scrolls into
            // view.
            seg.x -= vitesse;
        }

        // ⚡ Accélération progressive
        vitesse *= (1 + croissance + niveau * 0.000006);
        croissance *= facteurCroissance;
    }

    /* ================= OUTILS ================= */
    private Segment trouverSegmentAuX(double x) {
        // A linear scan that returns the first covering segment, so at a shared endpoint the
        // earlier segment wins.
        for (Segment s : segments) {
            double x1 = s.x;
            double x2 = s.x + s.xLong;

            if (x >= Math.min(x1, x2) && x <= Math.max(x1, x2)) {
                return s;
            }
        }
        return null;
    }

    public double[] contactInfo(double x, double y, double r) {
        Segment seg = trouverSegmentAuX(x);
        if (seg == null) return null;

        // Linear interpolation along the segment. Constructor widths are at least 80, but a zero
        // width falls back to the start height.
        double yLigne = seg.xLong != 0
            ? seg.y + (x - seg.x) / seg.xLong * seg.yLong
            : seg.y;

        double dist = pointSegmentDistance(
            x, y,
            seg.x, seg.y,
            seg.x + seg.xLong,
            seg.y + seg.yLong
        );

        return new double[]{yLigne, dist};
    }

    public boolean estSurLaLigne(double x) {
        return trouverSegmentAuX(x) != null;
    }

    public boolean collisionAvec(Cercle c) {
        double[] info = contactInfo(c.getX(), c.getY(), c.getRayon());
        // Only the segment under the circle's centre x is tested, and past either end of the line
        // there is never a collision.
        return info != null && info[1] <= c.getRayon();
    }

    public double getYAuX(double x) {
        Segment seg = trouverSegmentAuX(x);
        // Off the line, the fallback is mid-height, which is 300.
        if (seg == null || seg.xLong == 0) return SCREEN_HEIGHT / 2;

        return seg.y + (x - seg.x) / seg.xLong * seg.yLong;
    }

    public double getVitesse() {
        return vitesse;
    }

    public void setCouleurLigne(Color c) {
        for (Segment s : segments) {
            s.setCouleur(c);
        }
    }

    /* ================= GÉOMÉTRIE ================= */
    private double pointSegmentDistance(
        double px, double py,
        double ax, double ay,
        double bx, double by
    ) {
        double dx = bx - ax;
        double dy = by - ay;
        double apx = px - ax;
        double apy = py - ay;

        double ab2 = dx * dx + dy * dy;
        // A zero-length segment reduces to the distance from the point to its start.
        if (ab2 == 0) return Math.hypot(px - ax, py - ay);

        // The projection parameter is clamped to 0..1, so the nearest point stays on the segment
        // rather than on its extended line.
        double t = (dx * apx + dy * apy) / ab2;
        if (t < 0) t = 0;
        else if (t > 1) t = 1;

        return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
    }
}
