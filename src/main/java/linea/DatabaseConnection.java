/*
 * Stores accounts, scores and campaign progress in a SQLite file. connect must succeed before any
 * other call; each method checks the connection first and returns a default value (0, -1, 1, an
 * empty list or a message) instead of failing. SQL errors are printed to stderr and not rethrown.
 * Creating an account also seeds its progression row, and deleting an account removes dependent
 * rows before the account row.
 */
package linea;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DatabaseConnection {
    
    /**
     * Resolved once at class load, from the working directory at that moment.
     */
    private static final Path DB_PATH = resolveDbPath();
    private static final String DB_URL = "jdbc:sqlite:" + DB_PATH;

    /**
     * If the working directory contains an entry named Projet-Dev, the file lives inside it;
     * otherwise it sits in the working directory itself.
     */
    private static Path resolveDbPath() {
        Path base = Paths.get("").toAbsolutePath().normalize();
        Path dbDansProjet = base.resolve("Projet-Dev").resolve("Jeu.db");
        if (Files.exists(base.resolve("Projet-Dev"))) {
            return dbDansProjet;
        }
        return base.resolve("Jeu.db");
    }
    private Connection conn;

    /** Ouvre la connexion vers le fichier SQLite */
    public void connect() {
        try {
            // Creates the parent folders so SQLite can create the file on first use.
            Path parent = DB_PATH.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // If this throws, conn is not assigned, so later calls see whatever value it had
            // before.
            conn = DriverManager.getConnection(DB_URL);
            System.out.println("Connexion à la DB OK: " + DB_PATH);
        } catch (SQLException e) {
            System.err.println("Erreur de connexion DB: " + e.getMessage());
        } catch (Exception e) {
            System.err.println("Erreur accès fichier DB: " + e.getMessage());
        }
    }

    /** Ferme la connexion */
    public void disconnect() {
        // Returns immediately if no connection was ever opened.
        if (conn == null) return;
        try {
            if (!conn.isClosed()) {
                conn.close();
                System.out.println("Déconnexion DB OK");
            }
        } catch (SQLException e) {
            System.err.println("Erreur à la fermeture DB: " + e.getMessage());
        }
    }

    /** Crée toutes les tables demandées (si elles n’existent pas déjà) */
    public void createTables() {
        if (conn == null) {
            System.err.println("DB non connectée, impossible de créer les tables.");
            return;
        }

        String sqlCompte = """
            CREATE TABLE IF NOT EXISTS Compte (
                id_compte INTEGER PRIMARY KEY AUTOINCREMENT,
                pseudo TEXT NOT NULL
            );
        """;

        String sqlScore = """
            CREATE TABLE IF NOT EXISTS Score (
                id_score INTEGER PRIMARY KEY AUTOINCREMENT,
                valeur_score INTEGER,
                nb_mort INTEGER,
                temps_jeu INTEGER,
                id_compte INTEGER,
                FOREIGN KEY(id_compte) REFERENCES Compte(id_compte)
            );
        """;

        String sqlProgression = """
            CREATE TABLE IF NOT EXISTS ProgressionCampagne (
                id_compte INTEGER PRIMARY KEY,
                niveau_debloque_max INTEGER NOT NULL DEFAULT 1,
                FOREIGN KEY(id_compte) REFERENCES Compte(id_compte)
            );
        """;

        // Compte is created before the tables that reference it. The DROP removes any Niveau
        // table, with its data, each time this method runs.
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sqlCompte);
            st.executeUpdate(sqlScore);
            st.executeUpdate("DROP TABLE IF EXISTS Niveau");
            st.executeUpdate(sqlProgression);
            System.out.println("Tables créées / existantes OK");

        } catch (SQLException e) {
            System.err.println("Erreur création tables : " + e.getMessage());
        }
    }

    /**
     * Sauvegarde un score complet (valeur, nb morts, temps de jeu) pour un compte
     * @param valeurScore score numérique
     * @param idCompte id du compte
     * @param nbMort nombre de morts réalisées
     * @param tempsJeu temps de jeu
     */
    public void sauvegarderScore(int valeurScore, int idCompte, int nbMort, int tempsJeu) {
        // Ids of 0 or less, including the -1 returned by the lookups, are treated as no account.
        if (conn == null || idCompte <= 0) return;
        String sql = "INSERT INTO Score (valeur_score, nb_mort, temps_jeu, id_compte) VALUES (?, ?, ?, ?)";

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, valeurScore);
            ps.setInt(2, nbMort);
            ps.setInt(3, tempsJeu);
            ps.setInt(4, idCompte);
            ps.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Erreur sauvegarde score : " + e.getMessage());
        }
    }

    /**
     * Récupère le meilleur score (max valeur_score) pour un compte
     * @return meilleur score ou 0 si inconnu
     */
    public int getMeilleurScoreParCompte(int idCompte) {
        if (conn == null || idCompte <= 0) return 0;
        String sql = "SELECT MAX(valeur_score) FROM Score WHERE id_compte = ?";

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, idCompte);
            try (ResultSet rs = ps.executeQuery()) {
                // MAX over no rows yields SQL NULL, which getInt reads as 0, so an account without
                // scores gets 0.
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            System.err.println("Erreur lecture meilleur score : " + e.getMessage());
        }
        return 0;
    }

    /** Crée un compte simple et retourne son id, ou -1 si erreur */
    public int creerCompte(String pseudo) {
        // The pseudo is trimmed before insertion; the table has no uniqueness constraint on it.
        if (conn == null || pseudo == null || pseudo.isBlank()) return -1;
        String sql = "INSERT INTO Compte (pseudo) VALUES (?)";
        try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, pseudo.trim());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    int id = keys.getInt(1);
                    // Seeds the campaign row at level 1 as soon as the account id is known.
                    initialiserProgressionCampagne(id);
                    return id;
                }
            }
        } catch (SQLException e) {
            System.err.println("Erreur création compte : " + e.getMessage());
        }
        return -1;
    }

    /** Récupère l'id d'un joueur depuis son pseudo. Retourne -1 si introuvable */
    public int getIdParPseudo(String pseudo) {
        if (conn == null || pseudo == null || pseudo.isBlank()) return -1;
        // Exact match on the trimmed pseudo. With duplicates, LIMIT 1 without ORDER BY returns one
        // unspecified matching row.
        String sql = "SELECT id_compte FROM Compte WHERE pseudo = ? LIMIT 1";

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, pseudo.trim());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            System.err.println("Erreur lecture compte : " + e.getMessage());
        }
        return -1;
    }

    public void supprimerCompte(int idCompte) {
        if (conn == null || idCompte <= 0) return;
        // Dependent rows are deleted before the account to respect the foreign keys. Each
        // statement runs on its own, so an error midway leaves the earlier deletions in place.
        try (PreparedStatement psProgression = conn.prepareStatement("DELETE FROM ProgressionCampagne WHERE id_compte = ?");
             PreparedStatement psScore = conn.prepareStatement("DELETE FROM Score WHERE id_compte = ?");
             PreparedStatement psCompte = conn.prepareStatement("DELETE FROM Compte WHERE id_compte = ?")) {

            psProgression.setInt(1, idCompte);
            psProgression.executeUpdate();

            psScore.setInt(1, idCompte);
            psScore.executeUpdate();

            psCompte.setInt(1, idCompte);
            psCompte.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Erreur suppression compte : " + e.getMessage());
        }
    }

    public List<String> getPseudos() {
        List<String> pseudos = new ArrayList<>();
        if (conn == null) return pseudos;

        // Results are sorted alphabetically and include duplicate pseudos.
        String sql = "SELECT pseudo FROM Compte ORDER BY pseudo";
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                pseudos.add(rs.getString("pseudo"));
            }
        } catch (SQLException e) {
            System.err.println("Erreur lecture comptes : " + e.getMessage());
        }

        return pseudos;
    }

    private void initialiserProgressionCampagne(int idCompte) {
        if (conn == null || idCompte <= 0) return;
        // id_compte is the primary key, so OR IGNORE leaves an existing row unchanged and repeated
        // calls are harmless.
        String sql = "INSERT OR IGNORE INTO ProgressionCampagne (id_compte, niveau_debloque_max) VALUES (?, 1)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, idCompte);
            ps.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Erreur init progression campagne : " + e.getMessage());
        }
    }

    public int getNiveauDebloqueCampagne(int idCompte) {
        if (conn == null || idCompte <= 0) return 1;
        // Ensures a row exists before reading it. The stored level is kept within [1, 100], and 1
        // is also returned on any failure.
        initialiserProgressionCampagne(idCompte);

        String sql = "SELECT niveau_debloque_max FROM ProgressionCampagne WHERE id_compte = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, idCompte);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int niveau = rs.getInt("niveau_debloque_max");
                    if (niveau < 1) return 1;
                    return Math.min(100, niveau);
                }
            }
        } catch (SQLException e) {
            System.err.println("Erreur lecture progression campagne : " + e.getMessage());
        }
        return 1;
    }

    public void debloquerNiveauCampagne(int idCompte, int niveauTermine) {
        if (conn == null || idCompte <= 0) return;
        // Example: finishing level 4 unlocks 5; finishing 100 stays at 100. The SQL MAX keeps the
        // highest level, so replaying an earlier level never lowers progress.
        int niveauDebloque = Math.min(100, Math.max(1, niveauTermine + 1));
        initialiserProgressionCampagne(idCompte);

        String sql = "UPDATE ProgressionCampagne SET niveau_debloque_max = MAX(niveau_debloque_max, ?) WHERE id_compte = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, niveauDebloque);
            ps.setInt(2, idCompte);
            ps.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Erreur mise à jour progression campagne : " + e.getMessage());
        }
    }

    public String getStatsParCompte(int idCompte) {
        if (conn == null || idCompte <= 0) return "Aucune statistique disponible.";
        // COALESCE turns the NULL aggregates of an account without scores into zeros; the total
        // time is labelled in seconds.
        String sql = "SELECT COALESCE(SUM(nb_mort),0) AS morts, COALESCE(SUM(temps_jeu),0) AS temps, COALESCE(MAX(valeur_score),0) AS meilleur FROM Score WHERE id_compte = ?";

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, idCompte);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int morts = rs.getInt("morts");
                    int temps = rs.getInt("temps");
                    int meilleur = rs.getInt("meilleur");
                    return "Nombre de morts : " + morts + "\nTemps de jeu total : " + temps + " s\nMeilleur score : " + meilleur;
                }
            }
        } catch (SQLException e) {
            return "Erreur lecture stats : " + e.getMessage();
        }

        return "Aucune statistique disponible.";
    }

    public String getStatsCampagneParCompte(int idCompte) {
        if (conn == null || idCompte <= 0) {
            return "Campagne : non disponible.";
        }

        // Example: 5 unlocked means 4 finished; max keeps the count at 0 or more.
        int niveauDebloque = getNiveauDebloqueCampagne(idCompte);
        int niveauxTermines = Math.max(0, niveauDebloque - 1);
        return "Campagne\n"
                + "Niveau max atteint : " + niveauDebloque + "\n"
                + "Niveaux terminés : " + niveauxTermines;
    }
}
