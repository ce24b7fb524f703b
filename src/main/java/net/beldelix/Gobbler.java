/*
 * Thread that drains an input stream line by line, echoing each line to standard output as the
 * type label, '>' and the line, then closes the stream.
 */
package net.beldelix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Gobbler extends Thread
{ 
    InputStream is;
    String type;
    
    public Gobbler(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
    }

    @Override
    public void run()
    {
        try
        {
            // A null stream is skipped, so the thread ends without printing anything.
            if(is != null)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String response = null;    
                while ((response = br.readLine()) != null)
                {

                    System.out.print(type + ">" + response + "\n");
                }
            }
        }
        catch (IOException ioe)
        {
                ioe.printStackTrace();
        }
        finally
        {
            // Closing runs even after a read error, and a failure to close is only printed.
            try { if (is != null) is.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        }
        
    }
}
