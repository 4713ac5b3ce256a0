/*
 * Builds the main window and wires its controls to a File_List search, a chain of filters, an
 * Audio_Player and the TallaRen settings. A search runs File_List.byDate on a SwingWorker and
 * stores the File_List and its paths in lastSearch and allEntries. Random is enabled only after
 * that. Random narrows allEntries by direction, agent, length and the two blacklists, picks one
 * call and hands it to show, which sets current and enables Next, Play and Send, which all read
 * current. A 200 ms timer copies the player position to the slider and clock while a call plays.
 */
package tallaren;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

// The main window: search the archive, pick a random call, listen, and send it to Quasar.

public class q_cs_main extends JFrame {
    /**
     * One player serves the whole window; show reloads it for each call, and the buttons and the
     * timer all drive it.
     */
    Audio_Player player = new Audio_Player();
    
    // the last search, and every call it found
    File_List lastSearch;
    ArrayList<Path> allEntries = new ArrayList<>();
    /**
     * The call on display; Next searches onward from it and Send passes it on. Only show sets it,
     * and only for a call that has a path.
     */
    File_List.VoiceLog current;
    
    JTextField archiveField = new JTextField(30);
    JSpinner fromSpinner = new JSpinner(new SpinnerDateModel());
    JSpinner toSpinner = new JSpinner(new SpinnerDateModel());
    JButton searchButton = new JButton("Search");
    JComboBox<String> directionBox = new JComboBox<>(new String[] {"Inbound", "Outbound"});
    JComboBox<String> agentBox = new JComboBox<>();
    /**
     * Whole seconds, 0 to 99999 each; pickRandom passes both to byDuration as they stand.
     */
    JSpinner minLength = new JSpinner(new SpinnerNumberModel(0, 0, 99999, 1));
    JSpinner maxLength = new JSpinner(new SpinnerNumberModel(99999, 0, 99999, 1));
    /**
     * Both fields start with the saved blacklists joined by commas; pickRandom splits them back
     * and saves them again on each pick.
     */
    JTextField aniField = new JTextField(String.join(",", TallaRen.getBlacklist("ANI")), 20);
    JTextField clientField = new JTextField(String.join(",", TallaRen.getBlacklist("Client")), 20);
    JButton randomButton = new JButton("Random call");
    JButton nextButton = new JButton("Next call");
    JButton sendButton = new JButton("Send to Quasar");
    JTextArea detailsArea = new JTextArea(10, 50);
    JButton playButton = new JButton("Play");
    JButton stopButton = new JButton("Stop");
    JSlider positionSlider = new JSlider(0, 0, 0);
    JLabel timeLabel = new JLabel("0:00 / 0:00");
    JLabel statusLabel = new JLabel(" ");
    
    public q_cs_main() {
        super("Quasar Call Selector");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        fromSpinner.setEditor(new JSpinner.DateEditor(fromSpinner, "yyyy-MM-dd"));
        toSpinner.setEditor(new JSpinner.DateEditor(toSpinner, "yyyy-MM-dd"));
        detailsArea.setEditable(false);
        // The prototype fixes the box width, so refilling the box after each search does not
        // resize its row.
        agentBox.setPrototypeDisplayValue("XXXXXXXXXXXX");
        
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        top.add(row(new JLabel("Archive:"), archiveField, searchButton));
        top.add(row(new JLabel("From:"), fromSpinner, new JLabel("To:"), toSpinner));
        top.add(row(new JLabel("Direction:"), directionBox, new JLabel("Agent:"), agentBox,
                new JLabel("Length from"), minLength, new JLabel("to"), maxLength, new JLabel("seconds")));
        top.add(row(new JLabel("ANI blacklist:"), aniField, new JLabel("Client blacklist:"), clientField));
        top.add(row(randomButton, nextButton, sendButton));
        JPanel bottom = new JPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
        bottom.add(row(playButton, stopButton, positionSlider, timeLabel));
        bottom.add(row(statusLabel));
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(detailsArea), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        
        // nothing to pick from until a search, nothing to play or send until a pick
        randomButton.setEnabled(false);
        nextButton.setEnabled(false);
        playButton.setEnabled(false);
        sendButton.setEnabled(false);
        
        searchButton.addActionListener(e -> search());
        randomButton.addActionListener(e -> pickRandom());
        // Next works from all search results, not the filtered list, so blacklisted calls can
        // follow; the agent comes from the box, not from current.
        nextButton.addActionListener(e -> show(lastSearch.getNextCall(allEntries, current,
                (String) agentBox.getSelectedItem()), "No next call for this agent"));
        // Play starts from the slider value, so moving the slider first chooses where playback
        // begins, and after Stop playback resumes where the slider was left.
        playButton.addActionListener(e -> player.Play(positionSlider.getValue()));
        stopButton.addActionListener(e -> player.Stop());
        sendButton.addActionListener(e -> TallaRen.sendToQuasar(current));
        
        // keep the slider and clock up with the player
        new Timer(200, e -> {
            // The slider and clock change only while playing, so after Stop the slider keeps its
            // last position for the next Play.
            if (player.isPlaying()) {
                int pos = player.getCurrentPos();
                int total = player.getTotalLength();
                // The maximum is set before the value because a JSlider clamps any value above its
                // current maximum.
                positionSlider.setMaximum(total);
                positionSlider.setValue(pos);
                timeLabel.setText(clock(pos) + " / " + clock(total));
            }
        }).start();
        pack();
    }
    
    public void setStartDate(Calendar date) { fromSpinner.setValue(date.getTime()); }
    
    public void setEndDate(Calendar date) { toSpinner.setValue(date.getTime()); }
    
    public void setArchivePath(String path) { archiveField.setText(path); }
    
    private JPanel row(JComponent... parts) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent part : parts) { row.add(part); }
        return row;
    }
    
    // milliseconds as m:ss
    private String clock(int millis) {
        // Truncates to whole seconds: 125999 ms gives 125 s, shown as 2:05.
        int secs = millis / 1000;
        return secs / 60 + ":" + String.format("%02d", secs % 60);
    }
    
    // comma separated entries of a blacklist field
    private ArrayList<String> entries(JTextField field) {
        ArrayList<String> list = new ArrayList<>();
        // An empty field splits into one empty string, which is skipped, giving an empty list;
        // duplicates are kept, and "ZETA, OTHER" gives [ZETA, OTHER].
        for (String s : field.getText().split(",")) {
            if (!s.trim().isEmpty()) { list.add(s.trim()); }
        }
        return list;
    }
    
    private void search() {
        File_List files = new File_List(archiveField.getText());
        // A rejected path only sets the status; earlier results, lastSearch and the enabled
        // buttons stay as they were.
        if (!files.isValid()) {
            statusLabel.setText("Not a call archive: " + archiveField.getText());
            return;
        }
        // The archive is saved as the log directory before the walk, so it is kept even if the
        // walk then fails.
        TallaRen.setLogDir(archiveField.getText());
        // The dates are read here on the Swing thread, so the background task touches no Swing
        // component.
        Date from = (Date) fromSpinner.getValue();
        Date to = (Date) toSpinner.getValue();
        searchButton.setEnabled(false);
        // Polls the File_List status every 200 ms during the walk; done stops the timer, so the
        // last text shown is the result message.
        Timer progress = new Timer(200, e -> statusLabel.setText(files.getStatus()));
        progress.start();
        // walk the archive off the Swing thread
        new SwingWorker<ArrayList<Path>, Void>() {
            @Override
            protected ArrayList<Path> doInBackground() {
                return files.byDate(from.toInstant(), to.toInstant());
            }
            
            @Override
            protected void done() {
                progress.stop();
                searchButton.setEnabled(true);
                // done runs on the Swing thread; if byDate threw, get wraps the error, the status
                // shows it, and the previous results stay in place.
                try { allEntries = get(); } catch (Exception ex) { statusLabel.setText("Search failed: " + ex); return; }
                // lastSearch is replaced only after a successful walk, so the filters in
                // pickRandom use the File_List that produced allEntries.
                lastSearch = files;
                ArrayList<String> agents = lastSearch.agentsInList(allEntries);
                // A DefaultComboBoxModel built from a non-empty array selects its first item, and
                // Random and Next then use that agent.
                agentBox.setModel(new DefaultComboBoxModel<>(agents.toArray(new String[0])));
                randomButton.setEnabled(true);
                statusLabel.setText("Found " + allEntries.size() + " calls from " + agents.size() + " agents");
            }
        }.execute();
    }
    
    private void pickRandom() {
        ArrayList<String> ani = entries(aniField);
        ArrayList<String> client = entries(clientField);
        // The blacklists are saved on every pick, even when no call matches.
        TallaRen.saveBlacklist("ANI", ani);
        TallaRen.saveBlacklist("Client", client);
        // Each filter runs on the previous result, so a call must pass all five to be picked.
        ArrayList<Path> list = lastSearch.byDirection(allEntries, (String) directionBox.getSelectedItem());
        list = lastSearch.byAgent(list, (String) agentBox.getSelectedItem());
        list = lastSearch.byDuration(list, (Integer) minLength.getValue(), (Integer) maxLength.getValue());
        list = lastSearch.ANIBlacklist(list, ani);
        list = lastSearch.ClientBlacklist(list, client);
        lastSearch.printDetails(list);
        show(lastSearch.getRandom(list), "No calls match");
    }
    
    // show a call and load it into the player, or say there is none
    private void show(File_List.VoiceLog call, String none) {
        // No call arrives as a VoiceLog with a null path; the current call and the enabled buttons
        // then stay unchanged.
        if (call.path == null) {
            statusLabel.setText(none);
            return;
        }
        current = call;
        // Whatever was playing is stopped before the new file loads; the slider and clock are
        // reset here because the timer only updates them during play.
        player.Stop();
        player.Load(call.path.toString());
        detailsArea.setText(call.toString());
        positionSlider.setValue(0);
        timeLabel.setText("0:00 / 0:00");
        statusLabel.setText(" ");
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        sendButton.setEnabled(true);
    }
}
