/*
 * Standalone routines run from main: launching an external command script through Apache Commons
 * Exec with a timeout or through Runtime.exec, splitting a file into numbered parts in two ways,
 * reformatting a parsed date string, a slow counting loop, and walking a directory tree to pick
 * out files by name. main calls only common_exec. The other methods share no state and can be
 * called in any order. listf is the one helper reused, by process_session.
 */
package net.beldelix;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;

public class MainTest {
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy HHmmss");
	public static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd ssmmHH");

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
	public static SimpleDateFormat monthFormat = new SimpleDateFormat("MMyyyy");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	public static final String OR_DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private static String InputDateFormat = OR_DEFAULT_DATE_FORMAT;

    public static void main(String[] argv) throws Exception
    {
    	common_exec();
    }
    /**
     * Blocks until the script ends or the watchdog stops it.
     */
    public static void common_exec() {
    	    System.out.println("Debug===============> asssssssssssss");
     		String filePath = "D:/working/OneDrive/project/code/billing/VNPBilling/VNPRun/VNPRun_05042017.cmd";
	        try {     	
	        	CommandLine cmdLine = CommandLine.parse(filePath);

	            DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
	            // 600 * 1000 ms gives the process ten minutes before the watchdog kills it.
	            ExecuteWatchdog watchdog = new ExecuteWatchdog(600L * 1000);
	            Executor executor = new DefaultExecutor();
	            // Only exit code 0 counts as success; any other code is reported to the result
	            // handler as a failure.
	            executor.setExitValue(0);
	            executor.setWatchdog(watchdog);
	            // execute returns at once because a result handler is passed, so waitFor below is
	            // what makes this method wait.
	            executor.execute(cmdLine, resultHandler);

	            resultHandler.waitFor();
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

  }
    /**
     * Runs the script through Runtime.exec, echoes each line of its standard output prefixed with
     * '>', and prints millisecond timestamps before and after.
     */
    public static void runbat() {
		System.out.println("Start " +  System.currentTimeMillis());
		String filePath = "D:/working/OneDrive/project/code/billing/VNPBilling/VNPRun/VNPRun_05042017.cmd";
		try {
			Runtime runtime = Runtime.getRuntime();
			
			Process p = runtime.exec(filePath);

	        InputStream is = p.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	        String line = br.readLine();
	        while (line != null) {
	            System.out.println(">" +line);
	            line = br.readLine();
	        }
			// Output is read to end of stream first, so waitFor is reached only after the process
			// has closed its output.
			p.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("finish " +  System.currentTimeMillis());

    }
    /**
     * Splits f into parts beside it, named after f plus a three-digit counter, so the first part
     * of a.log is a.log.001.
     */
    public static void splitFile (File f) throws IOException {
        int partCounter = 1;
        // 1024 * 1024 * 10 = 10485760 bytes, the most one part can hold.
        int sizeOfFiles = 1024 * 1024 * 10;
        byte[] buffer = new byte[sizeOfFiles];

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
            String name = f.getName();

            int tmp = 0;
            // Each read becomes one part of exactly the bytes read, so a part may be smaller than
            // the buffer; a zero-length file yields no parts.
            while ((tmp = bis.read(buffer)) > 0) {
                File newFile = new File(f.getParent(), name + "." + String.format("%03d", partCounter++));
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    out.write(buffer, 0, tmp);
                }
            }
        }
    }   
    /**
     * Splits by byte offset with FileChannel, naming parts basename-0001.ext and so on; filename
     * must contain a dot and a directory, or substring or getParent fails.
     */
    private static void split(String filename, int splitSize) throws IOException {
        int dotIndex = filename.lastIndexOf('.');
        String basename = filename.substring(0, dotIndex);
        String ext = filename.substring(dotIndex + 1);
        Path inputPath = Paths.get(filename);
        // Integer division plus one: a 25-byte file with splitSize 10 gives 25 / 10 + 1 = 3 parts.
        int numberOfFiles = (int) (Files.size(inputPath) / splitSize) + 1;
        try (FileChannel inputChannel = FileChannel.open(inputPath, StandardOpenOption.READ)) {
            for (int partIndex = 0; partIndex < numberOfFiles; partIndex++) {
                String outputFilename = String.format("%s-%04d.%s", basename, partIndex+1, ext);
                Path outputPath = inputPath.getParent().resolve(outputFilename);
                try (FileChannel outputChannel = FileChannel.open(outputPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
                    // Part i copies from offset i * splitSize. In the 25-byte example, part 3
                    // starts at 20 and receives only the remaining 5 bytes.
                    inputChannel.transferTo((long) partIndex * splitSize, splitSize, outputChannel);
                }
            }
        }
    }

    /**
     * Parses a date string with a zone name, then prints it as day/month/year without zero
     * padding.
     */
    public static void convert_datetime() throws ParseException {
    	String dateStr = "Wed Mar 01 00:00:00 ICT 2017";
    	  DateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
    	  Date date = formatter.parse(dateStr); 
    	  System.out.println(date);
    	  Calendar cal = Calendar.getInstance();
    	  cal.setTime(date);

    	  // Calendar.MONTH is zero-based, so January is 0 and the +1 prints it as 1.
    	  String formatedDate = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
    	  System.out.println("formatedDate : " + formatedDate);
    	  
    }	
    /**
     * Counts from 1 to 10000 and sleeps two seconds after each even value, 5000 sleeps in total.
     */
    public void print_sleep() throws InterruptedException {
    	int i=0;
    	while ( i < 10000) {
    		i++;
    		System.out.println("==================>Value is:"+ i);
    		if (i% 2 == 0) {
            Thread.sleep(2000L);
    			
    		}
    	}
    }

    /**
     * Walks the input tree and, for each file named with the 'data.' prefix and '.csv' suffix,
     * prints its path and the name of its parent directory.
     */
    public static void process_session(){

        String inputDir = "D:\\working\\net\\2017\\RATING\\data\\inputDir\\AXE";
        String outDir = "D:\\working\\net\\2017\\RATING\\data\\OutDir\\AXE";
        String startWith = "data.";
        String endWith = ".csv";
        List<File> resultList = listf(inputDir);
        FileFilter fileFilter;
        
		for (File file : resultList) {
			fileFilter = new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (file.getName().startsWith(startWith)
							&& file.getName().endsWith(endWith)) {
						return true;
					} else {
						return false;
					}
				}
				
			};
			if (fileFilter.accept(file)) {
				System.out.println("==>"+ "Value is:"+ file.getPath());
				// Takes the text after the last backslash of the parent path; without a backslash,
				// index is -1 and the whole parent path is used.
				int index = file.getParent().lastIndexOf("\\");
				String fileName =  file.getParent().substring(index+1);
				System.out.println("==>"+ "Value is:"+ fileName);
			}
		}
    }
	/**
	 * Recursively lists everything under directoryName. Each level's children, directories
	 * included, come before the contents of its subdirectories.
	 */
	public static List<File> listf(String directoryName) {
        File directory = new File(directoryName);

        // get all the files from a directory
        List<File> resultList = new ArrayList<File>();
        File[] children = directory.listFiles();
        // A missing or unreadable directory gives null here and yields an empty list.
        if (children == null)
            return resultList;
        resultList.addAll(Arrays.asList(children));
        for (File file : children) {
            if (!file.isFile() && file.isDirectory()) {
                resultList.addAll(listf(file.getAbsolutePath()));
            }
        }
        return resultList;
    }
}
