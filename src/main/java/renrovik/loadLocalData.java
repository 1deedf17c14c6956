/*
 * Reads the local rows that still need sending. init copies the connection settings into
 * dboLocal's static fields and returns dboLocal.Con(); Synchronise treats a null result as a
 * failed connection. loadData packs one table into positional string lists: table name and key
 * column, then column names, then one list per row whose synchro column is 0. These lists are
 * wrapped in an outer list with that single entry, which Synchronise walks by index.
 */
package renrovik;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class loadLocalData {

    /**
     * Set by the constructor and returned by getTables; loadData takes its table as an argument
     * instead.
     */
    private String[] tables;

    public String[] getTables() {
        return tables;
    }


    /**
     * Parameter order is database, password, user, server.
     */
    public Connection init(String bd, String pswd, String user, String serveur) {
        dboLocal.BD = bd;
        dboLocal.PSWD = pswd;
        dboLocal.SERVEUR = serveur;
        dboLocal.USER = user;
        return dboLocal.Con();
    }

    public loadLocalData(String... tables) {
        this.tables = tables;

    }

    public ObservableList<ObservableList> loadData(String table) {
        ObservableList<ObservableList> Alltable = FXCollections.observableArrayList();

        //Liste des colones.
        ArrayList<String> colones = dboLocal.getArraySynchro("SHOW COLUMNS FROM " + table);
        //Nom de la table et clé primaire
        ArrayList<String> informationsTable = new ArrayList<>();
        informationsTable.add(table);
        // Key column name, read as the value returned for the PRI row of SHOW COLUMNS.
        informationsTable.add(dboLocal.getValueSynchro("SHOW COLUMNS FROM " + table + " where `key`='PRI'"));

        ObservableList<ArrayList<String>> donnees = FXCollections.observableArrayList();
        //0: informations de la table
        //1: colones
        //2..: lignes non synchronisées
        donnees.add(informationsTable);
        //Chargement des colones
        donnees.add(colones);
        try {
            // Only rows flagged synchro=0 are returned; Synchronise sets the flag to 1 once the
            // server accepts a row.
            String rqt = "select * from " + table + " where synchro=0";
            ResultSet rs = dboLocal.getRsSynchro(rqt);
            while (rs.next()) {
                ArrayList<String> liste = new ArrayList<>();
                for (String colone : colones) {
                    // Values are read by column name in SHOW COLUMNS order, so each row list lines
                    // up with entry 1 index by index; SQL NULL becomes a Java null.
                    liste.add(rs.getString(colone));
                }
                //Ajouter a la liste des données
                donnees.add(liste);
            }

        } catch (SQLException ex) {
            // On failure the rows read so far are kept and the partial table is still returned.
            Logger.getLogger(loadLocalData.class.getName()).log(Level.SEVERE, null, ex);
        }
        Alltable.add(donnees);
        return Alltable;
    }
}
