/*
 * Runs one Swing game session around a drawing area that holds a scrolling line and two half
 * circles. The entry point is demarrer: it asks about immortal mode, builds the window and scene,
 * and starts a 40 ms timer whose ticks drive actionPerformed. On each tick the screen animates,
 * then the tick handles one of three cases: a picked-up bonus moves the level within 1..100 and
 * rebuilds the scene, a collision outside immortal mode ends the run, or the score grows. A
 * finished run is saved to the database when idCompte is positive, or kept in session counters
 * otherwise. An end-of-game dialog then loops until the player restarts, changes the account or
 * level, or quits.
 */
package linea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class Jeu implements KeyListener, ActionListener {
    protected ZoneDessin ecran = new ZoneDessin();
    protected Cercle demiCercleAvant, demiCercleArriere;
    protected Ligne ligne;
    private int _niv;
    protected Timer horloge;
    protected JFrame fenetre;

    protected double score = 0;
    protected JLabel labScore;
    protected JLabel labMeilleurScore;
    protected JLabel labNiveau;

    private DatabaseConnection db;

    /**
     * Every test in the class is idCompte > 0 or idCompte <= 0, so zero and any negative id behave
     * like the no-account case, not only -1.
     */
    private int idCompte;           // -1 = sans compte

    // ===== Stats session sans compte =====
    private int meilleurSansCompte     = 0;
    private int mortsSansCompte        = 0;
    private int tempsSansCompteSec     = 0;
    private int niveauMaxAtteintSansCompte = 1;
    /**
     * Set by demarrer and resetLevel; the duration recorded at death is the whole seconds elapsed
     * since this value.
     */
    private long debutPartieMs         = 0;

    // Mode immortel
    private boolean immortel = false;

    // ===== Mode campagne =====
    private final boolean modeCampagne;

    /** Met à jour le niveau max atteint (sans compte uniquement) */
    private void mettreAJourNiveauMaxSansCompte(int niv) {
        // The value only ever grows, and the call does nothing while an account is active.
        if (idCompte <= 0) niveauMaxAtteintSansCompte = Math.max(niveauMaxAtteintSansCompte, niv);
    }

    /** Retourne le meilleur score actif (compte ou session) */
    private int meilleurActuel() {
        // With an account, the database is queried on every call, so a value read after
        // enregistrerPartie already reflects the run just saved.
        return (idCompte > 0) ? db.getMeilleurScoreParCompte(idCompte) : meilleurSansCompte;
    }

    /** Affiche les stats selon le contexte */
    private String statsActuelles() {
        if (idCompte > 0) {
            String stats = db.getStatsParCompte(idCompte);
            String statsCampagne = db.getStatsCampagneParCompte(idCompte);
            // Account stats join the general and campaign texts with a blank line between them.
            return stats + "\n\n" + statsCampagne;
        }
        return "💀 Nombre de morts: " + mortsSansCompte
             + "\n⏱️ Temps total: " + tempsSansCompteSec + "s"
             + "\n📈 Niveau max atteint: " + niveauMaxAtteintSansCompte
             + "\n🏆 Meilleur score: " + meilleurSansCompte;
    }

    /** Enregistre une partie selon le contexte */
    private void enregistrerPartie(int score, int dureeSec) {
        if (idCompte > 0) {
            // With an account, only the database receives the run, and the session counters stay
            // untouched.
            db.sauvegarderScore(score, idCompte, 1, dureeSec);
        } else {
            // The session best only rises, and each recorded run counts as one death and adds its
            // seconds to the total.
            meilleurSansCompte = Math.max(meilleurSansCompte, score);
            mortsSansCompte++;
            tempsSansCompteSec += dureeSec;
        }
    }

    public Jeu(DatabaseConnection db, int idCompte, int niv) {
        // Delegates with modeCampagne false, which gives the full five-choice end menu.
        this(db, idCompte, niv, false);
    }

    public Jeu(DatabaseConnection db, int idCompte, int niv, boolean modeCampagne) {
        this.db = db;
        this.idCompte = idCompte;
        this._niv = niv;
        this.modeCampagne = modeCampagne;
        // Seeds the session maximum with the starting level, so a no-account game started at level
        // 7 already reports 7.
        mettreAJourNiveauMaxSansCompte(_niv);

        labScore = new JLabel();
        labScore.setText("<html><h3>score : 0</h3></html>");
        labMeilleurScore = new JLabel();
        labNiveau = new JLabel();

        // The labels sit in a transparent, left-aligned row at the top of the screen, so the
        // theme's background colour shows behind them.
        JPanel panelSup = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
        panelSup.setOpaque(false);
        panelSup.add(labScore);
        panelSup.add(labMeilleurScore);
        panelSup.add(labNiveau);
        ecran.add(panelSup, BorderLayout.NORTH);

        rafraichirMeilleurScore();
        rafraichirNiveau();
    }

    private void rafraichirMeilleurScore() {
        labMeilleurScore.setText("<html><h3>meilleur : " + meilleurActuel() + "</h3></html>");
    }

    private void rafraichirNiveau() {
        labNiveau.setText("<html><h3>niveau : " + _niv + "</h3></html>");
    }

    private void rafraichirTitreFenetre() {
        // fenetre stays null until demarrer creates it, so calls made before that are ignored.
        if (fenetre == null) return;
        String modeCamp = modeCampagne ? "Linea Game [CAMPAGNE]" : "Linea Game";
        fenetre.setTitle(modeCamp + (immortel ? " [MODE IMMORTEL 🛡️]" : ""));
    }

    /**
     * Retourne une catégorie de difficulté basée sur le niveau
     */
    private String categorieNiveau(int niv) {
        // Levels come in two-level bands up to 20, then 21–30, 31–50 and everything above. For
        // example, 13 gives "Chaos", 35 gives "Au-dela", and zero or negative values give
        // "Facile".
        if (niv <= 2) return "Facile";
        if (niv <= 4) return "Moyen";
        if (niv <= 6) return "Difficile";
        if (niv <= 8) return "Tres Difficile";
        if (niv <= 10) return "Expert";
        if (niv <= 12) return "Cauchemar";
        if (niv <= 14) return "Chaos";
        if (niv <= 16) return "Infernal";
        if (niv <= 18) return "Apocalypse";
        if (niv <= 20) return "Extreme";
        if (niv <= 30) return "Infini";
        if (niv <= 50) return "Au-dela";
        return "Cosmos";
    }

    /**
     * Change les couleurs du jeu selon le niveau
     */
    private void appliquerThemeNiveau() {
        Color fond;
        Color bordureHaut;
        Color demiCercleAvantColor;
        Color demiCercleArriereColor;
        Color textColor;

        // The case strings must match categorieNiveau exactly, for example "Tres Difficile"
        // without the accent that genererLabelNiveau shows. A name that matches no case falls to
        // the default palette, which levels above 50 use.
        switch (categorieNiveau(_niv)) {
            case "Facile":
                fond = new Color(225, 245, 225);
                bordureHaut = new Color(45, 120, 45);
                demiCercleAvantColor = new Color(55, 185, 80);
                demiCercleArriereColor = new Color(175, 70, 70);
                textColor = new Color(20, 50, 20);
                break;

            case "Moyen":
                fond = new Color(215, 235, 250);
                bordureHaut = new Color(40, 95, 150);
                demiCercleAvantColor = new Color(50, 165, 120);
                demiCercleArriereColor = new Color(185, 80, 85);
                textColor = new Color(20, 45, 80);
                break;

            case "Difficile":
                fond = new Color(250, 235, 200);
                bordureHaut = new Color(155, 95, 40);
                demiCercleAvantColor = new Color(195, 145, 55);
                demiCercleArriereColor = new Color(175, 70, 40);
                textColor = new Color(85, 55, 20);
                break;

            case "Tres Difficile":
                fond = new Color(245, 215, 195);
                bordureHaut = new Color(145, 70, 40);
                demiCercleAvantColor = new Color(185, 110, 65);
                demiCercleArriereColor = new Color(175, 55, 45);
                textColor = new Color(80, 35, 25);
                break;

            case "Expert":
                fond = new Color(210, 190, 235);
                bordureHaut = new Color(105, 55, 160);
                demiCercleAvantColor = new Color(130, 85, 200);
                demiCercleArriereColor = new Color(170, 60, 95);
                textColor = new Color(45, 20, 70);
                break;

            case "Cauchemar":
                fond = new Color(175, 160, 210);
                bordureHaut = new Color(85, 65, 150);
                demiCercleAvantColor = new Color(120, 90, 190);
                demiCercleArriereColor = new Color(155, 55, 110);
                // Every category from here on uses the same near-white text colour.
                textColor = new Color(245, 245, 245);
                break;

            case "Chaos":
                fond = new Color(205, 120, 120);
                bordureHaut = new Color(170, 40, 45);
                demiCercleAvantColor = new Color(225, 115, 40);
                demiCercleArriereColor = new Color(200, 30, 60);
                textColor = new Color(245, 245, 245);
                break;

            case "Infernal":
                fond = new Color(165, 70, 55);
                bordureHaut = new Color(190, 35, 25);
                demiCercleAvantColor = new Color(235, 95, 25);
                demiCercleArriereColor = new Color(210, 25, 20);
                textColor = new Color(245, 245, 245);
                break;

            case "Apocalypse":
                fond = new Color(120, 40, 45);
                bordureHaut = new Color(210, 30, 40);
                demiCercleAvantColor = new Color(245, 95, 35);
                demiCercleArriereColor = new Color(225, 20, 35);
                textColor = new Color(245, 245, 245);
                break;

            case "Extreme":
                fond = new Color(70, 70, 70);
                bordureHaut = new Color(225, 225, 225);
                demiCercleAvantColor = new Color(255, 235, 70);
                demiCercleArriereColor = new Color(240, 80, 80);
                textColor = new Color(245, 245, 245);
                break;

            case "Infini":
                fond = new Color(35, 55, 85);
                bordureHaut = new Color(95, 170, 255);
                demiCercleAvantColor = new Color(70, 220, 255);
                demiCercleArriereColor = new Color(180, 80, 255);
                textColor = new Color(245, 245, 245);
                break;

            case "Au-dela":
                fond = new Color(20, 30, 70);
                bordureHaut = new Color(120, 155, 255);
                demiCercleAvantColor = new Color(80, 205, 255);
                demiCercleArriereColor = new Color(205, 95, 255);
                textColor = new Color(245, 245, 245);
                break;

            default:
                fond = new Color(10, 15, 45);
                bordureHaut = new Color(140, 120, 255);
                demiCercleAvantColor = new Color(120, 225, 255);
                demiCercleArriereColor = new Color(235, 95, 255);
                textColor = new Color(245, 245, 245);
                break;
        }

        // Must run after initialiserPartie has created ligne and both circles, because those
        // references are replaced for every run.
        ecran.setCouleurFond(fond);
        ligne.setCouleurLigne(bordureHaut);
        demiCercleAvant.setCouleur(demiCercleAvantColor);
        demiCercleArriere.setCouleur(demiCercleArriereColor);

        labScore.setForeground(textColor);
        labMeilleurScore.setForeground(textColor);
        labNiveau.setForeground(textColor);
    }

    private boolean choisirNouveauCompte() {
        // Copies the names into a new list so that the no-account entry can be inserted in front,
        // where it is also the preselected choice.
        List<String> pseudos = new ArrayList<>(db.getPseudos());
        pseudos.add(0, "Sans compte");
        String choix = (String) JOptionPane.showInputDialog(
                null,
                "Choisissez le compte pour la prochaine partie :",
                "Changer de compte",
                JOptionPane.QUESTION_MESSAGE,
                null,
                pseudos.toArray(new String[0]),
                pseudos.get(0)
        );
        // Returning false tells the end menu to show itself again instead of restarting.
        if (choix == null) return false; // annulé, rester sur même compte
        if ("Sans compte".equals(choix)) {
            // Switching to no account starts fresh session counters, with the level maximum set to
            // the current level and never below 1.
            idCompte = -1;
            meilleurSansCompte     = 0;
            mortsSansCompte        = 0;
            tempsSansCompteSec     = 0;
            niveauMaxAtteintSansCompte = Math.max(1, _niv);
        } else {
            idCompte = db.getIdParPseudo(choix);
        }
        // The best label changes with the account, so it is refreshed before the caller restarts
        // the run.
        rafraichirMeilleurScore();
        return true;
    }

    private int choisirNouveauNiveau() {
        // Générer dynamiquement la liste des niveaux 1 à 100
        String[] niveaux = new String[100];
        // Entry i holds level i + 1, which is why the preselected index is _niv - 1 and the result
        // is the index plus 1.
        for (int i = 0; i < 100; i++) {
            niveaux[i] = genererLabelNiveau(i + 1);
        }
        
        JList<String> listeNiveaux = new JList<>(niveaux);
        listeNiveaux.setSelectedIndex(_niv - 1);
        listeNiveaux.setVisibleRowCount(15);
        
        JScrollPane scrollPane = new JScrollPane(listeNiveaux);
        scrollPane.setPreferredSize(new Dimension(350, 350));
        
        int resultat = JOptionPane.showConfirmDialog(
                null,
                scrollPane,
                "🎮 Sélection du Niveau - Linea",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );
        
        if (resultat == JOptionPane.OK_OPTION) {
            // If no row is selected, getSelectedIndex gives -1 and this returns 0. The caller only
            // accepts n > 0, so that case is treated like a cancel.
            return listeNiveaux.getSelectedIndex() + 1;
        }
        // Cancelling or closing the dialog gives -1.
        return -1;
    }
    
    /** Génère un label pour un niveau donné */
    private String genererLabelNiveau(int niveau) {
        // A trailing "+" marks the upper level of each two-level band, so 4 gives "⭐⭐ Niveau 4 -
        // Moyen+". The bands follow the same thresholds as categorieNiveau.
        if (niveau <= 2) return "⭐ Niveau " + niveau + " - Facile" + (niveau == 2 ? "+" : "");
        if (niveau <= 4) return "⭐⭐ Niveau " + niveau + " - Moyen" + (niveau == 4 ? "+" : "");
        if (niveau <= 6) return "⭐⭐⭐ Niveau " + niveau + " - Difficile" + (niveau == 6 ? "+" : "");
        if (niveau <= 8) return "⭐⭐⭐⭐ Niveau " + niveau + " - Très Difficile" + (niveau == 8 ? "+" : "");
        if (niveau <= 10) return "⭐⭐⭐⭐⭐ Niveau " + niveau + " - Expert" + (niveau == 10 ? "+" : "");
        if (niveau <= 12) return "🔥 Niveau " + niveau + " - Cauchemar" + (niveau == 12 ? "+" : "");
        if (niveau <= 14) return "🔥 Niveau " + niveau + " - Chaos" + (niveau == 14 ? "+" : "");
        if (niveau <= 16) return "💀 Niveau " + niveau + " - Infernal" + (niveau == 16 ? "+" : "");
        if (niveau <= 18) return "💀 Niveau " + niveau + " - Apocalypse" + (niveau == 18 ? "+" : "");
        if (niveau <= 20) return "⚡ Niveau " + niveau + " - Extrême" + (niveau == 20 ? "+" : "");
        if (niveau <= 30) return "⚡ Niveau " + niveau + " - Infini";
        if (niveau <= 50) return "∞ Niveau " + niveau + " - Au-delà";
        return "🌌 Niveau " + niveau + " - Cosmos";
    }

    private void choisirModeImmortel() {
        int resultat = JOptionPane.showConfirmDialog(
            null,
            "Activer le mode IMMORTEL ? 🛡️\n(Vous ne pourrez pas mourir)",
            "Mode Immortel",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE
        );
        // Any answer other than yes, including closing the dialog, turns immortal mode off.
        immortel = (resultat == JOptionPane.YES_OPTION);
    }

    private void initialiserPartie() {
        // Each run rebuilds the scene, and a new Ligne means a freshly randomised track for the
        // current level.
        ecran.reinitialiser();
        demiCercleAvant = new Cercle(90, -180);
        demiCercleArriere = new Cercle(90, 180);
        ligne = new Ligne(_niv);
        ecran.setNiveau(_niv);

        // Immortal runs override both circles' y positions after they are built and before they
        // are added to the screen.
        if (immortel) {
            demiCercleAvant.y = -300;
            demiCercleArriere.y = 300;
        }

        // Must follow the creation of the line and circles, because the theme colours those exact
        // objects.
        appliquerThemeNiveau();

        ecran.ajouterObjet(demiCercleArriere);
        ecran.ajouterObjet(ligne);
        ecran.ajouterObjet(demiCercleAvant);
        rafraichirNiveau();
    }

    public void demarrer() {
        // The immortal question is asked before the window exists, so the first title already
        // shows the mode.
        choisirModeImmortel();

        ecran.setImmortel(immortel);

        fenetre = new JFrame();
        rafraichirTitreFenetre();

        initialiserPartie();

        ecran.addKeyListener(this);
        // The screen must be focusable for keyPressed and keyReleased to receive the up-arrow key.
        ecran.setFocusable(true);
        fenetre.setContentPane(ecran);
        fenetre.pack();
        fenetre.setLocation(100, 100);
        fenetre.setVisible(true);
        fenetre.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // A 40 ms delay gives 25 ticks per second, and each tick runs actionPerformed.
        horloge = new Timer(40, this);
        horloge.start();
        // The run clock starts only after the dialogs and window setup, so that time is not
        // counted.
        debutPartieMs = System.currentTimeMillis();
    }

    /**
     * Reuses the existing window and timer. restart also restarts the timer's delay count after
     * the stop made at death.
     */
    private void resetLevel() {
        score = 0;
        labScore.setText("<html><h3>score : 0</h3></html>");

        ecran.setImmortel(immortel);

        rafraichirTitreFenetre();

        initialiserPartie();

        debutPartieMs = System.currentTimeMillis();
        if (horloge != null) horloge.restart();

        // Keyboard focus is requested again because the dialogs take it away from the screen.
        ecran.requestFocusInWindow();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The screen steps first, and the bonus and collision reads below refer to this frame.
        ecran.traiterBoucleAnimation();

        int bonus = ecran.getBonusRecupere();
        // A bonus takes priority: in a tick where one is collected, collisions are not checked and
        // no score is added.
        if (bonus == 0) {
            if (ecran.aCollision() && !immortel) {
                // Stopping first matters because modal dialogs keep dispatching events, so a
                // running timer would call this method again while the menu is open.
                horloge.stop();

                // The score is truncated, for example 12.9 becomes 12. The duration uses integer
                // division, so 4999 ms counts as 4 s.
                int scoreInt = (int) score;
                int dureeSec = (int) ((System.currentTimeMillis() - debutPartieMs) / 1000);

                enregistrerPartie(scoreInt, dureeSec);
                rafraichirMeilleurScore();

                // L'écran de fin revient tant qu'aucun choix n'aboutit
                while (true) {
                    Object[] options;
                    // Indices differ by mode. In campaign mode 0 is restart, 1 is stats and 2 is
                    // quit. Otherwise 0 is restart, 1 is account, 2 is level, 3 is stats and 4 is
                    // quit. Closing the dialog returns -1, which reaches the exit branch in both
                    // modes.
                    if (modeCampagne) {
                        options = new Object[]{
                            "▶️ Relancer",
                            "📊 Statistiques",
                            "❌ Quitter"
                        };
                    } else {
                        options = new Object[]{
                            "▶️ Relancer",
                            "👤 Compte",
                            "📈 Niveau",
                            "📊 Statistiques",
                            "❌ Quitter"
                        };
                    }

                    String message = "🏁 GAME OVER" +
                                    "\n\nScore: " + scoreInt +
                                    "\nMeilleur: " + meilleurActuel() +
                                    "\nDurée: " + dureeSec + "s";

                    String titre = "🏁 Fin de Partie";

                    int choix = JOptionPane.showOptionDialog(
                            null,
                            message,
                            titre,
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            options,
                            options[0]
                    );

                    if (choix == 0) {
                        int r = JOptionPane.showConfirmDialog(
                                null,
                                "Relancer en mode immortel ?",
                                "Relancer",
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE
                        );
                        // Cancelling or closing this question goes back to the end menu rather
                        // than restarting.
                        if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
                            continue;
                        }
                        immortel = (r == JOptionPane.YES_OPTION);
                        ecran.setImmortel(immortel);
                        resetLevel();
                    } else {

                        if (modeCampagne) {
                            if (choix == 1) {
                                JOptionPane.showMessageDialog(null, statsActuelles(), "📊 Statistiques", JOptionPane.INFORMATION_MESSAGE);
                                continue;
                            }
                            // In campaign mode, any choice other than 0 or 1 exits, including a
                            // closed dialog.
                            System.exit(0);
                            return;
                        }

                        if (choix == 1) { // Compte

                            if (choisirNouveauCompte()) {
                                resetLevel();
                            } else {
                                continue;
                            }

                        } else if (choix == 2) { // Niveau

                            int n = choisirNouveauNiveau();
                            if (n > 0) {
                                _niv = n;
                                mettreAJourNiveauMaxSansCompte(_niv);
                                resetLevel();
                            } else {
                                continue;
                            }

                        } else if (choix == 3) { // Stats

                            JOptionPane.showMessageDialog(
                                    null,
                                    statsActuelles(),
                                    "📊 Statistiques",
                                    JOptionPane.INFORMATION_MESSAGE
                            );
                            continue;

                        } else { // Quitter
                            System.exit(0);
                        }

                    }
                    // Reached only after a branch that called resetLevel, so leaving here resumes
                    // the game with the restarted timer.
                    return;
                }

            } else {
                // At the 40 ms delay this adds 0.05 + 0.05 × 40 / 100 = 0.07 per tick, which is
                // 1.75 points per second at 25 ticks.
                score += 0.05 + 0.05 * horloge.getDelay() / 100.0;
                labScore.setText("<html><h3>score : " + (int) score + "</h3></html>");
            }
        } else {
            // Cleared first so the same bonus is not applied again on the next tick.
            ecran.reinitialiserBonus();

            int niveauCourant = _niv;
            // A bonus can be negative, and the result is clamped to 1..100. For example, level 99
            // with +3 gives 100, and level 2 with -5 gives 1.
            int nouveauNiveau = _niv + bonus;

            if (nouveauNiveau < 1) nouveauNiveau = 1;
            else if (nouveauNiveau > 100) nouveauNiveau = 100;

            // Only positive bonuses in campaign mode with an account unlock anything, and the
            // level passed is the one being left, not the new one.
            if (modeCampagne && idCompte > 0 && bonus > 0) {
                db.debloquerNiveauCampagne(idCompte, niveauCourant);
            }

            _niv = nouveauNiveau;
            mettreAJourNiveauMaxSansCompte(_niv);
            // A level change starts a new run without calling enregistrerPartie and resets the
            // score to 0.
            resetLevel();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Both halves start and stop climbing together while the up arrow is held.
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            this.demiCercleAvant.Monter();
            this.demiCercleArriere.Monter();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            this.demiCercleAvant.ArreterMonter();
            this.demiCercleArriere.ArreterMonter();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {}
}
