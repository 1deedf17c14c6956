/*
 * Holds the cloud database settings and the API endpoint address in static fields set by init, and
 * sends one local row to that endpoint through POST. vulembereSynchro.Synchronise calls init
 * before its loop. For each unsynchronised row it then builds URL-encoded "&column=value"
 * fragments and passes them to POST along with the table name and the primary key column. The
 * caller treats a trimmed reply of "1" as success.
 */
package renrovik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

public class dboCloud {

    /**
     * Used unchanged as the POST target, unlike loadData, which appends load.php to
     * vulembereSynchro.URL.
     */
    public static String url;
    public static String USER;
    public static String PSWD;
    public static String SERVEUR;
    public static String BD;
    public static int PORT;


    /**
     * Argument order is user, password, server, database, port, url, which differs from the field
     * order, so callers must match it.
     */
    public static void init(String nom_utilisateur, String mot_de_passe, String serveur_, String base_Des_donnees, int port, String url_) {
        USER = nom_utilisateur;
        PSWD = mot_de_passe;
        SERVEUR = serveur_;
        BD = base_Des_donnees;
        PORT = port;
        url = url_;
    }
   

    /**
     * Sends infos, table, and referenceTable_id (the key column name), then each fragment in list
     * order. It returns the body with a newline after every line, or null after recording the
     * exception message in vulembereSynchro.message.
     */
    public String POST(List<String> map, String table, String references) {
        try {
            URL urlMaster = new URL(url);
            URLConnection connecion = urlMaster.openConnection();
            connecion.setDoOutput(true);
            try (PrintStream ps = new PrintStream(connecion.getOutputStream())) {
                ps.print("infos=" + SERVEUR + "," + BD + "," + USER + "," + PSWD + ","+PORT);
                ps.print("&table=" + table);
                ps.print("&referenceTable_id=" + references);
                // Fragments are printed exactly as given, so each must already start with & and be
                // encoded.
                map.forEach(string -> ps.print(string));
                connecion.getInputStream();
                //Chargement de la reponse
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connecion.getInputStream(), "UTF8"));
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                bufferedReader.close();
                return content.toString();
            }

        } catch (MalformedURLException ex) {
            vulembereSynchro.message = ex.getMessage();
            System.err.println(Arrays.toString(ex.getStackTrace()));
        } catch (IOException ex) {
            vulembereSynchro.message = ex.getMessage();
            System.err.println(Arrays.toString(ex.getStackTrace()));
        }
        return null;
    }
}
