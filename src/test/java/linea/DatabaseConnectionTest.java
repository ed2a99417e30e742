/*
 * Tests DatabaseConnection against a Jeu.db file in the working directory. Each test gets a
 * connected database with its tables from baseDeTest, creates accounts, then reads back scores,
 * stats and campaign progress. The file is deleted only once per JVM, so every test that runs
 * afterwards shares the accumulated data, and each one uses pseudonyms of its own. JeuTest also
 * uses baseDeTest.
 */
package linea;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseConnectionTest {

    /**
     * Resolved against the absolute working directory; the first test expects connect to create
     * exactly this file.
     */
    private static final Path FICHIER = Paths.get("").toAbsolutePath().resolve("Jeu.db");
    /**
     * Static, so the deletion happens once per JVM; later calls to baseDeTest keep the data
     * earlier tests wrote.
     */
    private static boolean baseVidee = false;

    /** Efface la Jeu.db des tests, sous target/ (dossier de travail de surefire), jamais celle d'un joueur */
    private static void viderBase() {
        // Refuses to delete anything unless the file's parent directory is named target, failing
        // the test instead.
        assertEquals("target", FICHIER.getParent().getFileName().toString(), "les tests tournent sous target/");
        try {
            Files.deleteIfExists(FICHIER);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure.
            fail(e);
        }
        baseVidee = true;
    }

    /** Base des tests, vidée une fois par lancement */
    static DatabaseConnection baseDeTest() {
        // createTables runs on every new connection, including one that reopens an existing file;
        // the reopening test shows it keeps existing rows.
        if (!baseVidee) viderBase();
        DatabaseConnection db = new DatabaseConnection();
        db.connect();
        db.createTables();
        return db;
    }

    @Test
    void demarrageCreeLaBaseEtLaRetrouve() {
        // Deletes again even if already done this run, so the existence check below proves connect
        // created the file.
        viderBase();
        DatabaseConnection db = baseDeTest();
        assertTrue(Files.exists(FICHIER));
        int id = db.creerCompte("depart");
        db.sauvegarderScore(42, id, 1, 7);
        db.debloquerNiveauCampagne(id, 2);
        db.disconnect();

        // A second connection after disconnect must find everything written by the first one.
        DatabaseConnection relance = baseDeTest();
        assertEquals(id, relance.getIdParPseudo("depart"));
        assertEquals(42, relance.getMeilleurScoreParCompte(id));
        // Unlocking after level 2 stores 3, the next level to play.
        assertEquals(3, relance.getNiveauDebloqueCampagne(id));
    }

    @Test
    void comptesCreesListesEtSupprimes() {
        DatabaseConnection db = baseDeTest();
        int idZoe = db.creerCompte("zoe-comptes");
        // Leading and trailing spaces are dropped, so the lookup without spaces finds this
        // account.
        int idAda = db.creerCompte(" ada-comptes ");
        // Ids are positive and increase in creation order.
        assertTrue(idZoe > 0 && idAda > idZoe);
        assertEquals(idAda, db.getIdParPseudo("ada-comptes"));

        List<String> pseudos = db.getPseudos();
        // getPseudos is sorted by name: ada comes before zoe although it was created later.
        assertTrue(pseudos.indexOf("ada-comptes") < pseudos.indexOf("zoe-comptes"));

        db.sauvegarderScore(90, idZoe, 1, 10);
        db.debloquerNiveauCampagne(idZoe, 5);
        // After deletion, the account's score and campaign progress read back as the defaults 0
        // and 1, the same as for an unknown id.
        db.supprimerCompte(idZoe);
        assertEquals(-1, db.getIdParPseudo("zoe-comptes"));
        assertFalse(db.getPseudos().contains("zoe-comptes"));
        assertEquals(0, db.getMeilleurScoreParCompte(idZoe));
        assertEquals(1, db.getNiveauDebloqueCampagne(idZoe));
        assertEquals(idAda, db.getIdParPseudo("ada-comptes"));
    }

    @Test
    void scoresEtStatistiquesParCompte() {
        DatabaseConnection db = baseDeTest();
        int id = db.creerCompte("stats");
        db.sauvegarderScore(120, id, 1, 30);
        db.sauvegarderScore(80, id, 1, 12);
        db.debloquerNiveauCampagne(id, 3);

        assertEquals(120, db.getMeilleurScoreParCompte(id));
        // Two saved scores count as two deaths, the time is 30 + 12 = 42 s, and the best score is
        // the max of 120 and 80.
        assertEquals("Nombre de morts : 2\nTemps de jeu total : 42 s\nMeilleur score : 120", db.getStatsParCompte(id));
        // Unlocking after level 3 gives a max level of 4 with 3 levels finished.
        assertEquals("Campagne\nNiveau max atteint : 4\nNiveaux terminés : 3", db.getStatsCampagneParCompte(id));
    }

    @Test
    void campagneDebloqueSansJamaisReculerNiDepasser100() {
        DatabaseConnection db = baseDeTest();
        int id = db.creerCompte("campagne");
        assertEquals(1, db.getNiveauDebloqueCampagne(id));
        // A new account starts at 1; finishing 7 unlocks 8.
        db.debloquerNiveauCampagne(id, 7);
        assertEquals(8, db.getNiveauDebloqueCampagne(id));
        // Finishing a lower level never moves progress back.
        db.debloquerNiveauCampagne(id, 2);
        assertEquals(8, db.getNiveauDebloqueCampagne(id));
        // Finishing 100 leaves progress at 100, not 101.
        db.debloquerNiveauCampagne(id, 100);
        assertEquals(100, db.getNiveauDebloqueCampagne(id));
    }

    @Test
    void pseudoVideOuIdInvalideDonnentLesValeursParDefaut() {
        DatabaseConnection db = baseDeTest();
        // A blank pseudonym creates no account and returns -1.
        assertEquals(-1, db.creerCompte("   "));
        assertEquals(-1, db.getIdParPseudo(""));
        assertEquals(-1, db.getIdParPseudo("inconnu-jamais-cree"));
        // Ids 0 and -1 get the defaults, as for an account with no data.
        assertEquals(0, db.getMeilleurScoreParCompte(0));
        assertEquals(1, db.getNiveauDebloqueCampagne(-1));
        assertEquals("Aucune statistique disponible.", db.getStatsParCompte(0));
        assertEquals("Campagne : non disponible.", db.getStatsCampagneParCompte(-1));
    }
}
