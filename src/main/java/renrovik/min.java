/*
 * Starts the program. reglages fills vulembereSynchro's static settings with fixed values for a
 * local test setup, and main runs Synchronise(true), which loops without end pushing
 * unsynchronised rows of table1 to the API.
 */
package renrovik;

import java.util.logging.Level;
import java.util.logging.Logger;

public class min {

    public static void main(String[] args) {
        try {
            //Runing
            reglages().Synchronise(true);
        } catch (InterruptedException ex) {
            Logger.getLogger(min.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    //Réglages du programme
    static vulembereSynchro reglages() {
        // The fields are static, so assigning them through this instance overwrites settings
        // shared by the whole program.
        vulembereSynchro vul = new vulembereSynchro();

        vul.URL = "http://localhost/api_synchro/";
        vul.BdTable = new String[]{"table1"};
        // Pause in milliseconds between polling passes, passed to Thread.sleep.
        vul.sleep = 300;
        //Base de donnée
        vul.BD_CLOUD = "test_2";
        vul.BD_LOCAL = "test_1";
        //Mot de passe
        vul.PSWD_CLOUD = "root";
        vul.PSWD_LOCAL = "root";
        //Serveur
        vul.SERVEUR_CLOUD = "localhost";
        vul.SERVEUR_LOCAL = "localhost";
        //Utilisateur
        vul.USER_CLOUD = "root";
        vul.USER_LOCAL = "root";
        return vul;
    }
}
