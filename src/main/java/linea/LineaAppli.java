/*
 * Runs the launcher: it opens the database, then loops on a quick-play dialog that yields an
 * account and a mode, asks for a level in that mode and starts a Jeu with the result. Cancelling a
 * level dialog goes back to the quick-play dialog, and cancelling the quick-play dialog ends main.
 * Account management is reached from an entry in the quick-play combo box and may loop several
 * times before it returns an id. Every dialog is a modal JOptionPane call with a null parent, so
 * each step blocks until the user answers.
 */
package linea;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Application Linea : sélection du compte, sélection du niveau, puis lancement de la partie.
 */
public class LineaAppli {

    /**
     * Result of the quick-play dialog: the account id, with -1 meaning no account, and whether the
     * campaign radio button was chosen.
     */
    private static class SelectionJeu {
        final int idCompte;
        final boolean modeCampagne;

        SelectionJeu(int idCompte, boolean modeCampagne) {
            this.idCompte = idCompte;
            this.modeCampagne = modeCampagne;
        }
    }

    /**
     * Shows the stored pseudos in a drop-down input dialog with the first one preselected. It
     * returns the chosen pseudo, or null when the user cancels or when the list is empty, after an
     * information message. The optionType argument fills the message-type slot, so callers pass
     * QUESTION_MESSAGE or WARNING_MESSAGE to set the icon.
     */
    private static String choisirPseudo(DatabaseConnection db, String message, int optionType) {
        java.util.List<String> pseudos = db.getPseudos();
        if (pseudos.isEmpty()) {
            JOptionPane.showMessageDialog(null, "Aucun compte disponible.");
            return null;
        }

        return (String) JOptionPane.showInputDialog(
                null,
                message,
                "Comptes",
                optionType,
                null,
                pseudos.toArray(new String[0]),
                pseudos.get(0)
        );
    }

    /**
     * Offers the fixed range of levels 1 to 100 with level 1 preselected and returns the row index
     * plus one, so row 0 gives 1 and row 99 gives 100; Cancel or closing gives -1.
     */
    private static int choisirNiveau() {
        String[] niveaux = new String[100];
        for (int i = 1; i <= 100; i++) {
            niveaux[i - 1] = genererLabelNiveau(i);
        }

        JList<String> list = new JList<>(niveaux);
        list.setSelectedIndex(0);
        list.setVisibleRowCount(15);

        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(350, 350));

        int choice = JOptionPane.showConfirmDialog(
                null,
                scrollPane,
                "\uD83C\uDFAE S\u00E9lection du Niveau - Linea",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );
        // With no row selected getSelectedIndex yields -1 and the result is 0, which main's niveau
        // > 0 test treats like a cancel.
        return choice == JOptionPane.OK_OPTION ? list.getSelectedIndex() + 1 : -1;
    }

    /**
     * Lists only levels 1 up to the stored unlocked value and preselects the highest; a stored 3
     * gives three rows with row 2 selected, and OK returns 3.
     */
    private static int choisirNiveauCampagne(DatabaseConnection db, int idCompte) {
        int niveauDebloque = db.getNiveauDebloqueCampagne(idCompte);
        // Raising values below 1 keeps at least one row, so setSelectedIndex always gets a valid
        // index.
        if (niveauDebloque < 1) niveauDebloque = 1;

        String[] niveaux = new String[niveauDebloque];
        for (int i = 1; i <= niveauDebloque; i++) {
            niveaux[i - 1] = genererLabelNiveau(i);
        }

        JList<String> list = new JList<>(niveaux);
        list.setSelectedIndex(niveauDebloque - 1);
        list.setVisibleRowCount(15);

        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(350, 350));

        int choice = JOptionPane.showConfirmDialog(
                null,
                scrollPane,
                "\uD83C\uDFC6 Campagne - Niveaux d\u00E9bloqu\u00E9s (1 \u00E0 " + niveauDebloque + ")",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );
        return choice == JOptionPane.OK_OPTION ? list.getSelectedIndex() + 1 : -1;
    }

    /**
     * Builds the label for level n: up to 20, levels come in pairs sharing a tier name and the
     * even one of each pair gets a trailing +, so 3 gives Moyen and 4 gives Moyen+. From 21 on
     * there is no + and the tiers widen to 21-30, 31-50 and everything above 50.
     */
    private static String genererLabelNiveau(int n) {
        if (n <= 2) {
            return "\u2B50 Niveau " + n + " - Facile" + (n == 2 ? "+" : "");
        } else if (n <= 4) {
            return "\u2B50\u2B50 Niveau " + n + " - Moyen" + (n == 4 ? "+" : "");
        } else if (n <= 6) {
            return "\u2B50\u2B50\u2B50 Niveau " + n + " - Difficile" + (n == 6 ? "+" : "");
        } else if (n <= 8) {
            return "\u2B50\u2B50\u2B50\u2B50 Niveau " + n + " - Tr\u00E8s Difficile" + (n == 8 ? "+" : "");
        } else if (n <= 10) {
            return "\u2B50\u2B50\u2B50\u2B50\u2B50 Niveau " + n + " - Expert" + (n == 10 ? "+" : "");
        }

        if (n <= 12) {
            return "\uD83D\uDD25 Niveau " + n + " - Cauchemar" + (n == 12 ? "+" : "");
        } else if (n <= 14) {
            return "\uD83D\uDD25 Niveau " + n + " - Chaos" + (n == 14 ? "+" : "");
        } else if (n <= 16) {
            return "\uD83D\uDC80 Niveau " + n + " - Infernal" + (n == 16 ? "+" : "");
        } else if (n <= 18) {
            return "\uD83D\uDC80 Niveau " + n + " - Apocalypse" + (n == 18 ? "+" : "");
        } else if (n <= 20) {
            return "\u26A1 Niveau " + n + " - Extr\u00EAme" + (n == 20 ? "+" : "");
        }

        if (n <= 30) {
            return "\u26A1 Niveau " + n + " - Infini";
        } else if (n <= 50) {
            return "\u221E Niveau " + n + " - Au-del\u00E0";
        }
        return "\uD83C\uDF0C Niveau " + n + " - Cosmos";
    }

    /**
     * Loops until it can return an account id or the user backs out with null. A cancelled
     * sub-dialog or a finished deletion breaks out of the switch and shows the menu again.
     */
    private static Integer menuComptes(DatabaseConnection db) {
        while (true) {
            Object[] options = { "S\u00E9lectionner", "Cr\u00E9er", "Supprimer", "Retour" };
            int choice = JOptionPane.showOptionDialog(
                    null,
                    "Gestion des comptes :",
                    "Comptes",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]
            );

            // CLOSED_OPTION is -1 and index 3 is Retour, the fourth entry of options.
            if (choice == JOptionPane.CLOSED_OPTION || choice == 3) {
                return null;
            }

            switch (choice) {
                case 0:
                    String selectedPseudo = choisirPseudo(db, "S\u00E9lectionnez un compte :", JOptionPane.QUESTION_MESSAGE);
                    if (selectedPseudo != null) {
                        return db.getIdParPseudo(selectedPseudo);
                    }
                    break;
                case 1:
                    String newPseudo = JOptionPane.showInputDialog(null, "Nouveau pseudo :");
                    // Cancelled (null) or blank input returns to the menu. The pseudo is trimmed
                    // before lookup, so an existing name typed with surrounding spaces reuses that
                    // account instead of creating a second one.
                    if (newPseudo != null && !newPseudo.trim().isEmpty()) {
                        String cleanedPseudo = newPseudo.trim();
                        int existingId = db.getIdParPseudo(cleanedPseudo);
                        return existingId > 0 ? existingId : db.creerCompte(cleanedPseudo);
                    }
                    break;
                case 2:
                    String toDeletePseudo = choisirPseudo(db, "S\u00E9lectionnez le compte \u00E0 supprimer :", JOptionPane.WARNING_MESSAGE);
                    if (toDeletePseudo != null) {
                        // Deletion needs an explicit yes; the other answer or closing the box
                        // leaves the account in place.
                        int confirm = JOptionPane.showConfirmDialog(
                                null,
                                "Supprimer le compte \"" + toDeletePseudo + "\" et toute sa progression ?",
                                "Confirmation",
                                JOptionPane.YES_NO_OPTION
                        );
                        if (confirm == JOptionPane.YES_OPTION) {
                            int idCompte = db.getIdParPseudo(toDeletePseudo);
                            if (idCompte > 0) {
                                db.supprimerCompte(idCompte);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one dialog with an account combo box and a Classique/Campagne radio pair. It rebuilds
     * the dialog from the database on every pass, so accounts created or deleted in the management
     * menu show up, and returns null on Cancel or close.
     */
    private static SelectionJeu choisirCompteEtModeRapide(DatabaseConnection db) {
        while (true) {
            java.util.List<String> pseudos = db.getPseudos();

            JPanel panel = new JPanel(new GridLayout(0, 1, 8, 8));
            panel.add(new JLabel("Compte :"));

            // Two extra slots surround the pseudos: Sans compte first and the management entry
            // last. With two accounts the array holds four items, and index 0 is the default.
            String[] items = new String[pseudos.size() + 2];
            items[0] = "Sans compte";
            for (int i = 0; i < pseudos.size(); i++) {
                items[i + 1] = pseudos.get(i);
            }
            items[items.length - 1] = "G\u00E9rer les comptes...";

            JComboBox<String> comboBox = new JComboBox<>(items);
            panel.add(comboBox);

            panel.add(new JLabel("Mode :"));
            JRadioButton classique = new JRadioButton("Classique", true);
            JRadioButton campagne = new JRadioButton("Campagne");
            ButtonGroup modeGroup = new ButtonGroup();
            modeGroup.add(classique);
            modeGroup.add(campagne);
            JPanel modePanel = new JPanel(new GridLayout(1, 2, 8, 0));
            modePanel.add(classique);
            modePanel.add(campagne);
            panel.add(modePanel);

            int choice = JOptionPane.showConfirmDialog(
                    null,
                    panel,
                    "Jouer rapidement",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
            if (choice != JOptionPane.OK_OPTION) {
                return null;
            }

            String selected = (String) comboBox.getSelectedItem();
            if (selected == null) {
                return null;
            }
            // The radio state is read here, so the chosen mode carries over to an account picked
            // in the management menu. If that menu yields no id above 0, the loop redraws the
            // dialog with Classique selected again.
            if ("G\u00E9rer les comptes...".equals(selected)) {
                Integer idChoisi = menuComptes(db);
                if (idChoisi != null && idChoisi > 0) {
                    return new SelectionJeu(idChoisi, campagne.isSelected());
                }
                continue;
            }

            // Sans compte maps to -1, and any other entry is a stored pseudo resolved through
            // getIdParPseudo.
            int idCompte = "Sans compte".equals(selected)
                    ? -1
                    : db.getIdParPseudo(selected);
            return new SelectionJeu(idCompte, campagne.isSelected());
        }
    }

    /**
     * Sets the button labels before any dialog is built, then connects and calls createTables
     * before the first lookup. main returns right after each demarrer call, and a cancelled level
     * choice loops back to the quick-play dialog.
     */
    public static void main(String[] args) {
        UIManager.put("OptionPane.yesButtonText", "Oui");
        UIManager.put("OptionPane.noButtonText", "Non");
        UIManager.put("OptionPane.cancelButtonText", "Retour");

        final DatabaseConnection db = new DatabaseConnection();
        db.connect();
        db.createTables();

        while (true) {
            SelectionJeu selection = choisirCompteEtModeRapide(db);
            if (selection == null) return;

            if (!selection.modeCampagne) {
                int niveau = choisirNiveau();
                if (niveau > 0) {
                    new Jeu(db, selection.idCompte, niveau).demarrer();
                    return;
                }
            } else {
                // An id of 0 or below means no account, so the campaign starts directly at level 1
                // with id -1 after a message that progress is not saved.
                if (selection.idCompte <= 0) {
                    JOptionPane.showMessageDialog(
                            null,
                            "Campagne sans compte : progression non sauvegard\u00E9e.",
                            "Campagne",
                            JOptionPane.INFORMATION_MESSAGE
                    );
                    new Jeu(db, -1, 1, true).demarrer();
                    return;
                }
                int niveauCampagne = choisirNiveauCampagne(db, selection.idCompte);
                if (niveauCampagne > 0) {
                    new Jeu(db, selection.idCompte, niveauCampagne, true).demarrer();
                    return;
                }
            }
        }
    }
}
