/*
 * Checks game rules directly on Cercle, Ligne and BouleBonus. Circle movement is clamped to a
 * 600-pixel-high area. Line height and contact come from its segments. Green balls are caught from
 * further away than red ones. Red balls are pushed a set distance from the line.
 */
package linea;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReglesTest {

    @Test
    void leCercleMonteTombeEtResteDansLEcran() {
        Cercle cercle = new Cercle(90, 180);
        double depart = cercle.getY();
        // Monter followed by one Animer moves up, so y decreases.
        cercle.Monter();
        cercle.Animer();
        assertTrue(cercle.getY() < depart);
        for (int i = 0; i < 200; i++) cercle.Animer();
        // After 200 more steps the circle is held at the top: y equals its radius.
        assertEquals(cercle.getRayon(), cercle.getY());

        cercle.ArreterMonter();
        // Two steps after ArreterMonter it has left the top edge.
        cercle.Animer();
        cercle.Animer();
        assertTrue(cercle.getY() > cercle.getRayon());
        for (int i = 0; i < 200; i++) cercle.Animer();
        // The bottom clamp is 600 minus the radius.
        assertEquals(600 - cercle.getRayon(), cercle.getY());
    }

    @Test
    void laLigneSuitSesSegments() {
        Ligne ligne = new Ligne(1);
        // At level 1, contactInfo gives null at x 100, while getYAuX stays at the flat 300 at x
        // 100 and 800.
        assertNull(ligne.contactInfo(100, 300, 30));
        assertEquals(300, ligne.getYAuX(100));
        assertEquals(300, ligne.getYAuX(800));

        ligne.Animer();
        // One Animer shifts level 1's line left by 4.8: the height seen at 800 is now at 795.2.
        assertEquals(300, ligne.getYAuX(800 - 4.8), 1e-9);

        double x = 1500;
        double yLigne = ligne.getYAuX(x);
        // contactInfo returns the line's y and the distance; on the line the distance is 0.
        double[] surLaLigne = ligne.contactInfo(x, yLigne, 30);
        assertEquals(yLigne, surLaLigne[0], 1e-9);
        assertEquals(0, surLaLigne[1], 1e-6);
        double distance = ligne.contactInfo(x, yLigne - 100, 30)[1];
        // 100 above the line the distance is over 80 but at most 100, so it is measured to the
        // line, not only vertically.
        assertTrue(distance > 80 && distance <= 100, "distance " + distance);
    }

    @Test
    void lesBoulesVertesSAttrapentDePlusLoinQueLesRouges() {
        Cercle cercle = new Cercle(90, 180);
        // Green reaches 36 but not 40, red reaches 30 but not 36.
        BouleBonus verte = new BouleBonus(cercle.getX() + 36, cercle.getY(), true);
        BouleBonus rouge = new BouleBonus(cercle.getX() + 36, cercle.getY(), false);
        assertTrue(verte.collisionAvec(cercle));
        assertFalse(rouge.collisionAvec(cercle));

        assertTrue(new BouleBonus(cercle.getX() + 30, cercle.getY(), false).collisionAvec(cercle));
        assertFalse(new BouleBonus(cercle.getX() + 40, cercle.getY(), true).collisionAvec(cercle));
    }

    @Test
    void lesBoulesRougesSontTenuesLoinDeLaLigne() {
        BouleBonus rouge = new BouleBonus(500, 305, false);
        // Red at 305, near a line at 300, is pushed to its own side at radius + 15 from the line.
        rouge.garantirDistanceLigne(300, 15);
        assertEquals(300 + rouge.getRayon() + 15, rouge.getY());

        BouleBonus rougeSurLaLigne = new BouleBonus(500, 300, false);
        rougeSurLaLigne.garantirDistanceLigne(300, 15);
        // A red ball right on the line also ends exactly radius + 15 away, on either side.
        assertEquals(rouge.getRayon() + 15, Math.abs(rougeSurLaLigne.getY() - 300));

        BouleBonus verte = new BouleBonus(500, 305, true);
        verte.garantirDistanceLigne(300, 15);
        // Green balls are not moved.
        assertEquals(305, verte.getY());
    }
}
