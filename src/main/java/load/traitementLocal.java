/*
 * Applies rows fetched from the cloud to the local database, with all the work done in the
 * constructor. It parses the JSON array and reads the local column list and primary key column
 * through dboLocal. It then looks up each object's key locally: unknown keys are inserted with the
 * query from dboLocal.getRqt(table, id, true), and known keys are updated with getRqt(table, id,
 * false). An update is skipped when the object's exact JSON text is already in the shared
 * vulembereSynchro.tembo list, which grows after each update, so an identical payload on a later
 * pass is not written again.
 */
package load;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import renrovik.dboLocal;
import renrovik.vulembereSynchro;

public class traitementLocal {

    public traitementLocal(String table, String donnees) {
        JSONArray array = new JSONArray(donnees);
        //Liste des colones.
        ArrayList<String> colones = dboLocal.getArraySynchro("SHOW COLUMNS FROM " + table);
        ArrayList<String> colonesUpdate = dboLocal.getArraySynchro("SHOW COLUMNS FROM " + table);
        // Updates bind every column except the first; the primary key value is bound after them as
        // the final parameter.
        colonesUpdate.remove(0);
        //Clé primaire
        String id = dboLocal.getValueSynchro("SHOW COLUMNS FROM " + table + " where `key`='PRI'");

        for (int i = 0; i < array.length(); i++) {
            JSONObject ob = array.optJSONObject(i);
            //Vérification de l'existence dans local
            String idPramaryLocalTable = getIdLocal(table, id, ob.getString(id));
            if (idPramaryLocalTable == null) {
                try {
                    // JDBC parameter indexes start at 1.
                    int x = 1;
                    String rqt = dboLocal.getRqt(table, id, true);
                    try (PreparedStatement pst = dboLocal.Con().prepareStatement(rqt)) {
                        for (String colone : colones) {
                            pst.setString(x, ob.getString(colone));
                            x++;
                        }
                        pst.execute();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(traitementLocal.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                //Update
                try {
                    // Comparison is on the exact JSON text, so an object whose values changed
                    // counts as new and is written again.
                    if (!vulembereSynchro.tembo.contains(ob.toString())) {
                        int x = 1;
                        String rqt = dboLocal.getRqt(table, id, false);
                        try (PreparedStatement pst = dboLocal.Con().prepareStatement(rqt)) {
                            for (String colone : colonesUpdate) {
                                // The synchro column is forced to 1 so rows written from the cloud
                                // are not selected by loadLocalData's synchro=0 query and sent
                                // back.
                                if (colone.equals("synchro")) {
                                    pst.setInt(x, 1);
                                } else {
                                    pst.setString(x, ob.getString(colone));
                                }
                                x++;
                            }
                            // With columns id, name, synchro the update list is name, synchro, so
                            // parameters 1 and 2 are the set values and parameter 3 is the key.
                            pst.setString(colonesUpdate.size() + 1, ob.getString(id));
                            pst.execute();
                        }
                        vulembereSynchro.tembo.add(ob.toString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(traitementLocal.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    /**
     * Returns the key value when a local row matches and null otherwise; table and column names
     * are concatenated into the SQL and only the value is bound.
     */
    private static String getIdLocal(String table, String id, String valeur) {
        String rqt = "select " + id + "  from " + table + " where " + id + "=?";
        try (PreparedStatement pst = dboLocal.Con().prepareStatement(rqt)) {
            pst.setString(1, valeur);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(traitementLocal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
