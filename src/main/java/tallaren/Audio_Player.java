package tallaren;

import java.io.File;

import javafx.embed.swing.JFXPanel;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

// MP3 playback is done via the JavaFX media library.
// JavaFX must be told to initialize by calling JFXPanel()


public class Audio_Player {
    MediaPlayer player;
    /**
     * Constructing a JFXPanel starts the JavaFX toolkit, which must be running before any Media or
     * MediaPlayer can be created.
     */
    JFXPanel fxPanel = new JFXPanel();
    
    // get the length of the call in milliseconds, counting the start offset
    public int getTotalLength(){
        Duration total = player.getTotalDuration();
        Duration start = player.getStartTime();
        // The two values are summed, so a total of 60000 with a start of 15000 gives 75000.
        return (int) total.toMillis() + (int) start.toMillis();
    }

    // get the current playing point in milliseconds
    public int getCurrentPos(){
        // Paused, stopped or still-loading players all report 0.
        if (!player.getStatus().equals(MediaPlayer.Status.PLAYING))
        { return 0; }
        Duration current = player.getCurrentTime();
        return (int) current.toMillis();
    }
    
    public boolean isPlaying(){
        if (player == null) { 
            return false; 
        } else {
            return player.getStatus().equals(MediaPlayer.Status.PLAYING);
        }
    }
    
    public void Stop() {
        // it's possible to click the stop button without having a player instantiated, so check for a value
        if (player != null){
            player.stop();
        }   
    }
    
    public void Load(String path) {
            Media mp3 = new Media(new File(path).toURI().toString());  
            // let go of the last call's player before taking the next
            if (player != null) { player.dispose(); }
            player = new MediaPlayer(mp3);
    }
    
    // start playing from the given point in milliseconds
    public void Play(long from) { 
            Duration seeker = Duration.millis(from);
            // The offset is set as the start time, so a later stop and play goes back here, not to
            // zero.
            player.setStartTime(seeker);
            player.play();        
    }    
}
