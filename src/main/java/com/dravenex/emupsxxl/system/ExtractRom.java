/*
 * Unpacks a 7z, zip or rar archive of a disc image on a worker thread into a folder named after
 * the archive inside target_directory. It picks one image to boot, preferring a cue sheet and
 * otherwise the largest file, and then hands it to MainActivity on the UI thread, which either
 * starts the game or swaps the disc. Only entries whose extension is in
 * ImageManager.INSIDE_ARCHIVE_EXTENSIONS are considered, and files already on disk are reused
 * unless the "always decompress" preference is set. Every progress, maximum and text update is
 * posted through runOnUiThread to the parent's shared ProgressDialog, which run dismisses at the
 * end.
 */
package com.dravenex.emupsxxl.system;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.impl.FileVolumeManager;
import com.github.junrar.rarfile.FileHeader;
import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;
import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.ui.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractRom extends Thread
{
    String filename;
    String target_directory;
    /**
     * Holds one of the constants below; any other value, NONE included, extracts nothing, so run
     * passes a null image path on.
     */
    int file_type;
    /**
     * When non-null, replaces the archive path as the save file path given to RunDisk.
     */
    String force_save_path;
    MainActivity parent;
    /**
     * Taken from parent.progressDialog at construction, so the dialog must already exist when this
     * object is built.
     */
    ProgressDialog progress_dialog;

    public static int NONE = 0;
    public static int _7ZIP = 1;
    public static int ZIP = 2;
    public static int RAR = 3;

    public ExtractRom( MainActivity parent, String filename, String target_directory, int file_type, String force_save_path )
    {
        this.parent = parent;
        this.filename = filename;
        this.target_directory = target_directory;
        this.file_type = file_type;
        this.progress_dialog = parent.progressDialog;
        this.force_save_path = force_save_path;
    }

    public ExtractRom( MainActivity parent, String filename, String target_directory, int file_type )
    {
        this( parent, filename, target_directory, file_type, null );
    }

    public static String getFilePath( String filename )
    {
        return getFilePath( filename, '/' );
    }

    /**
     * Returns the directory part with its trailing separator: "/roms/game.7z" gives "/roms/". A
     * result of pos <= 0 means there is no separator or only a leading one, and the whole string
     * comes back unchanged, so "/game.7z" stays "/game.7z".
     */
    public static String getFilePath( String filename, char separator )
    {
        int pos = filename.lastIndexOf( separator );
        if ( pos <= 0 )
            return filename;
        return filename.substring( 0, pos + 1 );
    }

    public static String getFileNameNoExtension( String filename )
    {
        return getFileNameNoExtension( filename, '/' );
    }

    /**
     * Cuts from the last dot, then keeps what follows the last separator: "/roms/game.v1.7z"
     * becomes "/roms/game.v1" and then "game.v1". A dot at index 0 is not cut, so ".bin" stays
     * ".bin".
     */
    public static String getFileNameNoExtension( String filename, char separator )
    {
        int name_start = 0;
        int name_end = filename.length();

        name_end = filename.lastIndexOf( '.' );
        if ( name_end > 0 )
            filename = filename.substring( 0, name_end );

        name_start = filename.lastIndexOf( separator );
        if ( name_start > 0 )
            filename = filename.substring( name_start + 1 );

        return filename;
    }

    public static String getFileName( String filename )
    {
        return getFileName( filename, '/' );
    }

    /**
     * Keeps the text after the last separator; a lone separator at index 0 is kept, so "/a.bin"
     * comes back unchanged.
     */
    public static String getFileName( String filename, char separator )
    {
        int name_start = 0;

        name_start = filename.lastIndexOf( separator );
        if ( name_start > 0 )
            filename = filename.substring( name_start + 1 );

        return filename;
    }

    /**
     * Compares case-insensitively, so "BIN" and "bin" both match an allowed "bin".
     */
    public boolean isValidExtension( String filename )
    {
        String extension = ImageManager.getFileExtension( filename );
        for ( String valid_ext : ImageManager.INSIDE_ARCHIVE_EXTENSIONS )
        {
            if ( extension.equalsIgnoreCase( valid_ext ) )
                return true;
        }
        return false;
    }

    public boolean isExtension( String filename, String ext )
    {
        String extension = ImageManager.getFileExtension( filename );
        if ( extension.equalsIgnoreCase( ext ) )
            return true;
        return false;
    }

    /**
     * Steps run in order: extract, pause 250 ms, choose the save path, post ChangeDisk or RunDisk
     * to the UI thread, then dismiss the dialog. The posted load may run after the dismiss call
     * returns.
     */
    @Override
    public void run()
    {
        String[] file_to_load = new String[2];

        if ( file_type == _7ZIP )
            file_to_load = un7z( filename, target_directory );
        if ( file_type == ZIP )
            file_to_load = unzip( filename, target_directory );
        if ( file_type == RAR )
            file_to_load = unrar( filename, target_directory );

        Sleep( 250 );

        // Element 1 is the archive path itself, which by default doubles as the save file path.
        String savefile_path = file_to_load[1];
        if ( force_save_path != null )
            savefile_path = force_save_path;

        if ( parent.change_disk )
            ChangeDisk( file_to_load[0] );
        else
            RunDisk( file_to_load[0], savefile_path );

        progress_dialog.dismiss();
    }

    /**
     * The callback below is an anonymous class and can only capture effectively final locals, so
     * each mutable value is held in a one-element array.
     */
    private String[] un7z( String filename, String target_directory )
    {
        final int[] progress = new int[1];
        final long[] size = new long[1];
        final int[] error = new int[1];
        final String[] file_to_load = new String[1];
        final boolean[] cuefile = new boolean[1];
        // The target must end with a separator: "/data/roms/" and "/x/game.7z" give
        // "/data/roms/game/".
        final String target_directory2 = target_directory + getFileNameNoExtension( filename ) + "/";
        progress[0] = 0;
        
        setProgressMax( progress[0] + 1 );
        setProgress( progress[0] );
        
        file_to_load[0] = null;
        size[0] = 0;
        cuefile[0] = false;
        error[0] = 0;

        // Tries to reuse an earlier extraction. Finding a usable file leaves size nonzero, either
        // its length or -1 for a cue, which skips the extraction step below; a folder holding only
        // empty files still triggers extraction.
        if ( !Preferences.instance().isAlwaysDecompressArchivesEnabled() )
        {
            File dir = new File( target_directory2 );
            if ( dir.exists() )
            {
                File entries[] = dir.listFiles();
                for ( File entry : entries )
                {
                    if ( isValidExtension( entry.getName() ) )
                    {
                        // Setting size to -1 and cuefile to true stops the size rule from ever
                        // replacing a cue choice; when several cue files exist, the last one seen
                        // wins.
                        if ( isExtension( entry.getName(), "cue" ) )
                        {
                            cuefile[0] = true;
                            size[0] = -1;
                            file_to_load[0] = target_directory2 + entry.getName();
                        }

                        // The >= means that with equal sizes the later entry wins.
                        if ( entry.length() >= size[0] && cuefile[0] == false )
                        {
                            size[0] = entry.length();
                            file_to_load[0] = target_directory2 + entry.getName();
                        }
                    }
                }
            }
        }

        // Zero means nothing was reused, so the archive is unpacked in full.
        if ( size[0] == 0 )
        {
            Z7Extractor.extractFile( filename, target_directory2, new IExtractCallback()
            {
                @Override
                public void onError( int errorCode, String message )
                {
                    System.out.println( "EMU: " + message );
                    error[0] = 1;
                }

                @Override
                public void onGetFileNum( int fileNum )
                {
                }

                @Override
                public void onProgress( String name, long size_param )
                {
                    // The post-increment uses the old value: with progress 0, max becomes 2 and
                    // progress becomes 1, which keeps the maximum one step ahead.
                    setProgressMax( progress[0]++ + 2 );
                    setProgress( progress[0] );
                    setDialogText( name, size_param );
                    
                    System.out.println( "EMU: Extracting: " + name + " size: " + size_param );

                    // Unlike the reuse scan, entries here are not filtered by extension, so the
                    // chosen name is checked after extraction.
                    if ( isExtension( name, "cue" ) )
                    {
                        cuefile[0] = true;
                        size[0] = -1;
                        file_to_load[0] = target_directory2 + name;
                    }
                    if( size_param >= size[0] && cuefile[0] == false )
                    {
                        size[0] = size_param;
                        file_to_load[0] = target_directory2 + name;
                    }
                }

                @Override
                public void onStart()
                {
                }

                @Override
                public void onSucceed()
                {
                }
            } );
        }

        setProgress( progress[0] + 1 );
        
        // Returns {null, null} when the chosen entry has an unsupported extension or an error was
        // reported. Otherwise it returns {image, archive path}, where image is null if nothing was
        // picked.
        if ( file_to_load[0] != null && isValidExtension( file_to_load[0] ) == false )
            return new String[] { null, null }; // Unsupported file, just abort
        else if ( error[0] == 1 )
            return new String[] { null, null };
        else
            return new String[] { file_to_load[0], filename };
    }

    /**
     * Writes only entries with an allowed extension and drops their inner folders, so every file
     * lands in one folder and entries with the same base name overwrite each other. Any
     * IOException yields {null, null}.
     */
    private String[] unzip( String filename, String target_directory )
    {
        String target_directory_final = target_directory + getFileNameNoExtension( filename ) + "/";
        CreateFolder( target_directory_final );

        try ( ZipFile zip_file = new ZipFile( filename ) )
        {
            Enumeration<? extends ZipEntry> entries = zip_file.entries();

            long highest_size = 0;
            String file_to_load = null;
            boolean cuefile = false;
            int progress = 0;
            setProgressMax( 1 );
            setProgress( progress );
            
            while ( entries.hasMoreElements() )
            {
                final ZipEntry entry = entries.nextElement();
                final String file_name = getFileName( entry.getName() );
                if ( isValidExtension( file_name ) )
                {
                    setDialogText( file_name, entry.getSize() );

                    File file = new File( target_directory_final + file_name );

                    // A file on disk whose length matches the entry is kept. ZipEntry.getSize
                    // returns -1 when the size is unknown, which never matches a length, so such
                    // entries are always rewritten.
                    if ( Preferences.instance().isAlwaysDecompressArchivesEnabled() || !file.exists() || file.length() != entry.getSize() )
                    {
                        try ( FileOutputStream fos = new FileOutputStream( file );
                              InputStream is = zip_file.getInputStream( entry ) )
                        {
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            while ( (bytesRead = is.read( buffer ) ) != -1 )
                            {
                                fos.write( buffer, 0, bytesRead );
                            }
                        }
                    }

                    if ( isExtension( file_name, "cue" ) )
                    {
                        cuefile = true;
                        file_to_load = target_directory_final + file_name;
                    }

                    // Uses the length on disk, so a file that was kept is judged by the same
                    // measure as one freshly written.
                    if ( file.length() >= highest_size && cuefile == false )
                    {
                        highest_size = file.length();
                        file_to_load = target_directory_final + file_name;
                    }
                }

                // Advances once per entry, skipped entries included, in the same max = progress +
                // 1 pattern as un7z.
                setProgressMax( progress++ + 2 );
                setProgress( progress );
            }

            setProgress( progress + 1 );
            return new String[] { file_to_load, filename };
        }
        catch ( IOException e )
        {
            System.out.println( "EMU: IO error in zip file" );
            e.printStackTrace();
            return new String[] { null, null };
        }
    }

    /**
     * Works the same way as unzip, but RarException and IOException each end in {null, null}.
     */
    private String[] unrar( String filename, String target_directory )
    {
        String target_directory_final = target_directory + getFileNameNoExtension( filename ) + "/";
        CreateFolder(target_directory_final);

        try ( Archive rar_file = new Archive( new FileVolumeManager( new File( filename ) ) ) )
        {
            FileHeader entry;

            long highest_size = 0;
            String file_to_load = null;
            boolean cuefile = false;
            int progress = 0;
            setProgressMax( 1 );
            setProgress( progress );
            
            while ( true )
            {
                entry = rar_file.nextFileHeader();
                if ( entry == null )
                    break;

                // Strips both '\\' and '/' folder parts, since stored names may use either
                // separator.
                final String file_name = getFileName( getFileName( entry.getFileNameString(), '\\' ), '/' );
                if ( isValidExtension( file_name ) )
                {
                    setDialogText( file_name, entry.getFullUnpackSize() );

                    File file = new File( target_directory_final + file_name );

                    // The on-disk length is compared with the full unpacked size to decide whether
                    // a kept file is complete.
                    if ( Preferences.instance().isAlwaysDecompressArchivesEnabled() || !file.exists() || file.length() != entry.getFullUnpackSize() )
                    {
                        try ( FileOutputStream fos = new FileOutputStream( file ) )
                        {
                            rar_file.extractFile( entry, fos );
                        }
                    }

                    if ( isExtension( file_name, "cue" ) )
                    {
                        cuefile = true;
                        file_to_load = target_directory_final + file_name;
                    }

                    if ( file.length() >= highest_size && cuefile == false )
                    {
                        highest_size = file.length();
                        file_to_load = target_directory_final + file_name;
                    }
                }

                setProgressMax( progress++ + 2 );
                setProgress( progress );
            }

            setProgress( progress + 1 );
            return new String[] { file_to_load, filename };
        }
        catch ( RarException e )
        {
            System.out.println( "EMU: Bad rar file" );
            e.printStackTrace();
            return new String[] { null, null };
        }
        catch ( IOException e )
        {
            System.out.println( "EMU: IO error in rar file" );
            e.printStackTrace();
            return new String[] { null, null };
        }
    }
    
    /**
     * ChangeDisk and RunDisk both post to the UI thread because MainActivity's loaders are called
     * from this worker thread.
     */
    private void RunDisk( String file_to_load, String savefile )
    {
        parent.runOnUiThread( new Runnable()
        {
            public void run()
            {
                parent.RunDisk( file_to_load, savefile, null );
            }
        } );
    }
    
    private void ChangeDisk( String file_to_load )
    {
        parent.runOnUiThread( new Runnable()
        {
            public void run()
            {
                parent.ChangeDisk( file_to_load, null );
            }
        } );
    }
    
    /**
     * Like setProgressMax and setDialogText, each call posts a runnable, and these run in the
     * order they were posted.
     */
    private void setProgress( int progress )
    {
        parent.runOnUiThread( new Runnable()
        {
            public void run()
            {
                progress_dialog.setProgress( progress );
            }
        } );
    }
    
    private void setProgressMax( int max )
    {
        parent.runOnUiThread( new Runnable()
        {
            public void run()
            {
                progress_dialog.setProgressMax( max );
            }
        } );
    }
    
    /**
     * Divides by 1024 only above 4096, at most twice. 3000 shows as "3000 Bytes", while
     * 700,000,000 becomes 683593 and then "667 MBytes", with integer division throughout.
     */
    private void setDialogText( String file_name, long size )
    {
        String size_name = " Bytes)";
        if ( size > 1024 * 4 )
        {
            size /= 1024;
            size_name = " KBytes)";
        }
        if ( size > 1024 * 4 )
        {
            size /= 1024;
            size_name = " MBytes)";
        }
            
        // Builds the decompress resource string, a blank line, the file name, then the size in
        // parentheses.
        final String text =  parent.getResources().getText( R.string.decompress ) + "\n\n" + file_name + "\n(" + size + size_name;
        parent.runOnUiThread( new Runnable()
        {
            public void run()
            {
                progress_dialog.setFilename( text );
            }
        } );
    }

    /**
     * Returns true when the folder was absent and creation was requested, and false when it
     * already existed.
     */
    public static boolean CreateFolder( String folder_path )
    {
        File f = new File( folder_path );
        if ( !f.exists() )
        {
            f.mkdirs();
            return true;
        }
        return false;
    }

    /**
     * An interruption is printed and ends the pause early instead of being passed on.
     */
    public static void Sleep( int ms )
    {
        try
        {
            Thread.sleep( ms );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
    }
}
