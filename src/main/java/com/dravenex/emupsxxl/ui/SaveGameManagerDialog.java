/*
 * Manages numbered save-state slots for one game, plus a single quick-save file, and shows the
 * slots in a dialog. makePaths must run first: it derives savequick_path and saveslot_path from
 * the EmuCore ROM path, and every slot operation and the dialog heading build on them. Slots are
 * kept contiguous from 1 upward. A new save takes the first free number, deleteSlot shifts later
 * files down, and a full set evicts slot 1. UpdateDialog rebuilds one table row per existing .sav
 * file, and each row's load and delete buttons call back into LoadSAV and DeleteSAV.
 */
package com.dravenex.emupsxxl.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.dravenex.arlib.utils.arMisc;
import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.system.ImageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveGameManagerDialog extends DialogFragment
{
  private EmuCore     emuControl;
  private MainActivity  parent;

  /**
   * Highest slot number scanned, saved to or shifted; slot files are numbered 1 to max_slots.
   */
  public       int    max_slots;
  /**
   * Appended to the ROM-derived path to name the slot directory; if getRomFPath() returned
   * "/x/game", slot 3 would be "/x/game_savegame/3.sav".
   */
  public static String SAVESLOT_SUFFIX = "_savegame";

  /**
   * Full file path of the single quick-save state, set by makeSaveQuickPath.
   */
  public String savequick_path;
  /**
   * Slot directory ending in a separator; slot numbers and extensions are concatenated straight
   * onto it.
   */
  public String saveslot_path;

  /**
   * Fraction of display width used for the dialog window and as the base for row column widths.
   */
  private static float SCALE_W  = 0.90f;
  private        int   screen_w;
  
  /**
   * parent and ec may be null here; parent is replaced in onAttach, and emuControl must be set via
   * setEmuCore before any save, load or path call.
   */
  public SaveGameManagerDialog( MainActivity p, EmuCore ec, int max_slots  )
  {
    parent      = p;
    emuControl  = ec;
    this.max_slots = max_slots;
  }


  public SaveGameManagerDialog( int max_slots  ) { this(null,null,max_slots); }
  /**
   * Defaults to 10 slots with no activity or core attached.
   */
  public SaveGameManagerDialog() { this(null,null,10); }


  /**
   * The window size is set only after super.onStart, when the dialog's window is available: width
   * is SCALE_W of display width, height wraps the content.
   */
  @Override
  public void onStart()
  {
    System.out.println("FS: onStart");
    super.onStart();
    Dialog dialog = getDialog();
    if( dialog != null && dialog.getWindow() != null ) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      requireActivity().getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
      int dialogWidth = (int)(displayMetrics.widthPixels  * SCALE_W );
      dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setGravity(Gravity.CENTER);
    }
  }
  
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
  }
  
  
  /**
   * The hosting context replaces any parent passed to the constructor and must be a MainActivity,
   * or the cast throws ClassCastException.
   */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    parent = (MainActivity) context;
  }


  /**
   * screen_w is computed before UpdateDialog because the row widths are fractions of it. r is
   * passed in because getView() is still null until this method returns.
   */
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {    
    DisplayMetrics displayMetrics = new DisplayMetrics();
    requireActivity().getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
    screen_w = (int)(displayMetrics.widthPixels * SCALE_W );    
    System.out.println("FS: screen_w " + screen_w );
    this.getDialog().setTitle( R.string.savegame_manager );
    View r = inflater.inflate( R.layout.savegame_manager_dialog, container, false );
    
    Button button = r.findViewById( R.id.btn_close_folder_show );
    button.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        getDialog().dismiss();
      }
    });

    System.out.println("FS: onCreateView W: " + r.getWidth() + " W " + this.getDialog().getWindow().getDecorView().getWidth()) ;
    
    TextView heading = r.findViewById( R.id.heading );
    heading.setText( getResources().getString( R.string.savegame_manager_description) + " " + saveslot_path + ")" );
    
    UpdateDialog( r );
    
    return r;
  }
  

  /**
   * Clears and rebuilds the whole table from the files on disk. When the fragment already has a
   * view, that view wins over the argument, so calls after a delete use the live layout.
   */
  public void UpdateDialog( View v )
  {
    if( getView() !=null ) v = getView();
    TableLayout table  = v.findViewById( R.id.table   );
                table.removeAllViews();

    TextView heading = v.findViewById( R.id.heading );

    // slot_num walks file numbers downward while slot_count numbers the displayed rows. With files
    // 1 to 3 and max 10, file 3 is labelled slot 1 and file 1 slot 3.
    int slot_num = max_slots;
    int slot_count = 1;
    
    // newest slots (highest numbers) are listed first
    while( slot_num >= 1 )
    {
      File f = new File( saveslot_path + slot_num + ".sav" );
      if( f.exists() )
      {
        TableRow tr = new TableRow( v.getContext() );
        View item_layout = LayoutInflater.from( parent ).inflate( R.layout.savegame_manager_item_dialog, null );

        LinearLayout ll = item_layout.findViewById( R.id.folder_show_item_layout );
        // Alternating shading is keyed to the file number, not the row position.
        if( slot_num %2 == 0 ) ll.setBackgroundColor( 0xff333333 );

        LinearLayout info_layout = item_layout.findViewById( R.id.folder_show_fileinfo );
                     info_layout.getLayoutParams().width = (int) (screen_w * 0.7f);

        TextView title = item_layout.findViewById( R.id.folder_show_item_title );
                     title.setText( getResources().getString( R.string.slot_ ) + slot_count );

        TextView description = item_layout.findViewById( R.id.folder_show_item_description );
        Date date = new Date( f.lastModified() );
                     description.setText( SimpleDateFormat.getDateInstance( SimpleDateFormat.FULL ).format( date ) + " - "
                                          + new SimpleDateFormat( "HH:mm:ss" ).format( date )
                                          + " (" + f.length() / 1024L + " Kbytes)" );

        ImageView preview = item_layout.findViewById( R.id.folder_show_preview );
                  preview.getLayoutParams().width = (int) ( screen_w * 0.12f );
        File f_img = new File( saveslot_path + slot_num + ".png" );
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the screenshot at full resolution. If the .png is missing,
        // decodeFile returns null and the preview stays empty.
        options.inSampleSize = 1;
        preview.setImageBitmap( BitmapFactory.decodeFile( f_img.getAbsolutePath(), options ) );
                  preview.getLayoutParams().width = (int) ( screen_w * 0.14f );

        System.out.println("EMU: Save manager " + f_img.getAbsolutePath());

        AppCompatImageButton btn_play = item_layout.findViewById( R.id.folder_show_play_item_button   );
                             btn_play.getLayoutParams().width  = (int) (screen_w * 0.06f);
                             btn_play.getLayoutParams().height = btn_play.getLayoutParams().width;
                             // The tag carries the file number for file operations and the
                             // displayed number for toast messages; both click handlers read it
                             // back.
                             btn_play.setTag( new int[] {slot_num,slot_count} );
                             btn_play.setOnClickListener( new View.OnClickListener()
          {
              @Override
              public void onClick(View v) { LoadSAV(v); }
          });


        AppCompatImageButton btn_delete = item_layout.findViewById( R.id.folder_show_delete_item_button );
                             btn_delete.getLayoutParams().width  = (int) (screen_w * 0.06f);
                             btn_delete.getLayoutParams().height = btn_delete.getLayoutParams().width;
                             btn_delete.setTag( new int[] {slot_num,slot_count} );
                             btn_delete.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick(View v) { DeleteSAV(v); }
        });

        tr.addView( item_layout );
        table.addView( tr );

        slot_count++;
      }

      slot_num--;
    }

    // slot_count still being 1 means no .sav file was found, so a placeholder row is shown
    // instead.
    if( slot_count == 1 )
    {
      noSavegameFound( table, v );
    }

    Button btn_delete_all= v.findViewById( R.id.btn_delete_all_folder_show );
    Button btn_share_all = v.findViewById( R.id.btn_share_all_folder_show  );

    // The bulk delete and share buttons are hidden on every rebuild.
    btn_delete_all.setVisibility( View.GONE );
    btn_share_all .setVisibility( View.GONE );
  }
  
  
  /**
   * Reuses the slot item layout as a single message row, widening the info column and hiding the
   * preview, description and both buttons.
   */
  private void noSavegameFound( TableLayout table, View v )
  {
    TableRow tr = new TableRow( v.getContext() );
    View item_layout = LayoutInflater.from( parent ).inflate( R.layout.savegame_manager_item_dialog, null );

    LinearLayout ll = item_layout.findViewById( R.id.folder_show_item_layout );

    LinearLayout info_layout = item_layout.findViewById( R.id.folder_show_fileinfo );
                 info_layout.getLayoutParams().width = (int) (screen_w * 0.96f);

    TextView title = item_layout.findViewById( R.id.folder_show_item_title );
                 title.setText( getResources().getString( R.string.no_slot ) );

    View preview = item_layout.findViewById( R.id.folder_show_preview );
         preview.setVisibility( View.GONE );
    View toggle  = item_layout.findViewById( R.id.folder_show_item_description );
         toggle.setVisibility( View.GONE );

    View btn_play   = item_layout.findViewById( R.id.folder_show_play_item_button   );
         btn_play.setVisibility( View.GONE );

    View btn_delete = item_layout.findViewById( R.id.folder_show_delete_item_button );
         btn_delete.setVisibility( View.GONE );

    tr.addView( item_layout );
    table.addView( tr );

  }

  
  /**
   * The file is checked again because it may have vanished after the list was built. Emulation is
   * paused around the load with 100 ms waits on each side, then resumed, and the dialog closes
   * either way.
   */
  private void LoadSAV(View v)
  {
    int slot_num   = ((int[]) v.getTag())[0];
    int slot_count = ((int[]) v.getTag())[1];
    
    File f = new File( getSlotFilenameSAV( slot_num ) );
    System.out.println( "EMU: Save manager load .sav " + f) ;
    
    emuControl.setPaused( true );
    arMisc.Sleep( 100 );
    
    if( f.exists() ) {
      Toast.makeText( parent, getResources().getString( R.string.gameslot_ ) + slot_count + " " + getResources().getString( R.string.loaded_ ), Toast.LENGTH_SHORT ).show();
      loadSlotStatus( slot_num );
    }
    else
      Toast.makeText( parent, getResources().getString( R.string.no_status_slot_ ) + slot_count, Toast.LENGTH_SHORT ).show();
    arMisc.Sleep(100);

    emuControl.setPaused( false );
    dismiss();
  }
  
  
  /**
   * Asks for confirmation first; only the yes button deletes. The list is rebuilt afterwards
   * because deleteSlot renumbers every later slot.
   */
  private void DeleteSAV( View v )
  {
    int slot_num   = ((int[]) v.getTag())[0];
    int slot_count = ((int[]) v.getTag())[1];
    
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent);
    alertDialogBuilder.setCancelable( true );
    alertDialogBuilder.setTitle( R.string.delete_slot );
    alertDialogBuilder.setMessage( R.string.delete_slot_msg );
    alertDialogBuilder.setInverseBackgroundForced(true);
    
    alertDialogBuilder.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog,int id)
      {
        deleteSlot( slot_num );
        UpdateDialog( getView() );
        Toast.makeText( parent, R.string.slot_deleted_, Toast.LENGTH_SHORT ).show();
      }
    });
    
    alertDialogBuilder.setNegativeButton( R.string.no, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
    });
    
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }


  /**
   * Returns true if anything already exists at the path. mkdir creates only the last directory, so
   * it returns false when a parent directory is missing.
   */
  public boolean createSaveSlotDirectory( )
  {
    File f = new File( saveslot_path );
    if( f.exists() )
    {
      System.out.println( "Emu: Save manager: savedir already exists: " + saveslot_path );
      return true;
    }
    
    if( f.mkdir() )
    {
      System.out.println( "Emu: Save manager: savedir created: " + saveslot_path );
      return true;
    }
    else
    {
      System.out.println( "Emu: Save manager: savedir creation error: " + saveslot_path );
      return false;
    }
  }
  
  
  /**
   * Because slots stay contiguous, the first missing number is one past the newest save. When all
   * are used, deleteSlot(1) shifts 2..max down to 1..max-1. With max 10, file 10 becomes 9 and 10
   * is returned free.
   */
  public int getSaveSlotIndex( )
  {
    for( int i=1; i <= max_slots; i++ )
    {
      File f = new File( saveslot_path + i + ".sav" );
      if( !f.exists() )
        return i;
    }
    
    // all slots used: drop the oldest one and reuse the last slot
    deleteSlot( 1 );
    return max_slots;
  }
  

  /**
   * Removes the slot's .sav and .png, then renames each later pair down by one. Deleting 2 from
   * files 1 to 4 moves 3 to 2 and 4 to 3, and the loop stops at the missing 5.
   */
  public void deleteSlot( int index )
  {
    File f;
    
    String slot_file_sav = getSlotFilenameSAV( index );
    f = new File( slot_file_sav );
    f.delete();
    
    String slot_file_png = getSlotFilenamePNG( index );
    f = new File( slot_file_png );
    f.delete();
    
    System.out.println("Emu: Save manager: Delete " + slot_file_sav + "(" + index + ")") ;
    System.out.println("Emu: Save manager: Delete " + slot_file_png + "(" + index + ")") ;

    // shift the following slots down by one to close the gap
    index++;
    while( index<=max_slots )
    {
      String old_file_sav = getSlotFilenameSAV( index );
      File old_sav = new File( old_file_sav );

      String old_file_png = getSlotFilenamePNG( index );
      File old_png = new File( old_file_png );

      // The shift ends at the first missing .sav, since contiguity means nothing lies beyond it.
      if( !old_sav.exists() )
        break;
      
      old_sav.renameTo( new File( getSlotFilenameSAV( index-1 ) ) );
      old_png.renameTo( new File( getSlotFilenamePNG( index-1 ) ) );

      System.out.println("Emu: Save manager: Rename " + old_file_sav + " to slot " + (index-1)) ;
      System.out.println("Emu: Save manager: Rename " + old_file_png + " to slot " + (index-1)) ;
      index++;
    }
  }


  
  public boolean saveQuickStatus(  )
  {
    System.out.println("Emu: Save manager: Save quick status " + savequick_path);
    // Always writes the same file, so each quick save replaces the previous one.
    return emuControl.saveState( savequick_path, 0 );
  }
  
  
  public boolean loadQuickStatus()
  {
    System.out.println("Emu: Save manager: Load quick status " + savequick_path );
    return emuControl.loadState( savequick_path, 0 );
  }
  
  
  /**
   * The -1 sizes select a full-screen screenshot in the overload below.
   */
  public void saveSlotStatus( ) { saveSlotStatus( -1, -1 ); }
  
  
  /**
   * Saves the state into the slot chosen by getSaveSlotIndex, which may evict slot 1, then writes
   * a matching PNG. With both sizes given, only the top-left png_w by png_h region of the screen
   * bitmap is kept; createBitmap throws IllegalArgumentException if that region exceeds the
   * bitmap.
   */
  public void saveSlotStatus( int png_w, int png_h )
  {
    int index     = getSaveSlotIndex();
    
    String filename_sav = getSlotFilenameSAV( index );
    String filename_png = getSlotFilenamePNG( index );
    
    System.out.println("Emu: Save manager: Save status " + filename_sav );
    
    emuControl.saveState( filename_sav, 0 );
    
    System.out.println("Emu: Save manager: Save png " + filename_png + " (" + png_w + "x" + png_h + ")" );

    File f_png = new File( filename_png );
    try
    {
      FileOutputStream out = new FileOutputStream( f_png );

      if( png_w != -1 && png_h != -1 )
      {
        Bitmap save_bitmap = Bitmap.createBitmap( emuControl.getScreen(), 0, 0, png_w, png_h );
        save_bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
      }
      else
      {
        emuControl.getScreen().compress( Bitmap.CompressFormat.PNG, 100, out );
      }

      out.flush();
      out.close();


    }
    catch ( FileNotFoundException e ) { e.printStackTrace(); System.out.println("Emu: Save status save PNG error");    }
    catch ( IOException e )           { e.printStackTrace(); System.out.println("Emu: Save status save PNG error");    }
  }
  
  
  /**
   * Does no pausing itself; LoadSAV wraps this call with the pause and resume.
   */
  public void loadSlotStatus( int index )
  {
    String filename_sav = getSlotFilenameSAV( index );
    System.out.println("EMU: Save manager load .sav " + filename_sav) ;

    emuControl.loadState( filename_sav, 0 );
  }


  /**
   * The quick path is built before the slot path, and both read emuControl.getRomFPath(), so the
   * core must be set first.
   */
  public void makePaths( ImageManager img_manager )
  {
    makeSaveQuickPath( img_manager );
    makeSaveSlotPath( img_manager );
  }

  /**
   * If the directory part of the candidate path is not writable, the file name is rebuilt under
   * the image manager's writable path, and that directory is created.
   */
  public void makeSaveQuickPath( ImageManager img_manager )
  {
    String savequick_path = emuControl.getRomFPath() + "0.sav";
    if ( !(new File(ImageManager.getFilePath(savequick_path))).canWrite() )
    {
      savequick_path = img_manager.getWritablePath() + ImageManager.getFileName(savequick_path);
      File f = new File(img_manager.getWritablePath());
      f.mkdir();
    }

    this.savequick_path = savequick_path;
    System.out.println("Emu: Save manager quick path " + getSaveQuickPath() );
  }

  /**
   * Uses the same writability fallback, but only the slot directory is created here, by
   * createSaveSlotDirectory after the path is stored.
   */
  public void makeSaveSlotPath( ImageManager img_manager )
  {
    String saveslot_file = emuControl.getRomFPath();
    if ( !(new File( ImageManager.getFilePath( saveslot_file ) )).canWrite() )
      saveslot_file = img_manager.getWritablePath() + ImageManager.getFileName( saveslot_file );

    this.saveslot_path = saveslot_file + SAVESLOT_SUFFIX + File.separator;
    createSaveSlotDirectory();
    System.out.println("Emu: Save manager slot path " + getSaveSlotPath() );
  }

  
  /**
   * Correct file names rely on saveslot_path ending in a separator, which makeSaveSlotPath
   * guarantees.
   */
  public String getSlotFilenameSAV( int i ) { return saveslot_path + i + ".sav"; }
  public String getSlotFilenamePNG( int i ) { return saveslot_path + i + ".png"; }
  public String getSaveQuickPath()          { return savequick_path; }
  public String getSaveSlotPath()           { return saveslot_path;  }
  /**
   * Lowering this hides higher-numbered files from UpdateDialog and from the shift in deleteSlot.
   */
  public void   setMaxSlots( int n )        { max_slots   = n; }
  public void   setParent( MainActivity p ) { parent      = p; }
  public void   setEmuCore( EmuCore e )     { emuControl  = e; }
}
