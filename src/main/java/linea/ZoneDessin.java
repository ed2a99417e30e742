/*
 * Holds the scene for one game: a list of drawable objects plus bonus balls it spawns itself,
 * advanced one step per call to traiterBoucleAnimation. Each step takes the first Cercle as the
 * player and the first Ligne as the track. It spawns a ball on a level-scaled interval, animates
 * everything, resolves player-line contact, collects or drops balls and repaints. Callers read the
 * outcome through aCollision, estArrete and getBonusRecupere. reinitialiser empties the scene, so
 * objects must be added again after it.
 */
package linea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Zone de dessin pour l'animation Linea.
 */
public class ZoneDessin extends JPanel {
    
    private static final long serialVersionUID = 1L;
    /**
     * Set by arreter or by a fatal contact; while true, traiterBoucleAnimation returns at once and
     * does not repaint.
     */
    protected boolean estArrete = false;

    private ArrayList<ObjetGraphique> listeObjets = new ArrayList<>();
    private boolean collisionOccur = false;
    private boolean AEteSurLigne = false;
    private boolean immortel = false;
    /**
     * Balls are kept out of listeObjets, so they are never picked as player or line, and they are
     * painted after the objects.
     */
    private ArrayList<BouleBonus> boolesBonus = new ArrayList<>();
    /**
     * Ticks since the last spawn. reinitialiser sets it to minus delaiInitialBoule, so at level 1
     * the first ball appears after 85 + 165 = 250 ticks.
     */
    private int compteurBoule = 0;
    private int intervalleBouleBase = 165;
    private int delaiInitialBoule = 85;
    private int niveauActuel = 1;
    private Double dernierJoueurY = null;
    /**
     * Holds only the latest catch, 1 for a green ball and -1 otherwise, until reinitialiserBonus
     * or reinitialiser clears it; it is not a running total.
     */
    private int bonusRecupere = 0;

    public ZoneDessin() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 600));
        setBackground(new Color(220, 170, 0));
    }

    public void setCouleurFond(Color couleur) {
        setBackground(couleur);
    }

    public void setImmortel(boolean value) {
        this.immortel = value;
    }

    /**
     * Clamps to 1..100; the spawn ratio below stops growing at level 26.
     */
    public void setNiveau(int niveau) {
        if (niveau < 1) {
            niveauActuel = 1;
        } else if (niveau > 100) {
            niveauActuel = 100;
        } else {
            niveauActuel = niveau;
        }
    }

    public int getBonusRecupere() {
        return bonusRecupere;
    }

    public void reinitialiserBonus() {
        bonusRecupere = 0;
    }

    public void ajouterObjet(ObjetGraphique objet) {
        listeObjets.add(objet);
    }

    public void arreter() {
        this.estArrete = true;
    }

    public void demarrer() {
        this.estArrete = false;
    }

    public void traiterBoucleAnimation() {
        if (estArrete) return;

        Cercle joueur = null;
        for (ObjetGraphique objet : listeObjets) {
            if (objet instanceof Cercle) {
                joueur = (Cercle) objet;
                break;
            }
        }

        double yJoueur = (joueur != null) ? joueur.getY() : 300;
        double dyJoueur = 0;
        if (dernierJoueurY != null) {
            // The player's vertical move since the previous tick, 0 on the first tick after a
            // reset; each ball receives it.
            dyJoueur = yJoueur - dernierJoueurY;
        }
        dernierJoueurY = yJoueur;

        Ligne ligne = null;
        for (ObjetGraphique objet : listeObjets) {
            if (objet instanceof Ligne) {
                ligne = (Ligne) objet;
                break;
            }
        }
 
        // ratioNiveau rises from 0 at level 1 to 1 at level 26 and stays there. Level 13 gives
        // 0.48, an interval of round(165 - 9.6) = 155 ticks and a near-ball chance of about 0.21 ±
        // 0.05, kept within 0.10 to 0.31.
        double ratioNiveau = Math.min(1.0, (niveauActuel - 1) / 25.0);
        int intervalleBoule = (int) Math.round(intervalleBouleBase - ratioNiveau * 20);
        double probaProche = 0.23 - (ratioNiveau * 0.04) + ((Math.random() - 0.5) * 0.10);
        probaProche = Math.max(0.10, Math.min(0.31, probaProche));

        compteurBoule += 1;
        // The counter keeps growing while no Ligne exists, so a ball spawns on the first tick that
        // one is present.
        if (compteurBoule >= intervalleBoule && ligne != null) {
            compteurBoule = 0;

            boolean proche = Math.random() < probaProche;
            double xStart = 800;

            double yOffset;
            // Near balls land anywhere within ±amplitude of the player (±95 at level 1). Far balls
            // sit 220 to 370 px above or below at level 1. Every ball is then clamped to 20..580
            // inside the 600 px panel.
            if (proche) {
                double amplitude = 95 + (ratioNiveau * 45);
                yOffset = (Math.random() * (amplitude * 2)) - amplitude;
            } else {
                double amplitude = 220 + (ratioNiveau * 20) + Math.random() * 150;
                yOffset = Math.random() < 0.5 ? -amplitude : amplitude;
            }

            double yStart = yJoueur + yOffset;

            if (yStart < 20) yStart = 20;
            if (yStart > 580) yStart = 580;

            if (!proche) {
                double ecartAvecJoueur = 125;
                if (Math.abs(yStart - yJoueur) < ecartAvecJoueur) {
                    if (yStart >= yJoueur) {
                        yStart = Math.min(580, yJoueur + ecartAvecJoueur);
                    } else {
                        yStart = Math.max(20, yJoueur - ecartAvecJoueur);
                    }
                }
            }

            BouleBonus boule = new BouleBonus(xStart, yStart, proche);
            boolesBonus.add(boule);
        }

        // Objects move before the balls, so each ball reads the line's position for this tick.
        for (ObjetGraphique objet : listeObjets) {
            objet.Animer();
        }

        if (ligne != null) {
            for (BouleBonus boule : boolesBonus) {
                boule.animerAvecCible(ligne.getVitesse(), yJoueur, dyJoueur);
                double yLigneAuX = ligne.getYAuX(boule.getX());
                boule.ajusterVitessePourDistanceLigne(yLigneAuX, 15);
                boule.garantirDistanceLigne(yLigneAuX, 15);
            }
        }

        if (ligne != null && joueur != null) {
            double[] contact = ligne.contactInfo(joueur.getX(), joueur.getY(), joueur.getRayon());
            boolean contactVertical = (contact != null) && (contact[1] <= joueur.getRayon());
            double yLigneAuX = (contact != null) ? contact[0] : ligne.getYAuX(joueur.getX());

            // In immortal mode the player is first pulled toward the line by adding 0.12 of the
            // gap to its speed, so a gap of 50 adds 6. This lasts until a contact with contact[1]
            // within the radius latches AEteSurLigne.
            if (!AEteSurLigne && immortel) {
                double erreurY = yLigneAuX - joueur.y;
                joueur.vitesse += erreurY * 0.12;
                if (contactVertical) {
                    AEteSurLigne = true;
                }

            } else if (AEteSurLigne && immortel) {
                // Once latched, the player is held within one radius of the line. Reaching a bound
                // while moving outward reverses and damps the speed, so -10 becomes 3.
                double bas = yLigneAuX - joueur.getRayon();
                double haut = yLigneAuX + joueur.getRayon();

                if (joueur.y < bas) {
                    joueur.y = bas;
                    if (joueur.vitesse < 0) joueur.vitesse *= -0.3;
                } else if (joueur.y > haut) {
                    joueur.y = haut;
                    if (joueur.vitesse > 0) joueur.vitesse *= -0.3;
                }

            } else if (contact != null && !contactVertical && !immortel) {
                // Without immortality, a contact whose second value exceeds the radius sets the
                // collision flag and stops all further ticks.
                collisionOccur = true;
                estArrete = true;
            }

            // In immortal mode every other Cercle copies the player's height and speed each tick.
            if (immortel) {
                for (ObjetGraphique objet : listeObjets) {
                    if (objet instanceof Cercle && objet != joueur) {
                        Cercle fantome = (Cercle) objet;
                        fantome.y = joueur.y;
                        fantome.vitesse = joueur.vitesse;
                    }
                }
            }
        }

        // Walks backwards so remove(i) does not shift balls not yet visited; any Cercle, not only
        // the player, can collect a ball.
        for (int i = boolesBonus.size() - 1; i >= 0; i--) {
            BouleBonus boule = boolesBonus.get(i);
            boolean collecte = false;

            for (ObjetGraphique objet : listeObjets) {
                if (objet instanceof Cercle) {
                    Cercle cercle = (Cercle) objet;
                    if (boule.collisionAvec(cercle)) {
                        bonusRecupere = boule.isVerte() ? 1 : -1;
                        boolesBonus.remove(i);
                        collecte = true;
                        break;
                    }
                }
            }
 
            // A ball that no Cercle collected is discarded once its x drops below 320.
            if (!collecte && boule.getX() < 320) {
                boolesBonus.remove(i);
            }
        }

        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (ObjetGraphique objet : listeObjets) {
            objet.Afficher(g);
        }
        // Balls are painted last so they appear over the objects.
        for (BouleBonus boule : boolesBonus) {
            boule.Afficher(g);
        }
    }

    public boolean aCollision() {
        return collisionOccur;
    }

    /**
     * Leaves immortel and the level untouched. Clearing dernierJoueurY makes the next dy 0, and
     * clearing AEteSurLigne restarts the immortal pull.
     */
    public void reinitialiser() {
        listeObjets.clear();
        boolesBonus.clear();
        estArrete = false;
        collisionOccur = false;
        AEteSurLigne = false;
        bonusRecupere = 0;
        compteurBoule = -delaiInitialBoule;
        dernierJoueurY = null;
        repaint();
    }
}
