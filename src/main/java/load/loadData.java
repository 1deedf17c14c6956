/*
 * Fetches one table's rows from the remote API for the cloud-to-local direction. It posts the
 * cloud database settings held in dboCloud, plus the table name, to the load.php endpoint under
 * vulembereSynchro.URL and returns the whole response body as text, which callers expect to be a
 * JSON array. On a malformed URL or an I/O failure it stores the exception message in
 * vulembereSynchro.message and returns null. The dboCloud fields are read as they stand, so
 * dboCloud.init should have run first.
 */
package load;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import renrovik.dboCloud;
import renrovik.vulembereSynchro;

public class loadData {

    public static String POST(String table) {
        try {
            URL urlMaster = new URL(vulembereSynchro.URL + "load.php");
            URLConnection connecion = urlMaster.openConnection();
            connecion.setDoOutput(true);
            try (PrintStream ps = new PrintStream(connecion.getOutputStream())) {
                // The infos parameter joins server, database, user, password and port with commas
                // in that order, then &table follows.
                ps.print("infos=" + dboCloud.SERVEUR + "," + dboCloud.BD + "," + dboCloud.USER + "," + dboCloud.PSWD + "," + dboCloud.PORT);
                ps.print("&table=" + table);
                connecion.getInputStream();
                //Chargement de la reponse
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connecion.getInputStream(), "UTF8"));
                StringBuilder content = new StringBuilder();
                String line;
                // Every line gets a trailing newline, so a non-empty result ends with "\n";
                // LoadCloudData trims it before checking.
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
        // Reached only after one of the caught exceptions.
        return null;
    }
}
