package tallaren;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

// Getting a list of files which meet the criteria, walking the archive with the NIO library.

public class File_List {
    // direcotry to start with, cannot be null
    String dir;
    
    // files found in the date range
    ArrayList<Path> files = new ArrayList<>();
    
    // date range for valid directories
    Date startDate;
    Date endDate;
    
    SimpleDateFormat yearDir = new SimpleDateFormat("yyyy");
    SimpleDateFormat monthDir = new SimpleDateFormat("yyyyMM");
    SimpleDateFormat dayDir = new SimpleDateFormat("yyyyMMdd");
    
    // current search path, just so the user knows what's going on.
    String status;
    public String getStatus() { return status; }
    
    public boolean isValid(){
        // test access to the dir by looking for the current year directory
        Path child = Paths.get(dir,yearDir.format(new Date()));
        return Files.exists(child);
    }
    
    public File_List(String directory){
        // setup, keep the starting dir
        dir = directory;
    }  

    /**
     * Reads startDate and endDate when it is constructed, so both must be set first, as byDate
     * does.
     */
    private class DateDirVisitor extends SimpleFileVisitor<Path> {
 
        // date bounds as numbers, to compare against the directory names
        int startM = Integer.parseInt(monthDir.format(startDate));
        int endM = Integer.parseInt(monthDir.format(endDate));
        int startY = Integer.parseInt(yearDir.format(startDate));
        int endY = Integer.parseInt(yearDir.format(endDate));
        int startD = Integer.parseInt(dayDir.format(startDate));
        /**
         * Each bound is the date written as digits, so directory names compare as plain numbers of
         * the same length.
         */
        int endD = Integer.parseInt(dayDir.format(endDate));
        
        @Override
	public FileVisitResult preVisitDirectory(Path durec, BasicFileAttributes attr) {
            
            // find if the dir name is a date, by length and value
            if (durec.getFileName() == null || durec.equals(Paths.get(dir))) { return FileVisitResult.CONTINUE; }
            System.out.println(durec.getFileName());
            
            // match the Path name to the start and end dates, to filter out dates outside
            // also, don't bother with non-integer names.
            int startDir = 0;
            // Names that are not 4, 6 or 8 digits keep these bounds, so any integer name from 0 to
            // 99999999 passes.
            int endDir = 99999999;
            String dirName = durec.getFileName().toString();
            int thisDir;
            // The start directory is let through above, whatever its name; the date directories
            // below it need a numeric name in range.
            try { thisDir = Integer.parseInt(dirName); }
            catch (NumberFormatException e) { return FileVisitResult.SKIP_SUBTREE; }
            if (dirName.length() == 8){ startDir = startD; endDir = endD; } else 
            if (dirName.length() == 6){ startDir = startM; endDir = endM; } else
            if (dirName.length() == 4){ startDir = startY; endDir = endY; }
            // Digit count picks the bounds: four digits against years, six against year-months,
            // eight against days.
            if (thisDir < startDir || thisDir > endDir){ return FileVisitResult.SKIP_SUBTREE; }
            status = "Scanning " + durec.toString();
	    return FileVisitResult.CONTINUE;
        }
        
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr){
            // Every file in an accepted directory is added, whatever its name, but the filters
            // later parse each name with fileInfo.
            files.add(file);
            return FileVisitResult.CONTINUE;
        }
    }
    
    /**
     * Filled by fileInfo from a filename; a fresh instance has null strings and a timestamp of 0.
     */
    public static class VoiceLog{
        // abrieviated record of a call's data
        int timestamp;
        String ani;
        String client;
        String agent;
        int duration;
        Path path;
        String calling;
        
        @Override
        public String toString() { 
            String outie = "\nPath:" + path.toString();
            outie = outie + "\nTimestamp: " + Integer.toString(timestamp);
            outie = outie + "\nAgent: " + agent;
            outie = outie + "\nClient: " + client;
            outie = outie + "\nANI: " + ani;
            outie = outie + "\nCalling: " + calling;
            outie = outie + "\nDuration: " + Integer.toString(duration) + " seconds";
            outie = outie + "\n\n";
            return outie;
        }
    }
    
    public VoiceLog getNextCall(ArrayList<Path> unfiltered, VoiceLog after, String Agt){
        
        // take an erly call record and find the next call, is there one? 
        VoiceLog next = new VoiceLog();
        
        // find the end time of the call
        int callEnd = after.timestamp;
        // Conference entries end at their start time; others end two seconds early, so timestamp
        // 1000 with duration 30 gives 1028.
        if (!after.agent.startsWith("CONF")) { callEnd = after.timestamp + after.duration - 2; }
        
        // find the next call closest after the call's end time
        int closest = (int) endDate.toInstant().getEpochSecond();
        for (Path file: unfiltered){
            VoiceLog potential = fileInfo(file);
            if (potential.timestamp > callEnd && potential.timestamp <= closest) {
                if (potential.agent.equals(Agt) || potential.agent.startsWith("CONF")) {
                    next = potential;
                    closest = next.timestamp;
                }
            }
        }
        return next;
    }
    
    /**
     * Underscore-separated name: part 0 is the timestamp up to its first dot, then ANI, client,
     * agent, an unused part, calling, and duration up to a dot. Fewer than seven parts or a
     * dotless first part throws. Example: 100.5_a_b_c_d_1_30.mp3 gives timestamp 100, calling 1,
     * duration 30.
     */
    public static VoiceLog fileInfo(Path file){
        // return info by the filename
        VoiceLog fdata = new VoiceLog();
        String filename = file.getFileName().toString();
        String[] split = filename.split("_");
        String timestamp = split[0];
        timestamp = timestamp.substring(0,timestamp.indexOf("."));
        fdata.path = file;
        fdata.timestamp = Integer.parseInt(timestamp);
        fdata.ani = split[1];
        fdata.client = split[2];
        fdata.agent = split[3];
        int dotPos = split[5].indexOf(".");
        if (dotPos > -1){
            fdata.calling = split[5].substring(0, dotPos);
        } else {
            fdata.calling = split[5];
        }
        
        // a duration without an extension is stored as -1
        if (!split[6].contains(".")) {
            fdata.duration = -1;
        } else {
            try { fdata.duration = Integer.parseInt(split[6].substring(0,split[6].indexOf("."))); 
            } catch(ArrayIndexOutOfBoundsException | NumberFormatException e) { fdata.duration = 1; }
        } // fall back to a length of 1 if the duration can't be read
        return fdata;  
    }
        
    public ArrayList byAgent(ArrayList<Path> filtered, String AgentID) { 
         
        System.out.println("Filtering by Agent");
        
        ArrayList<Path> trimmed = new ArrayList<>();
        
        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            if (thisun.agent.equals(AgentID)) {
                trimmed.add(file);
            }
        }
        return trimmed;
    }
    
    public ArrayList byDuration(ArrayList<Path> filtered, int min, int max) { 
        
        System.out.println("Filtering by Duration");
        
        ArrayList<Path> trimmed = new ArrayList<>();
        
        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            // Both bounds are inclusive; a duration stored as -1 passes only when min is -1 or
            // lower.
            if (thisun.duration >= min && thisun.duration <= max) {
                trimmed.add(file);
            }
        }
        return trimmed;
    }
    
    public ArrayList<Path> ANIBlacklist(ArrayList<Path> filtered, ArrayList<String> blacklist) { 

        System.out.println("Applying ANI Blacklist");

        ArrayList<Path> trimmed = new ArrayList<>();

        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            if (!isBlacklisted(thisun.ani, blacklist)) {
                trimmed.add(file);
            }
        }
        return trimmed;
    }
    
    // general, this guy can be used to see if the entry is in the provided blacklist
    public boolean isBlacklisted(String entry, ArrayList<String> blacklist) {
        for (String listed : blacklist) {
            // Exact, case-sensitive match.
            if (listed.equals(entry)) {
                return true; 
            } 
        }
        return false;
    }
    
    public ArrayList<Path> ClientBlacklist(ArrayList<Path> filtered, ArrayList<String> blacklist) { 
         
        System.out.println("Applying Client Blacklist");

        ArrayList<Path> trimmed = new ArrayList<>();

        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            if (!isBlacklisted(thisun.client, blacklist)) {
                trimmed.add(file);
            }
        }
        return trimmed;
    }
    
    // simple search for all agents in a file set
    public ArrayList<String> agentsInList(ArrayList<Path> filtered) {
        ArrayList<String> agents = new ArrayList<>();
                    
        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            // Empty agent names are left out; the list keeps first-seen order.
            if (!thisun.agent.equals("")) {
                // add if unique
                if(!agents.contains(thisun.agent)) { agents.add(thisun.agent); }
            }
        }
        return agents;
    }
    
    public ArrayList<Path> byDate(Instant start, Instant end) {
        
        System.out.println("Building List of Files in Timespan");

        // consider all files in the timespan
        files = new ArrayList<>();
        startDate = Date.from(start);
        endDate = Date.from(end);
        
        // walk the archive, collecting files from the directories in range
        Path archive = Paths.get(dir);
        DateDirVisitor visitor = new DateDirVisitor(); 
        // An I/O failure ends the walk and is passed on to the caller, not a partial list.
        try { Files.walkFileTree(archive, visitor); } catch (IOException e){ throw new UncheckedIOException(e); }
        return files;
    }
    
    // filter the files in a list by direction
    public ArrayList<Path> byDirection(ArrayList<Path> filtered, String direction) {
        
        System.out.println("Searching for " + direction + " calls");
        ArrayList<Path> trimmed = new ArrayList<>();
        for (Path file: filtered){
            VoiceLog thisun = fileInfo(file);
            // Inbound needs a numeric calling value above zero, and a non-numeric one throws
            // NumberFormatException. Outbound needs exactly "0". Any other direction matches
            // nothing.
            if (direction.equals("Inbound") && Integer.parseInt(thisun.calling) > 0 ||
                direction.equals("Outbound") && thisun.calling.equals("0")) {
                trimmed.add(file);
            }
        }
        return trimmed;
    }
      
    // did files get filtered?
    public void printDetails(ArrayList<Path> list) {
        System.out.println("Files are:");
            for (Path file: list){
            System.out.println(fileInfo(file).toString());
        }
    }
    
    // shuffle the list of enties, and select the first one
    public VoiceLog getRandom(ArrayList<Path> list) {
        if(list.isEmpty()){
            // An empty list gives a VoiceLog with null fields and timestamp 0.
            return new VoiceLog(); // feedback for null
        }
        // Shuffles the caller's list in place, so its order changes.
        Collections.shuffle(list); // Let's get funky
        return fileInfo(list.get(0)); // You go first!    
    }
}
