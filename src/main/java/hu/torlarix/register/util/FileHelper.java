/*
 * Handles files in the app's cache directory. It names PDF temp files with a fixed prefix and the
 * current time in seconds, turns a name into a File there, and deletes either every cache entry or
 * only those following the PDF naming. Each operation logs under the "FileHelper" tag.
 */
package hu.torlarix.register.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Date;

public class FileHelper {

    //region 1. CONSTANTS AND DEFINITIONS //////////////////////////////////////////////////////////

    private static final String FILE_NAME = "flexi_dent_patient_survey_";

    //endregion CONSTANTS AND DEFINITIONS /////////////////////////////////////////////////////////










    //region 2. LOGGING ////////////////////////////////////////////////////////////////////////////

    private static void log(Object output){
        Log.i("FileHelper", output.toString());
    }

    //endregion LOGGING ///////////////////////////////////////////////////////////////////////////










    //region 3. FILE OPERATIONS ////////////////////////////////////////////////////////////////////

    public static String generateTempFileName(){
        // Example: 1234567890123 ms divided by 1000 gives 1234567890, so the name is
        // "flexi_dent_patient_survey_1234567890.pdf". Two calls in the same second return the same
        // name.
        final String temp = FILE_NAME + ((new Date()).getTime() / 1000) + ".pdf";

        log("Generating temp file's name: " + temp);

        return temp;
    }

    public static File readTempFile(Context context, String fileName){
        // Only builds the path in the cache directory. Whether the file exists is not checked.
        final File temp = new File(context.getCacheDir() + File.separator + fileName);
        log("Reading temp file: " + temp);
        return temp;
    }

    /**
     * Deletes every direct entry of the cache, including extensionless bitmap files from FUtils,
     * and counts only successful deletes. Subdirectories are not entered, and a non-empty one
     * fails to delete.
     */
    public static int deleteTempFiles(Context context){

        int count = 0;
        final File dir = context.getCacheDir();

        // listFiles returns null when the directory cannot be read, and then nothing is deleted
        // and 0 is returned.
        if(dir.listFiles() != null) {
            for(File file: dir.listFiles()){

                if(file.delete()){
                    count++;
                }

            }
        }

        log("Files deleted: " + count);

        return count;
    }

    public static String getTempFileDirectory(Context context){

        final String dir = context.getCacheDir().toString();

        log("Temp file directory: " + dir);

        return dir;
    }

    public static int deletePdfTempFiles(Context context){

        int count = 0;
        File dir = context.getCacheDir();

        if(dir.listFiles() != null) {
            for(File file: dir.listFiles()){

                // Matches only names of the form made by generateTempFileName, so other cache
                // files stay in place.
                if(file.getName().startsWith(FILE_NAME) && file.getName().endsWith(".pdf")){
                    if(file.delete()){
                        count++;
                        log("Deleted PDF file: " + file.getName());
                    }
                }
            }
        }

        log("PDF files deleted: " + count);

        return count;
    }

    //endregion FILE OPERATIONS ///////////////////////////////////////////////////////////////////

}
