/*
 * Runs the synchronisation loop between a local database and a remote one reached through an HTTP
 * API. Settings live in static fields filled before Synchronise is called. Synchronise configures
 * dboCloud, connects through loadLocalData.init, and then repeats forever with a pause of sleep
 * milliseconds between passes. Local-to-cloud passes read synchro=0 rows with
 * loadLocalData.loadData, send each with dboCloud.POST and set synchro=1 locally when the reply is
 * 1. Cloud-to-local passes call LoadCloudData, which fetches through loadData.POST and applies
 * rows via traitementLocal; message holds the latest status or error text.
 */
package renrovik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;

import load.loadData;
import load.traitementLocal;

import org.json.JSONArray;

/**
 * Synchronisation d'une base locale avec un serveur distant.
 */
public class vulembereSynchro {

    //URL de l'API et base locale
    public static String URL;
    public static String SERVEUR_LOCAL;
    public static String BD_LOCAL;
    public static String USER_LOCAL;
    public static String PSWD_LOCAL;
    //Cloud
    public static String SERVEUR_CLOUD;
    public static String BD_CLOUD;
    public static String USER_CLOUD;
    public static String PSWD_CLOUD;

    /**
     * Each name is used both for the local query and as the table parameter sent to the API, so
     * local and cloud tables share names and columns.
     */
    public static String[] BdTable;//Table à synchroniser
    /**
     * Milliseconds to wait between passes.
     */
    public static int sleep;
    /**
     * Overwritten by successes and errors alike; nothing here clears it.
     */
    public static String message;

    /**
     * JSON texts of cloud objects already applied as updates by traitementLocal; shared static
     * state that only grows during a run.
     */
    public static List<String> tembo = new ArrayList<>();

    /**
     * Once the local connection succeeds this blocks the calling thread forever; the flag fixes
     * the direction for the whole run, and port 3306 is passed to dboCloud.init.
     */
    public void Synchronise(boolean isSynchro_localToCloud) throws InterruptedException {
        //Chargement table to synchronize .
        loadLocalData local = new loadLocalData(BdTable);
        dboCloud.init(USER_CLOUD, PSWD_CLOUD, SERVEUR_CLOUD, BD_CLOUD, 3306, URL);
        // A null connection ends the method at once, leaving only an error message.
        if (local.init(BD_LOCAL, PSWD_LOCAL, USER_LOCAL, SERVEUR_LOCAL) != null) {
            while (true) {
                if (isSynchro_localToCloud) {//local --> update
                    //Chargement table Locas
                    try {
                        //Boucle des tables
                        for (String tab : BdTable) {
                            ObservableList<ObservableList> Alltable = local.loadData(tab);

                            // loadData returns one entry per call, so this lambda runs once per
                            // table.
                            Alltable.forEach((t)
                                    -> {
                                //Table
                                ArrayList<String> infosTable = (ArrayList<String>) t.get(0);
                                String table = infosTable.get(0);
                                String id = infosTable.get(1);
                                //Colones
                                ArrayList<String> colones = (ArrayList<String>) t.get(1);
                                //Liste des lignes de chque table;
                                String idValue = null;
                                // Row lists start at index 2, after the table info and column
                                // names.
                                for (int y = 2; y < t.size(); y++) {
                                    List<String> string = new ArrayList<>();
                                    ArrayList<String> data = (ArrayList<String>) t.get(y);
                                    //Boucle colone
                                    for (int i = 0; i < data.size(); i++) {
                                        // The first column's value is used as the key in the later
                                        // UPDATE, so the key column is expected to be first.
                                        idValue = data.get(0);
                                        // String.valueOf turns a null column into the text "null"
                                        // before encoding; a value "a b" in column name becomes
                                        // "&name=a+b".
                                        string.add("&" + colones.get(i) + "=" + URLEncoder.encode(String.valueOf(data.get(i)), StandardCharsets.UTF_8));
                                    }
                                    // Reachability is checked before each row; when it fails, the
                                    // row keeps synchro=0 and is retried on the next pass.
                                    if (isPing()) {
                                        String reponse = new dboCloud().POST(string, table, id);
                                        if (reponse == null) {
                                            // Null means the POST failed; the row stays pending
                                            // for the next pass.
                                            continue;
                                        }
                                        String retour = reponse.trim();
                                        // Any reply other than 0 or 1 is reported as a server
                                        // error, while 0 leaves the row pending without a message.
                                        if (!retour.equals("0") && !retour.equals("1")) {
                                            System.err.println("---------------------ERREUR---" + tab + "-------------------");
                                            message = retour;
                                            System.out.println(retour);
                                            System.err.println("-------------------------------------------------");
                                        } else {
                                            if (Integer.parseInt(retour) == 1) {
                                                String rqt = "UPDATE " + table + " set synchro=1 where " + id + "=\'" + idValue + "\'";
                                                if (dboLocal.execute(rqt)) {
                                                    message = table + "- - ID VALUE : " + idValue + " Heur : " + LocalDateTime.now();
                                                    System.err.println("Sychro Sucees <0>: " + table + " <:> " + idValue);
                                                }
                                            }
                                        }
                                    } else {
                                        message = "Erreur de connexion Internet .";
                                        System.err.println("Erreur de connexion Internet .");
                                    }

                                }

                            });
                        }
                        // The pause comes only after all tables; an interrupt here is logged and
                        // the loop goes on, whereas in the cloud branch it propagates out of
                        // Synchronise.
                        Thread.sleep(sleep);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(vulembereSynchro.class.getName()).log(Level.SEVERE, null, ex);
                    }

                } else {//cloud --> local
                    for (String tab : BdTable) {
                        LoadCloudData(tab);
                    }
                    Thread.sleep(sleep);
                }
            }
        } else {
            message = "Erreur de connexion au serveur !";
            System.err.println("Erreur de connexion au serveur !>");
        }
    }

    /**
     * tab is both the table name sent to load.php and the local table that traitementLocal writes
     * to.
     */
    void LoadCloudData(String tab) {
        if (isPing()) {
            String retour = loadData.POST(tab);
            if (retour != null) {
                // A shallow check only; the JSONArray constructor still throws JSONException on
                // malformed content.
                if (isValideJSON(retour)) {
                    JSONArray array = new JSONArray(retour);
                    if (array != null) {
                        //Appel de la classe de traitement
                        new traitementLocal(tab, retour);
                    } else {
                        message = "Aucune donnée pour la table " + tab;
                        System.err.println("Aucune donnée pour la table " + tab);
                    }
                } else {
                    message = "Vous avez une erreur : \n" + retour;
                    System.err.println("Vous avez une erreur : \n" + retour);
                }
            }
        } else {
            message = "Erreur de connexion Internet .";
            System.err.println("Erreur de connexion Internet .");
        }

    }

    /**
     * Reports true when the base URL returns a readable response, whose body is read and
     * discarded. With output enabled, HttpURLConnection sends the request as a POST with an empty
     * body. Any IOException, including an HTTP error status, sets message and gives false.
     */
    public boolean isPing() {
        try {
            URL urlMaster = new URL(URL);
            URLConnection connecion = urlMaster.openConnection();
            connecion.setDoOutput(true);
            try (PrintStream ps = new PrintStream(connecion.getOutputStream())) {
                connecion.getInputStream();
                //Chargement de la reponse
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connecion.getInputStream(), "UTF8"));
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                bufferedReader.close();
                return true;
            }

        } catch (MalformedURLException ex) {
            vulembereSynchro.message = ex.getMessage();
            System.err.println("Format de l'url incorrect : " + vulembereSynchro.URL);
        } catch (IOException ex) {
            vulembereSynchro.message = ex.getMessage();
            System.err.println("Chargement des donnnees impossible !." + ex);
        }
        return false;
    }

    /**
     * After trimming, the text must start with [ and end with ]: "  [{}]\n" passes, while "{}" and
     * "" fail.
     */
    boolean isValideJSON(String json) {
        json = json.trim();
        return !json.isEmpty() && json.substring(0, 1).equals("[") && json.substring(json.length() - 1, json.length()).equals("]");

    }

}
