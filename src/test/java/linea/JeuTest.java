/*
 * Runs Jeu headlessly. preparerPartie builds a game (screen, two circle halves at x 90, line, 40
 * ms timer) without a window. Tests then step the game either through ecran.traiterBoucleAnimation
 * or through actionPerformed, as the timer would. Immortal mode lets a game run long enough to
 * catch a bonus ball. Ball colour is random, so attraper retries with fresh accounts. The
 * end-of-game dialog throws HeadlessException here, and perdre expects it.
 */
package linea;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.HeadlessException;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class JeuTest {

    /** Met en place la partie comme Jeu.initialiserPartie et Jeu.demarrer, sans fenêtre ni dialogue */
    private static Jeu preparerPartie(DatabaseConnection db, int idCompte, int niv, boolean campagne, boolean immortel) {
        Jeu jeu = new Jeu(db, idCompte, niv, campagne);
        jeu.ecran.setImmortel(immortel);
        jeu.ecran.reinitialiser();
        jeu.demiCercleAvant = new Cercle(90, -180);
        jeu.demiCercleArriere = new Cercle(90, 180);
        jeu.ligne = new Ligne(niv);
        jeu.ecran.setNiveau(niv);
        if (immortel) {
            // In immortal mode the halves start at y -300 and 300;
            // enModeImmortelLaPartieNeFinitJamais expects them back on the line anyway.
            jeu.demiCercleAvant.y = -300;
            jeu.demiCercleArriere.y = 300;
        }
        jeu.ecran.ajouterObjet(jeu.demiCercleArriere);
        jeu.ecran.ajouterObjet(jeu.ligne);
        jeu.ecran.ajouterObjet(jeu.demiCercleAvant);
        // Not started here: only the end-of-game test starts it, to check that losing stops it.
        jeu.horloge = new Timer(40, jeu);
        return jeu;
    }

    private static void tenirSurLaLigne(Jeu jeu) {
        for (Cercle c : new Cercle[] { jeu.demiCercleAvant, jeu.demiCercleArriere }) {
            // Puts each half on the line's y at its own x and zeroes its speed, so the next step
            // starts from the line.
            c.y = jeu.ligne.getYAuX(c.getX());
            c.vitesse = 0;
        }
    }

    @Test
    void laPartieDureTantQueLaLigneResteDansLeCercle() {
        Jeu jeu = preparerPartie(null, -1, 1, false, false);
        // Held on the line, 1500 steps give no collision.
        for (int i = 0; i < 1500; i++) {
            tenirSurLaLigne(jeu);
            jeu.ecran.traiterBoucleAnimation();
            assertFalse(jeu.ecran.aCollision(), "collision au tour " + i);
        }
        // Left alone, the game must collide within 1500 steps; the loop stops at the first
        // collision.
        for (int i = 0; i < 1500 && !jeu.ecran.aCollision(); i++) {
            jeu.ecran.traiterBoucleAnimation();
        }
        assertTrue(jeu.ecran.aCollision());
    }

    @Test
    void enModeImmortelLaPartieNeFinitJamais() {
        Jeu jeu = preparerPartie(null, -1, 10, false, true);
        for (int i = 0; i < 3000; i++) {
            jeu.ecran.traiterBoucleAnimation();
            assertFalse(jeu.ecran.aCollision(), "collision au tour " + i);
        }
        double yLigne = jeu.ligne.getYAuX(jeu.demiCercleArriere.getX());
        // Tolerance is one radius: the back half must lie within that of the line.
        assertEquals(yLigne, jeu.demiCercleArriere.getY(), jeu.demiCercleArriere.getRayon());
        assertEquals(jeu.demiCercleArriere.getY(), jeu.demiCercleAvant.getY());
    }

    /** Joue sans tenir le cercle jusqu'à l'écran de fin : sans écran, ce dialogue lève HeadlessException, la partie déjà enregistrée */
    private static void perdre(Jeu jeu) {
        // Calls actionPerformed as the timer would. With nothing holding the circle the game ends,
        // and the dialog's HeadlessException ends the loop. 1000 is only an upper bound; finishing
        // without the exception fails the test.
        assertThrows(HeadlessException.class, () -> {
            for (int i = 0; i < 1000; i++) {
                jeu.actionPerformed(null);
            }
        });
    }

    @Test
    void finDePartieArreteLHorlogeEtEnregistreLeScore() {
        DatabaseConnection db = DatabaseConnectionTest.baseDeTest();
        int id = db.creerCompte("fin-de-partie");
        Jeu jeu = preparerPartie(db, id, 1, false, false);
        jeu.horloge.start();

        perdre(jeu);
        assertFalse(jeu.horloge.isRunning());
        // Cast to int because the stored best score is compared as an int; on a fresh account best
        // equals this game's score.
        int score = (int) jeu.score;
        assertTrue(score > 0);
        assertEquals(score, db.getMeilleurScoreParCompte(id));
        // The lost game counts as exactly one death.
        assertTrue(db.getStatsParCompte(id).startsWith("Nombre de morts : 1\n"));
        assertEquals("<html><h3>meilleur : " + score + "</h3></html>", jeu.labMeilleurScore.getText());

        // With no account (-1) the label still shows this game's own score as the best.
        Jeu sansCompte = preparerPartie(db, -1, 1, false, false);
        perdre(sansCompte);
        assertEquals("<html><h3>meilleur : " + (int) sansCompte.score + "</h3></html>", sansCompte.labMeilleurScore.getText());
    }

    /** Joue jusqu'à attraper une boule, puis laisse Jeu.actionPerformed changer de niveau ; retourne le bonus */
    private static int attraperUneBoule(Jeu jeu) {
        // Up to 20000 steps until getBonusRecupere is nonzero: 1 for a green ball, -1 for a red
        // one.
        for (int i = 0; i < 20000 && jeu.ecran.getBonusRecupere() == 0; i++) {
            jeu.ecran.traiterBoucleAnimation();
        }
        int bonus = jeu.ecran.getBonusRecupere();
        assertTrue(bonus == 1 || bonus == -1, "aucune boule attrapée");
        // A single actionPerformed applies the level change; the timer is then stopped so no real
        // timer events run during the test.
        jeu.actionPerformed(null);
        jeu.horloge.stop();
        return bonus;
    }

    /** La couleur des boules est tirée au hasard : rejoue le niveau, avec un compte neuf, jusqu'à attraper la couleur voulue */
    private static Jeu attraper(DatabaseConnection db, String pseudo, int niv, int bonusVoulu) {
        for (int essai = 0; essai < 60; essai++) {
            int idCompte = -1;
            if (db != null) {
                // Removes the previous attempt's account and creates a new one, so campaign
                // progress restarts at 1 on each attempt.
                db.supprimerCompte(db.getIdParPseudo(pseudo));
                idCompte = db.creerCompte(pseudo);
            }
            // Campaign mode so a green ball unlocks, immortal so only catching a ball can end the
            // step loop.
            Jeu jeu = preparerPartie(db, idCompte, niv, true, true);
            if (attraperUneBoule(jeu) == bonusVoulu) return jeu;
        }
        // fail is generic, so its result can be returned as a Jeu.
        return fail("aucune boule " + (bonusVoulu > 0 ? "verte" : "rouge") + " attrapée");
    }

    @Test
    void lesBoulesChangentLeNiveauEtLaVerteDebloqueLeSuivantEnCampagne() {
        DatabaseConnection db = DatabaseConnectionTest.baseDeTest();

        Jeu verte = attraper(db, "boule-verte", 50, 1);
        // Green at 50 moves to 51 and unlocks 51 in the campaign.
        assertEquals("<html><h3>niveau : 51</h3></html>", verte.labNiveau.getText());
        assertEquals(51, db.getNiveauDebloqueCampagne(db.getIdParPseudo("boule-verte")));

        Jeu rouge = attraper(db, "boule-rouge", 50, -1);
        // Red at 50 moves to 49 and leaves the account's progress at 1.
        assertEquals("<html><h3>niveau : 49</h3></html>", rouge.labNiveau.getText());
        assertEquals(1, db.getNiveauDebloqueCampagne(db.getIdParPseudo("boule-rouge")));
    }

    @Test
    void leNiveauResteEntre1Et100() {
        // Red at level 1 stays at 1, and green at 100 stays at 100; a null db means no account.
        assertEquals("<html><h3>niveau : 1</h3></html>", attraper(null, null, 1, -1).labNiveau.getText());
        assertEquals("<html><h3>niveau : 100</h3></html>", attraper(null, null, 100, 1).labNiveau.getText());
    }
}
