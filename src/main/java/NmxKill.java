/*
 * Asks a running program to stop by creating a file in the working directory named after it with
 * the .trm extension and holding a short text that names this tool and the program.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  NmxKill -- stops selected programs by writing a termination file
 */
public class NmxKill {

    public static final String extension = ".trm";

    public static void main(String args[]) {
        System.out.println("NmxKill 1.0 - stops selected Acme programs");
        System.out.println("copyright (C) Acme Inc., 2000");
        // Without a program name it prints usage and exits with status zero.
        if(args.length < 1) {
            System.out.println("usage:  NmxKill programName");
            System.exit(0);
        }

        String programName = args[0];
        // For example, the argument "server" gives the file "server.trm".
        String fileName = programName + extension;
        String fileText = "NmxKill " + programName;

        try {
            File killFile = new File(fileName);
            FileOutputStream fos = new FileOutputStream(killFile);
            // getBytes encodes with the platform default charset.
            fos.write(fileText.getBytes());  
            fos.close();
            System.out.println("instructed " + programName + " to stop");   
        }  
        catch(IOException ioe) {
            System.out.println("Error instructing " + programName + " to stop");
            System.out.println(ioe);
        }
    }
}
