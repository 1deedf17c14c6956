/*
 * Checks vulembereSynchro against a MariaDB server on localhost, pushing rows from test_1 to
 * test_2 and pulling them back, then reading the rows directly. preparer empties the tables before
 * each test, and lancer starts a synchronisation on a background thread. attendre then polls a
 * condition until it holds, and arreter stops the loop by clearing BdTable and waits for the
 * thread. The static fields of vulembereSynchro are shared by all tests, and message, BdTable, URL
 * and PSWD_LOCAL are among those changed here.
 */
package renrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Demande MariaDB et le remplaçant de l'API cloud, démarrés par services.sh.
 */
class vulembereSynchroTest {

    private Connection bd;
    private Thread synchro;

    @BeforeEach
    void preparer() throws SQLException {
        // No default database is chosen, so every query names test_1 or test_2 in full.
        bd = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "root");
        requete("DELETE FROM test_1.table1");
        requete("DELETE FROM test_2.table1");
        //Table que le cloud n'a pas
        requete("CREATE TABLE IF NOT EXISTS test_1.table_locale LIKE test_1.table1");
        requete("DELETE FROM test_1.table_locale");
        //Réglages de renrovik.min
        min.reglages();
        // Clearing message keeps a message left by an earlier test from satisfying a wait.
        vulembereSynchro.message = null;
    }

    @AfterEach
    void arreter() throws Exception {
        //Sans tables, la boucle de Synchronise s'arrête sur une NullPointerException
        vulembereSynchro.BdTable = null;
        if (synchro != null) {
            // The join is limited to 10 s so a loop that never stops cannot hang teardown.
            synchro.join(10000);
        }
        bd.close();
    }

    @Test
    void pushEnvoieLesLignesNonSynchronisees() throws SQLException {
        // Row 3 already has synchro=1 and must not be sent. Row 2 holds &, a comma, + and =, so
        // the check shows that the text reaches test_2 unchanged.
        requete("INSERT INTO test_1.table1 VALUES (1, 'un', 0), (2, 'pain & sel, 1+1=2', 0), (3, 'trois', 1)");
        lancer(() -> min.main(new String[0]));
        assertTrue(attendre(() -> "0".equals(valeur("SELECT COUNT(*) FROM test_1.table1 WHERE synchro=0"))));
        assertEquals("un|pain & sel, 1+1=2", valeur("SELECT GROUP_CONCAT(nom ORDER BY id SEPARATOR '|') FROM test_2.table1"));
    }

    @Test
    void pushGardeLaLigneQuandLApiRepondUneErreur() throws SQLException {
        vulembereSynchro.BdTable = new String[]{"table_locale"};
        requete("INSERT INTO test_1.table_locale VALUES (1, 'un', 0)");
        lancer(() -> synchronise(true));
        assertTrue(attendre(() -> vulembereSynchro.message != null && vulembereSynchro.message.contains("table_locale")));
        // synchro still 0 shows that the row was not marked as sent after the failed call.
        assertEquals("0", valeur("SELECT synchro FROM test_1.table_locale"));
    }

    @Test
    void pushGardeLaLigneQuandLApiEstInjoignable() throws SQLException {
        // Port 1 makes the HTTP connection fail.
        vulembereSynchro.URL = "http://localhost:1/api_synchro/";
        requete("INSERT INTO test_1.table1 VALUES (1, 'un', 0)");
        lancer(() -> synchronise(true));
        assertTrue(attendre(() -> "Erreur de connexion Internet .".equals(vulembereSynchro.message)));
        assertEquals("0", valeur("SELECT synchro FROM test_1.table1"));
    }

    @Test
    void synchroniseRendLaMainQuandLaBaseLocaleRefuse() throws SQLException {
        //Fermer la connexion gardée par dboLocal, pour que le mauvais mot de passe soit essayé
        new loadLocalData().init("test_1", "root", "root", "localhost").close();
        vulembereSynchro.PSWD_LOCAL = "faux";
        // Runs on the test thread; the test fails if Synchronise does not return within 10 s.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new vulembereSynchro().Synchronise(true));
        assertEquals("Erreur de connexion au serveur !", vulembereSynchro.message);
    }

    @Test
    void pullInsereLesNouvellesLignesEtMetAJourLesAutres() throws SQLException {
        // Cloud row 1 is new and must be inserted; row 2 exists locally as 'ancien' and must be
        // overwritten, giving "nouveau,recent".
        requete("INSERT INTO test_2.table1 VALUES (1, 'nouveau', 0), (2, 'recent', 0)");
        requete("INSERT INTO test_1.table1 VALUES (2, 'ancien', 1)");
        lancer(() -> synchronise(false));
        assertTrue(attendre(() -> "nouveau,recent".equals(valeur("SELECT GROUP_CONCAT(nom ORDER BY id) FROM test_1.table1"))));
    }

    @Test
    void pullNEcritRienQuandLApiRepondUneErreur() throws SQLException {
        vulembereSynchro.BdTable = new String[]{"table_locale"};
        lancer(() -> synchronise(false));
        assertTrue(attendre(() -> vulembereSynchro.message != null && vulembereSynchro.message.startsWith("Vous avez une erreur")));
        // A count of 0 shows that nothing was written when the reply was an error.
        assertEquals("0", valeur("SELECT COUNT(*) FROM test_1.table_locale"));
    }

    private void lancer(Runnable r) {
        synchro = new Thread(r);
        synchro.setDaemon(true);
        // The empty handler silences the exception that ends the loop once arreter clears BdTable.
        synchro.setUncaughtExceptionHandler((t, e) -> {
        });
        synchro.start();
    }

    /**
     * An interrupt simply ends the background thread.
     */
    private static void synchronise(boolean isSynchro_localToCloud) {
        try {
            new vulembereSynchro().Synchronise(isSynchro_localToCloud);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Checks every 100 ms for up to 10 s; it returns false on timeout or interrupt, and checks at
     * least once.
     */
    private static boolean attendre(BooleanSupplier condition) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                return false;
            }
        }
        return true;
    }

    private void requete(String rqt) throws SQLException {
        try (Statement st = bd.createStatement()) {
            st.execute(rqt);
        }
    }

    private String valeur(String rqt) {
        try (Statement st = bd.createStatement(); ResultSet rs = st.executeQuery(rqt)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException ex) {
            // SQL errors become unchecked, so valeur can be called inside BooleanSupplier lambdas.
            throw new IllegalStateException(ex);
        }
    }
}
