package tallaren;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.stage.Stage;

import org.ini4j.Wini;

/*
A call selection tool.
It lets managers listen to random phone calls to score their Quasar reps.
Filter the call searching with date, call direction, client, ANI, and call length.
There is a basic MP3 player built in.
Sending calls to Quasar for scoring and feedback is done by a link of all the call details.
*/

public class TallaRen extends Application {
    
    @Override
    public void start(Stage primaryStage) {// shell for now
    
    }
    
    public static String getLogDir() {
        // where's my voicelogs? write a fresh settings file if there is none.
        String logdir = null;
        // A missing settings.ini is written new, holding only comment lines; one that can't be read
        // is left as it is. Either way, or with a missing key, logdir stays null.
        try { logdir = iniRead("Directories", "Archive"); } catch (FileNotFoundException ex) {
                PrintWriter writer;
                try { 
                    writer = new PrintWriter("settings.ini", "UTF-8");
                    writer.println("# Generated Settings File for Quasar Call Selector");
                    writer.println("# www.review-portal.example");
                    writer.close();
                } catch (FileNotFoundException | UnsupportedEncodingException ex1) {
                    Logger.getLogger(TallaRen.class.getName()).log(Level.SEVERE, null, ex1);
                }
        } catch (IOException ex) { Logger.getLogger(TallaRen.class.getName()).log(Level.SEVERE, null, ex); }
        return logdir;
    }
    
    public static boolean setLogDir(String val) {
        return iniWrite("Directories", "Archive", val);
    }
    
    public static ArrayList<String> getBlacklist(String name) {
        // returns a blacklist by its listed name
        String list;
        try {
            list = iniRead("Blacklists",name);  
            // A missing key shows up as a NullPointerException and gives an empty list, as does an
            // empty value.
            if (list.isEmpty()) { return new ArrayList<>(); }
            return new ArrayList<>(Arrays.asList(list.split(",")));
        } catch (IOException | NullPointerException ex) {
            return new ArrayList<>();
        }
    }
    
    public static boolean saveBlacklist(String name, ArrayList<String> list) {
        // write the list selected as the names blacklist
        if (list.isEmpty()) { return iniWrite("Blacklists", name, ""); }
        Collections.sort(list);
        String kitty = "";
        // Every entry gets a trailing comma, and split drops the trailing empty part, so "a,b,"
        // reads back as a and b.
        for (String s : list) { kitty = kitty + s + ","; }
        return iniWrite("Blacklists", name, kitty);
    }
    
    public static boolean iniWrite(String header, String key, String val){
    try {
        Wini iniFile;
        // Loads the existing file so other sections survive the store; if settings.ini does not
        // exist yet this throws and the method returns false.
        iniFile = new Wini(new File("settings.ini"));
        iniFile.put(header, key, val);
        iniFile.store(); // write it out
        return true;
    } catch (IOException ex) {
        Logger.getLogger(TallaRen.class.getName()).log(Level.SEVERE, null, ex);
        return false;
    }
    }

    public static String iniRead(String header, String key) throws IOException{
        // read in value from inifile
        Wini iniFile;
        iniFile = new Wini(new File("settings.ini"));
        return iniFile.get(header,key);
    }
    
    public static void sendToQuasar(File_List.VoiceLog selected){
        SimpleDateFormat quasarTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // make sure Desktop is supported by the hosted OS
        if (!Desktop.isDesktopSupported()) { return; } // do nothing if system can't support
        
        String timestamp = "";
        // Epoch seconds formatted in the default time zone and URL-encoded, so the space becomes
        // "+". Agent and client are URL-encoded the same way.
        try { timestamp = URLEncoder.encode(quasarTime.format(Date.from(Instant.ofEpochSecond(selected.timestamp))),"UTF-8");   
        } catch (UnsupportedEncodingException ex) { Logger.getLogger(TallaRen.class.getName()).log(Level.SEVERE, null, ex); }
        String agent = URLEncoder.encode(selected.agent, StandardCharsets.UTF_8);
        String client = URLEncoder.encode(selected.client, StandardCharsets.UTF_8);
        // Drops the first nine characters of the file URI; for file:/C:/logs/a.mp3 that leaves
        // logs/a.mp3.
        String log = new File (selected.path.toString()).toURI().toString().substring(9);
        
        // send the URL out via the desktop browser
        try { Desktop.getDesktop().browse(new URI("https://review-portal.example/scores.php?sid=new&t=" + timestamp + "&agent=" + agent + "&cid=" + client +"&log=" + log));
        } catch (URISyntaxException | IOException ex) { Logger.getLogger(TallaRen.class.getName()).log(Level.SEVERE, null, ex); }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
        for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
            if ("Windows".equals(info.getName())) {
                javax.swing.UIManager.setLookAndFeel(info.getClassName());
                break;
            }
        }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(q_cs_main.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        q_cs_main GUI = new q_cs_main();
    
        Calendar lastMonth = Calendar.getInstance();
        // Thirty days back, not one calendar month.
        lastMonth.add(Calendar.DATE, -30);
        GUI.setStartDate(lastMonth);
        GUI.setEndDate(Calendar.getInstance());
        GUI.setVisible(true);
        
        // restore the users log directory
        String dir = getLogDir();
        // With no stored directory the archive path is left as the GUI set it.
        if (dir != null) { GUI.setArchivePath(dir); }  
    }  
}
