import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

/**
 * Test helper: a scratch working directory holding the sample Naqs.ini and
 * Naqs.stn, with the ports moved to free ones of this machine.
 */
public class ServerFiles
{
    private static Random random = new Random();

    public File dir;
    /**
     * Each instance takes its own ports, so servers from different tests do not meet.
     */
    public int udpPort = freePort();
    public int dsPort = freePort();
    public int alertPort = freePort();
    public int instrumentPort = freePort();

    public ServerFiles() throws IOException
    {
        dir = Files.createTempDirectory("naqs").toFile();
        // The replacements match the sample's exact text; a spelling change there would leave the
        // original port in place. Reading before the copy exists falls back to the sample in the
        // working directory.
        String ini = read("Naqs.ini").replace("Port = 32000", "Port = " + udpPort)
            .replace("Port = 28000", "Port = " + dsPort).replace("Port = 32005", "Port = " + alertPort);
        write("Naqs.ini", ini);
        write("Naqs.stn", read("Naqs.stn").replace("InetPort = 32001", "InetPort = " + instrumentPort));
    }

    /** a free port below 32768, the highest the configuration takes */
    static int freePort()
    {
        while (true) {
            // 20000 plus 0 to 11999 gives 20000 to 31999, under the limit.
            int port = 20000 + random.nextInt(12000);
            try {
                // A port is taken only if it opens for both TCP and UDP.
                new ServerSocket(port).close();
                new DatagramSocket(port).close();
                return port;
            }
            catch (IOException inUse) {}
        }
    }

    public File file(String name)
    {
        return new File(dir, name);
    }

    public String read(String name) throws IOException
    {
        File inDir = file(name);
        // A name missing from the scratch directory is read from the working directory, where the
        // samples are found.
        return new String(Files.readAllBytes((inDir.exists() ? inDir : new File(name)).toPath()));
    }

    public void write(String name, String text) throws IOException
    {
        Files.write(file(name).toPath(), text.getBytes());
    }

    /** start a program of this project in the scratch directory */
    public Process start(String... mainAndArgs) throws IOException
    {
        String[] command = new String[3 + mainAndArgs.length];
        command[0] = "java";
        command[1] = "-cp";
        // Made absolute because the process runs in the scratch directory, where the relative path
        // would not resolve.
        command[2] = new File("target/classes").getAbsolutePath();
        System.arraycopy(mainAndArgs, 0, command, 3, mainAndArgs.length);
        // Output and errors of each program go to its main class name plus .out in the scratch
        // directory.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(file(mainAndArgs[0] + ".out")).start();
    }

    /** wait up to 30 s for a file of the scratch directory to contain the text */
    public String waitFor(String name, String text) throws Exception
    {
        // 300 tries of 100 ms: 30 s.
        for (int tries = 0; tries < 300; tries++) {
            if (file(name).exists() && read(name).contains(text)) {
                // Read again, so the text returned may hold more than the match.
                return read(name);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " never showed: " + text);
    }
}
