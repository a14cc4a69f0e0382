package com.garlelio.verbal.ability;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a SQLite database that ships in assets, copying it to the app's databases folder the first
 * time.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    //The folder where the host keeps this application's databases.
    private String DB_PATH;

    /**
     * Both paths belong to this instance, so every helper keeps to its own file.
     */
    private String DB_NAME;

    protected SQLiteDatabase database;

    private final Context context;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public AssetDatabaseHelper(Context context,String databaseName, int databaseVersion ) {
        super(context,databaseName,null,databaseVersion);
        DB_PATH = context.getDatabasePath(databaseName).getParent() + "/";
        DB_NAME = databaseName;
        this.context = context;
    }

    /**
     * Check if the database exists
     */
    private boolean databaseExists() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDatabaseFromAssets() throws IOException {

        //Open your local db as the input stream
        InputStream inputStream = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream outputStream = new FileOutputStream(outFileName);

        //Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which stops the loop.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        //Close the streams
        outputStream.flush();
        outputStream.close();
        inputStream.close();

    }

    /**
     * If the file already exists, getWritableDatabase runs here so a version change reaches
     * onUpgrade.
     */
    public void ensureDatabase() {

        if (this.databaseExists()){
            this.getWritableDatabase();
        }

        // check if the database exists
        boolean dbExists = this.databaseExists();

        if (!dbExists) {

            // By calling this method an empty database will be created into the default system path of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();

            // The empty file made by getReadableDatabase is closed first and then overwritten by
            // the asset copy.
            this.close();
            try {

                copyDatabaseFromAssets();

            } catch (IOException e) {

                // Copy failures become an unchecked Error, so callers cannot recover from them.
                throw new Error("ErrorCopyingDataBase");

            }
        }
    }

    public boolean openDatabase() {
        String dbPath = DB_PATH + DB_NAME;
        // Opens the file directly as a second connection, separate from the helper's own. close()
        // shuts both.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database != null;
    }

    @Override
    public synchronized void close() {
        if(database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only User_Data.db upgrading from version 1 gets the Topics table. Every topic starts
        // with LastRead '1'.
        if(DB_NAME.equals("User_Data.db")&&oldVersion==1){
            String[] array={
                    "Synonyms",
                    "Antonyms",
                    "One Word Substitutes",
                    "Fill in the blanks",
                    "Idioms & Phrases",
                    "Ordering of Sentences",
                    "Sentence Correction",
                    "Spotting Errors",
                    "Spell Check",
                    "Verbal Analogies",
            };

            db.execSQL("CREATE TABLE Topics ('Topic' CHAR, 'LastRead' CHAR)");
            for(int i=0;i<array.length;i++){
                String insert="INSERT INTO Topics VALUES('"+array[i]+"','1')";
                db.execSQL(insert);
            }
        }

    }
}
