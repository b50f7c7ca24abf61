package zenlaro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.tools.ij;

/**
 * Makes provenance databases for tests from the scripts in stubs/.
 */
public final class SampleDatabase {

    private SampleDatabase() {
    }

    /**
     * Creates a database in the folder from stubs/schema.sql and, if asked, stubs/sample-data.sql.
     *
     * @return the database's path, as given to -d
     */
    public static String create(File folder, boolean withSampleData) throws Exception {
        // An absolute path, so the same string reaches the same database from any working
        // directory. Tests pass it as -d.
        String path = new File(folder, "t2-database").getAbsolutePath();
        // create=true makes the database if it is absent. The connection is closed before the path
        // is returned.
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + path + ";create=true")) {
            // Script paths are relative to the working directory, so tests must run from the
            // project root.
            run(connection, "stubs/schema.sql");
            if (withSampleData) {
                run(connection, "stubs/sample-data.sql");
            }
        }
        return path;
    }

    /**
     * @return a connection to a database made by create
     */
    public static Connection connect(String path) throws Exception {
        return DriverManager.getConnection("jdbc:derby:" + path);
    }

    private static void run(Connection connection, String script) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(script)) {
            // runScript returns the number of failed statements. ij's output is kept only for the
            // exception message.
            if (ij.runScript(connection, in, "UTF-8", output, "UTF-8") != 0) {
                throw new IllegalStateException(script + " failed: " + output);
            }
        }
    }
}
