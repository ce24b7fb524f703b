/*
 * Static helpers for files and dates: writing a string to a file, formatting the current time or a
 * day offset from it, listing directory entries whose whole name matches a regex, and renaming
 * files that start with cdr and end in '.rated' by removing that suffix. The no-argument rename
 * applies the suffix removal to a fixed network share, and main runs it before printing a parsed
 * date.
 */
package net.beldelix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static void rename() throws IOException {
    	rename("\\\\10.149.34.163\\g$\\DATA\\enr\\");
	}
    /**
     * Replaces the file's contents with the given text; the writer is closed even if writing
     * fails.
     */
    public static void writerFile(File file, String format_to_write) throws IOException {
        FileWriter outFile;
        BufferedWriter outstream;
        outFile = new FileWriter(file);
        outstream = new BufferedWriter(outFile);
        try {
            outstream.write(format_to_write);
            outstream.flush();
        } finally {
            outstream.close();
        }
    }
    public static String getDateTime(String DATE_FORMAT_NOW) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }
    /**
     * deff shifts the current date by whole days before formatting, so -1 gives yesterday at the
     * current time of day.
     */
    public static String getDateTime(String DATE_FORMAT_NOW, int deff) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, deff);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }

    /**
     * Returns up to maxFileCount entries whose whole name matches the regex, ignoring case, taken
     * in the order list returns them. Each result is inputDir concatenated with the name, so
     * inputDir needs a trailing separator.
     */
    public static  String[] patternToFileArrayEx(String inputDir, String patternString, int maxFileCount) {
        File input = new File(inputDir);
        String allFiles[] = input.list();
        List<String> outList = new LinkedList<String>();
        // A missing directory gives null from list and an empty array is returned.
        if (allFiles != null) {
            int count = 0;
            for (int i = 0; i < allFiles.length; i++) {
                Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(allFiles[i]);

                boolean result = matcher.matches();
                // Once count reaches maxFileCount, later matches are skipped; a maxFileCount of 0
                // or less returns nothing.
                if ((result) && (count < maxFileCount)) {
                    count++;
                    outList.add(inputDir + allFiles[i]);
                }
            }
        }
        return outList.toArray(new String[outList.size()]);
    }
    /**
     * folderPath must end with a separator, because each new name is built by concatenating it
     * with the file name.
     */
    public static void rename(String folderPath) throws IOException {
        File folder = new File(folderPath);
            if(folder.isDirectory()){

                FileFilter fileFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.getName().startsWith("cdr") && file.getName().endsWith(".rated")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                File[] listOfFiles = folder.listFiles(fileFilter);
                // implements Comparator anonymously to sort the list
                Arrays.sort(listOfFiles, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return f1.getName().compareTo(f2.getName());
                    }
                });
                // iterating through sorted list, dropping the ".rated" suffix
                for(File file : listOfFiles){
                    // Dropping the last 6 characters removes '.rated', so cdr1.rated becomes cdr1.
                    file.renameTo(new File(folderPath + file.getName().substring(0, file.getName().length() - 6)));
                }
            }
    }
    /**
     * Runs the fixed-share rename, then prints a ddMMyyyy string parsed as local midnight.
     */
    public static void main(String[] args) throws IOException, ParseException {
        Utils.rename();
		System.out.println(new SimpleDateFormat("ddMMyyyy").parse("04022015").toString());
	}
}
