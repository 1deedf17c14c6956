/*
 * Gives static access to a local MySQL database through one JDBC connection, opened on first use
 * from the static USER, PSWD, SERVEUR and BD fields, so those must be set before any query.
 * getRsSynchro runs a query, getArraySynchro reads its first column into a list, and
 * getValueSynchro keeps only the first row of that list. execute runs statements that return no
 * rows. getRqt reads a table's column names and builds a parameterized INSERT or UPDATE from them.
 */
package renrovik;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accès à la base locale MySQL/MariaDB.
 */
public class dboLocal {

    public static String USER;
    public static String PSWD;
    public static String SERVEUR;
    public static String BD;

    private static Connection con;

    //Connexion ouverte une fois, puis rendue à chaque appel ; null si impossible
    public static Connection Con() {
        try {
            // A connection closed elsewhere is reopened here, so every caller shares whichever
            // connection is current.
            if (con == null || con.isClosed()) {
                con = DriverManager.getConnection("jdbc:mysql://" + SERVEUR + ":3306/" + BD, USER, PSWD);
            }
            return con;
        } catch (SQLException ex) {
            Logger.getLogger(dboLocal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static ResultSet getRsSynchro(String rqt) throws SQLException {
        Statement st = Con().createStatement();
        // Closing the ResultSet then also closes this Statement, which lets getArraySynchro's
        // try-with-resources release both.
        st.closeOnCompletion();
        return st.executeQuery(rqt);
    }

    //Première colone de chaque ligne
    public static ArrayList<String> getArraySynchro(String rqt) {
        ArrayList<String> liste = new ArrayList<>();
        try (ResultSet rs = getRsSynchro(rqt)) {
            while (rs.next()) {
                liste.add(rs.getString(1));
            }
        } catch (SQLException ex) {
            // On an error the method still returns the rows read so far, which may be none.
            Logger.getLogger(dboLocal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return liste;
    }

    //Première colone de la première ligne
    public static String getValueSynchro(String rqt) {
        ArrayList<String> liste = getArraySynchro(rqt);
        // The whole result is read even though only the first value is kept; null means the query
        // returned no rows.
        return liste.isEmpty() ? null : liste.get(0);
    }

    public static boolean execute(String rqt) {
        try (Statement st = Con().createStatement()) {
            st.execute(rqt);
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(dboLocal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    //insert : toutes les colones ; sinon update de toutes sauf la première, id en dernier
    public static String getRqt(String table, String id, boolean insert) {
        // The first column of SHOW COLUMNS is the column name, so the list holds the names in
        // table order.
        ArrayList<String> colones = getArraySynchro("SHOW COLUMNS FROM " + table);
        if (insert) {
            // For columns id, nom, synchro this gives INSERT INTO t (id,nom,synchro) VALUES
            // (?,?,?).
            return "INSERT INTO " + table + " (" + String.join(",", colones) + ") VALUES ("
                    + String.join(",", Collections.nCopies(colones.size(), "?")) + ")";
        }
        // The first column is dropped, so for id, nom, synchro the result is UPDATE t SET
        // nom=?,synchro=? WHERE id=?, and the id is bound last.
        colones.remove(0);
        return "UPDATE " + table + " SET " + String.join("=?,", colones) + "=? WHERE " + id + "=?";
    }
}
